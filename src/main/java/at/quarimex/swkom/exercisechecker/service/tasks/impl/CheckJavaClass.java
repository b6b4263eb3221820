/*
 * Grades structural facts about a submission's compiled classes by loading them through a class
 * loader over a project's target/classes directory. Builder methods append (check type, argument)
 * pairs to an ordered list. run requires the Maven build check to succeed, then walks the list in
 * order. A class selection sets the class that later extends, implements, member and annotation
 * checks refer to, and a member selection sets what the following annotation checks inspect. Each
 * check is worth an equal share of maxGrade, and a failing check adds a message naming the share
 * deducted. Failed checks still yield a success result with a reduced grade. A non-success result
 * comes only from a missing submission, a failed build, a missing class directory or an error that
 * escapes a check's own handling.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.Maven;
import at.quarimex.swkom.exercisechecker.tools.Pair;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckJavaClass extends TaskBase {

  private static final Logger log = LoggerFactory.getLogger(CheckJavaClass.class);

  /**
   * The meaning of each entry depends on the entries before it in classChecks, since selections
   * persist until replaced.
   */
  private enum CheckTypeEnum {
    SelectClass,
    ExtendsClass,
    ImplementsInterface,
    SelectMethod, // this can only selected from the class
    SelectField, // this can only selected from the class
    SelectConstructor, // this can only selected from the class
    HasAnnotation
  }

  /**
   * Insertion order is evaluation order. Duplicate entries are each evaluated and graded
   * separately.
   */
  private final List<Pair<CheckTypeEnum, String>> classChecks = new ArrayList<>();


  public CheckJavaClass selectClass(String fqClassName) {
    classChecks.add(Pair.of(CheckTypeEnum.SelectClass, fqClassName));
    return this;
  }

  public CheckJavaClass extendsClass(String fqBaseClassName) {
    classChecks.add(Pair.of(CheckTypeEnum.ExtendsClass, fqBaseClassName));
    return this;
  }

  public CheckJavaClass implementsInterface(String fqInterfaceName) {
    classChecks.add(Pair.of(CheckTypeEnum.ImplementsInterface, fqInterfaceName));
    return this;
  }

  public CheckJavaClass selectMethod(String name) {
    classChecks.add(Pair.of(CheckTypeEnum.SelectMethod, name));
    return this;
  }

  public CheckJavaClass selectField(String name) {
    classChecks.add(Pair.of(CheckTypeEnum.SelectField, name));
    return this;
  }

  public CheckJavaClass selectConstructor(String name) {
    classChecks.add(Pair.of(CheckTypeEnum.SelectConstructor, name));
    return this;
  }

  /**
   * Applies to whatever was selected last: field, method, constructor, or else the class itself.
   */
  public CheckJavaClass hasAnnotation(String name) {
    classChecks.add(Pair.of(CheckTypeEnum.HasAnnotation, name));
    return this;
  }


  /**
   * Selection state lives in instance fields, so it carries from one check to the next during a
   * run. memberMissing marks a member selection that failed.
   */
  private Class<?> currentClass = null;
  private Method currentMethod = null;
  private Field currentField = null;
  private Constructor<?> currentConstructor = null;
  /**
   * Set after a failed member selection, so a following hasAnnotation does not fall back to
   * checking the class instead.
   */
  private boolean memberMissing = false;

  /**
   * The selection fields are not reset on entry. A second run on the same instance starts with the
   * previous run's selection until its first SelectClass.
   */
  @Override
  public TaskResult run(Submission submission, String targetDir, boolean withGrading) {

    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }

    // A failed build result is passed back unchanged, so this task reports the build failure
    // itself.
    TaskResult dependentCheckResult = checkDependency(submission, targetDir,
        CheckMavenBuild.class);
    if (!dependentCheckResult.isSuccess()) {
      return dependentCheckResult;
    }

    // With 4 checks each is worth 0.25, so with maxGrade 10 every failure message shows "(-2.50)".
    // An empty list gives 0, which avoids dividing by zero and yields a grade of 0.
    float deltaGrade = (classChecks.size() == 0) ? 0f : 1f / classChecks.size();
    float totalGradeRel = 0f;
    List<String> msgs = new ArrayList<>();

    Path outputDir = getSubmissionProjectDir(submission, targetDir);
    if (!Files.exists(outputDir)) {
      return TaskResultFactory.createFailed(getClass(), title,
          "Source working directory " + outputDir + " is not existing!");
    }

    // Only the existing target/classes directories next to the build files that
    // Maven.collectBuildFiles finds.
    List<Path> classesDirs = collectClassDirs(outputDir);
    if (classesDirs.isEmpty()) {
      return TaskResultFactory.createFailed(getClass(), title,
          "No class files found in " + outputDir + " !");
    }

    // The first directory in list order is used for loading. Any others only appear in a warning
    // message.
    File classesDir = classesDirs.get(0).toFile();
    log.info("Using class-loader on " + classesDir);

    // TODO improve search path for class-files
    if (classesDirs.size() > 1) {
      msgs.add("WARNING Multiple classes-directories found, use " + classesDir.getName()
          + ". Others are " + classesDirs.stream().map(Path::toString).collect(
              Collectors.joining(", ")));
    }

    // URLClassLoader built this way has the system class loader as parent and asks it first.
    // Classes on the checker's own classpath, such as JDK types, therefore resolve too. The loader
    // is closed at the end, and a close failure lands in the IOException catch.
    try (URLClassLoader classLoader = new URLClassLoader(new URL[]{classesDir.toURI().toURL()})) {
      for (Pair<CheckTypeEnum, String> classCheck : classChecks) {
        switch (classCheck.getFirst()) {
          case SelectClass -> {
            // A class that fails to load leaves no class selected.
            currentClass = null;
            try {
              currentClass = classLoader.loadClass(classCheck.getSecond());
              if (currentClass == null) {
                msgs.add("Class " + classCheck.getSecond() + " could not be loaded! "
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
              }
              else {
                totalGradeRel += deltaGrade;
              }
            }
            catch (ClassNotFoundException e) {
              msgs.add("Class " + classCheck.getSecond() + " is missing! "
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
              log.warn(e.toString());
            }
            catch (Exception e) {
              msgs.add("Failed to check Class " + classCheck.getSecond() + "! "
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
              log.warn(e.toString());
            }
            // A new class selection clears every member selection, so the next annotation check
            // targets the class unless a member is selected again.
            currentMethod = null;
            currentField = null;
            currentConstructor = null;
            memberMissing = false;
          }
          case ExtendsClass, ImplementsInterface -> {
            boolean extendsCheck = classCheck.getFirst() == CheckTypeEnum.ExtendsClass;
            if (currentClass != null) {
              try {
                // The condition needs a non-interface type for extends and an interface for
                // implements, and the type must differ from the selected class. For example,
                // extendsClass("java.lang.Object") passes for any selected type other than Object
                // itself.
                Class<?> superType = classLoader.loadClass(classCheck.getSecond());
                // isAssignableFrom looks up the whole superclass chain and all interfaces
                if (superType.isInterface() != extendsCheck && superType != currentClass
                    && superType.isAssignableFrom(currentClass)) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Class " + currentClass.getSimpleName() + " does not "
                      + (extendsCheck ? "extend " : "implement ") + classCheck.getSecond() + "!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              catch (ClassNotFoundException e) {
                msgs.add((extendsCheck ? "Base class " : "Interface ") + classCheck.getSecond()
                    + " is missing! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
              }
              catch (NoClassDefFoundError | Exception e) {
                msgs.add("Failed to check " + (extendsCheck ? "base class " : "interface ")
                    + classCheck.getSecond() + " of class " + currentClass.getSimpleName() + "! "
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
                log.warn(e.toString());
              }
            }
            else {
              // A check with no class selected still costs its share, because nothing is added to
              // totalGradeRel.
              msgs.add("No class selected, ignoring "
                  + (extendsCheck ? "extendsClass=" : "implementsInterface=") + classCheck.getSecond()
                  + " " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          }
          case SelectMethod -> {
            if (currentClass != null) {
              try {
                // Only one member selection is ever non-null, which fixes what a later
                // hasAnnotation inspects.
                currentField = null;
                currentConstructor = null;
                // getMethod finds only methods with no parameters, searching the class and then
                // its superclasses but not interfaces.
                currentMethod = getMethod(currentClass, classCheck.getSecond(), true);
                // A missing method blocks the class-level annotation fallback until the next
                // selection.
                memberMissing = currentMethod == null;
                if (currentMethod != null) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Method " + classCheck.getSecond() + " of class "
                      + currentClass.getSimpleName() + " is missing! "
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              catch (Exception e) {
                msgs.add("Failed to check Method " + classCheck.getSecond() + " of class "
                    + currentClass.getSimpleName() + "! "
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
                log.warn(e.toString());
              }
            }
            else {
              msgs.add("No class selected, ignoring selectMethod=" + classCheck.getSecond() + " "
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          }
          case SelectField -> {
            if (currentClass != null) {
              try {
                currentMethod = null;
                currentConstructor = null;
                // Fields of any visibility are found in the class or any superclass.
                currentField = getField(currentClass, classCheck.getSecond(), true);
                memberMissing = currentField == null;
                if (currentField != null) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Field " + classCheck.getSecond() + " of class "
                      + currentClass.getSimpleName() + " is missing!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              catch (NoClassDefFoundError | Exception e) {
                msgs.add("Failed to check Field " + classCheck.getSecond() + " of class "
                    + currentClass.getSimpleName() + "! "
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
                log.warn(e.toString());
              }
            }
            else {
              msgs.add("No class selected, ignoring selectField=" + classCheck.getSecond() + " "
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          }
          case SelectConstructor -> {
            if (currentClass != null) {
              try {
                currentMethod = null;
                currentField = null;
                // Always looks up the no-argument constructor. The name passed to
                // selectConstructor only appears in messages.
                currentConstructor = currentClass.getDeclaredConstructor();
                memberMissing = false;
                totalGradeRel += deltaGrade;
              }
              catch (NoSuchMethodException e) {
                memberMissing = true;
                msgs.add("Constructor " + classCheck.getSecond() + " of class "
                    + currentClass.getSimpleName() + " is missing!"
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
              }
              catch (NoClassDefFoundError | Exception e) {
                msgs.add("Failed to check Constructor " + classCheck.getSecond() + " of class "
                    + currentClass.getSimpleName() + "!"
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
                log.warn(e.toString());
              }
            }
            else {
              msgs.add("No class selected, ignoring selectConstructor="
                  + classCheck.getSecond() + " "
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          }
          case HasAnnotation -> {
            try {
              // Class.forName resolves through the checker's own class loader, not classLoader, so
              // the annotation type must be on the checker's classpath.
              Class<? extends Annotation> annotationClass =
                  (Class<? extends Annotation>) Class.forName(classCheck.getSecond());
              // Inspects the field first, then the method, then the constructor, then the class.
              // Because selections clear each other, at most one member branch can apply.
              if (currentField != null) {
                if (currentField.isAnnotationPresent(annotationClass)) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Annotation " + classCheck.getSecond() + " of field "
                      + currentField.getName() + " in class " + currentClass.getSimpleName()
                      + " is missing!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              else if (currentMethod != null) {
                if (currentMethod.isAnnotationPresent(annotationClass)) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Annotation " + classCheck.getSecond() + " of method "
                      + currentMethod.getName() + " in class " + currentClass.getSimpleName()
                      + " is missing!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              else if (currentConstructor != null) {
                if (currentConstructor.isAnnotationPresent(annotationClass)) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Annotation " + classCheck.getSecond() + " of constructor in class "
                      + currentClass.getSimpleName() + " is missing!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              else if (currentClass != null && !memberMissing) {
                if (currentClass.isAnnotationPresent(annotationClass)) {
                  totalGradeRel += deltaGrade;
                }
                else {
                  msgs.add("Annotation " + classCheck.getSecond() + " of class "
                      + currentClass.getSimpleName() + " is missing!"
                      + String.format(" (-%.2f)", deltaGrade * maxGrade));
                }
              }
              else {
                // Reached when no class is selected, or when the last member selection failed.
                msgs.add("No item selected, ignoring hasAnnotation="
                    + classCheck.getSecond() + " "
                    + String.format(" (-%.2f)", deltaGrade * maxGrade));
              }
            }
            catch (ClassNotFoundException | ClassCastException e) {
              msgs.add("Annotation " + classCheck.getSecond() + " not found!"
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
            catch (NoClassDefFoundError | Exception e) {
              msgs.add("Failed to check Annotation " + classCheck.getSecond() + "!"
                  + String.format(" (-%.2f)", deltaGrade * maxGrade));
              log.warn(e.toString());
            }
          }
        }
      }
    }
    catch (MalformedURLException e) {
      // MalformedURLException can only come from converting classesDir to a URL when the loader is
      // created.
      return TaskResultFactory.createFailed(getClass(), title,
          "FAILED to load " + classesDir.getName() + " in classloader! " + e);
    }
    catch (IOException e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "FAILED to load class-file from " + classesDir.getName() + "! " + e);
    }
    catch (NoClassDefFoundError | Exception e) {
      return TaskResultFactory.createFailed(getClass(), title,
          "FAILED to check " + classesDir.getName() + "! " + e);
    }

    // For example, 3 of 4 checks passing with maxGrade 10 gives 0.75 * 10 = 7.5. Messages are
    // joined by newlines, or the result reads "OK" when none were produced.
    return TaskResultFactory.createSuccess(getClass(), title,
        (withGrading) ? totalGradeRel * maxGrade : null, (msgs.size() == 0) ? "OK"
            : String.join("\n", msgs));
  }

  /**
   * Returns an empty list when no build files are found, which run reports as no class files.
   */
  private static List<Path> collectClassDirs(Path outputDir) {
    List<String> buildFiles = Maven.collectBuildFiles(outputDir);
    if (buildFiles == null || buildFiles.isEmpty()) {
      // no build files found
      return Collections.emptyList();
    }

    List<Path> classDirs = new ArrayList<>();
    for (String buildFile : buildFiles) {
      Path targetClassesDir =
          Path.of(buildFile.replace("/pom.xml", "/"), "target", "classes");
      if (Files.exists(targetClassesDir)) {
        classDirs.add(targetClassesDir);
      }
    }
    return classDirs;
  }

  /**
   * Walks up the superclass chain until getSuperclass returns null. An error while loading a
   * superclass ends the search with null instead of throwing.
   */
  private static Field getField(Class<?> currentClass, String fieldName, boolean recursive) {
    if (currentClass == null) {
      return null;
    }

    try {
      return currentClass.getDeclaredField(fieldName);
    }
    catch (NoSuchFieldException e) {
      if (recursive) {
        try {
          return getField(currentClass.getSuperclass(), fieldName, true);
        }
        catch (NoClassDefFoundError | Exception e2) {
          return null;
        }
      }
      else {
        return null;
      }
    }

  }

  /**
   * Matches only a method with no parameters. The superclass search and its null-on-error rule
   * match getField.
   */
  private static Method getMethod(Class<?> currentClass, String methodName, boolean recursive) {
    if (currentClass == null) {
      return null;
    }

    try {
      return currentClass.getDeclaredMethod(methodName);
    }
    catch (NoSuchMethodException e) {
      if (recursive) {
        try {
          return getMethod(currentClass.getSuperclass(), methodName, true);
        }
        catch (NoClassDefFoundError | Exception e2) {
          return null;
        }
      }
      else {
        return null;
      }
    }


  }

}
