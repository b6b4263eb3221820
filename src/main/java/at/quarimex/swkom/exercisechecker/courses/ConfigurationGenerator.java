/*
 * Command-line tool that writes the assignment files, and for some courses the submissions
 * template files, by calling each course factory's static export methods. With no argument it
 * prints its usage text and exports every course, including the test course. A course name given
 * as the first argument is compared case-insensitively, and only that course is exported. All
 * assignment exports run before any submissions export.
 */
package at.quarimex.swkom.exercisechecker.courses;

import at.quarimex.swkom.exercisechecker.courses.disys.DisysAssignmentFactory;
import at.quarimex.swkom.exercisechecker.courses.sam.SamAssignmentFactory;
import at.quarimex.swkom.exercisechecker.courses.slm.SlmAssignmentFactory;
import at.quarimex.swkom.exercisechecker.courses.swkom.SwkomAssignmentFactory;
import at.quarimex.swkom.exercisechecker.courses.swkom.SwkomParcelTNTAssignmentFactory;
import at.quarimex.swkom.exercisechecker.courses.test.TestAssignmentFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationGenerator {
    private static final Logger log = LoggerFactory.getLogger(ConfigurationGenerator.class);

    public static void main(String[] args) {

        String course = null;
        // Only the first argument is used; any further ones are ignored.
        if (args.length > 0) {
            course = args[0];
        } else {
            System.out.println("""
                ConfigurationGenerator
                            
                The ConfigurationGenerator Tool is a command-line application to generate assignment- and
                template submission-files (as .yml and .json) which are can be used in Moodle.
                            
                Syntax: java -jar ConfigurationGenerator [coursename]
                            
                - [coursename]  The short-name of the course to be generated, e.g. "swkom".
                Remarks: if coursename is skipped, than the files for all courses are generated
                """);
        }

        // The test course is exported only in the "all courses" mode and cannot be picked by name.
        if (course == null) TestAssignmentFactory.exportAssignmentFiles();

        if (course == null || course.equalsIgnoreCase("swkom"))
            SwkomAssignmentFactory.exportAssignmentFiles();

        if (course == null || course.equalsIgnoreCase("swkom_parceltnt"))
            SwkomParcelTNTAssignmentFactory.exportAssignmentFiles();

        if (course == null || course.equalsIgnoreCase("slm"))
            SlmAssignmentFactory.exportAssignmentFiles();

        if (course == null || course.equalsIgnoreCase("disys"))
            DisysAssignmentFactory.exportAssignmentFiles();

        if (course == null || course.equalsIgnoreCase("sam"))
            SamAssignmentFactory.exportAssignmentFiles();

        // Only the test and swkom_parceltnt factories are asked for submissions files here. A name
        // that matches no course, such as "foo", produces no files and no message.
        if (course == null) TestAssignmentFactory.exportSubmissionsFiles();

        if (course == null || course.equalsIgnoreCase("swkom_parceltnt"))
            SwkomParcelTNTAssignmentFactory.exportSubmissionsFiles();
    }
}
