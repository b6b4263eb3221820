package at.quarimex.swkom.exercisechecker.service.impl;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.service.AssignmentServiceInterface;
import at.quarimex.swkom.exercisechecker.service.ConfigService;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and writes assignments as YAML when the name ends in .yml or .yaml, and as JSON otherwise.
 */
public class AssignmentService implements AssignmentServiceInterface {
    // logger
    private static final Logger log = LoggerFactory.getLogger(AssignmentService.class);

    @Override
    public Assignment loadAssignment(String fileName) {
        // check if the assignmentFilename is not null, not empty and not blank and that the file exists
        if (fileName == null || fileName.isEmpty()|| fileName.isBlank()) {
            log.error("No file for the assignments given!");
            return null;
        }

        // check if the file exists
        if (!Files.exists(Path.of(fileName))) {
            log.error("Assignments file " + fileName + " is not existing!");
            return null;
        }

        try {
            // check if the file is a yaml file
            if (fileName.endsWith(".yml") || fileName.endsWith(".yaml")) {
                // read assignment from yaml
                return YAMLHelper.readFile(fileName, Assignment.class, Assignment.classTags());
            } else {
                // read assignment from json
                return JSONHelper.readFile(fileName, Assignment.class);
            }
        } catch (IOException e) {
            log.error(e.getMessage());
            return null;
        }
    }

    @Override
    public void saveAssignment(Assignment am, String fileName) {
        try {
            // check if the file is a yaml file
            if (fileName.endsWith(".yml") || fileName.endsWith(".yaml")) {
                // write assignment to yaml
                YAMLHelper.writeFile(fileName, am, Assignment.classTags());
            } else {
                // write assignment to json
                JSONHelper.writeFile(fileName, am);
            }
        } catch (IOException e) {
            log.error("Failed to write assignment JSON file " + e);
        }
    }

    /**
     * If the user set an output path, results go there directly. Otherwise they go under
     * outputPath/courseName/assignmentName, for example out/SWKOM/Ex1.
     */
    public static Path getTotalOutputPath(Assignment assignment) {

        var config = ConfigService.getInstance();

        if (config.getConfig().isUserDefinedOutputPath()) {
            return config.getOutputPath();
        }

        return Path.of(config.getOutputPath().toString(),
                assignment.getCourseName(),
                assignment.getAssignmentName());
    }
}
