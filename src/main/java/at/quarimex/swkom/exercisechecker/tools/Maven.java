/*
 * Runs Maven goals as external processes in project directories, and prepares those directories so
 * they can be built. An instance is bound to one directory, and each goal call wraps the
 * instance's output buffer in a new CommandRunner, so text from successive goals gathers in one
 * place. createPomIfMissing copies a template pom into the directory. generatePom first moves a
 * flat src tree under src/main/java and then writes a pom from a text block. The static main and
 * its nested parser form a command-line tool that finds every pom.xml below a target and runs one
 * goal in each pom's directory.
 */
package at.quarimex.swkom.exercisechecker.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Maven {
    private static final Logger log = LoggerFactory.getLogger(Maven.class);

    /**
     * Null after the no-argument constructor; isPomExisting, createPomIfMissing and generatePom
     * dereference it, so setDirectory must be called before them.
     */
    private Path directory;
    /**
     * Handed to every CommandRunner this instance creates and returned as is by getOutputBuffer,
     * so output accumulates across goals unless a caller clears it.
     */
    private final StringBuilder outputBuffer = new StringBuilder();
    /**
     * Resolved once when the class loads: "mvn.cmd" when OSDetector reports Windows, "mvn"
     * otherwise; every goal call launches this name.
     */
    private static final String MAVEN_CMD = OSDetector.isWindows() ? "mvn.cmd" : "mvn";

    public Maven() {
    }

    public Maven(Path directory) {
        this.directory = directory;
    }

    /**
     * Walks the whole tree below startDir, so poms of nested modules are returned along with
     * top-level ones. An IOException during the walk is logged and yields an empty list instead of
     * an exception.
     */
    public static List<String> collectBuildFiles(Path startDir) {
        try (Stream<Path> stream = Files.walk(startDir)) {
            // Path.endsWith compares whole name elements, so only files named exactly pom.xml
            // match, not "my-pom.xml". Backslashes become forward slashes so Windows paths look
            // like the others.
            return stream.filter(p -> Files.isRegularFile(p))
                    .filter(f -> f.getFileName().endsWith("pom.xml"))
                    .map(Path::toString)
                    .map((String s) -> s.replace("\\", "/"))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            log.error(e.toString());
            return Collections.emptyList();
        }
    }

    /**
     * Runs one goal in the configured directory and returns the process exit code; output is
     * appended to the shared buffer, so repeated calls accumulate. Batch mode keeps colour codes
     * out of the output that CheckMavenBuild reads the test counts from.
     */
    public int goal(String goal) throws IOException, InterruptedException {
        CommandRunner cr = new CommandRunner(outputBuffer);
        // Only these two exact goal strings get timeOutSeconds(30) on the runner; every other goal
        // runs with the runner as constructed.
        if (goal.equals("spring-boot:start") || goal.equals("spring-boot:stop")) {
            cr = cr.timeOutSeconds(30);
        }
        return cr.run(directory, MAVEN_CMD, "-B", goal);
    }

    /**
     * Same as goal(String), with param passed as one more command-line argument after the goal.
     */
    public int goal(String goal, String param) throws IOException, InterruptedException {
        CommandRunner cr = new CommandRunner(outputBuffer);
        if (goal.equals("spring-boot:start") || goal.equals("spring-boot:stop")) {
            cr = cr.timeOutSeconds(30);
        }
        return cr.run(directory, MAVEN_CMD, "-B", goal, param);
    }

    public boolean isPomExisting() {
        return Files.exists(Path.of(directory.toString(), "pom.xml"));
    }

    /**
     * Returns true only when pomFile was copied in. It returns false when a pom already exists,
     * when the directory has no src entry (logged), or when the copy fails (logged). The template
     * is copied unchanged, so every project gets the same groupId and artifactId.
     */
    public boolean createPomIfMissing(File pomFile) {
        if (isPomExisting())return false;
        String directoryName = directory.toFile().getAbsolutePath();
        
        File src = Path.of(directoryName, "src").toFile();
        if (!src.exists()) {
            log.warn("Directory " + directoryName + " does not contain Source-Files (a src/ subdirectory). Skipping.");
            return false;
        }
        Path targetPomFile = Path.of(directoryName, "pom.xml");
        try {
            Files.copy(pomFile.toPath(), targetPomFile);
            return true;
        } catch (IOException e) {
            log.warn("Failed to copy " + pomFile.getAbsolutePath() + " to " + targetPomFile.toFile().getAbsolutePath() + "! Skipping.");
        }
        return false;
    }

    /**
     * Unlike createPomIfMissing, an existing pom counts as success and is left untouched. Without
     * a src entry it returns false and writes nothing. The migration runs before writing because
     * the generated pom sets no source directories and so relies on Maven's default src/main/java.
     */
    public boolean generatePom(String groupId, String artifactId, String withPlugins) {
        if (isPomExisting()) return true;
        String directoryName = directory.toFile().getAbsolutePath();

        File src = Path.of(directoryName, "src").toFile();
        if (!src.exists()) {
            return false;
        }

        migrateIntelliJStructureToMaven(directoryName);

        try (PrintStream out = new PrintStream(new FileOutputStream(Path.of(directoryName, "pom.xml").toFile().getAbsolutePath()))) {
            // groupId and artifactId are inserted by formatted without escaping, so they must be
            // valid XML text; version 1.0-SNAPSHOT and Java 17 are fixed.
            out.println("""
                    <?xml version="1.0" encoding="UTF-8"?>
                    <project xmlns="http://maven.apache.org/POM/4.0.0"
                             xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                             xsi:schemaLocation="http://maven.apache.org/POM/4.0.0 http://maven.apache.org/xsd/maven-4.0.0.xsd">
                        <modelVersion>4.0.0</modelVersion>

                        <groupId>%s</groupId>
                        <artifactId>%s</artifactId>
                        <version>1.0-SNAPSHOT</version>

                        <properties>
                            <maven.compiler.source>17</maven.compiler.source>
                            <maven.compiler.target>17</maven.compiler.target>
                            <project.build.sourceEncoding>UTF-8</project.build.sourceEncoding>
                        </properties>

                    """.formatted(groupId, artifactId));

            // Null, empty or whitespace-only withPlugins leaves out the build section; otherwise
            // the text is written verbatim between plugins tags, so it must consist of plugin
            // elements.
            if (withPlugins != null && !withPlugins.isEmpty() && !withPlugins.isBlank()) {
                out.println("""
                            <build>
                                <plugins>
                        """);
                out.println(withPlugins);
                out.println("""
                                </plugins>
                            </build>
                        """);
            }
            out.println("""
                    
                    </project>
                    """);
            return true;
        } catch (FileNotFoundException e) {
            log.error(e.toString());
            return false;
        }
    }

    /**
     * Acts only on a flat layout: returns false when src is missing or src/main already exists.
     * Otherwise it renames src to src_old, creates src/main/java, src/main/resources and
     * src/test/java, moves each top-level entry of src_old into src/main/java, and deletes
     * src_old. Example: src/app/Main.java ends up as src/main/java/app/Main.java.
     */
    public static boolean migrateIntelliJStructureToMaven(String directoryName) {
        File src = Path.of(directoryName, "src").toFile();
        if (!src.exists()) {
            return false;
        }
        File srcMain = Path.of(src.getAbsolutePath(), "main").toFile();
        if (srcMain.exists()) {
            return false;
        }
        File src_old = Path.of(directoryName, "src_old").toFile();
        // Moving src aside first lets the new layout be built under the name src, apart from the
        // entries still to be moved.
        src.renameTo(src_old);
        File src_new = Path.of(directoryName, "src/main/java").toFile();
        src_new.mkdirs();
        Path.of(directoryName, "src/main/resources").toFile().mkdirs();
        Path.of(directoryName, "src/test/java").toFile().mkdirs();
        
        try (Stream<File> subStream = Stream.of(src_old.listFiles())){
            subStream.forEach((File subFile) -> subFile.renameTo(Path.of(src_new.toString(), subFile.getName()).toFile()));
        }
        // File.delete only removes an empty directory, so src_old disappears only if every entry
        // was moved.
        src_old.delete();
        return true;
    }

    public static void main (String[] args) {
        int result = CmdLineArgsParser.parse(args);
        // Parse errors exit with -1; help returns 0, so it falls through to the null check below.
        if (result != 0) {
            System.exit(result);
            return;
        }
        if (CmdLineArgsParser.goal == null || CmdLineArgsParser.path == null) {
            return;
        }
        // Each pom found, nested modules included, gets its own Maven instance in its parent
        // directory. An exception in one project is printed and the loop goes on with the next.
        collectBuildFiles(Path.of(CmdLineArgsParser.path)).stream()
                .forEach(buildfile -> {
                    try {
                        Path projectDir = Path.of(buildfile).getParent();
                        System.out.println("Running mvn " + CmdLineArgsParser.goal + " in " + projectDir);
                        new Maven(projectDir).goal(CmdLineArgsParser.goal);
                        System.out.println("================================================");
                    } catch (IOException e) {
                        System.err.println(e.getMessage());
                    } catch (InterruptedException e) {
                        System.err.println(e.getMessage());
                    }
                });
    }
    /**
     * Results are kept in static fields, which main reads directly once parse returns.
     */
    private static class CmdLineArgsParser {
        private static String goal;
        private static String path;

        public static int parse(String[] args)
        {
            if (args.length < 1) {
                showHelp();
                return -1;
            }
            // Each tryParse step returns the next unread index or -1 to stop; an argument that no
            // step takes is skipped.
            for (int act = 0; act < args.length; ) {
                // Example: for "-g package -t subs", goal takes indices 0 and 1 and target takes 2
                // and 3 in the same pass, act becomes 4 and parse returns 0.
                int head = act;
                if ((act = tryParseHelp(args, act)) == -1) return 0;
                if ((act = tryParseGoal(args, act)) == -1) return -1;
                if ((act = tryParseTarget(args, act)) == -1) return -1;
                if (act == head) act++;
            }
            return 0;
        }

        private static int tryParseHelp(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--help") || args[head].equals("-h") || args[head].equals("-?")) {
                showHelp();
                return -1;
            }
            return head;
        }

        private static int tryParseGoal(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--goal") || args[head].equals("-g")) {
                head++;
                if (head >= args.length) {
                    log.error("--goal needs a goal as parameter!");
                    return -1;
                }
                goal = args[head];
                head++;
            }
            return head;
        }
        
        private static int tryParseTarget(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--target") || args[head].equals("-t")) {
                head++;
                if (head >= args.length) {
                    log.error("--target needs a filename or directory as parameter!");
                    return -1;
                }
                // The target must exist at parse time; it may be a file or a directory, since
                // Files.exists accepts both.
                if (!Files.exists(Path.of(args[head]))) {
                    log.error(String.format("Directory %s not found!", args[head]));
                    return -1;
                }
                path = args[head];
                head++;
            }
            return head;
        }

        private static void showHelp() {
            System.out.println("""
                    Maven Bulk-Tool
                    
                    Command Line application to automatically run Maven goals on multiple-projects
                    
                    Usage: java -jar Maven.jar [OPTIONS]
                    
                    --help,-h,-?  Show this help text and exit
                    --goal <goal>, -g <goal>  run a goal on the target directory
                    --target <directory>, -t <directory> use directory with all student-submissions as source-code
                    
                    """);
        }
    }

    public Path getDirectory() {
        return directory;
    }

    /**
     * Returns the live builder rather than a copy, so text appended by later goal calls shows up
     * in it.
     */
    public StringBuilder getOutputBuffer() {
        return outputBuffer;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }
}
