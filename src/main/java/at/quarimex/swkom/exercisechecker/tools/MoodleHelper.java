/*
 * Unpacks a Moodle submission archive into one directory per submission and then works on those
 * directories with Maven. extractAllSubmissions runs a fixed pipeline: optional clearing,
 * unzipping, renaming top-level entries, three passes of nested unzipping, deleting __MACOSX and
 * optionally .git, then reducing tree depth. ensureAllProjectsAreMaven and buildAllProjects each
 * create one Maven instance per direct child of the target directory. main fills an inner parser,
 * whose --remove-git switch sets removeGitDirs on the helper directly. It then runs extract,
 * ensure-maven and build in that fixed order, whatever order the options were given in.
 */
package at.quarimex.swkom.exercisechecker.tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MoodleHelper {
    private static final Logger log = LoggerFactory.getLogger(MoodleHelper.class);

    /**
     * Defaults: clear the target first and keep .git directories; main switches clearing off
     * before extracting.
     */
    private boolean clearTargetDir = true;
    private boolean removeGitDirs = false;

    public MoodleHelper() {
    }

    public MoodleHelper(boolean clearTargetDir, boolean removeGitDirs) {
        this.clearTargetDir = clearTargetDir;
        this.removeGitDirs = removeGitDirs;
    }

    // Extracts all user project zips from a Moodle Submission ZIP-Archive.
    public boolean extractAllSubmissions(
            String pathToZip,
            String targetDir) {
        // Each of these checks logs and returns false before anything on disk is touched.
        if (pathToZip == null || pathToZip.isBlank() || pathToZip.isEmpty()) {
            log.error("No ZIP-file given!");
            return false;
        }
        if (targetDir == null || targetDir.isBlank() || targetDir.isEmpty()) {
            log.error("No target directory given!");
            return false;
        }
        Path zipFile = Path.of(pathToZip);
        if (!zipFile.toFile().exists()) {
            log.error("File " + pathToZip + " does not exist!");
            return false;
        }
        try {
            Path targetPath = Path.of(targetDir);
            
            // Clearing comes before unzipping so leftovers from an earlier run do not mix with the
            // new submissions.
            if (clearTargetDir) FileHelper.deleteAllFilesRecursive(targetPath);
            FileHelper.unzipFile(zipFile, targetPath);
            // Renaming covers only the freshly extracted top level and runs before nested archives
            // are opened, so those unpack into directories that already have their short names.
            prettyNameStudentDirectory(targetPath);
            // A pass lists each directory once before working on it, so entries created by an
            // unzip are not visited in that same pass. Three passes therefore open archives nested
            // up to three levels: a zip inside a zip is unpacked by pass one and its inner zip by
            // pass two.
            unzipAllArchivesRecursive(targetPath); // Unzip nested archives
            unzipAllArchivesRecursive(targetPath);
            unzipAllArchivesRecursive(targetPath);
            
            FileHelper.deleteFile(targetPath, "__MACOSX", true); // Delete MacOS spurious files
            // Both deletions run before reduceDirTreeDepths, so that step sees the trees without
            // __MACOSX and, if chosen, without .git entries.
            if (removeGitDirs) FileHelper.deleteFile(targetPath, ".git", true); 
            FileHelper.reduceDirTreeDepths(targetPath, true); // Remove all subdirs until we constantly get 1 dir
                    
        } catch (IOException e) {
            // Only IOExceptions raised by these FileHelper calls end up here. A single nested
            // archive that fails is logged inside unzipAllArchivesRecursive and does not make this
            // method return false.
            log.error(e.toString());
            return false;
        }
        return true;
    }

    // Create a pom.xml in every project directory if it does not exist.
    public void ensureAllProjectsAreMaven(String targetDir, File pomFile) {
        // Every direct child goes to Maven, plain files included; those have no src entry, so
        // createPomIfMissing only logs and skips them.
        try (Stream<File> stream = Stream.of(Path.of(targetDir).toFile().listFiles())) {
            stream.map(File::toPath)
                    .forEach(submissionDir -> {
                        Maven mvn = new Maven(submissionDir);
                        mvn.createPomIfMissing(pomFile);
                    });
        }
    }

    /**
     * Runs "package" in every direct child one after another. An IOException or interruption in
     * one project is logged and the others still build. Each Maven instance, with its output
     * buffer, is dropped after its call.
     */
    public void buildAllProjects(String targetDir) {
        try (Stream<File> stream = Stream.of(Path.of(targetDir).toFile().listFiles())) {
            stream.map(File::toPath)
                    .forEach(submissionDir -> {
                        try {
                            Maven mvn = new Maven(submissionDir);
                            mvn.goal("package");
                        } catch (IOException | InterruptedException e) {
                            log.error(e.toString());
                        }
                    });
        }
    }

    /**
     * A zip's contents go into the directory that holds it, not into a new subfolder. The zip is
     * deleted only after it unzips successfully, so a failing archive stays in place and the next
     * pass tries it again.
     */
    private void unzipAllArchivesRecursive(Path targetPath) {
        try (Stream<File> stream = Stream.of(targetPath.toFile().listFiles())){
            stream.forEach(file -> {
                        if (file.isDirectory()) unzipAllArchivesRecursive(file.toPath());
                        else if (file.isFile() && file.getName().endsWith(".zip")){
                            try {
                                FileHelper.unzipFile(file.toPath(), targetPath);
                                file.delete();
                            } catch (IOException e) {
                                log.error("Failed to unzip " + file.getAbsolutePath() + " reason: " + e.toString());
                            }
                        }
                    });
        }
    }

    /**
     * Keeps the text before the first space of each top-level name, so "abc def_1" becomes "abc";
     * names without a space keep their name.
     */
    private void prettyNameStudentDirectory(Path targetDir) {
        try (Stream<File> stream = Stream.of(targetDir.toFile().listFiles())) {
            stream.forEach((file) -> {
                String oldName = file.getName();
                String newName = oldName.split(" ")[0];
                file.renameTo(Path.of(targetDir.toString(), newName).toFile());
            });
        }
    }

    public static void main(String [] args) {
        MoodleHelper mh = new MoodleHelper();
        // CmdLineArgsParser is an inner class, so it needs an enclosing instance through mh.new;
        // its constructor also stores mh in the static moodleHelper field.
        MoodleHelper.CmdLineArgsParser cmd = mh.new CmdLineArgsParser(mh);
        int result = cmd.parse(args);
        if (result != 0) {
            System.exit(result);
            return;
        }
        // --extract may run without --target; extractAllSubmissions then logs the missing target
        // directory and returns false.
        if ((cmd.doEnsureMaven || cmd.doBuild) && cmd.path == null) {
            log.error("--build and --ensure-maven need --target!");
            System.exit(-1);
            return;
        }
        if (cmd.doExtract) {
            // With clearing switched off, extracting into an existing directory keeps what is
            // already there.
            mh.setClearTargetDir(false);
            
            mh.extractAllSubmissions(cmd.submissionsZipFile, cmd.path);
        }
        if (cmd.doEnsureMaven) {
            // mavenPomFile is non-null and existed at parse time, because doEnsureMaven is set
            // only after that check passes.
            mh.ensureAllProjectsAreMaven(cmd.path, Path.of(cmd.mavenPomFile).toFile());
        }
        if (cmd.doBuild) {
            mh.buildAllProjects(cmd.path);
        }
    }

    public boolean isClearTargetDir() {
        return clearTargetDir;
    }

    public boolean isRemoveGitDirs() {
        return removeGitDirs;
    }

    public void setClearTargetDir(boolean clearTargetDir) {
        this.clearTargetDir = clearTargetDir;
    }

    public void setRemoveGitDirs(boolean removeGitDirs) {
        this.removeGitDirs = removeGitDirs;
    }

    /**
     * Options for main; --remove-git is written straight into the MoodleHelper through the static
     * moodleHelper field.
     */
    private class CmdLineArgsParser {
        /**
         * Static, so each new parser replaces the helper for all parsers; main creates only one.
         */
        private static MoodleHelper moodleHelper;
        private boolean doExtract = false;
        private boolean doBuild = false;
        private boolean doEnsureMaven = false;
        private String submissionsZipFile;
        private String mavenPomFile;
        private String path;


        public CmdLineArgsParser(MoodleHelper moodleHelper) {
            CmdLineArgsParser.moodleHelper = moodleHelper;
        }

        public int parse(String[] args)
        {
            // With no arguments the help is shown and -1 is returned, which main passes to
            // System.exit.
            if (args.length < 1) {
                showHelp();
                return -1;
            }
            // Same scheme as in Maven: each step returns the next index or -1, and an argument
            // that no step takes is skipped.
            for (int act = 0; act < args.length; ) {
                // Example: for "--extract subs.zip --build -t out", extract takes indices 0 and 1,
                // build takes 2, and target takes 3 and 4, all in one pass, leaving act at 5.
                int head = act;
                if ((act = tryParseHelp(args, act)) == -1) return 0;
                if ((act = tryParseExtract(args, act)) == -1) return -1;
                if ((act = tryParseBuild(args, act)) == -1) return -1;
                if ((act = tryParseTarget(args, act)) == -1) return -1;
                if ((act = tryParseRemoveGit(args, act)) == -1) return -1;
                if ((act = tryParseEnsureMaven(args, act)) == -1) return -1;
                if (act == head) act++;
            }
            return 0;
        }

        private int tryParseHelp(String[] args, int head) {
            if (head >= args.length) return head;
            
            if (args[head].equals("--help") || args[head].equals("-h") || args[head].equals("-?")) {
                showHelp();
                return -1;
            }
            return head;
        }

        private int tryParseExtract(String[] args, int head) {
            if (head >= args.length) return head;
            
            if (args[head].equals("--extract") || args[head].equals("-e")) {
                head++;
                if (head >= args.length) {
                    log.error("--extract needs a filename as parameter!");
                    return -1;
                }
                if (!Files.exists(Path.of(args[head]))) {
                    log.error(String.format("File %s not found!", args[head]));
                    return -1;
                }
                doExtract = true;
                submissionsZipFile = args[head];
                head++;
            }
            return head;
        }
        
        private int tryParseBuild(String[] args, int head) {
            if (head >= args.length) return head;

            // Only the long form is recognised; "-b" matches no step and is skipped.
            if (args[head].equals("--build")) {
                doBuild = true;
                head++;
            }
            return head;        
        }

        private int tryParseTarget(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--target") || args[head].equals("-t")) {
                head++;
                if (head >= args.length) {
                    log.error("--target needs a directory as parameter!");
                    return -1;
                }
                // Unlike --extract and --ensure-maven, this option does not check that its path
                // exists.
                path = args[head];
                head++;
            }
            return head;
        }

        private int tryParseRemoveGit(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--remove-git") || args[head].equals("-rg")) {
                // Takes effect on the helper immediately while parsing, before main acts on any
                // other option.
                moodleHelper.setRemoveGitDirs(true);
                head++;
            }
            return head;
        }

        private int tryParseEnsureMaven(String[] args, int head) {
            if (head >= args.length) return head;

            if (args[head].equals("--ensure-maven") || args[head].equals("-em")) {
                head++;
                if (head >= args.length) {
                    log.error("--ensure-maven needs a filename as parameter!");
                    return -1;
                }
                if (!Files.exists(Path.of(args[head]))) {
                    log.error(String.format("File %s not found!", args[head]));
                    return -1;
                }
                doEnsureMaven = true;
                mavenPomFile = args[head];
                head++;
            }
            return head;
        }

        private static void showHelp() {
            System.out.println("""
                    MoodleHelper-Tool
                    
                    Command Line application to deal with Moodle and Moodle submissions
                    
                    Usage: java -jar MoodleHelper.jar [OPTIONS]

                    --help,-h,-?  Show this help text and exit

                    --extract <filename>, -e <filename> Extract all student's projects from Moodle submission zip-archive
                    --build  Build all the student's source projects, requires --target

                    --target <directory>, -t <directory>  The directory where all source-projects are stored.
                    --remove-git, -rg  Remove all .git directories in the source-projects.
                    --ensure-maven <pomfile>, -em <pomfile>  Maven build file (pom.xml) are auto-created if missing
                    
                    """);
        }
    }
}
