/*
 * Holds the command-line settings as Lombok @Data fields. runTool starts true, and every file-name
 * field starts null until it is set.
 */
package at.quarimex.swkom.exercisechecker.model;

import lombok.Data;

/**
 * This class holds the command line parameters
 */
@Data
public class ExerciseCheckerParams {
    private String assignmentFileName;
    private String submissionFileName;
    private String submissionsFileName;
    private String moodleArchive;
    private String mavenPom;
    private boolean runTool = true;
}
