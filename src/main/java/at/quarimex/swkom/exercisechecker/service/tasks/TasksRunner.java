/*
 * Runs an assignment's task definitions, in their listed order, against one submission. Each
 * definition names a class in the impl subpackage. That class is loaded by reflection and given
 * its title, maximum grade and parameters, then run against the assignment's output path. The
 * result is appended to the submission. When a task cannot be found or built, the problem is
 * logged and that task is skipped, so the later tasks still run.
 */
package at.quarimex.swkom.exercisechecker.service.tasks;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.service.impl.AssignmentService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TasksRunner {
  private static final Logger log = LoggerFactory.getLogger(TasksRunner.class);
  private final Assignment assignment;

  public TasksRunner(Assignment assignment) {
    this.assignment = assignment;
  }

  public void runTasks(Submission submission) {
    var totalOutputPath = AssignmentService.getTotalOutputPath(assignment).toString();
    if (assignment.getTasks() == null || assignment.getTasks().isEmpty()) {
      log.warn("No Tasks defined for assignment " + assignment.getAssignmentName() + " in course " + assignment.getCourseName());
      return;
    }
    var classLoader = TasksRunner.class.getClassLoader();
    // Class names are resolved inside the impl subpackage, so "CheckDatabase" loads
    // impl.CheckDatabase.
    final String packageName = TaskBase.class.getPackageName() + ".impl.";
    for (var taskdef : assignment.getTasks()) {
      try {
        Class<?> cls = classLoader.loadClass(packageName + taskdef.className);
        // getConstructor only finds a public no-argument constructor; a class that is not a
        // TaskBase fails the cast and is skipped.
        Constructor<?> ctor = cls.getConstructor();
        Object obj = ctor.newInstance();
        TaskBase task = (TaskBase) obj;
        task.setTitle(taskdef.title);
        if (taskdef.maxGrade != null) {
          task.maxGrade(taskdef.maxGrade);
        }
        if (taskdef.parameters != null && !taskdef.parameters.isEmpty()) {
          for (var param : taskdef.parameters) {
            try {
              // The method is looked up by name and by the exact runtime class of the value, so a
              // String value calls name(String) and a Boolean calls name(Boolean). That is why
              // tasks offer both overloads. Parameters are applied in list order, which for
              // CheckDatabase sets the order of its steps.
              Method method = cls.getMethod(param.name, param.value.getClass());
              method.invoke(obj, param.value);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
              log.warn("Skip task-parameter '" + param + "' in '" + taskdef.className + "', because it could not be invoked! (" + e + ")");
            }
          }
        }
        // Dependencies run inside the task add their own results before this one.
        TaskResult taskResult = task.run(submission, totalOutputPath, taskdef.withGrading);
        submission.getTaskResults().add(taskResult);
        log.info(taskResult.toString());
      } catch (ClassNotFoundException e) {
        log.warn("Skip task named '" + taskdef.className + "', because it was not found!");
      } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException | ClassCastException e) {
        log.warn("Skip task named '" + taskdef.className + "', because it could not be instantiated! (" + e + ")");
      }
    }
  }
}
