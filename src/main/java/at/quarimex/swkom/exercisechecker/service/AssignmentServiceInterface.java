/*
 * Contract for reading an assignment from a named file and writing one back to a named file.
 */
package at.quarimex.swkom.exercisechecker.service;

import at.quarimex.swkom.exercisechecker.model.Assignment;

public interface AssignmentServiceInterface {
    Assignment loadAssignment(String assignmentFilename);
    void saveAssignment(Assignment assignment, String fileName);
}
