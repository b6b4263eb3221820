/*
 * Abstract base for grading tasks. It holds a maximum grade and a display title, runs a task over
 * a list of submissions, makes one task depend on another task's success, and works out where a
 * submission's project lies on disk. runAll calls the subclass's run for each submission and
 * appends each result to that submission's own result list. checkDependency searches that same
 * list by simple class name, so a dependency that has already run is reused and not run again.
 */
package at.quarimex.swkom.exercisechecker.service.tasks;

import at.quarimex.swkom.exercisechecker.model.Config;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.ConfigService;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TaskBase implements TaskInterface {
  private static final Logger log = LoggerFactory.getLogger(TaskBase.class);

  /**
   * Full grade for a task; subclasses scale a relative score in the range 0 to 1 by this value
   * when grading.
   */
  protected float maxGrade = 1f;
  /**
   * Defaults to the simple class name, for example "CheckDatabase".
   */
  protected String title = this.getClass().getSimpleName();

  protected TaskBase() {
  }

  /**
   * Fluent setter; TasksRunner calls it only when a task definition gives a maxGrade, so otherwise
   * the default of 1 stays.
   */
  public TaskBase maxGrade(float maxGrade) {
    this.maxGrade = maxGrade;
    return this;
  }

  public void setTitle(String title) {
    // A null, empty or whitespace-only title falls back to the class name, so the title is never
    // blank.
    if (title == null || title.isEmpty() || title.isBlank()) {
      this.title = this.getClass().getSimpleName();
    } else {
      this.title = title;
    }
  }

  @Override
  public List<TaskResult> runAll(List<Submission> submissions, String targetDir, boolean withGrading) {
    List<TaskResult> results = new ArrayList<>();
    for (Submission submission : submissions) {
      TaskResult checkResult = run(submission, targetDir, withGrading);
      submission.getTaskResults().add(checkResult);
      results.add(checkResult);
    }
    return results;
  }

  /**
   * Returns the dependency's own result when it succeeded; otherwise returns a failed result for
   * this task. Callers only test isSuccess.
   */
  protected TaskResult checkDependency(Submission submission, String targetDir, Class<?> dependsOnClass) {
    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }

    // Stored results are matched by simple class name, and the first match wins if there are
    // several.
    Optional<TaskResult> checkDependentTaskResult = submission.getTaskResults().stream()
      .filter(r -> r.getTaskClass().equals(dependsOnClass.getSimpleName()))
      .findFirst();
    if (checkDependentTaskResult.isEmpty()) {
      try {
        // Needs a no-argument constructor. The dependency runs without grading and is stored on
        // the submission for later tasks. Any exception, whether during construction or during
        // run, yields "not performed".
        TaskBase dependentCheck = (TaskBase) dependsOnClass.getDeclaredConstructor().newInstance();
        checkDependentTaskResult = Optional.of(dependentCheck.run(submission, targetDir, false));
        submission.getTaskResults().add(checkDependentTaskResult.get());
      } catch (Exception e) {
        log.error(e.toString());
        return TaskResultFactory.createFailed(getClass(), title, "Dependent check " + dependsOnClass.getSimpleName() + " not performed!");
      }
    }
    if (!checkDependentTaskResult.get().isSuccess()) {
      return TaskResultFactory.createFailed(getClass(), title, "Dependent check " + dependsOnClass.getSimpleName() + " failed!");
    }
    return checkDependentTaskResult.get();
  }

  /**
   * A user-defined output path from the config replaces targetDir/name and is the same for every
   * submission. A repo URL that cannot be parsed keeps that default.
   */
  protected Path getSubmissionProjectDir(Submission submission, String targetDir) {
    Config config = ConfigService.getInstance().getConfig();
    Path outputDir = config.isUserDefinedOutputPath() ? Path.of(config.getOutputPath()) : Path.of(targetDir, submission.getName());

    URL repoUrl = null;
    try {
      repoUrl = new URL(submission.getRepoUrl());
    } catch (MalformedURLException e) {
      log.warn(e.toString());
      return outputDir;
    }
    // A file URL ending in "/" is the project itself; for example "file:/tmp/proj/" gives
    // /tmp/proj.
    if(repoUrl.getProtocol().equalsIgnoreCase("FILE") && repoUrl.toString().endsWith("/")) {
      try {
        outputDir = Paths.get(repoUrl.toURI());
      } catch (URISyntaxException e) {
        log.error(e.toString());
        return outputDir;
      }
    }
    return outputDir;
  }
}
