/*
 * Builds each Maven module of a cloned submission and turns the outcome into a task result. run
 * first requires the repo-clone task to succeed, then collects every pom.xml below the project
 * directory. For each module it either reuses an existing jar or runs clean and the configured
 * goal, then checks that a jar appeared in target and, when tests ran, reads the Maven test
 * summary. The first failing module ends the run with a failed result carrying the Maven output,
 * and only when every module passes are the per-module messages and outputs joined into a success.
 * The fluent setters configure the flags before run is called.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.Maven;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckMavenBuild extends TaskBase {

    private static final Logger log = LoggerFactory.getLogger(CheckMavenBuild.class);

    private boolean rebuildExisting = true;    // run clean before building

    private boolean skipTests = false;         // test build (packaging) with skipping tests

    private boolean checkTests = false;        // checks tests

    private String goal = "package";     // maven goal

    public CheckMavenBuild rebuildExisting(Boolean rebuildExisting) {
        this.rebuildExisting = rebuildExisting;
        return this;
    }

    /**
     * Any text other than "true" in any letter case turns the flag off, and a null string throws
     * NullPointerException; the Boolean overloads likewise throw when unboxing null.
     */
    public CheckMavenBuild rebuildExisting(String rebuildExisting) {
        this.rebuildExisting = rebuildExisting.equalsIgnoreCase("true");
        return this;
    }

    public CheckMavenBuild skipTests(Boolean skipTests) {
        this.skipTests = skipTests;
        return this;
    }

    public CheckMavenBuild skipTests(String skipTests) {
        this.skipTests = skipTests.equalsIgnoreCase("true");
        return this;
    }

    public CheckMavenBuild checkTests(Boolean checkTests) {
        this.checkTests = checkTests;
        return this;
    }

    public CheckMavenBuild checkTests(String checkTests) {
        this.checkTests = checkTests.equalsIgnoreCase("true");
        return this;
    }

    public CheckMavenBuild goal(String goal) {
        this.goal = goal;
        return this;
    }

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
        if (submission == null)
            return TaskResultFactory.createFailedNoSubmission(getClass(), title);

        // check dependencies
        TaskResult dependentCheckResult = checkDependency(submission, targetDir, CheckRepoClone.class);
        if (!dependentCheckResult.isSuccess())
            return dependentCheckResult;

        List<String> msgs = new ArrayList<>();
        StringBuilder outputBuffer = new StringBuilder();

        Path outputDir = getSubmissionProjectDir(submission, targetDir);
        if (!Files.exists(outputDir))
            return TaskResultFactory.createFailed(getClass(), title, "Source working directory " + outputDir + " is not existing!");

        List<String> buildFiles = Maven.collectBuildFiles(outputDir);
        if (buildFiles == null || buildFiles.isEmpty()) {
            return TaskResultFactory.createFailed(getClass(), title, "No Maven buildfiles (pom.xml) are existing in " + outputDir + "!");
        }

        for(String buildFile : buildFiles) {
            // Strips the file name to get the module directory, e.g. "proj/api/pom.xml" becomes
            // "proj/api/", and target is then looked up beside that pom.
            Path pathToBuildFile = Path.of(buildFile.replace("/pom.xml", "/"));
            Path outputTargetDir = Path.of(pathToBuildFile.toString(), "target");

            // artifact dir already existing
            if (Files.exists(outputTargetDir)) {
                Optional<Path> artifactFile = findArtifactFile(outputTargetDir);
                // An existing jar is reused only when clean is off, tests are skipped and the goal
                // is the default package; checkTests is not consulted here, so any other
                // combination falls through to a fresh build.
                if (artifactFile.isPresent() && !this.rebuildExisting && this.skipTests && this.goal.equals("package")) {
                    msgs.add(artifactFile.get().getFileName().toString() + " was already built");
                    continue;
                }
            }

            // run maven goal
            log.info("Run Maven goal " + this.goal + " in " + pathToBuildFile);
            Maven mvn = new Maven(pathToBuildFile);
            try {
                // clean
                if (this.rebuildExisting) {
                    // Cleaning first removes old jars, so the artifact check after the build only
                    // finds output of this run.
                    mvn.goal("clean");
                }
                // checkTests overrides skipTests: tests are skipped only when they are not to be
                // checked.
                if (skipTests && !this.checkTests) {
                    // skip tests
                    if (mvn.goal(this.goal, "-Dmaven.test.skip") != 0) {
                        return TaskResultFactory.createFailed(getClass(), title, "Maven " + this.goal + " (without tests) failed!", mvn.getOutputBuffer().toString());
                    }
                } else {
                    if (mvn.goal(this.goal) != 0) {
                        String mvnOutput = mvn.getOutputBuffer().toString();
                        String testsResult = "Maven " + this.goal + " with tests failed!";
                        // Uses the last surefire summary as the message, e.g. "[INFO] Tests run:
                        // 5, Failures: 1, ..." yields "Tests run: 5, Failures: 1, ..." because
                        // pos1 + 2 skips the "] " prefix; without such a line the generic text
                        // stays.
                        int pos1 = mvnOutput.lastIndexOf("] Tests run: ");
                        if (pos1 > 0) {
                            int pos2 = mvnOutput.indexOf('\n', pos1);
                            if (pos2 > pos1) {
                                testsResult = mvnOutput.substring(pos1 + 2, pos2);
                            }
                        }
                        return TaskResultFactory.createFailed(getClass(), title, testsResult, mvnOutput);
                    }
                }
                String mvnOutput = mvn.getOutputBuffer().toString();

                // Looked up again after the build because the earlier lookup may have run before
                // clean or not at all.
                Optional<Path> artifactFile = findArtifactFile(outputTargetDir);
                if (artifactFile.isEmpty()) {
                    return TaskResultFactory.createFailed(getClass(), title, "No artifact was built!", mvnOutput);
                }

                if (skipTests && !this.checkTests) {
                    msgs.add(artifactFile.get().getFileName().toString() + " successfully ran goal " + this.goal);
                } else {
                    String testsResult = " successfully ran goal " + this.goal + " and tested";
                    int pos1 = mvnOutput.lastIndexOf("] Tests run: ");
                    if (pos1 > 0) {
                        int pos2 = mvnOutput.indexOf('\n', pos1);
                        if (pos2 > pos1) {
                            testsResult = mvnOutput.substring(pos1 + 2, pos2);
                        }
                        if (this.checkTests) {
                            int numberOfTests = 0;
                            // Reads the count between "] Tests run: " (13 characters) and the
                            // first following ", "; for "] Tests run: 0, Failures: 0" this gives
                            // 0, and an unparsable count also becomes 0, so both fail as missing
                            // tests.
                            int pos3 = mvnOutput.indexOf(", ", pos1);
                            if (pos3 > pos1) {
                                try {
                                    numberOfTests = Integer.parseInt(mvnOutput.substring(pos1 + 13, pos3));
                                } catch (Exception e) {
                                    numberOfTests = 0;
                                }
                            }
                            if (numberOfTests <= 0) {
                                return TaskResultFactory.createFailed(getClass(), title, "Tests missing! " + testsResult, mvnOutput);
                            }
                        }
                        testsResult = " successful " + testsResult;
                    } else if (mvnOutput.contains("No tests to run.")) {
                        return TaskResultFactory.createFailed(getClass(), title, "No tests found!", mvnOutput);
                    }
                    msgs.add(artifactFile.get().getFileName().toString() + testsResult);
                }
                // Output of every passing module is accumulated for the final success result.
                outputBuffer.append(mvnOutput + "\n");

            } catch (Exception e) {
                // Any exception from any module aborts the whole loop with that module's partial
                // Maven output.
                log.error(e.toString());
                return TaskResultFactory.createFailed(getClass(), title, "Error running maven " + this.goal + " !", mvn.getOutputBuffer().toString());
            }
        }

        // The grade is maxGrade only when grading is requested, otherwise null.
        return TaskResultFactory.createSuccess(getClass(), title, withGrading ? this.maxGrade : null,  "OK " + String.join("\n", msgs),
                outputBuffer.toString());
    }

    /**
     * Searches only target's direct children (depth 1) for a name ending in .jar and returns the
     * first one the stream yields, so with several jars the choice follows directory listing
     * order; a missing directory or any other IOException gives an empty result.
     */
    public static Optional<Path> findArtifactFile(Path targetDir) {
        try (Stream<Path> stream = Files.find(targetDir, 1,
                (path, basicFileAttributes) -> {
                    return path.toFile().getName().matches(".*\\.jar");
                })) {
            return stream.findFirst();
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    public boolean isRebuildExisting() {
        return rebuildExisting;
    }

    public void setRebuildExisting(boolean rebuildExisting) {
        this.rebuildExisting = rebuildExisting;
    }

    public boolean isSkipTests() {
        return skipTests;
    }

    public void setSkipTests(boolean skipTests) {
        this.skipTests = skipTests;
    }

    public boolean isCheckTests() {
        return checkTests;
    }

    public void setCheckTests(boolean checkTests) {
        this.checkTests = checkTests;
    }

    public String getGoal() {
        return goal;
    }

    public void setGoal(String goal) {
        this.goal = goal;
    }
}
