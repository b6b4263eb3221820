/*
 * Holds two final values, created through the static factory of and read through getters.
 */
package at.quarimex.swkom.exercisechecker.tools;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor(staticName = "of")
public class Pair<F, S> {
    private final F first;
    private final S second;
}
