/*
 * Runs a docker compose command, "up" by default, in each directory of the submission's project
 * that holds a compose file, once CheckRepoClone has succeeded. Fluent methods and setters fill
 * the command and param fields through TasksRunner parameters. run finds the project directory,
 * collects compose files through Docker, and runs the command in each one. The first nonzero
 * result or exception ends the run with a failed result that carries docker's output. If every
 * directory passes, the task earns the full maxGrade and returns all output joined together.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.Docker;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDockerCompose extends TaskBase {
  private static final Logger log = LoggerFactory.getLogger(CheckDockerCompose.class);

  private String command = "up";
  /**
   * Handed to docker.command next to the command; it stays null unless set.
   */
  private String param;

  private boolean buildImage = true;
  private boolean recreateContainer = true;

  public CheckDockerCompose command(String command) {
    this.command = command;
    return this;
  }

  public CheckDockerCompose param(String param) {
    this.param = param;
    return this;
  }

  public CheckDockerCompose buildImage(Boolean buildImage) {
    this.buildImage = buildImage;
    return this;
  }

  /**
   * Only a case-insensitive "true" gives true, so "yes" gives false. The String and Boolean
   * overloads let TasksRunner match either type of value.
   */
  public CheckDockerCompose recreateContainer(String recreateContainer) {
    this.recreateContainer = recreateContainer.equalsIgnoreCase("true");
    return this;
  }

  public CheckDockerCompose recreateContainer(Boolean recreateContainer) {
    this.recreateContainer = recreateContainer;
    return this;
  }

  public CheckDockerCompose buildImage(String buildImage) {
    this.buildImage = buildImage.equalsIgnoreCase("true");
    return this;
  }

  @Override
  public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }

    // The dependency may run CheckRepoClone itself; if that fails, the failed result created for
    // this task is returned unchanged.
    var dependentCheckResult = checkDependency(submission, targetDir, CheckRepoClone.class);
    if (!dependentCheckResult.isSuccess()) {
      return dependentCheckResult;
    }
    List<String> msgs = new ArrayList<>();
    StringBuilder outputBuffer = new StringBuilder();

    Path outputDir = getSubmissionProjectDir(submission, targetDir);
    if (!Files.exists(outputDir)) {
      return TaskResultFactory.createFailed(getClass(), title, "Source working directory " + outputDir + " is not existing!");
    }

    List<String> dockerComposeFiles = Docker.collectDockerComposeFiles(outputDir);
    if (dockerComposeFiles == null || dockerComposeFiles.isEmpty()) {
      return TaskResultFactory.createFailed(getClass(), title, "No docker-compose.yml Files are existing in " + outputDir + "!");
    }

    for (var buildFile : dockerComposeFiles) {
      // Cuts the file name off to get its directory; for example "/w/app/docker-compose.yml"
      // becomes "/w/app/".
      Path pathToDockerComposeFile = Path.of(buildFile.replace("/docker-compose.yml", "/"));
      log.info("Run docker compose " + command + " in " + pathToDockerComposeFile);
      Docker docker = new Docker(pathToDockerComposeFile);
      try {
        int result = docker.command(command, param);
        // A nonzero result fails the whole task at once, and later directories are not run.
        if (result != 0) {
          String dockerOutput = docker.getOutputBuffer().toString();
          String testsResult = "docker compose " + command + " failed!";
          return TaskResultFactory.createFailed(getClass(), title, testsResult, dockerOutput);
        } else {
          String dockerOutput = docker.getOutputBuffer().toString();
          msgs.add("Successfully ran command " + command);
          outputBuffer.append(dockerOutput);
          outputBuffer.append("\n");
        }
      } catch (Exception e) {
        log.error(e.toString());
        // The failed result still carries whatever docker had written to its buffer so far.
        return TaskResultFactory.createFailed(getClass(), title, "Error running docker compose " + command + " !", docker.getOutputBuffer().toString());
      }
    }

    // The grade is all or nothing: the full maxGrade, since any failure has already returned.
    return TaskResultFactory.createSuccess(getClass(), title, withGrading ? maxGrade : null, "OK " + String.join("\n", msgs), outputBuffer.toString());
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }

  public String getParam() {
    return param;
  }

  public void setParam(String param) {
    this.param = param;
  }

  public boolean isBuildImage() {
    return buildImage;
  }

  public void setBuildImage(boolean buildImage) {
    this.buildImage = buildImage;
  }

  public boolean isRecreateContainer() {
    return recreateContainer;
  }

  public void setRecreateContainer(boolean recreateContainer) {
    this.recreateContainer = recreateContainer;
  }


}
