/*
 * Tests CheckJavaClass on a small Maven project that is written and built once, then shared by
 * every test. Each run pairs a build task with a class task. The class task's weight equals the
 * number of name/value pairs it gets, so each pair is worth one point and each failed pair costs
 * 1.00. Checks apply to the most recent successful selectClass, selectMethod or selectField.
 * Failures are reported one per line in the result message.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.TaskResult;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CheckJavaClass after CheckMavenBuild, on a project whose classes carry JPA and validation
 * annotations.
 */
class CheckJavaClassTest extends CheckerTestBase {
    /**
     * Because the field is static, one temp folder is created for the whole class, so the project
     * built in setup is still there for every test.
     */
    @TempDir
    static Path buildDir;
    /**
     * Set once in setup and read by check for the submission URL, so check can only run after
     * setup.
     */
    static Path project;

    @BeforeAll
    static void buildProject() throws IOException {
        // Root, Base, Shape and Circle form a two-level class chain plus one interface, which lets
        // tests check both direct and indirect supertypes.
        project = buildDir.resolve("shapes");
        // The two API dependencies let Circle's JPA and validation annotations compile, so
        // hasAnnotation has real annotations to find.
        Fixtures.write(project.resolve("pom.xml"), Fixtures.pom("""
                <dependency>
                    <groupId>javax.persistence</groupId>
                    <artifactId>javax.persistence-api</artifactId>
                    <version>2.2</version>
                </dependency>
                <dependency>
                    <groupId>javax.validation</groupId>
                    <artifactId>validation-api</artifactId>
                    <version>2.0.1.Final</version>
                </dependency>
                """));
        Path src = project.resolve("src/main/java/demo");
        Fixtures.write(src.resolve("Root.java"), "package demo;\npublic abstract class Root {}\n");
        Fixtures.write(src.resolve("Base.java"), "package demo;\npublic abstract class Base extends Root {}\n");
        Fixtures.write(src.resolve("Shape.java"), "package demo;\npublic interface Shape {}\n");
        // Circle has one class annotation, one method, one annotated field and a no-argument
        // constructor, which together cover each kind of check used below.
        Fixtures.write(src.resolve("Circle.java"), """
                package demo;

                @javax.persistence.Entity
                public class Circle extends Base implements Shape {
                    @javax.persistence.Id
                    @javax.validation.constraints.NotNull
                    private Long radius;

                    public Circle() {}

                    public double area() { return Math.PI * radius * radius; }
                }
                """);
        Fixtures.resetConfig();
        // This first run does the build, and the assertion makes a failed build stop setup instead
        // of surfacing later as wrong grades.
        assertEquals("OK", check("selectClass", "demo.Circle").getMessage());
    }

    /** Runs the build, which reuses the built jar, and then the class checks. */
    private static TaskResult check(Object... parameters) {
        // For example, ten pairs give the class task a weight of 10.0. The build task has its own
        // weight of 1 and skips tests.
        var submission = run(assignment("Classes",
                task(CheckMavenBuild.class, "build", 1f, "skipTests", true, "rebuildExisting", false),
                task(CheckJavaClass.class, "class", parameters.length / 2f, parameters)),
                submission("s", project.toUri().toString()));
        // Only the class task's result is returned; the build task's result is not checked here.
        return result(submission, "class");
    }

    @Test
    void everyCheckScoresItsShare() {
        // There are ten pairs, all expected to pass. extendsClass demo.Root passes although Circle
        // extends Base directly. The first hasAnnotation applies to the selected class, and the
        // last two apply to the selected field radius.
        TaskResult checked = check("selectClass", "demo.Circle", "extendsClass", "demo.Base",
                "extendsClass", "demo.Root", "implementsInterface", "demo.Shape", "hasAnnotation", "javax.persistence.Entity",
                "selectMethod", "area", "selectField", "radius", "hasAnnotation", "javax.persistence.Id",
                "hasAnnotation", "javax.validation.constraints.NotNull", "selectConstructor", "Circle");

        assertEquals("OK", checked.getMessage());
        assertEquals(10f, checked.getGradeRelative(), 0.001);
    }

    @Test
    void wrongBaseClassOrInterfaceLosesOneShare() {
        // Three pairs give a weight of 3, and one failed check leaves 2.
        TaskResult wrongBase = check("selectClass", "demo.Circle", "extendsClass", "java.util.ArrayList",
                "implementsInterface", "demo.Shape");
        TaskResult wrongInterface = check("selectClass", "demo.Circle", "extendsClass", "demo.Base",
                "implementsInterface", "java.lang.Runnable");

        assertEquals(2f, wrongBase.getGradeRelative(), 0.001);
        assertEquals("Class Circle does not extend java.util.ArrayList! (-1.00)", wrongBase.getMessage());
        assertEquals(2f, wrongInterface.getGradeRelative(), 0.001);
        assertEquals("Class Circle does not implement java.lang.Runnable! (-1.00)", wrongInterface.getMessage());
    }

    @Test
    void missingSelectionsAndTypesAreReported() {
        // Ten pairs, weight 10, and only selectClass demo.Circle passes, leaving 1. Checks before
        // any selection are charged. A failed selectClass clears the earlier selection, so the
        // last selectMethod finds no class.
        TaskResult checked = check("extendsClass", "demo.Base", "selectMethod", "area",
                "selectClass", "demo.Missing", "selectClass", "demo.Circle", "extendsClass", "demo.Shape",
                "implementsInterface", "demo.Nope", "hasAnnotation", "x.Nope", "selectField", "diameter",
                "selectClass", "demo.Gone", "selectMethod", "area");

        assertEquals(1f, checked.getGradeRelative(), 0.001);
        // demo.Shape is an interface, so extendsClass fails on it. An unknown interface is
        // reported as missing rather than as not implemented. The messages for missing selections
        // end with two spaces before the deduction.
        assertEquals(List.of(
                "No class selected, ignoring extendsClass=demo.Base  (-1.00)",
                "No class selected, ignoring selectMethod=area  (-1.00)",
                "Class demo.Missing is missing!  (-1.00)",
                "Class Circle does not extend demo.Shape! (-1.00)",
                "Interface demo.Nope is missing!  (-1.00)",
                "Annotation x.Nope not found! (-1.00)",
                "Field diameter of class Circle is missing! (-1.00)",
                "Class demo.Gone is missing!  (-1.00)",
                "No class selected, ignoring selectMethod=area  (-1.00)"), checked.getMessage().lines().toList());
    }
}
