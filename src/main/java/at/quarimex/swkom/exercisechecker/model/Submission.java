/*
 * Holds one submission: its identity, repository and app URLs, and the results gathered while
 * checking it. @Builder.Default keeps the initializers when an object is built through the
 * builder. Because checkerVariables is final, Lombok generates no setter for it.
 */
package at.quarimex.swkom.exercisechecker.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class Submission {
    private int id;
    private String name;
    private String description;
    private String repoUrl;
    private String appUrl;

    @Builder.Default private List<TaskResult> taskResults = new ArrayList<>();
    @Builder.Default private float totalGrade = 0;
    @Builder.Default private boolean disabled = false;
    @Builder.Default private final HashMap<String, String> checkerVariables = new HashMap<>(); // a variable from the tasks
}
