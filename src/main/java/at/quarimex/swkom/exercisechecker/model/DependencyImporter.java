package at.quarimex.swkom.exercisechecker.model;

import lombok.Data;
import org.threeten.bp.OffsetDateTime;

/**
 * Holds both the threeten-backport and the java.time variant of OffsetDateTime
 */
@Data
public class DependencyImporter {
    /**
     * The threeten-backport type is the imported one, so java.time must be fully qualified below.
     */
    private OffsetDateTime dateTime1;
    private java.time.OffsetDateTime dateTime2;
}
