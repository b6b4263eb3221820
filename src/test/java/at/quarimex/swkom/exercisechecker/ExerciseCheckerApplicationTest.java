/*
 * Calls ExerciseCheckerApplication.main with real argument arrays and then reads the JSON and CSV
 * files it writes, so each test covers argument parsing, assignment loading, locating or
 * extracting projects, grading and writing results. Every test builds its projects in the JUnit
 * temp folder and gets an assignment file from assignmentFile, whose name also becomes the results
 * folder below Fixtures.OUTPUT. CheckerTestBase deletes that folder around each test, so no
 * results carry over.
 */
package at.quarimex.swkom.exercisechecker;

import static at.quarimex.swkom.exercisechecker.Fixtures.OUTPUT;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.app.CmdLineArgsParser;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.service.ConfigService;
import at.quarimex.swkom.exercisechecker.service.impl.AssignmentService;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoClone;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoUrlValid;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckSourceFiles;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each input mode of the checker, run from parsed command line options to the written results.
 */
class ExerciseCheckerApplicationTest extends CheckerTestBase {
    /** 1 for the URL, 2 for the clone, and 2 of 3 for the sources: the ';' text is missing. */
    private String assignmentFile(String name, String extension) {
        // The three tasks are worth 6 in all; a project from Fixtures.mavenProject reaches 5, the
        // totalGrade every run below expects.
        var assignment = Fixtures.assignment(name,
                task(CheckRepoUrlValid.class, "url", 1f),
                task(CheckRepoClone.class, "clone", 2f, "overwriteExisting", true),
                task(CheckSourceFiles.class, "src", 3f, "setRootPath", "/", "selectFile", "pom.xml",
                        "containsText", "<artifactId>demo</artifactId>", "containsText", "no;such"));
        // Only the extension differs between the .json and .yml runs, so both formats must load to
        // the same grades.
        String file = tmp.resolve(name + extension).toString();
        new AssignmentService().saveAssignment(assignment, file);
        return file;
    }

    private static JsonNode results(Path file) throws IOException {
        return new ObjectMapper().readTree(file.toFile());
    }

    @Test
    void zippedProject() throws IOException {
        // The archive keeps demo as its top folder; the check on Student/pom.xml expects
        // extraction to drop it.
        Path zip = Fixtures.zip(Fixtures.mavenProject(tmp.resolve("demo"), false), tmp.resolve("demo.zip"));

        // With -p and no submissions list, the single submission is expected under the name
        // Student.
        ExerciseCheckerApplication.main(new String[]{"-a", assignmentFile("Zip", ".json"), "-p", zip.toString()});

        assertEquals(5.0, results(OUTPUT.resolve("Zip/Student-results.json")).get("totalGrade").asDouble(), 0.01);
        assertTrue(Files.exists(OUTPUT.resolve("Zip/Student/pom.xml")), "zip extracted without its top folder");
        List<String> csv = Files.readAllLines(OUTPUT.resolve("Zip/Student-results.csv"));
        // the message naming 'no;such' stays one column
        String src = csv.stream().filter(l -> l.startsWith("src;")).findFirst().orElseThrow();
        // The split counts only semicolons followed by an even number of double quotes up to the
        // line end, that is ones outside quoted fields, so three columns means the ';' inside the
        // quoted message did not start a new one.
        assertEquals(3, src.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)").length, src);
    }

    @Test
    void projectFolderWithYamlAssignment() throws IOException {
        Path project = Fixtures.mavenProject(tmp.resolve("demo"), false);

        ExerciseCheckerApplication.main(new String[]{"-a", assignmentFile("Folder", ".yml"), "-p", project.toString()});

        // A -p folder run writes its results into the project folder itself instead of below
        // OUTPUT.
        assertEquals(5.0, results(project.resolve("Student-results.json")).get("totalGrade").asDouble(), 0.01);
        assertTrue(Files.exists(project.resolve("Student-results.csv")));
    }

    @Test
    void submissionsFilesInJsonAndYaml() throws IOException {
        Path zip = Fixtures.zip(Fixtures.mavenProject(tmp.resolve("a"), false), tmp.resolve("a.zip"));
        Path folder = Fixtures.mavenProject(tmp.resolve("b"), false);
        List<Submission> submissions = new ArrayList<>(List.of(
                Fixtures.submission("anna", zip.toUri().toString()),
                Fixtures.submission("ben", folder.toUri().toString())));
        JSONHelper.writeFile(tmp.resolve("s.json").toString(), submissions);
        assertEquals("anna", JSONHelper.readFileAsList(tmp.resolve("s.json").toString(), Submission.class).get(0).getName());
        YAMLHelper.writeFile(tmp.resolve("s.yml").toString(), submissions);
        // as written by hand, without class tags
        Files.writeString(tmp.resolve("plain.yml"), "- id: 1\n  name: anna\n  repoUrl: " + zip.toUri()
                + "\n- id: 2\n  name: ben\n  repoUrl: " + folder.toUri() + "\n");

        for (String file : List.of("s.json", "s.yml", "plain.yml")) {
            // The assignment is named after the submissions file, so each of the three runs writes
            // to its own folder below OUTPUT.
            ExerciseCheckerApplication.main(new String[]{"-a", assignmentFile(file, ".json"), "-s", tmp.resolve(file).toString()});

            Path out = OUTPUT.resolve(file);
            assertEquals(5.0, results(out.resolve("anna-results.json")).get("totalGrade").asDouble(), 0.01);
            assertEquals(5.0, results(out.resolve("ben-results.json")).get("totalGrade").asDouble(), 0.01);
            // all-results.json is expected to be an array of both submissions, and the CSV to have
            // one line per submission plus one.
            assertEquals(2, results(out.resolve("all-results.json")).size());
            assertEquals(3, Files.readAllLines(out.resolve("all-results.csv")).size());
        }
    }

    @Test
    void folderOfProjects() throws IOException {
        Path dir = tmp.resolve("projects");
        Fixtures.zip(Fixtures.mavenProject(tmp.resolve("a"), false), Files.createDirectories(dir).resolve("a.zip"));
        Fixtures.mavenProject(dir.resolve("b"), false);

        // With -s on a folder, each zip or subfolder in it becomes a submission named after its
        // entry, extension included, and the list is saved as Submissions.json in that folder.
        ExerciseCheckerApplication.main(new String[]{"-a", assignmentFile("Dir", ".json"), "-s", dir.toString()});

        assertEquals(2, results(dir.resolve("Submissions.json")).size());
        assertEquals(5.0, results(OUTPUT.resolve("Dir/a.zip-results.json")).get("totalGrade").asDouble(), 0.01);
        assertEquals(5.0, results(OUTPUT.resolve("Dir/b-results.json")).get("totalGrade").asDouble(), 0.01);
    }

    @Test
    void moodleArchiveWithMavenPom() throws IOException {
        Path archive = tmp.resolve("archive");
        // Zipped without a top folder, the -m archive holds one folder per student starting with
        // the person's name; results are expected under the first word only, Alice and Bob.
        Fixtures.zip(Fixtures.mavenProject(tmp.resolve("alice"), false),
                Files.createDirectories(archive.resolve("Alice Smith_1_assignsubmission_file_")).resolve("alice.zip"));
        // This project lacks a pom.xml and carries a __MACOSX folder, so the run must add the
        // --maven-pom file and delete that folder in the -s target.
        Path bob = Fixtures.mavenProject(tmp.resolve("bob"), false);
        Files.delete(bob.resolve("pom.xml"));
        Fixtures.write(bob.resolve("__MACOSX/._Greeter.java"), "");
        Fixtures.zip(bob, Files.createDirectories(archive.resolve("Bob Jones_2_assignsubmission_file_")).resolve("bob.zip"));
        Path moodleZip = tmp.resolve("moodle.zip");
        Fixtures.zip(archive, moodleZip, false);
        Path pom = tmp.resolve("pom.xml");
        Files.writeString(pom, Fixtures.pom(""));
        Path target = Files.createDirectories(tmp.resolve("target"));

        ExerciseCheckerApplication.main(new String[]{"-a", assignmentFile("Moodle", ".json"), "-m", moodleZip.toString(),
                "-s", target.toString(), "--maven-pom", pom.toString()});

        assertTrue(Files.exists(target.resolve("Bob/pom.xml")), "pom added to the project that lacked one");
        assertFalse(Files.exists(target.resolve("Bob/__MACOSX")));
        assertEquals(5.0, results(OUTPUT.resolve("Moodle/Alice-results.json")).get("totalGrade").asDouble(), 0.01);
        assertEquals(5.0, results(OUTPUT.resolve("Moodle/Bob-results.json")).get("totalGrade").asDouble(), 0.01);
    }

    @Test
    void missingConfigFileKeepsTheOutputPath() {
        // A missing config file still yields the output path output, which Fixtures.OUTPUT builds
        // on.
        assertEquals("output", ConfigService.loadConfig(tmp.resolve("none.json").toString()).getOutputPath());
    }

    @Test
    void helpAndBadOptionsRunNothing() throws IOException {
        String assignment = assignmentFile("Bad", ".json");
        // No arguments, --help, -a without a value, a missing project zip and a missing assignment
        // file; the assignment file exists, so the zip case fails on the zip alone.
        for (String[] args : List.of(new String[]{}, new String[]{"--help"}, new String[]{"-a"},
                new String[]{"-a", assignment, "-p", tmp.resolve("missing.zip").toString()},
                new String[]{"-a", tmp.resolve("missing.json").toString(), "-s", tmp.toString()})) {
            assertFalse(new CmdLineArgsParser().parse(args).isRunTool(), String.join(" ", args));
            ExerciseCheckerApplication.main(args);
        }
        // OUTPUT was deleted before the test, so any results folder here would come from one of
        // these calls.
        assertFalse(Files.exists(OUTPUT), "no run wrote results");
        // The same parser accepts a valid pair, so the false results above come from the bad
        // arguments.
        assertTrue(new CmdLineArgsParser().parse(new String[]{"-a", assignment, "-s", tmp.toString()}).isRunTool());
    }
}
