/*
 * Turns the command-line arguments into one ExerciseCheckerParams object by walking the array with
 * a cursor that is shared by a chain of option matchers. Each matcher looks at the current
 * position and either leaves the cursor as it is, or moves it onto the value it consumed, or
 * returns -1. A return of -1 means help was shown or an error was logged and the run flag was
 * cleared. Parsing stops at the first -1, and the params gathered so far are returned.
 */
package at.quarimex.swkom.exercisechecker.app;

import at.quarimex.swkom.exercisechecker.model.ExerciseCheckerParams;

import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses command line arguments and stores them into ExerciseCheckerParams for further processing
 */
public class CmdLineArgsParser {
    private static final Logger log = LoggerFactory.getLogger(CmdLineArgsParser.class);
    /**
     * A parser instance fills this one object across all the matchers and hands it back, so a
     * second parse() call on the same instance would add to earlier results.
     */
    private final ExerciseCheckerParams exerciseCheckerParams = new ExerciseCheckerParams();

    public ExerciseCheckerParams parse(final String[] args) {
        // With no arguments the help text is logged and the run flag cleared; the loop below then
        // does nothing and the params are returned.
        if (args.length < 1 ) {
            showHelp();
            exerciseCheckerParams.setRunTool(false);
        }

        // The outer loop advances only through the matchers' return values and the act++ below,
        // never in its own header.
        for (int act=0; act < args.length;) {
            do {
                // Each matcher sees the cursor left by the previous one, so once an option has
                // consumed its value the later matchers in the same pass see that value and skip
                // it. For example, with {"-a","x.yml","-p","s.zip"}, tryParseAssignment returns 1,
                // act++ makes it 2, and the next pass handles "-p" and ends at 4.
                if ((act = tryParseHelp(args, act)) == -1) break;   // check for all command line args we have registered
                if ((act = tryParseAssignment(args, act)) == -1) break;
                if ((act = tryParseSubmission(args, act)) == -1) break;
                if ((act = tryParseSubmissions(args, act)) == -1) break;
                if ((act = tryParseMoodleArchive(args, act)) == -1) break;
                if ((act = tryParseMavenPom(args, act)) == -1) break;
                // Ignored tokens are skipped one at a time.
                act++;  // step past the last consumed or an unknown argument, without any warning
            } while (false); // just used to break out of the inner loop
            // A break leaves the do-block with act at -1, which must end parsing here; otherwise
            // the outer loop would index the array at -1.
            if (act == -1) {
                // we had an error whilst parsing, return.
                return exerciseCheckerParams;
            }
        }
        return exerciseCheckerParams;
    }


    private int tryParseHelp(final String[] args, int head) {
        // The cursor can equal args.length when an earlier matcher consumed the last value, so the
        // bounds check comes before any array access.
        if (head >= args.length) return head;
        if (!(args[head].equals("--help") || args[head].equals("-h") || args[head].equals("-?")))
            return head;

        showHelp();
        exerciseCheckerParams.setRunTool(false);
        return -1;
    }

    private int tryParseAssignment(final String[] args, int head) {
        if (head >= args.length) return head;
        if (!(args[head].equals("--assignment") || args[head].equals("-a")))
            return head;
        // Moves the cursor to the value; an option given as the last token has no value and is
        // treated as an error.
        if (++head >= args.length) {
            log.error("--assignment needs a filename as parameter!");
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        // Only existence is checked here, so either a file or a directory is accepted; an
        // unreadable file passes and fails later.
        if (!Files.exists(Path.of(args[head]))) {
            log.error(String.format("File %s not found!", args[head]));
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        exerciseCheckerParams.setAssignmentFileName(args[head]);
        // The cursor points at the value just consumed; the caller's act++ moves past it.
        return head;    // do not "++head" this will be done at the outer level...
    }

    private int tryParseSubmission(final String[] args, int head) {
        if (head >= args.length) return head;
        if (!(args[head].equals("--submission") || args[head].equals("-p")))
            return head;
        if (++head >= args.length) {
            log.error("--submission needs the filename of a zip-archive or a directory as parameter!");
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        // This option accepts a zip archive or a directory, and the check is the same existence
        // test as for the other options.
        if (!Files.exists(Path.of(args[head]))) {
            log.error(String.format("ZIP-File or directory %s not found!", args[head]));
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        exerciseCheckerParams.setSubmissionFileName(args[head]);
        return head;    // do not "++head" this will be done at the outer level...
    }

    private int tryParseSubmissions(final String[] args, int head) {
        if (head >= args.length) return head;
        if (!(args[head].equals("--submissions") || args[head].equals("-s")))
            return head;
        if (++head >= args.length) {
            log.error("--submissions needs a filename or directory as parameter!");
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        if (!Files.exists(Path.of(args[head]))) {
            log.error(String.format("File %s not found!", args[head]));
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        exerciseCheckerParams.setSubmissionsFileName(args[head]);
        return head;    // do not "++head" this will be done at the outer level...
    }

    private int tryParseMoodleArchive(final String[] args, int head) {
        if (head >= args.length) return head;
        if (!(args[head].equals("--moodle-archive") || args[head].equals("-m")))
            return head;
        if (++head >= args.length) {
            log.error("--moodle-archive needs a filename as parameter!");
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        if (!Files.exists(Path.of(args[head]))) {
            log.error(String.format("File %s not found!", args[head]));
            exerciseCheckerParams.setRunTool(false);
            return -1;
        }
        exerciseCheckerParams.setMoodleArchive(args[head]);
        return head;    // do not "++head" this will be done at the outer level...
    }

    /**
     * Unlike the other options, this one has only a long form and no short alias.
     */
    private int tryParseMavenPom(final String[] args, int head) {
        if (head >= args.length) return head;
        if (args[head].equals("--maven-pom")) {
            if (++head >= args.length) {
                log.error("--maven-pom needs a filename as parameter!");
                exerciseCheckerParams.setRunTool(false);
                return -1;
            }
            if (!Files.exists(Path.of(args[head]))) {
                log.error(String.format("File %s not found!", args[head]));
                exerciseCheckerParams.setRunTool(false);
                return -1;
            }
            exerciseCheckerParams.setMavenPom(args[head]);
            return head;
        }
        return head;
    }

    /**
     * The help text goes through the logger at info level rather than to standard output, so its
     * visibility depends on the logging configuration.
     */
    private static void showHelp() {
        log.info("""
            ExerciseChecker for Java
            
            Command Line application to automatically run exercise-checks in FHTW programming courses in Java.
            
            Usage: java -jar ExerciseChecker.jar [OPTIONS]
            
            --help,-h,-?  Show this help text and exit
            --assignment <filename>, -a <filename>  load an assignment configuration file
            --submission <filename.zip>, -p <filename.zip> load a student-submission source-code archive
            --submission <directory>, -p <directory> load a student-submission source-code directory
            --submissions <filename>, -s <filename> load an submissions file
            --submissions <directory>, -s <directory> use directory with all student-submissions as source-code (will auto-generate a submissions-file)
            --moodle-archive <filename>, -m <filename> use a moodle-generated zip archive containing all submissions
            --maven-pom <filename> <filename> use provided pom.xml if missing
            
            """);
    }
}
