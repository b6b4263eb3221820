/*
 * Tests CheckSourceFiles, which checks packages, files and file contents in a generated Maven
 * project. Most tests go through check, which builds a fresh project and runs one task with a
 * weight of 8. One test calls runAll directly on a single task instance to show that a file
 * selection is reset between submissions.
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
import at.quarimex.swkom.exercisechecker.model.TaskResult;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CheckSourceFilesTest extends CheckerTestBase {
    private TaskResult check(Object... parameters) throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), false);
        // Gives sourceCheckFilesPresentIn "templates" a file to find.
        Fixtures.write(project.resolve("src/main/resources/templates/index.html"), "<html></html>");
        return result(run(assignment("Sources", task(CheckSourceFiles.class, "src", 8f, parameters)),
                submission("s", project.toUri().toString())), "src");
    }

    @Test
    void everyCheckScoresItsShare() throws IOException {
        // Every check passes, so the full weight of 8 is kept.
        TaskResult src = check("sourceCheckPackagePresent", "demo", "sourceCheckPackageAbsent", "org.openapitools",
                "sourceCheckFilePresent", "demo/Greeter.java", "sourceCheckFilesPresentIn", "templates",
                "sourceCheckFileAbsent", "Old.java", "selectFile", "Greeter.java", "hasRegexMatch", "greet\\(\\)",
                "selectFileContainsText", "public class Greeter", "containsText", "return \"hi\"");

        assertEquals("OK", src.getMessage());
        assertEquals(8f, src.getGradeRelative(), 0.001);
    }

    @Test
    void failedChecksLoseTheirShareWithAMessage() throws IOException {
        // Eight checks with seven failures, each costing 1.00, leave 1. After selectFile Nope.java
        // fails, hasRegexMatch has no file. The invalid pattern "[" is only compiled once
        // Greeter.java is selected.
        TaskResult src = check("sourceCheckPackagePresent", "demo.missing", "sourceCheckFileAbsent", "Greeter.java",
                "containsText", "x", "selectFile", "Nope.java", "hasRegexMatch", "[", "selectFile", "Greeter.java",
                "hasRegexMatch", "[", "containsText", "goodbye");

        assertEquals(1f, src.getGradeRelative(), 0.001);
        // Only the first five lines are compared exactly. The regex error line is checked with
        // contains and the last line with endsWith.
        assertEquals(List.of(
                "Package demo.missing is missing! (-1.00)",
                "File Greeter.java is still existing! (-1.00)",
                "No file selected, ignoring containsText=x  (-1.00)",
                "File Nope.java is missing! (-1.00)",
                "No file selected, ignoring hasRegexMatch=[  (-1.00)"), src.getMessage().lines().limit(5).toList());
        assertTrue(src.getMessage().contains("Failed to compile RegEx-Pattern '['!"), src.getMessage());
        assertTrue(src.getMessage().endsWith("Content of file Greeter.java does not contain 'goodbye' ! (-1.00)"));
    }

    @Test
    void selectionDoesNotCarryOverToTheNextSubmission() throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), false);
        Path other = Fixtures.mavenProject(tmp.resolve("other"), false);
        // The second project's Greeter.java holds only the package line, so it contains neither
        // "return \"hi\"" nor "greet".
        Fixtures.write(other.resolve("src/main/java/demo/Greeter.java"), "package demo;\n");
        // The task is built with chained calls instead of through an assignment. Each submission
        // must select its own file containing the text, then check that file for "greet".
        CheckSourceFiles task = new CheckSourceFiles().selectFileContainsText("return \"hi\"").containsText("greet");

        var results = task.runAll(List.of(submission("a", project.toUri().toString()), submission("b", other.toUri().toString())),
                tmp.toString(), true);

        assertEquals(1f, results.get(0).getGradeRelative(), 0.001);
        // If submission a's selection carried over, containsText would pass on a's file and b
        // would score more than 0.
        assertEquals(0f, results.get(1).getGradeRelative(), results.get(1).getMessage());
    }

    @Test
    void missingSourceRootFails() throws IOException {
        // The generated project has no /src/main/kotlin, so the whole task fails before any check
        // runs.
        TaskResult src = check("setRootPath", "/src/main/kotlin", "sourceCheckPackagePresent", "demo");

        assertEquals("FAIL - No source directories in /src/main/kotlin found.", src.getMessage());
    }
}
