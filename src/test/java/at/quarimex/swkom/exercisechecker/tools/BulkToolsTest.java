/*
 * Each test lays out projects in a JUnit temporary directory with the Fixtures helpers and runs
 * one tool as a user would. It then checks the text that printed returns and the files the tool
 * leaves on disk. Folders without a project sit next to real ones, so the tests can confirm that
 * the tools pass over them.
 */
package at.quarimex.swkom.exercisechecker.tools;

import static at.quarimex.swkom.exercisechecker.Fixtures.printed;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.Fixtures;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The bulk tools Maven, Docker and MoodleHelper, run through their main methods.
 */
class BulkToolsTest {
    /**
     * JUnit injects a fresh directory for every test method and deletes it afterwards, so the
     * tests share no projects.
     */
    @TempDir
    Path tmp;

    @Test
    void mavenRunsTheGoalOfItsHelpInEveryProject() throws IOException {
        // One project is at the top level and one two folders down, so the search for projects has
        // to look below the first level.
        Fixtures.mavenProject(tmp.resolve("a"), false);
        Fixtures.mavenProject(tmp.resolve("group/b"), false);
        Files.createDirectories(tmp.resolve("no-project"));

        String help = printed(() -> Maven.main(new String[]{"--help"}));
        // options in any order
        String output = printed(() -> Maven.main(new String[]{"-t", tmp.toString(), "-g", "compile"}));

        assertTrue(help.contains("--goal <goal>, -g <goal>"), help);
        // A compiled Greeter class under target/classes shows that the compile goal ran in that
        // project.
        assertTrue(Files.exists(tmp.resolve("a/target/classes/demo/Greeter.class")), output);
        assertTrue(Files.exists(tmp.resolve("group/b/target/classes/demo/Greeter.class")), output);
        assertFalse(output.contains("no-project"));
    }

    @Test
    void generatedPomUsesTheGivenIds() throws IOException {
        // A bare source tree with no pom.xml, so generatePom has to write the file itself.
        Fixtures.write(tmp.resolve("p/src/Main.java"), "public class Main {}\n");

        assertTrue(new Maven(tmp.resolve("p")).generatePom("edu.demo", "shop", null));

        String pom = Files.readString(tmp.resolve("p/pom.xml"));
        assertTrue(pom.contains("<groupId>edu.demo</groupId>") && pom.contains("<artifactId>shop</artifactId>"), pom);
    }

    @Test
    void dockerRunsComposeInEveryProjectWithAComposeFile() throws IOException {
        Fixtures.write(tmp.resolve("a/docker-compose.yml"), "services:\n  db:\n    image: postgres\n");
        Fixtures.write(tmp.resolve("group/b/docker-compose.yml"), "services:\n  ui:\n    image: nginx\n");
        Files.createDirectories(tmp.resolve("no-compose"));

        // The flags given here must turn into the exact compose command line asserted below.
        String output = printed(() -> Docker.main(new String[]{"-t", tmp.toString(), "-p", "-d", "-c", "up"}));

        assertTrue(output.contains("Running docker compose up in " + tmp.resolve("a")), output);
        assertTrue(output.contains("Running docker compose up in " + tmp.resolve("group/b")), output);
        assertTrue(output.contains("OUTPUT> docker compose up --build --force-recreate -d"), output);
        assertTrue(output.contains("OUTPUT> service db") && output.contains("OUTPUT> service ui"), output);
        assertFalse(output.contains("no-compose"));
    }

    @Test
    void moodleHelperExtractsCleansAddsPomsAndBuilds() throws IOException {
        // Alice's project lies one folder below the zipped folder and carries a .git directory to
        // be stripped. Bob's is zipped directly and has its pom.xml deleted, so the helper must
        // supply one.
        Path alice = Fixtures.mavenProject(tmp.resolve("alice/project"), false);
        Fixtures.write(alice.resolve(".git/HEAD"), "ref: refs/heads/main\n");
        Path bob = Fixtures.mavenProject(tmp.resolve("bob"), false);
        Files.delete(bob.resolve("pom.xml"));
        Path archive = tmp.resolve("archive");
        // Each submission folder holds its own zip inside the outer moodle.zip.
        Fixtures.zip(tmp.resolve("alice"), Files.createDirectories(archive.resolve("Alice Smith_1_assignsubmission_file_")).resolve("a.zip"));
        Fixtures.zip(bob, Files.createDirectories(archive.resolve("Bob Jones_2_assignsubmission_file_")).resolve("b.zip"));
        Path moodleZip = Fixtures.zip(archive, tmp.resolve("moodle.zip"), false);
        Path pom = tmp.resolve("pom.xml");
        Files.writeString(pom, Fixtures.pom(""));
        Path target = tmp.resolve("target");

        MoodleHelper.main(new String[]{"-t", target.toString(), "--build", "-e", moodleZip.toString(), "-rg", "-em", pom.toString()});

        // The expected folder names are the first word of each submission folder's name.
        assertFalse(Files.exists(target.resolve("Alice/.git")));
        assertTrue(Files.exists(target.resolve("Bob/pom.xml")));
        assertTrue(Files.exists(target.resolve("Alice/target/demo-1.0.jar")));
        assertTrue(Files.exists(target.resolve("Bob/target/demo-1.0.jar")));
    }
}
