/*
 * Tests the repository tasks: URL validation; cloning from a zip, from a local folder and from an
 * https git remote; and detection of GitHub Actions. Results are looked up by task name in each
 * submission, and copied repositories land under OUTPUT/assignment/submission. The last test shows
 * that prerequisite tasks run even when not declared, and that their failure passes down the
 * chain.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.OUTPUT;
import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.git;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.tools.FileHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * CheckRepoUrlValid, CheckRepoClone and CheckGitHubActions, and the dependencies between them.
 */
class RepoTasksTest extends CheckerTestBase {
    /** Where git finds https://git.example/ during the tests: see the Surefire settings in pom.xml. */
    private static final Path GIT_REMOTE = Path.of("target", "git-remote");


    @Test
    void repoUrlValidRejectsMissingAndMalformedUrls() {
        Assignment assignment = assignment("Url", task(CheckRepoUrlValid.class, "url", 2f));

        assertEquals(2f, result(run(assignment, submission("ok", "https://git.example/a.git")), "url").getGradeRelative());
        // A blank URL counts as no URL at all.
        TaskResult missing = result(run(assignment, submission("missing", " ")), "url");
        assertEquals("FAIL - No Repo URL given!", missing.getMessage());
        // A URL without a scheme fails with a grade of 0.
        TaskResult malformed = result(run(assignment, submission("malformed", "git.example/a.git")), "url");
        assertFalse(malformed.isSuccess());
        assertEquals(0f, malformed.getGradeRelative());
    }

    @Test
    void cloneExtractsZipWithoutItsTopFolder() throws IOException {
        // The zip holds the project inside a top folder. Greeter.java must end up directly under
        // Zip/s/src, so that folder is stripped when extracting.
        Path zip = Fixtures.zip(Fixtures.mavenProject(tmp.resolve("demo"), false), tmp.resolve("demo.zip"));

        TaskResult clone = result(run(assignment("Zip", task(CheckRepoClone.class, "clone", 4f)),
                submission("s", zip.toUri().toString())), "clone");

        assertEquals(4f, clone.getGradeRelative(), clone.getMessage());
        assertTrue(Files.exists(OUTPUT.resolve("Zip/s/src/main/java/demo/Greeter.java")));
    }

    @Test
    void cloneUsesProjectFolderInPlace() throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), false);

        // A folder URL is used in place. Even with overwriteExisting, nothing is deleted and
        // nothing is copied to OUTPUT.
        TaskResult clone = result(run(assignment("Folder", task(CheckRepoClone.class, "clone", 4f, "overwriteExisting", true)),
                submission("s", project.toUri().toString())), "clone");

        assertEquals(4f, clone.getGradeRelative());
        assertTrue(Files.exists(project.resolve("pom.xml")), "overwriteExisting never deletes a submitted folder");
        assertFalse(Files.exists(OUTPUT.resolve("Folder/s")));
    }

    @Test
    void cloneFailsForMissingZip() {
        TaskResult clone = result(run(assignment("NoZip", task(CheckRepoClone.class, "clone", 4f)),
                submission("s", tmp.resolve("missing.zip").toUri().toString())), "clone");

        assertFalse(clone.isSuccess());
        assertTrue(clone.getMessage().startsWith("FAIL - Failed to read repo from"), clone.getMessage());
    }

    @Test
    void cloneHttpsCountsBranches() throws IOException, InterruptedException {
        Path work = Fixtures.mavenProject(tmp.resolve("work"), false);
        // Builds a one-commit repository on main and clones it bare into the remote folder. Any
        // earlier copy is deleted first, so each run starts with exactly one branch.
        git(work, "init", "-q", "-b", "main");
        git(work, "add", "-A");
        git(work, "commit", "-q", "-m", "init");
        FileHelper.deleteAllFilesRecursive(GIT_REMOTE.resolve("demo.git"));
        git(Files.createDirectories(GIT_REMOTE), "clone", "-q", "--bare", work.toString(), "demo.git");
        Assignment assignment = assignment("Https", task(CheckRepoClone.class, "clone", 4f, "overwriteExisting", "true"));

        // The first clone sees only main.
        TaskResult oneBranch = result(run(assignment, submission("one", "https://git.example/demo.git")), "clone");
        // Pushing main as dev gives the remote a second branch before the second clone.
        git(work, "push", "-q", GIT_REMOTE.resolve("demo.git").toAbsolutePath().toString(), "main:dev");
        // Credentials are set only for the second clone. The final assertion checks that they are
        // not written into the cloned remote URL.
        Fixtures.credentials("junit", "s3cret");
        TaskResult twoBranches = result(run(assignment, submission("two", "https://git.example/demo.git")), "clone");

        // A single branch costs one point, leaving 3 of 4. Two branches keep all 4.
        assertEquals(3f, oneBranch.getGradeRelative(), oneBranch.getMessage());
        assertTrue(oneBranch.getMessage().contains("Only one branch main existing!"), oneBranch.getMessage());
        assertEquals(4f, twoBranches.getGradeRelative(), twoBranches.getMessage());
        assertTrue(twoBranches.getMessage().contains("Branches are dev, main"), twoBranches.getMessage());
        assertTrue(Files.exists(OUTPUT.resolve("Https/two/pom.xml")));
        assertTrue(Files.readString(OUTPUT.resolve("Https/two/.git/config")).contains("url = https://git.example/demo.git\n"),
                "the token is kept out of the remote URL");
    }

    @Test
    void gitHubActionsNeedAWorkflowFile() throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), false);
        // With grading off, this task succeeds but has no grade.
        Assignment.TaskDef ungraded = task(CheckGitHubActions.class, "ungraded", 1f);
        ungraded.withGrading = false;
        Assignment assignment = assignment("Actions", task(CheckGitHubActions.class, "actions", 2f), ungraded);

        // Runs before any workflow file exists.
        TaskResult none = result(run(assignment, submission("s", project.toUri().toString())), "actions");
        Fixtures.write(project.resolve(".github/workflows/build.yml"), "on: push\n");
        // The same assignment and submission are run again after writing build.yml, so the task
        // now finds the file.
        var submission = run(assignment, submission("s", project.toUri().toString()));

        assertEquals("FAIL - No GitHub Actions defined!", none.getMessage());
        assertEquals(2f, result(submission, "actions").getGradeRelative());
        assertTrue(result(submission, "actions").getMessage().contains("build.yml"));
        assertTrue(result(submission, "ungraded").isSuccess());
        assertNull(result(submission, "ungraded").getGradeRelative());
    }

    @Test
    void failedDependencyFailsTheTasksAfterIt() {
        // Only CheckGitHubActions is declared, yet results also exist for CheckRepoClone and
        // CheckRepoUrlValid, named after their classes. The empty URL fails CheckRepoUrlValid,
        // which fails CheckRepoClone, which in turn fails the declared task.
        var submission = run(assignment("Dep", task(CheckGitHubActions.class, "actions", 2f)), submission("s", ""));

        assertEquals("FAIL - Dependent check CheckRepoClone failed!", result(submission, "actions").getMessage());
        TaskResult clone = result(submission, "CheckRepoClone");
        assertEquals("FAIL - Dependent check CheckRepoUrlValid failed!", clone.getMessage());
        assertEquals("FAIL - No Repo URL given!", result(submission, "CheckRepoUrlValid").getMessage());
    }
}
