package at.quarimex.swkom.exercisechecker.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The result of one task. The task class is kept as its simple name, so results read back from
 * JSON still match in TaskBase.checkDependency.
 */
@Data
@NoArgsConstructor
public class TaskResult {
    private String taskClass;
    private String taskTitle;
    private boolean success;
    private Float gradeRelative;    // null when the task ran without grading
    private String message;
    private String details;

    /**
     * This constructor leaves details null.
     */
    public TaskResult(Class<?> taskClass, String taskTitle, boolean success, Float gradeRelative, String message) {
        this(taskClass, taskTitle, success, gradeRelative, message, null);
    }

    public TaskResult(Class<?> taskClass, String taskTitle, boolean success, Float gradeRelative, String message, String details) {
        // A null taskClass throws a NullPointerException here, before any field is set.
        this.taskClass = taskClass.getSimpleName();
        this.taskTitle = taskTitle;
        this.success = success;
        this.gradeRelative = gradeRelative;
        this.message = message;
        this.details = details;
    }
}
