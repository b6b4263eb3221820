package at.quarimex.swkom.exercisechecker.service.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.service.SubmissionServiceInterface;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubmissionService implements SubmissionServiceInterface {
    // logger
    private static final Logger log = LoggerFactory.getLogger(SubmissionService.class);

    /**
     * Every failure returns null. Submissions marked disabled are dropped from the list.
     */
    @Override
    public List<Submission> loadSubmissions(String fileName) {
        // check if the submissionsfileName is not null, not empty and not blank and that the file exists
        if (fileName == null || fileName.isEmpty()|| fileName.isBlank()) {
            log.error("No file for the submissions given!");
            return null;
        }

        // check if the file exists
        if (!Files.exists(Path.of(fileName))) {
            log.error("Submissions file " + fileName + " is not existing!");
            return null;
        }

        try {
            List<Submission> submissions = new ArrayList<>();

            // check if the file is a yaml file
            if (fileName.endsWith(".yml") || fileName.endsWith(".yaml")) {
                // read submissions from yaml
                submissions = YAMLHelper.readFile(fileName, submissions.getClass(), Submission.class);
            }
            else {
                // read submissions from json
                ObjectMapper mapper = new ObjectMapper();
                submissions = mapper.readValue(new File(fileName), new TypeReference<List<Submission>>() {});
            }

            // remove all submissions from the list where the status in disabled
            return submissions.stream().filter(s -> !s.isDisabled()).toList();

        } catch (IOException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    @Override
    public void saveSubmissions(List<Submission> submissions, String fileName) {
        // export the submissions to a json file (for debugging purposes)
        try {
            JSONHelper.writeFile(fileName, submissions);
        } catch (IOException e) {
            log.error("Failed to write submissions JSON file " + e);
        }
    }

    @Override
    public void calculateTotalResults(Submission submission) {
        if (submission == null) {
            return;
        }

        // The total is the plain sum of the relative grades, with null grades skipped. For
        // example, 0.5 + null + 0.25 gives 0.75.
        float totalGrade = 0;
        // getTaskResults must be non-null, or this loop throws.
        for (TaskResult result : submission.getTaskResults()) {
            // Es kann sein, dass wir beim Erstellen von TaskResults einen null-Wert für
            // den Grade gesetzt haben. Daher müssen wir mit diesem Fall richtig umgehen.
            if (result.getGradeRelative() != null) {
                totalGrade += result.getGradeRelative(); // dereference for addition
            }
        }

        submission.setTotalGrade(totalGrade);
    }

    @Override
    public void calculateTotalResults(List<Submission> submissions) {
        if (submissions == null) {
            return;
        }

        for (Submission submission : submissions) {
            calculateTotalResults(submission);
        }
    }

    @Override
    public void exportSubmissionsResultsJSON(String fileName, List<Submission> submissions) {
        // Write results to JSON file
        if(fileName == null || fileName.isEmpty() || fileName.isBlank()) {
            fileName = "results.json";
        }

        try {
            // Write results to JSON file
            JSONHelper.writeFile(fileName,submissions);
        } catch (IOException ex) {
            log.error(ex.getMessage());
        }
    }

    @Override
    public void exportSubmissionResultsJSON(String fileName, Submission submission) {
        // Write results to JSON file
        if(fileName == null || fileName.isEmpty() || fileName.isBlank()) {
            fileName = "result.json";
        }

        try {
            // Write results to JSON file
            JSONHelper.writeFile(fileName, submission);
        } catch (IOException e) {
            log.error(e.toString());
        }
    }

    @Override
    public void exportSubmissionsResultsCSV(String fileName, List<Submission> submissions) {
        // Write results to CSV file
        if (fileName == null || fileName.isEmpty() || fileName.isBlank()) {
            fileName = "results.csv";
        }
        // An empty list makes get(0) throw an IndexOutOfBoundsException, which is not caught here.
        try (PrintWriter writer = new PrintWriter(fileName)) {

            // write header
            writer.print("Id;Name;Description;TotalGrade");

            // We assume that all submissions contain all taskResults. So we use the first ones
            // to create the CSV header row.
            Submission s = submissions.get(0);
            for (TaskResult tr : s.getTaskResults()) {
                writer.print(";" + escape(tr.getTaskTitle()));
            }
            writer.println();

            // iterate over each submission
            for (Submission submission : submissions) {

                writer.printf("%d;%s;%s;%.2f", submission.getId(), escape(submission.getName()), escape(submission.getDescription()), submission.getTotalGrade());

                // iterate over all task results
                for (TaskResult tr : submission.getTaskResults()) {
                    writer.print(";" + escape(tr.getMessage()));
                }
                writer.println();
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            log.error(e.toString());
        }
    }

    @Override
    public void exportSubmissionResultsCSV(String fileName, Submission submission) {
        // Write results to CSV file
        if (fileName == null || fileName.isEmpty() || fileName.isBlank()) {
            fileName = "result.csv";
        }

        try (PrintWriter writer = new PrintWriter(fileName)) {

            // write first data records
            // This should look a little like this:
            // Id;63       / Id;Id of the student
            // Name;Student / Name;Name of the student
            // but rotated
            writer.printf("Id;%d\n", submission.getId());
            writer.printf("Name;%s\n", escape(submission.getName()));
            writer.printf("Description;%s\n", escape(submission.getDescription()));
            writer.printf("TotalGrade;%.2f\n", submission.getTotalGrade());
            writer.println();

            // iterate over all task results
            // This should look a little like this:
            // Task;Grade;Message
            // Git - has git dir;;Found git artifacts
            // Compile - Build without error;;Compiled successfully
            // but rotated
            for (TaskResult tr : submission.getTaskResults()) {
                // A null grade becomes an empty cell.
                writer.printf("%s;%s;%s\n", escape(tr.getTaskTitle()), tr.getGradeRelative() == null ? "" : String.format("%.2f", tr.getGradeRelative()), escape(tr.getMessage()));
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            log.error(e.toString());
        }
    }

    @Override
    public String createSubmissionsFileFromDirectory(String dirOfSubmittedProjects) {
        // The file is written inside the scanned directory. A second run lists it too, but it is
        // neither a directory nor a .zip, so it is ignored.
        var submissionsfileName = dirOfSubmittedProjects + "/Submissions.json";
        List<Submission> result = new ArrayList<>();
        // Ids are numbered from 1 in the order Files.list returns the entries, and that order is
        // not guaranteed.
        int next_id = 1;

        try (Stream<Path> stream = Files.list(Path.of(dirOfSubmittedProjects))) {
            List<Path> projectDirsAndZips = stream.toList();
            for (var path : projectDirsAndZips) {
                // is this a directory or a zip archive?
                if (path.toFile().isDirectory() || path.toString().endsWith(".zip")) {
                    // create a new submission
                    var submission = Submission.builder()
                            .id(next_id++)
                            .name(path.toFile().getName())
                            .repoUrl(path.toUri().toString())
                            .build();
                    result.add(submission);
                }
            }
        } catch (IOException e) {
            log.error("Failed to delete file. " + e);
        }

        try {
            // The file is written even when listing failed, leaving an empty list in it.
            JSONHelper.writeFile(submissionsfileName, result);
        } catch (IOException e) {
            log.error("Failed to write sample JSON file " + e);
        }
        return submissionsfileName;
    }

    /**
     * Wraps the value in quotes when it contains a comma, a semicolon, a newline or a quote, and
     * maps null to an empty string. Quotes inside the value are doubled.
     */
    private static String escape(Object content) {
        // This method escapes a string so that it can be used as content of a CSV column.
        // If the content contains a comma, a semicolon, a new-line or a quote, then the content is
        // surrounded by quotes (").

        // We can deal with NULL values as well, we simply return an empty string.
        // This means NULL is equal to an empty value in a CSV record.
        if (content == null) {
            return "";
        }

        var str = content.toString();

        // We only need to escape the content if it contains a comma, a semicolon, a new-line or a
        // quote. Otherwise we just return the string as is.
        if (!str.contains(",") && !str.contains(";") && !str.contains("\n") && !str.contains("\"")) {
            return str;
        }

        return String.format("\"%s\"", str.replace("\"", "\"\""));
    }
}
