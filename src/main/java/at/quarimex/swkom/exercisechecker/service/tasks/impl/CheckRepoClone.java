/*
 * Fetches a submission's repository into its project directory and grades the result. After the
 * URL-validation task succeeds, a file URL ending in "/" is treated as an existing local
 * directory, any other file URL as a ZIP archive to extract, and every other URL as a Git remote
 * cloned with the configured GitHub credentials. An existing directory is reused or wiped
 * depending on overwriteExisting, and for Git repos the branch count decides whether a quarter of
 * the grade is deducted.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Config;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.ConfigService;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.FileHelper;
import at.quarimex.swkom.exercisechecker.tools.Git;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckRepoClone extends TaskBase {

    private static final Logger log = LoggerFactory.getLogger(CheckRepoClone.class);

    private boolean overwriteExisting = false;  // overwrite output directory

    public CheckRepoClone overwriteExisting(Boolean overwriteExisting) {
        this.overwriteExisting = overwriteExisting;
        return this;
    }

    /**
     * Only "true", ignoring case, enables overwriting; a null string throws NullPointerException.
     */
    public CheckRepoClone overwriteExisting(String overwriteExisting) {
        this.overwriteExisting = overwriteExisting.equalsIgnoreCase("true");
        return this;
    }

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {

        if (submission == null)
            return TaskResultFactory.createFailedNoSubmission(getClass(), title);

        // check dependencies
        TaskResult dependentCheckResult = checkDependency(submission, targetDir, CheckRepoUrlValid.class);
        if (!dependentCheckResult.isSuccess())
            return dependentCheckResult;

        Config config = ConfigService.getInstance().getConfig();

        Path outputDir = getSubmissionProjectDir(submission, targetDir);
        List<String> msgs = new ArrayList<>();
        // The grade starts at the maximum and loses deltaGrade once for a single-branch repo, e.g.
        // maxGrade 4 gives deltaGrade 1.0 and a total of 3.0.
        float totalGrade = this.maxGrade;
        float deltaGrade = 0.25f * this.maxGrade;

        boolean bypassClone = false;
        boolean isZipArchive = false;

        try {
            URL repoUrl = new URL(submission.getRepoUrl());
            if (repoUrl.getProtocol().equalsIgnoreCase("FILE")) {
                if (repoUrl.toString().endsWith("/")) {
                    // A directory file URL never overwrites; the field is changed on this
                    // instance, so the setting stays off for later runs of the same task object.
                    this.overwriteExisting = false;
                } else {
                    isZipArchive = true;
                }
            }

            // target exists: reuse it, or delete it when overwriting
            if (Files.exists(outputDir)) {
                // Reuse needs overwrite off plus either a .git folder or a ZIP source; an existing
                // directory that matches neither, with overwrite off, is kept and cloned or
                // extracted into as it is.
                if (!this.overwriteExisting && (Files.exists(Path.of(outputDir.toString(), ".git")) || isZipArchive)) {
                    bypassClone = true;
                    msgs.add("Local-repo already existing at " + outputDir);
                } else if (this.overwriteExisting) {
                    FileHelper.deleteAllFilesRecursive(outputDir);
                }
            }

            // ensure target exists
            if (!Files.exists(outputDir)) {
                Files.createDirectories(outputDir);
            }

        } catch (IOException e) {
            log.error(e.toString());
            return TaskResultFactory.createFailed(getClass(), title, "Failed to create output directory " + outputDir.toString());
        }

        // clone git repository
        Git git = null;
        try {
            URL repoUrl = new URL(submission.getRepoUrl());
            if (repoUrl.getProtocol().equalsIgnoreCase("FILE")) {
                // support for zipped test repos
                if (!bypassClone && !repoUrl.toString().endsWith("/")) {
                    FileHelper.unzipFile(Paths.get(repoUrl.toURI()), outputDir);
                    FileHelper.reduceDirTreeDepths(outputDir, false);
                    msgs.add("Extracted ZIP-archive into " + outputDir);
                }
            } else {
                git = new Git(outputDir);
                if (!bypassClone) {
                    if (git.clone(submission.getRepoUrl(), config.getGitHubUserName(), config.getGitHubAccessToken()) != 0) {
                        return TaskResultFactory.createFailed(getClass(), title, "git clone command failed!", git.getOutputBuffer().toString());
                    }
                    msgs.add("Cloned repo into " + outputDir);
                }
                // Branches are listed even when the clone was bypassed, so an existing local repo
                // is graded the same way.
                List<String> branches = git.branch();
                if (branches.size() > 1) {
                    msgs.add("Branches are " + String.join(", ", branches));
                } else {
                    // Covers zero or one branch; the penalty is shown with two decimals, e.g. "
                    // (-1.00)".
                    msgs.add("Only one branch " + (branches.size() == 1 ? branches.get(0) : "") + " existing! " + String.format(" (-%.2f)", deltaGrade));
                    totalGrade -= deltaGrade;
                }
            }
        } catch (IOException | URISyntaxException e) {
            log.error(e.toString());
            // git is null when the failure happened before it was created, so the output is then
            // empty.
            return TaskResultFactory.createFailed(getClass(), title, "Failed to read repo from " + submission.getRepoUrl(), ((git != null) ? git.getOutputBuffer().toString() : ""));
        } catch (InterruptedException e) {
            log.error(e.toString());
            return TaskResultFactory.createFailed(getClass(), title, "Reading repo interrupted from " + submission.getRepoUrl(), ((git != null) ? git.getOutputBuffer().toString() : ""));
        }

        // The "OK " prefix appears only when no deduction was made.
        return TaskResultFactory.createSuccess(getClass(), title, withGrading ? totalGrade : null, (totalGrade == this.maxGrade) ? "OK " + String.join("\n", msgs) : String.join("\n", msgs),
                (git != null) ? git.getOutputBuffer().toString() : "");
    }

    public boolean isOverwriteExisting() {
        return overwriteExisting;
    }

    public void setOverwriteExisting(boolean overwriteExisting) {
        this.overwriteExisting = overwriteExisting;
    }
}
