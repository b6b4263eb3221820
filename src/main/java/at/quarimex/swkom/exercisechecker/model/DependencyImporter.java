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


    /**
     * These explicit accessors keep the same signatures Lombok would generate.
     */
    public OffsetDateTime getDateTime1() {
        return dateTime1;
    }
    public java.time.OffsetDateTime getDateTime2() {
        return dateTime2;
    }
    public void setDateTime1(OffsetDateTime dateTime1) {this.dateTime1 = dateTime1;}
    public void setDateTime2(java.time.OffsetDateTime dateTime2) {this.dateTime2 = dateTime2;}
}
