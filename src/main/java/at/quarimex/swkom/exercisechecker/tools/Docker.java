package at.quarimex.swkom.exercisechecker.tools;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs "docker compose" subcommands in one project directory and collects their output in
 * outputBuffer.
 */
public class Docker {
    private static final Logger log = LoggerFactory.getLogger(Docker.class);
    private Path directory;
    // Output-Buffer for the commands. Use getOutputBuffer() to access the buffer.
    private final StringBuilder outputBuffer = new StringBuilder();
    private static final String DOCKER_CMD = "docker";

    // Helper function to collect all docker-compose files for a bulk-run
    public static List<String> collectDockerComposeFiles(Path startDir) {
        // Walk the directory-tree
        try (Stream<Path> stream = Files.walk(startDir)) {
            return stream
                    // Filter regular files
                    .filter(Files::isRegularFile)
                    // Filter docker-compose files
                    .filter(f -> f.getFileName().endsWith("docker-compose.yml"))
                    // convert to string
                    .map(Path::toString)
                    // Unix-Slashes for Windows
                    .map(s -> s.replace("\\", "/"))
                    // Put everything into a List
                    .collect(Collectors.toList());
        } catch (IOException e) {
            log.error(e.toString());
            return Collections.emptyList();
        }
    }

    /**
     * Execute a Docker Command
     * @param command - command to execute
     * @return exit code of the command
     * @throws IOException
     * @throws InterruptedException
     */
    public int command(String command) throws IOException, InterruptedException {
        // All runs from this instance append to the same outputBuffer, so output accumulates
        // across calls.
        var cr = new CommandRunner(outputBuffer);
        // timeout is important. build and up and down must have a timeout..
        if (command.equals("up") || command.equals("down")) {
            // Up command is better executed with --build and --force-recreate
            if(command.equals("up")) {
                // Up builds images and recreates containers, so it gets ten minutes.
                cr = cr.timeOutSeconds(600);
                // Expects directory to be set; run() rejects a null or missing directory.
                return cr.run(directory, DOCKER_CMD, "compose", "up", "--build", "--force-recreate");
            }
            // Down command is better executed with a timeout...
            if(command.equals("down"))
                cr = cr.timeOutSeconds(300);
        }
        // Other commands from docker compose
        return cr.run(directory, DOCKER_CMD, "compose", command);
    }

    /**
     * Execute a Docker Command
     * @param command - command to execute
     * @param param - additional parameter for the command, may be null
     * @return exit code of the command
     * @throws IOException
     * @throws InterruptedException
     */
    public int command(String command, String param) throws IOException, InterruptedException {
        // A null param delegates to the single-argument form so no empty argument is passed to
        // docker.
        if(param == null) {
            return command(command);
        }
        var cr = new CommandRunner(outputBuffer);
        // timeout is important. build and up and down must have a timeout..
        // Up command is better executed with --build and --force-recreate
        if(command.equals("up")) {
            cr = cr.timeOutSeconds(600);
            // The param is appended after the fixed flags, for example a single service name.
            return cr.run(directory, DOCKER_CMD, "compose", "up", "--build", "--force-recreate", param);
        }
        // Down command is better executed with a timeout...
        if(command.equals("down"))
            cr = cr.timeOutSeconds(300);
        // Other commands from docker compose
        return cr.run(directory, DOCKER_CMD, "compose", command, param);
    }

    public boolean isDockerComposeYmlExisting() {
        // Throws NullPointerException when no directory was set.
        return Files.exists(Path.of(this.directory.toString(), "docker-compose.yml"));
    }

    public static void main(String[] args) {
        // parse returns -1 when no arguments were given or an option is wrong; help returns 0.
        if(CmdLineArgsParser.parse(args) != 0) {
            System.exit(-1);
            return;
        }

        // Help or an incomplete option leaves command or path unset, so nothing runs.
        if(CmdLineArgsParser.command == null || CmdLineArgsParser.path == null)
            return;

        // Each docker-compose.yml found below the target is handled in its own parent directory.
        Docker.collectDockerComposeFiles(Path.of(CmdLineArgsParser.path)).forEach(dockerComposeFile -> {
            try {
                // The separator replacement in collectDockerComposeFiles keeps these strings
                // parseable by Path.of.
                Path projectDir = Path.of(dockerComposeFile).getParent();
                System.out.println("Running docker compose " + CmdLineArgsParser.command + " in " + projectDir);
                // Exit codes are ignored; one failing project does not stop the rest.
                new Docker(projectDir).command(CmdLineArgsParser.command, CmdLineArgsParser.param);
                System.out.println("================================================");
            } catch (IOException | InterruptedException e) {
                System.err.println(e.getMessage());
            }
        });
    }

    public Path getDirectory() {
        return directory;
    }

    public StringBuilder getOutputBuffer() {
        return outputBuffer;
    }

    public void setDirectory(Path directory) {
        this.directory = directory;
    }

    public Docker() {}

    public Docker(Path directory) {
        this.directory = directory;
    }

    /**
     * Helper class to parse command line arguments
     */
    private static class CmdLineArgsParser {
        private static String command;
        private static String param;
        private static String path;
        public static int parse(String[] args) {
            if (args.length < 1) {
                showHelp();
                return -1;
            }
            // Parse arguments from command line
            for (int act = 0; act < args.length; ) {
                int head = act;
                // Help ends parsing with 0 and an option error with -1; after help main decides by
                // whether command and path are set.
                if ((act = tryParseHelp(args, act)) == -1) return 0;
                if ((act = tryParseCommand(args, act)) == -1) return -1;
                if ((act = tryParseParam(args, act)) == -1) return -1;
                if ((act = tryParseTarget(args, act)) == -1) return -1;
                // An argument that no option takes is skipped.
                if (act == head) act++;
            }
            return 0;
        }

        private static int tryParseHelp(String[] args, int head) {
            if (head >= args.length) return head;
            // ------------------------------------------------------
            //  HELP PARSING
            // ------------------------------------------------------
            if (args[head].equals("--help") || args[head].equals("-h") || args[head].equals("-?")) {
                showHelp();
                return -1;
            }
            return head;
        }

        private static int tryParseCommand(String[] args, int head) {
            if (head >= args.length) return head;
            // ------------------------------------------------------
            //  COMMAND PARSING
            // ------------------------------------------------------
            if (args[head].equals("--command") || args[head].equals("-c")) {
                ++head;
                if (head >= args.length) {
                    log.error("--command needs a command as parameter!");
                    return -1;
                }
                command = args[head];
                ++head;
            }
            return head;
        }

        private static int tryParseParam(String[] args, int head) {
            if (head >= args.length) return head;
            // ------------------------------------------------------
            //  PARAM PARSING
            // ------------------------------------------------------
            if (args[head].equals("--param") || args[head].equals("-p")) {
                ++head;
                if (head >= args.length) {
                    log.error("--param needs a parameter as parameter!");
                    return -1;
                }
                param = args[head];
                ++head;
            }
            return head;
        }

        private static int tryParseTarget(String[] args, int head) {
            if (head >= args.length) return head;
            // ------------------------------------------------------
            //  TARGET HANDLING
            // ------------------------------------------------------
            if (args[head].equals("--target") || args[head].equals("-t")) {
                ++head;
                if (head >= args.length) {
                    log.error("--target needs a filename or directory as parameter!");
                    return -1;
                }
                // The target must exist at parse time; otherwise parsing stops and path stays
                // null.
                if (!Files.exists(Path.of(args[head]))) {
                    log.error(String.format("Directory %s not found!", args[head]));
                    return -1;
                }
                path = args[head];
                ++head;
            }
            return head;
        }

        /**
         * Show help text on screen
         */
        private static void showHelp() {
            System.out.println(
                    """
                    Docker Bulk-Tool
    
                    Command Line application to automatically run Docker commands on multiple-projects
    
                    Usage: java -jar Docker.jar [OPTIONS]
    
                    --help,-h,-?  Show this help text and exit
                    --command <command>, -c <command>  run a command on the target directory
                    --param <param>, -p <param> add param to the command
                    --target <directory>, -t <directory> use directory with all student-submissions as source-code
    
                    """);
        }
    }
}
