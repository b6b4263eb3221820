/*
 * Entry point: it turns the command-line arguments into an ExerciseCheckerParams object and runs
 * the checker only if the parser left the run flag set, wiring new assignment and submission
 * services into the checker service.
 */
package at.quarimex.swkom.exercisechecker;

import at.quarimex.swkom.exercisechecker.app.CmdLineArgsParser;
import at.quarimex.swkom.exercisechecker.model.ExerciseCheckerParams;
import at.quarimex.swkom.exercisechecker.service.impl.AssignmentService;
import at.quarimex.swkom.exercisechecker.service.impl.ExerciseCheckerService;
import at.quarimex.swkom.exercisechecker.service.impl.SubmissionService;

public class ExerciseCheckerApplication {

	public static void main(String[] args) {

		ExerciseCheckerParams exerciseCheckerParams = new CmdLineArgsParser().parse(args);
		// The parser clears this flag for empty arguments, a help option or any option error.
		if (exerciseCheckerParams.isRunTool()){
			// run ExerciseChecker
			ExerciseCheckerService exerciseChecker = new ExerciseCheckerService(new AssignmentService(), new SubmissionService());
			// The parameters are handed over before run() so the run works with the parsed files.
			exerciseChecker.setParams(exerciseCheckerParams);
			exerciseChecker.run();
		}
	}
}
