/*
 * Describes an assignment as a course name, an assignment name and an ordered list of task
 * definitions. Each TaskDef holds a checker class's simple name, a title, a maximum grade, a
 * grading flag and named parameters. Lombok @Data gives Assignment its accessors and equality.
 * classTags maps short tag names to the two nested classes.
 */
package at.quarimex.swkom.exercisechecker.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
public class Assignment {
    private String courseName;
    private String assignmentName;
    private List<TaskDef> tasks;    // list of passable tasks (order)

    /**
     * Returns a new map on each call, so a caller may change it.
     */
    public static Map<String, Class<?>> classTags() {
        HashMap<String, Class<?>> classTags = new HashMap<>();
        classTags.put("Task", Assignment.TaskDef.class);
        classTags.put("Param", Assignment.TaskParam.class);
        return classTags;
    }


    @EqualsAndHashCode
    @ToString
    public static class TaskDef {   // a definition of a task
        public String title;
        public String className;
        public Float maxGrade;
        public Boolean withGrading;
        public List<TaskParam> parameters = new ArrayList<TaskParam>();

        /**
         * The null check covers an explicit null array. withGrading is always true through this
         * constructor.
         */
        public TaskDef(Class<?> className, String title, Float maxGrade, TaskParam... params) {
            this.className = className.getSimpleName();
            this.title = title;
            this.maxGrade = maxGrade;
            this.withGrading = true;
            if (params!=null)
                Collections.addAll(this.parameters, params);
        }
        /**
         * Leaves every field null except parameters, which starts as an empty list.
         */
        public TaskDef() {
        }

        public Float getMaxGrade() { return maxGrade; }
        public void setMaxGrade(Float maxGrade) { this.maxGrade = maxGrade; }
    }


    public static class TaskParam {   // a parameter for a TaskDef
        public String name;
        public Object value;

        public TaskParam(String name, Object value) {
            this.name = name;
            this.value = value;
        }
        public TaskParam() {
        }

        @Override
        public String toString() {
            return name+"="+value;
        }
        /**
         * Compares values by their text, so Boolean false equals the String "false". Name and both
         * values must be non-null.
         */
        public boolean equals(Object o) {   // compares name and the textual form of the value
            if (o == this) return true;
            if (o instanceof TaskParam tp)
                return name.equals(tp.name) && value.toString().equals(tp.value.toString());
            return false;
        }

        @Override
        public int hashCode() {
            // String.valueOf keeps the hash consistent with the text-based equals.
            return Objects.hash(name, String.valueOf(value));
        }
    }
}
