/*
 * Builds the DISYS assignment definitions, REST and JavaFX, as Assignment objects made of ordered
 * task definitions, and writes each one to the assignments/disys folder as both JSON and YAML.
 * Each writer call gets a freshly built Assignment from the private create methods, so the JSON
 * and YAML exports never share an instance. Nothing is returned; write failures are only logged.
 */
package at.quarimex.swkom.exercisechecker.courses.disys;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckHttpRequest;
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
 * This is an assignment factory for DISYS
 */
public class DisysAssignmentFactory {
    private static final Logger log = LoggerFactory.getLogger(DisysAssignmentFactory.class);

    /**
     * The JSON and YAML writes sit in separate try blocks, so a JSON failure is logged and the
     * YAML files are still attempted. Within one block, a failure on the REST file skips the
     * JavaFX file.
     */
    public static void exportAssignmentFiles() {
        // export sample files
        try {
            JSONHelper.writeFile("assignments/disys/REST.json", createREST());
            JSONHelper.writeFile("assignments/disys/JavaFX.json", createJavaFX());
        } catch (IOException e) {
            log.error("Failed to write sample JSON files " + e);
        }
        try {
            // Assignment.classTags() is passed only to the YAML writer; the JSON writer takes just
            // the path and the object.
            YAMLHelper.writeFile("assignments/disys/REST.yml", createREST(), Assignment.classTags());
            YAMLHelper.writeFile("assignments/disys/JavaFX.yml", createJavaFX(), Assignment.classTags());
        } catch (IOException e) {
            log.error("Failed to write sample YAML files " + e);
        }
    }


    /**
     * Assembles the REST exercise: submission check, extraction, build, unit tests, then a start,
     * request and stop sequence. The float arguments add up to 110: 10+10+30+10+10+30+10.
     */
    private static Assignment createREST() {
        Assignment am = new Assignment();
        am.setCourseName("DISYS");
        am.setAssignmentName("REST-Exercise");
        List<Assignment.TaskDef> tds = new ArrayList<>();
        // The list is attached before it is filled, so the tasks added below end up in the
        // assignment through this shared reference.
        am.setTasks(tds);
        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "1. Provided Submission-ZIP", 10f));
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "2. Extracted ZIP-Archive", 10f,
                new Assignment.TaskParam("overwriteExisting", true)));
        // Both this build and the later Maven tasks set rebuildExisting to false, and only this
        // one builds without running tests. Test execution is left to the dedicated unit-test task
        // that follows.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "3. App generated, build ok", 30f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "4. Run Unit-Tests", 10f,
                new Assignment.TaskParam("rebuildExisting", false),
                new Assignment.TaskParam("checkTests", true)));
        // The Maven goal spring-boot:start launches the application and returns, while
        // spring-boot:stop at 5.3 shuts it down again. The GET check at 5.2 is listed between
        // them.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "5.1 Start Spring Boot server", 10f,
                new Assignment.TaskParam("goal", "spring-boot:start"),
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)));
        // Sends a GET to the root endpoint; the base address comes from elsewhere, since only
        // method and path are given here.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.2 HTTP GET /", 30f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("requestEndpoint", "/")));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "5.3 Stop Spring Boot server", 10f,
                new Assignment.TaskParam("goal", "spring-boot:stop"),
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)));
        return am;
    }

    /**
     * Assembles the JavaFX exercise: submission and extraction checks, a build, then two static
     * source checks that rely on the extracted source tree. The float arguments add up to 20:
     * 1+1+3+10+5.
     */
    private static Assignment createJavaFX() {
        Assignment am = new Assignment();
        am.setCourseName("DISYS");
        am.setAssignmentName("JavaFX-Exercise");
        List<Assignment.TaskDef> tds = new ArrayList<>();
        am.setTasks(tds);
        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission-ZIP", 1f));
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "1.2. Extracted ZIP-Archive", 1f,
                new Assignment.TaskParam("overwriteExisting", true)));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "2. App generated, build ok", 3f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)));
        // Parameter names such as containsText and selectFileContainsText repeat, so the
        // parameters form an ordered sequence rather than a lookup by name. How each entry is
        // applied, and in what order, is decided by CheckSourceFiles.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.1 Static FXML-File Checks", 10f,
                new Assignment.TaskParam("setRootPath", "/src/main/resources"),
                new Assignment.TaskParam("selectFileContainsText", "<?import javafx.scene.control."),
                new Assignment.TaskParam("containsText", "<Label "),
                new Assignment.TaskParam("containsText", "<TextField"),
                new Assignment.TaskParam("containsText", "<TextField fx:id=\""),
                new Assignment.TaskParam("containsText", "<Button "),
                new Assignment.TaskParam("containsText", "<ImageView "),
                new Assignment.TaskParam("containsText", "<ListView "),
                new Assignment.TaskParam("containsText", "<ListView fx:id=\""),
                new Assignment.TaskParam("selectFileContainsText", "<?import javafx.scene.layout."),
                new Assignment.TaskParam("selectFileContainsText", " fx:controller=\"")));
        // The second source check uses /src/main/java as its root instead of the resources folder,
        // and it also asks for module-info.java to be present.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.2 Static Sourcecode Checks", 5f,
                new Assignment.TaskParam("setRootPath", "/src/main/java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "module-info.java"),
                new Assignment.TaskParam("selectFileContainsText", " extends Application"),
                new Assignment.TaskParam("containsText", "FXMLLoader"),
                new Assignment.TaskParam("selectFileContainsText", "@FXML"),
                new Assignment.TaskParam("containsText", "protected void on")));
        return am;
    }

}
