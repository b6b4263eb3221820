/*
 * Builds TaskResult objects for graded tasks. Every failed result gets passed=false, grade 0.0f
 * and its message prefixed with "FAIL - ", so createFailed(c, "Compile", "Build error") yields
 * "FAIL - Build error". Success results keep the caller's grade and message unchanged.
 */
package at.quarimex.swkom.exercisechecker.model;

public class TaskResultFactory {
    public static TaskResult createFailedNoSubmission(Class<?> clazz, String taskTitle) {
        return new TaskResult(clazz, taskTitle, false, 0.0f, "FAIL - No submission available!");
    }

    public static TaskResult createFailed(Class<?> clazz, String taskTitle, String message) {
        return new TaskResult(clazz, taskTitle, false, 0.0f, "FAIL - " + message);
    }

    public static TaskResult createFailed(Class<?> clazz, String taskTitle, String message, String details) {
        return new TaskResult(clazz, taskTitle, false, 0.0f, "FAIL - " + message, details);
    }

    /**
     * The grade is passed through unchecked, so a null grade reaches the TaskResult as is.
     */
    public static TaskResult createSuccess(Class<?> clazz, String taskTitle, Float grade, String message) {
        return new TaskResult(clazz, taskTitle, true, grade, message);
    }

    public static TaskResult createSuccess(Class<?> clazz, String taskTitle, Float grade, String message, String details) {
        return new TaskResult(clazz, taskTitle, true, grade, message, details);
    }
}
