/*
 * Grades a submitted project's source tree against a list of checks that are built up with the
 * fluent methods and run in the order they were added. run finds every directory under the
 * submission project dir whose path ends with rootPath. It applies each check to each such root,
 * adds an equal share of the grade for each passing check and writes a message with the points
 * lost for each failing one. Select checks set currentFile, and the regex and text checks that
 * follow read only that file, so a content check has to come after a select. All path tests are
 * string tests on walked paths, with backslashes turned into slashes.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.Pair;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckSourceFiles extends TaskBase {
    private static final Logger log = LoggerFactory.getLogger(CheckSourceFiles.class);

    /**
     * Each value names how run interprets the string that is paired with it in sourceChecks.
     */
    private enum CheckTypeEnum {
        PackagePresent,
        PackageAbsent,
        /** src/main/java/at/quarimex/checkapp/deleteme/DeleteMe.java = f("/") */
        FilePresent,
        /** src/main/resources/templates/someStuffHere */
        FilesPresentIn,
        FileAbsent,
        SelectFile,
        SelectFileContainsText,
        HasRegexMatch,
        ContainsText
    }

    /**
     * Set by SelectFile or SelectFileContainsText, cleared by a failed select and for every source
     * root, so a selection never carries over to another root or run.
     */
    private File currentFile = null;
    /**
     * Ordered list of checks, each a kind and its argument. Order matters because select entries
     * change currentFile for the entries after them. Duplicates are kept, and each counts as a
     * separate share of the grade.
     */
    private final List<Pair<CheckTypeEnum, String>> sourceChecks = new ArrayList<>();
    /** means relative to source root dir such as src/main, src/test ...*/
    private String rootPath = "/src/main";

    public CheckSourceFiles() {
    }

    /**
     * The value is matched with String.endsWith against directory paths that use forward slashes.
     * A value of "/" or "\\" makes the project directory itself the only root.
     */
    public CheckSourceFiles setRootPath(String rootPath) {
        this.rootPath = rootPath;
        return this;
    }

    /**
     * To check for a package or Java-Class by package.
     *
     * @param name Package-name in Java-notation, eg.: "at.quarimex.checkapp.swkom"
     */
    public CheckSourceFiles sourceCheckPackagePresent(String name) {
        // The dots in the name are turned into slashes only when run evaluates the check, so the
        // name is stored as given.
        this.sourceChecks.add(Pair.of(CheckTypeEnum.PackagePresent, name));
        return this;
    }

    public CheckSourceFiles sourceCheckPackageAbsent(String name) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.PackageAbsent, name));
        return this;
    }

    /**
     * The name may include directories, e.g. "at/x/Foo.java". Because run prepends a slash,
     * "Foo.java" matches ".../Foo.java" but not ".../BarFoo.java".
     */
    public CheckSourceFiles sourceCheckFilePresent(String name) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.FilePresent, name));
        return this;
    }

    /**
     * Passes if any regular file's full path contains the string anywhere, including the part
     * above the source root. A directory name with at least one file under it therefore passes.
     */
    public CheckSourceFiles sourceCheckFilesPresentIn(String name) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.FilesPresentIn, name));
        return this;
    }

    public CheckSourceFiles sourceCheckFileAbsent(String name) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.FileAbsent, name));
        return this;
    }

    /**
     * Uses the same suffix rule as sourceCheckFilePresent. When several files match, the first in
     * walk order is selected.
     */
    public CheckSourceFiles selectFile(String name) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.SelectFile, name));
        return this;
    }

    /**
     * Selects the first regular file, in walk order, whose UTF-8 content contains the text.
     */
    public CheckSourceFiles selectFileContainsText(String text) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.SelectFileContainsText, text));
        return this;
    }

    /**
     * The pattern uses java.util.regex syntax and only needs to match somewhere in the selected
     * file, because run uses Matcher.find.
     */
    public CheckSourceFiles hasRegexMatch(String pattern) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.HasRegexMatch, pattern));
        return this;
    }

    public CheckSourceFiles containsText(String text) {
        this.sourceChecks.add(Pair.of(CheckTypeEnum.ContainsText, text));
        return this;
    }

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
        if (submission == null) {
            return TaskResultFactory.createFailedNoSubmission(this.getClass(), this.title);
        }

        float totalGradeRel = 0f;
        var msgs = new ArrayList<String>();

        Path outputDir = this.getSubmissionProjectDir(submission, targetDir);
        // Every directory whose path ends with rootPath is checked.
        List<Path> sourceDirectories = CheckSourceFiles.findDirectories(outputDir, this.rootPath);
        // An unreadable project directory also ends up here, because collectDirectories returns an
        // empty list on IOException.
        if (sourceDirectories.isEmpty()) {
            return TaskResultFactory.createFailed(this.getClass(), this.title, "No source directories in " + rootPath + " found.");
        }
        // With no checks the share is 0, so this never divides by zero and the grade stays 0.
        // Example: 5 checks give 0.2 each; with two source roots each root gets half of that.
        final float deltaGrade = this.sourceChecks.isEmpty() ? 0f : (1f / (this.sourceChecks.size() * sourceDirectories.size()));

        // Each check runs once per root and earns deltaGrade there, so passing every check in
        // every root adds up to 1, apart from float rounding.
        for (Path sourceRootDir : sourceDirectories) {

            log.info("Check source files in " + sourceRootDir.toString());
            this.currentFile = null;

            for (var s : this.sourceChecks) {

                switch (s.getFirst()) {
                    case PackagePresent -> {
                        // Package names are matched by turning dots into slashes and testing the
                        // end of the path. "at.quarimex.x" matches any directory ending in
                        // "at/quarimex/x". This is a plain string suffix, so "foo.bar" also matches
                        // ".../xfoo/bar".
                        List<String> dirs = collectDirectories(sourceRootDir);
                        Optional<Path> dir = dirs.stream()
                                .filter(d -> d.endsWith(s.getSecond().replace(".", "/")))
                                .map(Path::of)
                                .findFirst();
                        if (dir.isPresent()) {
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("Package " + s.getSecond() + " is missing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    // Uses the same suffix match as PackagePresent, but passes only when no
                    // directory matches.
                    case PackageAbsent -> {
                        List<String> dirs = collectDirectories(sourceRootDir);
                        Optional<Path> dir = dirs.stream()
                                .filter(d -> d.endsWith(s.getSecond().replace(".", "/")))
                                .map(Path::of)
                                .findFirst();
                        if (dir.isEmpty()) {
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("Package " + s.getSecond() + " is still existing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    // The leading slash in the suffix test ties the name to whole path segments.
                    case FilePresent -> {
                        List<String> files = collectFiles(sourceRootDir);
                        Optional<Path> file = files.stream()
                                .filter(d -> d.endsWith("/" + s.getSecond()))
                                .map(Path::of)
                                .findFirst();
                        if (file.isPresent()) {
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("File " + s.getSecond() + " is missing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case FilesPresentIn -> {
                        List<String> files = collectFiles(sourceRootDir);
                        Optional<Path> file = files.stream()
                                .filter(d -> d.contains(s.getSecond()))
                                .map(Path::of)
                                .findFirst();
                        if (file.isPresent()) {
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("No files in " + s.getSecond() + "!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case FileAbsent -> {
                        List<String> files = collectFiles(sourceRootDir);
                        Optional<Path> file = files.stream()
                                .filter(d -> d.endsWith("/" + s.getSecond()))
                                .map(Path::of)
                                .findFirst();
                        if (file.isEmpty()) {
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("File " + s.getSecond() + " is still existing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case SelectFile -> {
                        List<String> files = collectFiles(sourceRootDir);
                        Optional<Path> file = files.stream()
                                .filter(d -> d.endsWith("/" + s.getSecond()))
                                .map(Path::of)
                                .findFirst();
                        // A failed select clears currentFile, so later content checks don't run
                        // against the file selected before.
                        this.currentFile = null;
                        // Files.exists is checked again on the walked path, so a file removed
                        // after the walk is not selected and the check fails.
                        if (file.isPresent() && Files.exists(file.get())) {
                            this.currentFile = file.get().toFile();
                            totalGradeRel += deltaGrade;
                        } else {
                            msgs.add("File " + s.getSecond() + " is missing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case SelectFileContainsText -> {
                        List<String> files = collectFiles(sourceRootDir);
                        // Files are read in full, one after another, until the first match. A file
                        // that can't be read counts as not matching, and this includes one that is
                        // not valid UTF-8, because Files.readString then throws
                        // MalformedInputException, an IOException.
                        Optional<Path> file = files.stream()
                                .map(File::new)
                                .filter(File::isFile)
                                .map(File::toPath)
                                .filter(p -> {
                                    try {
                                        var content = Files.readString(p);
                                        return content.contains(s.getSecond());
                                    } catch (IOException e) {
                                        return false;
                                    }
                                })
                                .findFirst();
                        this.currentFile = null;
                        if (file.isPresent()) {
                            this.currentFile = file.get().toFile();
                            totalGradeRel += deltaGrade;
                        } else {
                            // Double quotes in the text appear as two single quotes in the
                            // message.
                            msgs.add("File containing " + s.getSecond().replace("\"", "''") + " is missing!" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case HasRegexMatch -> {
                        // With no file selected, the check earns nothing and the message says why.
                        if (this.currentFile != null) {
                            try {
                                // The file is read again for every content check, so each check
                                // sees the file as it is on disk at that moment.
                                String content = Files.readString(this.currentFile.toPath());

                                Pattern pattern = Pattern.compile(s.getSecond());
                                Matcher matcher = pattern.matcher(content);
                                if (matcher.find()) {
                                    totalGradeRel += deltaGrade;
                                } else {
                                    msgs.add("Content of file " + this.currentFile.getName() + " does not match to '" + s.getSecond() + "' !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                                }
                            } catch (IOException e) {
                                msgs.add("Failed to read file " + this.currentFile.getName() + "! " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                            } catch (PatternSyntaxException e) {
                                msgs.add("Failed to compile RegEx-Pattern '" + s.getSecond() + "'! " + e.getDescription() + " " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                            }
                        } else {
                            msgs.add("No file selected, ignoring hasRegexMatch=" + s.getSecond() + " " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                    case ContainsText -> {
                        if (this.currentFile != null) {
                            try {
                                String content = Files.readString(this.currentFile.toPath());
                                if (content.contains(s.getSecond())) {
                                    totalGradeRel += deltaGrade;
                                } else {
                                    msgs.add("Content of file " + this.currentFile.getName() + " does not contain '" + s.getSecond().replace("\"", "''") + "' !" + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                                }
                            } catch (IOException e) {
                                msgs.add("Failed to read file " + this.currentFile.getName() + "! " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                            }
                        } else {
                            msgs.add("No file selected, ignoring containsText=" + s.getSecond().replace("\"", "''") + " " + String.format(" (-%.2f)", deltaGrade * this.maxGrade));
                        }
                    }
                }

            }

        }

        // The result is created as a success even when checks failed, and the grade carries the
        // outcome. For example, maxGrade 10 with 3 of 4 checks passing in one root gives 7.5.
        // Without grading the grade is null.
        return TaskResultFactory.createSuccess(this.getClass(), this.title, withGrading ? totalGradeRel * this.maxGrade : null, msgs.isEmpty() ? "OK" : String.join("\n", msgs));
    }

    private static List<Path> findDirectories(Path startDir, String dirName) {
        // A root of "/" or "\\" returns only startDir itself, without walking the tree.
        if (dirName.equals("/") || dirName.equals("\\"))
            return List.of(startDir);
        List<String> dirs = collectDirectories(startDir);
        // Uses String.endsWith on the normalised path, so "/src/main" matches
        // ".../project/src/main" but not ".../src/main/java".
        return dirs.stream().filter(d -> d.endsWith(dirName)).map(Path::of).collect(Collectors.toList());
    }

    private static List<String> collectDirectories(Path startDir) {
        // Files.walk includes startDir itself and descends through all levels, and
        // try-with-resources closes the walk's open directory handles. Backslashes are turned into
        // slashes so that suffix tests behave the same on Windows.
        try (Stream<Path> stream = Files.walk(startDir)) {
            return stream
                    .filter(Files::isDirectory)
                    .map(Path::toString)
                    .map(s -> s.replace("\\", "/"))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            // The empty result on IOException makes every presence check fail and every absence
            // check pass for that root.
            return Collections.emptyList();
        }
    }

    private static List<String> collectFiles(Path startDir) {
        // Same walk as collectDirectories, but it keeps only regular files.
        try (Stream<Path> stream = Files.walk(startDir)) {
            return stream
                    .filter(Files::isRegularFile)
                    .map(Path::toString)
                    .map(s -> s.replace("\\", "/"))
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
