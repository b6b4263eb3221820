/*
 * Checked exception of the HTTP helper; each construction logs its message at error level, even
 * before it is thrown.
 */
package at.quarimex.swkom.exercisechecker.tools;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpHelperException extends Throwable {
    private static final Logger log = LoggerFactory.getLogger(HttpHelperException.class);

    public HttpHelperException(String message) {
        super(message);
        log.error("HttpHelperException " + message);
    }
}
