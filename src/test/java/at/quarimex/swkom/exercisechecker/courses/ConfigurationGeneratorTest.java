/*
 * Runs ConfigurationGenerator into the project's assignments folder, first for one course and then
 * for all, and checks the files written and that each YAML assignment loads equal to its JSON
 * twin.
 */
package at.quarimex.swkom.exercisechecker.courses;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.service.impl.AssignmentService;
import at.quarimex.swkom.exercisechecker.service.impl.SubmissionService;
import at.quarimex.swkom.exercisechecker.tools.FileHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ConfigurationGeneratorTest {
    private static final Path ASSIGNMENTS = Path.of("assignments");

    private static List<String> written() throws IOException {
        try (Stream<Path> files = Files.walk(ASSIGNMENTS)) {
            // Paths relative to assignments and sorted, so the comparison does not depend on walk
            // order.
            return files.filter(Files::isRegularFile).map(p -> ASSIGNMENTS.relativize(p).toString()).sorted().toList();
        }
    }

    @Test
    void writesOneCourseOrAllAsJsonAndYaml() throws IOException {
        // Cleared first, as the folder lies in the working directory and files from earlier runs
        // would be counted.
        FileHelper.deleteAllFilesRecursive(ASSIGNMENTS);

        ConfigurationGenerator.main(new String[]{"swkom"});
        assertEquals(List.of("swkom/Sprint1.json", "swkom/Sprint1.yml", "swkom/Sprint2.json", "swkom/Sprint2.yml",
                "swkom/Sprint3.json", "swkom/Sprint3.yml"), written());

        ConfigurationGenerator.main(new String[]{});
        List<String> all = written();
        // Forty files in all; the list is printed if the count differs.
        assertEquals(40, all.size(), all.toString());
        // Submissions files hold submissions, not assignments, so they are left out of the
        // comparison.
        for (String json : all.stream().filter(f -> f.endsWith(".json") && !f.contains("Submissions")).toList()) {
            // the YAML files read back to the same assignment as the JSON files
            Assignment fromJson = new AssignmentService().loadAssignment(ASSIGNMENTS.resolve(json).toString());
            assertNotNull(fromJson, json);
            assertEquals(fromJson, new AssignmentService().loadAssignment(ASSIGNMENTS.resolve(json.replace(".json", ".yml")).toString()), json);
        }
        assertEquals(2, new SubmissionService().loadSubmissions("assignments/swkom_parceltnt/Submissions.yml").size());
    }
}
