/*
 * Contract for lists of submissions: loading and saving them, summing task grades into each
 * submission's total, and exporting results as JSON or CSV for one or all submissions. It also
 * builds a submissions file from a directory of projects and returns that file's name.
 */
package at.quarimex.swkom.exercisechecker.service;

import at.quarimex.swkom.exercisechecker.model.Submission;

import java.util.List;

public interface SubmissionServiceInterface {
    List<Submission> loadSubmissions(String submissionFilename);
    void saveSubmissions(List<Submission> submissions, String fileName);

    /**
     * Call this before the exports, since they write the stored TotalGrade rather than recomputing
     * it.
     */
    void calculateTotalResults(Submission submission);
    void calculateTotalResults(List<Submission> submissions);

    void exportSubmissionsResultsJSON(String outputFilename, List<Submission> submissions);
    void exportSubmissionResultsJSON(String outputFilename, Submission submission);

    void exportSubmissionsResultsCSV(String outputFilename, List<Submission> submissions);
    void exportSubmissionResultsCSV(String outputFilename, Submission submission);

    String createSubmissionsFileFromDirectory(String dirOfSubmittedProjects);
}
