package at.quarimex.swkom.exercisechecker.model;

import lombok.Data;

/**
 * This class holds the command line parameters
 */
@Data
public class ExerciseCheckerParams {
    /**
     * submissionFileName and submissionsFileName are separate fields; setting one leaves the other
     * as it is.
     */
    private String assignmentFileName;
    private String submissionFileName;
    private String submissionsFileName;
    private String moodleArchive;
    private String mavenPom;
    /**
     * Defaults to true, so the tool runs unless something sets this to false.
     */
    private boolean runTool = true;

    /**
     * These explicit accessors match the Lombok signatures, so Lombok generates no duplicates.
     */
    public String getAssignmentFileName() { return assignmentFileName; }
    public String getSubmissionFileName() { return submissionFileName; }
    public String getSubmissionsFileName() { return submissionsFileName; }
    public String getMoodleArchive() { return moodleArchive; }
    public String getMavenPom() { return mavenPom; }
    public boolean isRunTool() { return runTool; }

    public void setAssignmentFileName(String assignmentFileName) {this.assignmentFileName = assignmentFileName;}
    public void setSubmissionFileName(String submissionFileName) {this.submissionFileName = submissionFileName;}
    public void setSubmissionsFileName(String submissionsFileName) {this.submissionsFileName = submissionsFileName;}
    public void setMoodleArchive(String moodleArchive) {this.moodleArchive = moodleArchive;}
    public void setMavenPom(String mavenPom) {this.mavenPom = mavenPom;}
    public void setRunTool(boolean runTool) {this.runTool = runTool;}
}
