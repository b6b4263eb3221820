/*
 * Contract for a grading task: run checks one submission, runAll checks a list, and both take a
 * target directory and a grading flag.
 */
package at.quarimex.swkom.exercisechecker.service.tasks;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;

import java.util.List;

public interface TaskInterface {
  TaskResult run(Submission submission, String targetDir, boolean withGrading);

  List<TaskResult> runAll(List<Submission> submissions, String targetDir, boolean withGrading);
}
