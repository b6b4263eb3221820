/*
 * Builds the assignment definition for the SLM semester project as an ordered list of weighted
 * check tasks, then writes that same definition out as JSON and YAML files. The export method
 * calls the builder once for each format, so each file is written from a freshly built object.
 */
package at.quarimex.swkom.exercisechecker.courses.slm;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckGitHubActions;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckMavenBuild;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoClone;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoUrlValid;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SlmAssignmentFactory {

    public static Assignment createSemesterProject() {
        Assignment am = new Assignment();
        am.setCourseName("SLM");
        am.setAssignmentName("SemesterProject");

        // The list is attached to the assignment before it is filled, so every task added below
        // ends up in the assignment; the weights add up to 1 + 5 + 4 + 15 + 15 = 40.
        List<Assignment.TaskDef> tds = new ArrayList<>();
        am.setTasks(tds);

        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "3.0. Provided GitHub Url", 1f));
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "3.1. GitHub Repo", 5f));
        tds.add(new Assignment.TaskDef(CheckGitHubActions.class, "3.2. GitHub Actions", 4f));
        // Both Maven tasks use the same check class and differ only in their parameters: this one
        // sets skipTests, the next sets checkTests, and both set rebuildExisting to false.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "4. App generated, build ok", 15f, new Assignment.TaskParam("skipTests", true), new Assignment.TaskParam("rebuildExisting", false) ));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "5. Run Unit-Tests", 15f, new Assignment.TaskParam("rebuildExisting", false), new Assignment.TaskParam("checkTests", true) ));
        return am;
    }

    public static void exportAssignmentFiles() {
        // Each format has its own try block, so a failed JSON write is logged and the YAML file is
        // still attempted.
        try {
            JSONHelper.writeFile("assignments/slm/SemesterProject.json", SlmAssignmentFactory.createSemesterProject());
        } catch (IOException e) {
            log.error("Failed to write sample JSON files " + e);
        }

        try {
           YAMLHelper.writeFile("assignments/slm/SemesterProject.yml", SlmAssignmentFactory.createSemesterProject(), Assignment.classTags());
        } catch (IOException e) {
            log.error("Failed to write sample YAML files " + e);
        }

    }

}
