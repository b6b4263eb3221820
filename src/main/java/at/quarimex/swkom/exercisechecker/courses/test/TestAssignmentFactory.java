/*
 * Builds two sample assignments and a one-entry submission list in code, then writes each as JSON
 * and as YAML under assignments/test. createSprint2 starts from a fresh createSprint1 result, so
 * both sprints share the same tasks and parameters and differ only in name and grades. Each export
 * method puts each format in its own try block, so a failed JSON write is logged and the YAML
 * write is still attempted. Within one block, a failure on the first file skips the second.
 */
package at.quarimex.swkom.exercisechecker.courses.test;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckMavenBuild;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoClone;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoUrlValid;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckSourceFiles;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates a variety of sample Assignments (manually!)
 * and also writes them to the filesystem as JSON and YML.
 */
public class TestAssignmentFactory {
    private static final Logger log = LoggerFactory.getLogger(TestAssignmentFactory.class);

    /**
     * Creates an Assignment with Tasks as sample files and saves them on disk.
     */
    public static void exportAssignmentFiles() {
        try {
            // Each create call builds a new object, so the JSON and YAML writes below get separate
            // but equal assignments.
            JSONHelper.writeFile("assignments/test/Sprint1.json", createSprint1());
            JSONHelper.writeFile("assignments/test/Sprint2.json", createSprint2());
        }
        catch (IOException e) {
            log.error("Failed to write sample JSON files " + e);
        }

        try {
            // Passes Assignment.classTags(), which maps the names Task and Param to TaskDef and
            // TaskParam, alongside the assignment.
            YAMLHelper.writeFile("assignments/test/Sprint1.yml", createSprint1(), Assignment.classTags());
            YAMLHelper.writeFile("assignments/test/Sprint2.yml", createSprint2(), Assignment.classTags());
        }
        catch (IOException e) {
            log.error("Failed to write sample YAML files " + e);
        }
    }

    /**
     * Same two-step pattern as exportAssignmentFiles, for the sample submission list.
     */
    public static void exportSubmissionsFiles() {
        try {
            JSONHelper.writeFile("assignments/test/Submissions.json", createSubmissions());
        }
        catch (IOException e) {
            log.error("Failed to write sample JSON file " + e);
        }

        try {
            // Unlike the assignment YAML writes, no class-tag map is passed here.
            YAMLHelper.writeFile("assignments/test/Submissions.yml", createSubmissions());
        }
        catch (IOException e) {
            log.error("Failed to write sample YAML file " + e);
        }
    }

    public static Assignment createSprint1() {
        Assignment am = new Assignment();
        am.setCourseName("TEST");
        am.setAssignmentName("Sprint1");

        // The list is attached before it is filled; the Lombok setter stores the reference, so the
        // adds below show up in the assignment.
        List<Assignment.TaskDef> tds = new ArrayList<Assignment.TaskDef>();
        am.setTasks( tds );

        // The four maxGrade values are 10, 20, 30 and 40, which add up to 100. TaskDef keeps only
        // the checker class's simple name.
        tds.add( new Assignment.TaskDef(CheckRepoUrlValid.class, "1.0 Provided Submission-ZIP", 10.0f) );
        tds.add( new Assignment.TaskDef(CheckRepoClone.class, "1.1 Extracted ZIP-Archive", 20.0f,
                new Assignment.TaskParam("overwriteExisting", false)) );
        tds.add( new Assignment.TaskDef(CheckMavenBuild.class, "1.2 App generated, build ok", 30.0f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)) );
        // Parameter names repeat on purpose: the list keeps every entry in order, one per package
        // or file check. Package values are dotted names, and file values are either bare file
        // names or slash-separated paths.
        tds.add( new Assignment.TaskDef(CheckSourceFiles.class, "1.3 Generated Source", 40.0f,
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.config"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.controller"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.services"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.services.dto"),
                new Assignment.TaskParam("sourceCheckFileAbsent", "NewCorrespondent.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "Correspondent.java"),
                new Assignment.TaskParam("sourceCheckFileAbsent", "NewDocumentType.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "DocumentType.java"),
                new Assignment.TaskParam("sourceCheckFileAbsent", "NewTag.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "DocTag.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/controller/ApiApi.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/controller/ApiApiController.java"),
                new Assignment.TaskParam("sourceCheckPackageAbsent", "org.openapitools")
        ) );

        return am;
    }

    public static Assignment createSprint2() {
        // Starting from a new Sprint1 means halving the grades below never touches another Sprint1
        // instance.
        Assignment am = createSprint1();
        am.setAssignmentName("Sprint2");
        // Float halving turns 10, 20, 30 and 40 into 5, 10, 15 and 20, for a total of 50.
        for (Assignment.TaskDef td : am.getTasks())
            td.setMaxGrade( td.getMaxGrade() / 2.0f );

        return am;
    }


    private static List<Submission> createSubmissions() {
        List<Submission> result = new ArrayList<Submission>();
        // Builder defaults leave taskResults empty, totalGrade 0 and disabled false.
        result.add( Submission.builder()
                .id(1)
                .name("sampleuser")
                .description("Paperless-REST")
                .repoUrl("https://git.example/sampleuser/sample-repo")
                .appUrl("http://localhost:8080/")
                .build() );

        return result;
    }
}
