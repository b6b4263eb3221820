/*
 * Passes when the submission's project holds at least one .yml file directly inside
 * .github/workflows, once CheckRepoClone has succeeded. The grade is all or nothing, and the
 * success message lists the file names found.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CheckGitHubActions extends TaskBase {

  @Override
  public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }

    var dependentCheckResult = checkDependency(submission, targetDir, CheckRepoClone.class);
    if (!dependentCheckResult.isSuccess()) {
      return dependentCheckResult;
    }

    Path outputDir = getSubmissionProjectDir(submission, targetDir);
    if (!Files.exists(outputDir)) {
      return TaskResultFactory.createFailed(getClass(), title, "Source working directory " + outputDir + " is not existing!");
    }
    List<Path> workflowFiles = findGitHubActionFiles(outputDir);
    if (workflowFiles.isEmpty()) {
      return TaskResultFactory.createFailed(getClass(), title, "No GitHub Actions defined!");
    } else {
      // Lists only the file names, for example "OK GitHub Actions defined: build.yml, deploy.yml".
      return TaskResultFactory.createSuccess(getClass(), title, withGrading ? maxGrade : null, "OK GitHub Actions defined: " + workflowFiles.stream().map(Path::getFileName).map(Path::toString).collect(Collectors.joining(", ")));
    }
  }

  private static List<Path> findGitHubActionFiles(Path targetDir) {
    // Depth 1 searches only the direct children of the folder. The name must end in ".yml", so
    // "ci.yml" counts and "ci.yaml" does not. A missing folder throws IOException, which gives an
    // empty list and the "No GitHub Actions defined" failure.
    try (Stream<Path> files = Files.find(Path.of(targetDir.toString(), ".github", "workflows"), 1,
        (path, basicFileAttributes) -> path.toFile().getName().matches(".*\\.yml"))) {
      return files.toList();
    } catch (IOException e) {
      return Collections.emptyList();
    }
  }
}
