/*
 * True when the os.name property starts with windows, ignoring case.
 */
package at.quarimex.swkom.exercisechecker.tools;

public class OSDetector {
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
