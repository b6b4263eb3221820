package at.quarimex.swkom.exercisechecker.service.impl;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.ExerciseCheckerParams;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.service.AssignmentServiceInterface;
import at.quarimex.swkom.exercisechecker.service.ConfigService;
import at.quarimex.swkom.exercisechecker.service.ExerciseCheckerServiceInterface;
import at.quarimex.swkom.exercisechecker.service.SubmissionServiceInterface;
import at.quarimex.swkom.exercisechecker.service.tasks.TasksRunner;
import at.quarimex.swkom.exercisechecker.tools.MoodleHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives one run: it validates the params, loads the assignment and submissions, runs the tasks
 * per submission, then exports the results.
 */
public class ExerciseCheckerService implements ExerciseCheckerServiceInterface {
    // logger
    private static final Logger log = LoggerFactory.getLogger(ExerciseCheckerService.class);
    private final AssignmentServiceInterface assignmentService;
    private final SubmissionServiceInterface submissionService;
    private ExerciseCheckerParams params = new ExerciseCheckerParams();

    // ----------------------------------------------------------------
    public ExerciseCheckerService(
            AssignmentServiceInterface assignmentService,
            SubmissionServiceInterface submissionService) {
        this.assignmentService = assignmentService;
        this.submissionService = submissionService;
    }

    // ----------------------------------------------------------------
    @Override
    public void run() {
        var config = ConfigService.getInstance().getConfig();

        // --------------------------------------------------------
        // Prerequisites

        // check if we have a moodle-archive. If so, we extract all submissions from the
        // archive into the submissions target-directory
        if(params.getMoodleArchive() != null && !params.getMoodleArchive().isEmpty() && !params.getMoodleArchive().isBlank()) {
            if (params.getSubmissionsFileName() == null || params.getSubmissionsFileName().isEmpty() || params.getSubmissionsFileName().isBlank()) {
                log.error("No submission target-directory given! Please also provide the -submissions parameter");
                log.info("Run ExerciseChecker --help to get more information.");
                return;
            }

            var targetDir = params.getSubmissionsFileName();
            var submissionsZipFile = params.getMoodleArchive();

            // Extract all submissions from the moodle-archive
            MoodleHelper mh = new MoodleHelper();
            // Git directories are kept after extraction. Tasks such as a git-artifact check may
            // depend on them.
            mh.setRemoveGitDirs(false);
            mh.extractAllSubmissions(submissionsZipFile, targetDir);

            // check if the maven pom file is given
            if(params.getMavenPom() != null && !params.getMavenPom().isEmpty()) {
                // ensure all submitted projects are maven projects or make them maven projects
                mh.ensureAllProjectsAreMaven(targetDir, Path.of(params.getMavenPom()).toFile());
            }
        }

        // --------------------------------------------------------

        // check assignments file is given
        if(params.getAssignmentFileName() == null || params.getAssignmentFileName().isEmpty() || params.getAssignmentFileName().isBlank()) {
            log.error("No assignment-file given! Please provide an assignment.json file.");
            log.info("Run ExerciseChecker --help to get more information.");
            return;
        }

        // check if the assignment-file is existing
        if(!Files.exists(Path.of(params.getAssignmentFileName()))) {
            log.error("Assignment-file " + params.getAssignmentFileName() + " is not existing!");
            log.info("Run ExerciseChecker --help to get more information.");
            return;
        }

        // get the submissions file
        // at least one submission is required!
        // either a submissions.json file (collection of submissions)
        // if a submission.zip file is given, all source files are located there and no submissions are provided.
        boolean hasSubmissionsJson = false;
        boolean hasSubmissionZip = false;
        boolean hasSubmissionDir = false;
        // Exactly one input mode is chosen. A submissions file or directory takes precedence over
        // a single submission file or directory.
        if (params.getSubmissionsFileName() == null || params.getSubmissionsFileName().isEmpty() || params.getSubmissionsFileName().isBlank()) {
            // no submissions file is given. We have to check if we got a single submission file or directory
            if (params.getSubmissionFileName() == null || params.getSubmissionFileName().isEmpty() || params.getSubmissionFileName().isBlank()) {
                log.error("No submissions.json oder submission.zip-file given! Please provide either an submissions.json or a submission.zip file.");
                log.info("Run ExerciseChecker --help to get more information.");
                return;
            }

            // check if the file or path is existing
            var submissionPath = Path.of(params.getSubmissionFileName());
            if(!Files.exists(submissionPath)) {
                log.error("Submissions file or path " + params.getSubmissionFileName() + " is not existing!");
                log.info("Run ExerciseChecker --help to get more information.");
                return;
            }

            // check if we got a zip or a directory
            if(submissionPath.toFile().isFile()) {
                hasSubmissionZip = true;
            }
            else if(submissionPath.toFile().isDirectory()) {
                // we got a directory
                // so we set this as the output path in the config
                hasSubmissionDir = true;
                // A single-directory submission writes its results into that directory. This works
                // through the user-defined output path used by getTotalOutputPath.
                config.setUserDefinedOutputPath(submissionPath.toString());
            }
        } else {
            // check if the submissions file is existing
            if(!Files.exists(Path.of(params.getSubmissionsFileName()))) {
                log.error("Submissions.json-file " + params.getSubmissionsFileName() + " is not existing!");
                log.info("Run ExerciseChecker --help to get more information.");
                return;
            }

            // check if it is a directory or a file
            if(Files.isDirectory(Path.of(params.getSubmissionsFileName()))) {
                // create a submissions file from the projects within this directory and use it as submissions file
                params.setSubmissionsFileName(submissionService.createSubmissionsFileFromDirectory(params.getSubmissionsFileName()));
            }

            hasSubmissionsJson = true;
        }

        // ----------------------------------------------------------------

        log.info("Exercise Checker running");

        // 1. Load assignment file
        log.info("========== 1. Load assignment ==========");
        log.info("Output directory is " + config.getOutputPath());
        Assignment assignment = assignmentService.loadAssignment(params.getAssignmentFileName());
        if (assignment == null) {
            log.error("Failed to load assignment-file " + params.getAssignmentFileName() + "!");
            return;
        }
        log.info("Assignment is " + assignment.toString());

        // 2. Load Submissions
        log.info("========== 2. Load submissions ==========");
        List<Submission> submissions = null;
        if(hasSubmissionsJson) {
            // load submissions from json-file
            submissions = submissionService.loadSubmissions(params.getSubmissionsFileName());
        }
        else if(hasSubmissionZip || hasSubmissionDir) {
            // create a single submission
            var submission = Submission.builder()
                    .id(1)
                    .name("Student")
                    .description("Source-Code ZIP Archive Submission")
                    .repoUrl(Path.of(params.getSubmissionFileName()).toUri().toString())
                    .appUrl(null)
                    .build();
            submissions = List.of(submission);
        }
        if (submissions == null) {
            log.error("Failed to load submissions-file " + params.getSubmissionsFileName() + "!");
            return;
        }
        log.info(submissions.stream().map(Submission::toString).collect(Collectors.joining("\n")));

        // 3. Run checks
        log.info("========== 3. Perform checks =========");
        //Output Path
        try {
            // The output directory must exist before the assignment and submissions copies are
            // written into it.
            Files.createDirectories(AssignmentService.getTotalOutputPath(assignment));
            assignmentService.saveAssignment(assignment, Path.of(AssignmentService.getTotalOutputPath(assignment).toString(), "assignment.json").toString());
            submissionService.saveSubmissions(submissions, Path.of(AssignmentService.getTotalOutputPath(assignment).toString(), "submissions.json").toString());
        } catch (IOException e) {
            // A failure to create the directory aborts the run as an unchecked exception.
            throw new RuntimeException(e);
        }

        runChecks(assignment, submissions);

        // 4. Save/Export Results
        log.info("========== 4. Save/Export results =========");

        // prepare output path
        String totalOutputPath = AssignmentService.getTotalOutputPath(assignment).toString();

        // export the combined results only if there is more than one submission
        if(submissions.size() > 1) {
            submissionService.exportSubmissionsResultsJSON(Path.of(totalOutputPath, "all-results.json").toString(), submissions);
            submissionService.exportSubmissionsResultsCSV(Path.of(totalOutputPath, "all-results.csv").toString(), submissions);
        }

        // bye
        log.info("bye!");
    }

    // ----------------------------------------------------------------
    @Override
    public void runChecks(Assignment assignment, List<Submission> submissions)
    {
        // prepare output path
        String totalOutputPath = AssignmentService.getTotalOutputPath(assignment).toString();

        // check each submission
        for(var submission: submissions){

            // Create Task Runner where the selected Tasks are executed against the submission
            new TasksRunner(assignment).runTasks(submission);

            // calculate total results (ie the accumulated grades) and save results per Submission (json and csv)
            submissionService.calculateTotalResults(submission);
            // The file name comes from the submission name, so two submissions with the same name
            // overwrite each other's results.
            submissionService.exportSubmissionResultsJSON(Path.of(totalOutputPath, submission.getName() + "-results.json").toString(), submission);
            submissionService.exportSubmissionResultsCSV(Path.of(totalOutputPath, submission.getName() + "-results.csv").toString(), submission);
        }
    }


    @Override
    public ExerciseCheckerParams getParams() {
        return params;
    }

    @Override
    public void setParams(ExerciseCheckerParams params) {
        this.params = params;
    }
}
