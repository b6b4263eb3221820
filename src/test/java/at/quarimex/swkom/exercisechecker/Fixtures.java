/*
 * Shared test helpers that write Maven projects and zip archives to disk, build assignments and
 * task definitions, and run them through TasksRunner the way the checker does. ConfigService holds
 * a static instance, so resetConfig clears it by reflection and deletes earlier results;
 * credentials writes into the current instance, so it has to be called after any reset. Results
 * land below OUTPUT, relative to the working directory.
 */
package at.quarimex.swkom.exercisechecker;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.service.ConfigService;
import at.quarimex.swkom.exercisechecker.service.tasks.TasksRunner;
import at.quarimex.swkom.exercisechecker.tools.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds submissions on disk and runs assignments the way the checker does. Results go to
 * output/JUNIT, below the output path of the project's config.json.
 */
public class Fixtures {
    /**
     * Course name set on every assignment built here, so all their results collect in one folder.
     */
    public static final String COURSE = "JUNIT";
    /**
     * Relative to the working directory, and below the default output path output that a missing
     * config file keeps.
     */
    public static final Path OUTPUT = Path.of("output", COURSE);

    /** Drops the ConfigService singleton, as a -p folder run changes its output path. */
    public static void resetConfig() throws IOException {
        try {
            // Cleared on the class with a null target, since the field is static; setAccessible
            // lets the write pass access checks.
            Field instance = ConfigService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Old results are removed so checks such as no run wrote results only see files from the
        // current test.
        FileHelper.deleteAllFilesRecursive(OUTPUT);
    }

    /** Sets the clone credentials, which come from config.json otherwise. */
    public static void credentials(String userName, String accessToken) {
        try {
            // Writes into the live config object, so the values last until the next resetConfig.
            var config = ConfigService.getInstance().getConfig();
            // Each inner array pairs a declared field name of the config class with the value to
            // store in it.
            for (String[] field : new String[][]{{"gitHubUserName", userName}, {"gitHubAccessToken", accessToken}}) {
                Field f = config.getClass().getDeclaredField(field[0]);
                f.setAccessible(true);
                f.set(config, field[1]);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A Maven project with class demo.Greeter, and a JUnit test when withTest. */
    public static Path mavenProject(Path dir, boolean withTest) throws IOException {
        // An empty string leaves only the JUnit test dependency in the pom.
        write(dir.resolve("pom.xml"), pom(""));
        write(dir.resolve("src/main/java/demo/Greeter.java"), """
                package demo;

                public class Greeter {
                    public String greet() { return "hi"; }
                }
                """);
        if (withTest) {
            write(dir.resolve("src/test/java/demo/GreeterTest.java"), """
                    package demo;

                    import org.junit.jupiter.api.Assertions;
                    import org.junit.jupiter.api.Test;

                    class GreeterTest {
                        @Test
                        void greets() { Assertions.assertEquals("hi", new Greeter().greet()); }
                    }
                    """);
        }
        return dir;
    }

    /**
     * dependencies replaces the %s inside the dependencies element, so it must be complete
     * dependency XML or empty.
     */
    public static String pom(String dependencies) {
        return """
                <?xml version="1.0" encoding="UTF-8"?>
                <project xmlns="http://maven.apache.org/POM/4.0.0">
                    <modelVersion>4.0.0</modelVersion>
                    <groupId>demo</groupId>
                    <artifactId>demo</artifactId>
                    <version>1.0</version>
                    <properties>
                        <maven.compiler.source>17</maven.compiler.source>
                        <maven.compiler.target>17</maven.compiler.target>
                        <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>
                    </properties>
                    <dependencies>
                        <dependency>
                            <groupId>org.junit.jupiter</groupId>
                            <artifactId>junit-jupiter</artifactId>
                            <version>5.14.3</version>
                            <scope>test</scope>
                        </dependency>
                        %s
                    </dependencies>
                    <build>
                        <plugins>
                            <plugin>
                                <groupId>org.apache.maven.plugins</groupId>
                                <artifactId>maven-compiler-plugin</artifactId>
                                <version>3.14.0</version>
                            </plugin>
                            <plugin>
                                <groupId>org.apache.maven.plugins</groupId>
                                <artifactId>maven-surefire-plugin</artifactId>
                                <version>3.5.4</version>
                            </plugin>
                            <plugin>
                                <groupId>org.apache.maven.plugins</groupId>
                                <artifactId>maven-jar-plugin</artifactId>
                                <version>3.4.2</version>
                            </plugin>
                        </plugins>
                    </build>
                </project>
                """.formatted(dependencies);
    }

    public static void write(Path file, String content) throws IOException {
        // Parent folders come first; file must have a parent, as getParent returns null for a bare
        // name.
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    /** Zips dir with its own name as the top folder, as students hand in projects. */
    public static Path zip(Path dir, Path zipFile) throws IOException {
        return zip(dir, zipFile, true);
    }

    public static Path zip(Path dir, Path zipFile, boolean topFolder) throws IOException {
        // With topFolder the base is the parent, so tmp/demo/pom.xml becomes the entry
        // demo/pom.xml; without it the entry is just pom.xml.
        Path base = topFolder ? dir.getParent() : dir;
        try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out);
             Stream<Path> files = Files.walk(dir)) {
            // Only regular files get entries, so the archive holds no directory entries and empty
            // folders are lost.
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Backslashes from Windows paths become '/', the separator zip entry names use.
                zip.putNextEntry(new ZipEntry(base.relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        return zipFile;
    }

    public static Assignment assignment(String name, Assignment.TaskDef... tasks) {
        Assignment assignment = new Assignment();
        assignment.setCourseName(COURSE);
        assignment.setAssignmentName(name);
        // Copied into an ArrayList, since List.of gives a list that cannot be changed.
        assignment.setTasks(new ArrayList<>(List.of(tasks)));
        return assignment;
    }

    public static Assignment.TaskDef task(Class<?> taskClass, String title, float maxGrade, Object... nameValues) {
        Assignment.TaskDef task = new Assignment.TaskDef(taskClass, title, maxGrade);
        // nameValues alternates name and value; names must be Strings, an odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name adds one more parameter.
        for (int i = 0; i < nameValues.length; i += 2) {
            task.parameters.add(new Assignment.TaskParam((String) nameValues[i], nameValues[i + 1]));
        }
        return task;
    }

    public static Submission submission(String name, String repoUrl) {
        return Submission.builder().id(1).name(name).repoUrl(repoUrl).build();
    }

    /** Runs every task of the assignment on the submission, as the checker does. */
    public static Submission run(Assignment assignment, Submission submission) {
        // runTasks stores the results on the submission, which is returned so result can be
        // applied to it directly.
        new TasksRunner(assignment).runTasks(submission);
        return submission;
    }

    public static TaskResult result(Submission submission, String title) {
        // The first result with that title wins; the error lists all results, so a failing test
        // shows what was produced.
        return submission.getTaskResults().stream().filter(r -> r.getTaskTitle().equals(title)).findFirst()
                .orElseThrow(() -> new AssertionError("no result for " + title + " in " + submission.getTaskResults()));
    }

    /** What the action prints to System.out and System.err. */
    public static String printed(Runnable action) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Both streams go into one autoflushing buffer, so their output keeps the order it was
        // printed in.
        PrintStream capture = new PrintStream(buffer, true);
        System.setOut(capture);
        System.setErr(capture);
        try {
            action.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buffer.toString();
    }

    public static void git(Path dir, String... args) throws IOException, InterruptedException {
        // User name and email are passed with -c, so commits work where git has no identity
        // configured.
        List<String> command = new ArrayList<>(List.of("git", "-c", "user.name=junit", "-c", "user.email=junit@localhost"));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(dir.toFile()).inheritIO().start();
        // inheritIO sends git's output to the test console; a nonzero exit becomes an IOException
        // naming the arguments.
        if (process.waitFor() != 0) throw new IOException("git " + String.join(" ", args) + " failed");
    }
}
