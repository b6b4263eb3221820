/*
 * Runs up and down tasks of CheckDockerCompose on a project folder and checks their grades and
 * recorded details, plus the failure when the folder holds no compose file.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * CheckDockerCompose with stubs/docker first on the PATH (see the Surefire settings in pom.xml).
 */
class CheckDockerComposeTest extends CheckerTestBase {
    /**
     * Worth 5 and 2; up passes -d as its parameter, down has none.
     */
    private static final Assignment UP_AND_DOWN = assignment("Compose",
            task(CheckDockerCompose.class, "up", 5f, "command", "up", "param", "-d"),
            task(CheckDockerCompose.class, "down", 2f, "command", "down"));

    @Test
    void upAndDownInTheProject() throws IOException {
        // Two services, db and rest, which the details of up are expected to list one per line.
        Fixtures.write(tmp.resolve("app/docker-compose.yml"), "services:\n  db:\n    image: postgres\n  rest:\n    build: .\n");

        Submission submission = run(UP_AND_DOWN, submission("s", tmp.resolve("app").toUri().toString()));

        assertEquals(5f, result(submission, "up").getGradeRelative());
        // --build --force-recreate are expected before the -d parameter, followed by a line per
        // service and a blank line.
        assertEquals("docker compose up --build --force-recreate -d\nservice db\nservice rest\n\n", result(submission, "up").getDetails());
        assertEquals(2f, result(submission, "down").getGradeRelative());
        assertTrue(result(submission, "down").getDetails().startsWith("docker compose down\n"));
    }

    @Test
    void projectWithoutComposeFileFails() throws IOException {
        Path app = Files.createDirectories(tmp.resolve("app"));

        Submission submission = run(UP_AND_DOWN, submission("s", app.toUri().toString()));

        // The message names the project folder as a file path.
        assertEquals("FAIL - No docker-compose.yml Files are existing in " + app + "!", result(submission, "up").getMessage());
    }
}
