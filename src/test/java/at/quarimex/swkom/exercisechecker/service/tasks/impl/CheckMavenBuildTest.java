/*
 * Runs a single CheckMavenBuild task with a weight of 10 on Maven projects generated in the base
 * class's tmp folder. The tests check the message and grade for packaging, counted test runs, a
 * failing test, a project without tests and a folder without pom.xml.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.TaskResult;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CheckMavenBuildTest extends CheckerTestBase {
    /**
     * Wraps the parameters in a one-task assignment for one submission and returns the task's
     * result, looked up by the name "build".
     */
    private TaskResult build(Path project, Object... parameters) {
        return result(run(assignment("Maven", task(CheckMavenBuild.class, "build", 10f, parameters)),
                submission("s", project.toUri().toString())), "build");
    }

    @Test
    void packageWithoutTestsThenWithCountedTests() throws IOException {
        // Passing true generates a project with one test. The second build below counts that test.
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), true);

        TaskResult packaged = build(project, "skipTests", true);
        // Checked before the second build, which runs the tests and writes the surefire reports.
        assertFalse(Files.exists(project.resolve("target/surefire-reports")), "tests were skipped");
        // Omitting skipTests makes the tests run. checkTests adds the Surefire counts to the OK
        // message.
        TaskResult tested = build(project, "rebuildExisting", false, "checkTests", true);

        assertEquals("OK demo-1.0.jar successfully ran goal package", packaged.getMessage());
        assertEquals(10f, packaged.getGradeRelative());
        assertEquals("OK demo-1.0.jar successful Tests run: 1, Failures: 0, Errors: 0, Skipped: 0", tested.getMessage());
        assertEquals(10f, tested.getGradeRelative());
    }

    @Test
    void checkTestsFailsWithoutTests() throws IOException {
        // checkTests is given as the string "true", so a text value enables it just as a boolean
        // would.
        TaskResult tested = build(Fixtures.mavenProject(tmp.resolve("demo"), false), "checkTests", "true");

        assertFalse(tested.isSuccess());
        assertEquals("FAIL - No tests found!", tested.getMessage());
    }

    @Test
    void failingTestFailsWithItsCounts() throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), true);
        // Greeter is overwritten to return "bye", which makes the project's single test fail.
        Fixtures.write(project.resolve("src/main/java/demo/Greeter.java"),
                "package demo;\npublic class Greeter { public String greet() { return \"bye\"; } }\n");

        // Tests run by default, so the failure shows up in this build.
        TaskResult tested = build(project, "rebuildExisting", false);

        assertTrue(tested.getMessage().startsWith("FAIL - Tests run: 1, Failures: 1"), tested.getMessage());
        // A failed test costs the whole weight, so the grade is 0 of 10.
        assertEquals(0f, tested.getGradeRelative());
    }

    @Test
    void missingPomFails() throws IOException {
        Path project = Files.createDirectories(tmp.resolve("empty"));

        TaskResult build = build(project, "skipTests", true);

        // The failure message names the submitted folder.
        assertEquals("FAIL - No Maven buildfiles (pom.xml) are existing in " + project + "!", build.getMessage());
    }
}
