/*
 * Contract for the checker's main flow: params are set first, run validates them and loads the
 * inputs, and runChecks grades each submission against the assignment.
 */
package at.quarimex.swkom.exercisechecker.service;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.ExerciseCheckerParams;
import at.quarimex.swkom.exercisechecker.model.Submission;

import java.util.List;

public interface ExerciseCheckerServiceInterface {
    ExerciseCheckerParams getParams();
    void setParams(ExerciseCheckerParams params);
    void run();
    void runChecks(Assignment assignment, List<Submission> submissions);
}
