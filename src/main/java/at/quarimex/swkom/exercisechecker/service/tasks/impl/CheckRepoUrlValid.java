/*
 * Checks that a submission carries a repository URL that java.net.URL can parse, giving the full
 * grade on success.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;

import java.net.MalformedURLException;
import java.net.URL;

public class CheckRepoUrlValid extends TaskBase {

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {

        if (submission == null)
            return TaskResultFactory.createFailedNoSubmission(getClass(), title);

        // Null, empty and whitespace-only URLs all fail here before parsing.
        if (submission.getRepoUrl() == null || submission.getRepoUrl().isEmpty() || submission.getRepoUrl().isBlank()) {
            return TaskResultFactory.createFailed(getClass(), title, "No Repo URL given!");
        }

        try {
            // Only the syntax is checked: constructing a URL opens no connection, and an unknown
            // protocol or missing scheme throws MalformedURLException.
            URL repoUrl = new URL(submission.getRepoUrl());
            // The grade is null when grading is not requested.
            return TaskResultFactory.createSuccess(getClass(), title, withGrading ? this.maxGrade : null,  "OK Repo URL is " + repoUrl.toString());
        } catch (MalformedURLException e) {
            return TaskResultFactory.createFailed(getClass(), title, "Repository URL of '" + submission.getRepoUrl() + "' is invalid!");
        }
    }
}
