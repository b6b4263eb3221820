/*
 * Builds the graded checklists for a seven-sprint parcel tracking course project and writes them
 * out as JSON and YAML files. Each createSprint method starts an Assignment and hands it a fresh
 * task list. It then fills that list in display order, either directly or through the protected
 * generateTaskDefs helpers. Each helper appends TaskDef entries, each made of a checker class, a
 * title, a maximum grade and an ordered set of parameters. The helpers share no state and only
 * change the list passed in, so one check can be reused across sprints under a different title and
 * weight. exportAssignmentFiles and exportSubmissionsFiles turn the built objects, plus two sample
 * submissions, into files under one assignments folder.
 */
package at.quarimex.swkom.exercisechecker.courses.swkom;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckGitHubActions;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckHttpRequest;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckJavaClass;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckMavenBuild;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoClone;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoUrlValid;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckSourceFiles;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckSwkomIntegrationTest;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and there are no instance fields, so the methods can be called in any
 * order and any number of times; each call builds new objects.
 */
public class SwkomParcelTNTAssignmentFactory
{
  /**
   * Used only by the catch blocks of the two export methods, which log write failures instead of
   * rethrowing them.
   */
  private final static Logger log = LoggerFactory.getLogger(SwkomParcelTNTAssignmentFactory.class);

  /**
   * Appends one CheckSourceFiles task, worth the full maxGrade, that names the REST controller
   * package and four source paths: two controller classes in the rest subpackage and two API types
   * one level above it. Package entries use dotted names, while file entries use slash paths
   * ending in .java. Every helper here keeps that split between the two parameter kinds.
   */
  protected static void generateTaskDefsController(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    // The parameters follow the class, title and grade as varargs, so the order written here is
    // the order the task receives them. The same parameter name appears once per expected path.
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.controller.rest"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/rest/WarehouseApiController.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/rest/ParcelApiController.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/WarehouseApi.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/ParcelApi.java")));
  }

  /**
   * Test-side counterpart of generateTaskDefsController. It points the root at the test source
   * folder, expects the same rest package there, and selects each controller test file. Each
   * selected file is paired with a containsText entry for the JUnit test annotation.
   */
  protected static void generateTaskDefsUnitTestsController(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    // setRootPath is listed first so it comes before every package and file entry. Each
    // containsText entry directly follows the selectFile it belongs to, so swapping lines would
    // attach the text check to a different file.
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.controller.rest"),
            // Check some Unit-Tests
            new Assignment.TaskParam("selectFile", "at/quarimex/swen3/controller/rest/WarehouseApiControllerTest.java"),
            new Assignment.TaskParam("containsText", "@Test"),
            new Assignment.TaskParam("selectFile", "at/quarimex/swen3/controller/rest/ParcelApiControllerTest.java"),
            new Assignment.TaskParam("containsText", "@Test")));
  }

  /**
   * Adds one task that expects the services.dto package and eleven DTO source files. The whole
   * list is scored as a single task with the given maxGrade, for example 12 points in Sprint2 and
   * 1 point in Sprint5 and Sprint7.
   */
  protected static void generateTaskDefsDTOs(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.dto"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Error.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/GeoCoordinate.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Hop.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/NewParcelInfo.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Parcel.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Recipient.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/TrackingInformation.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Transferwarehouse.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Truck.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/Warehouse.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/dto/WarehouseNextHops.java")));
  }

  /**
   * Same pattern for the mapper package: one task and nine mapper files, one per DTO name from
   * generateTaskDefsDTOs. NewParcelInfo and TrackingInformation have no mapper entry here.
   */
  protected static void generateTaskDefsMappers(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.mapper"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/ErrorMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/GeoCoordinateMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/HopMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/ParcelMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/RecipientMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/TransferwarehouseMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/TruckMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/WarehouseMapper.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/WarehouseNextHopsMapper.java")));
  }

  /**
   * Expects one test file for each of the nine mappers listed in generateTaskDefsMappers, looked
   * up under the test source root. Unlike the controller test check, it adds no containsText
   * entries, so only file names are listed.
   */
  protected static void generateTaskDefsUnitTestsMappers(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.mapper"),
            // Check some Unit-Tests
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/ErrorMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/GeoCoordinateMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/HopMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/ParcelMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/RecipientMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/TransferwarehouseMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/TruckMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/WarehouseMapperTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/mapper/WarehouseNextHopsMapperTest.java")));
  }

  /**
   * Builds one CheckJavaClass task over the persistence entity classes, given as a flat sequence.
   * Each selectClass is followed by that class's selectField entries, and each selectField is
   * followed by the hasAnnotation entry for it. Annotations are named fully qualified, from the
   * javax.validation.constraints package. GeoCoordinateEntity, TransferwarehouseEntity and
   * TruckEntity are selected with no field entries after them. Moving an entry would group its
   * annotation under a different field or class.
   */
  protected static void generateTaskDefsValidation(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    // The trailing line comments only repeat each annotation's simple name; the quoted fully
    // qualified string is the value the task carries.
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, title, maxGrade,
            // GeoCoordinateEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.GeoCoordinateEntity"),
            // HopArrivalEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.HopArrivalEntity"),
            new Assignment.TaskParam("selectField", "code"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "dateTime"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // @NotNull
            // HopEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.HopEntity"),
            new Assignment.TaskParam("selectField", "code"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "locationCoordinates"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // @NotNull
            // ParcelEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.ParcelEntity"),
            new Assignment.TaskParam("selectField", "trackingId"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "recipient"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // @NotNull
            new Assignment.TaskParam("selectField", "sender"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // @NotNull
            new Assignment.TaskParam("selectField", "weight"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.DecimalMin"), // @DecimalMin
            new Assignment.TaskParam("selectField", "state"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // @NotNull
            new Assignment.TaskParam("selectField", "visitedHops"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // NotNull
            new Assignment.TaskParam("selectField", "futureHops"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // NotNull
            // RecipientEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.RecipientEntity"),
            new Assignment.TaskParam("selectField", "name"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "street"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "postalCode"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            new Assignment.TaskParam("selectField", "city"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.Pattern"), // @Pattern
            // TransferwarehouseEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.TransferwarehouseEntity"),
            // TruckEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.TruckEntity"),
            // WarehouseEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.WarehouseEntity"),
            new Assignment.TaskParam("selectField", "nextHops"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // NotNull
            // WarehouseNextHopsEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.WarehouseNextHopsEntity"),
            new Assignment.TaskParam("selectField", "hop"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull") // NotNull
    ));
  }

  /**
   * Test counterpart of the validation check, run against the test source root. It lists nine
   * validation test files, one per entity name used in generateTaskDefsValidation. They are passed
   * under the selectClass name, using slash paths with a .java ending, rather than as
   * sourceCheckFilePresent entries like the other test helpers.
   */
  protected static void generateTaskDefsUnitTestsValidation(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.validation"),
            // Check some Unit-Tests
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/GeoCoordinateValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/HopArrivalValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/HopValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/ParcelValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/RecipientValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/TransferwarehouseValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/TruckValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/WarehouseValidationTest.java"),
            new Assignment.TaskParam("selectClass", "at/quarimex/swen3/services/validation/WarehouseNextHopsValidationTest.java")
    ));
  }

  /**
   * One task that expects the entities package and eight entity source files. It also has two
   * sourceCheckFileAbsent entries named after the DTOs NewParcelInfo and TrackingInformation.
   * Mixing present and absent entries lets a single task both require some files and list others
   * that should not be in this package.
   */
  protected static void generateTaskDefsEntities(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence.entities"),
            // expected entity files
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/GeoCoordinateEntity.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/HopEntity.java"),
            new Assignment.TaskParam("sourceCheckFileAbsent", "at/quarimex/swen3/persistence/entities/NewParcelInfo.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/ParcelEntity.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/RecipientEntity.java"),
            new Assignment.TaskParam("sourceCheckFileAbsent", "at/quarimex/swen3/persistence/entities/TrackingInformation.java"), // n/a
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/TransferwarehouseEntity.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/TruckEntity.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/WarehouseEntity.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/entities/WarehouseNextHopsEntity.java")));
  }

  /**
   * One CheckJavaClass task for JPA mapping. For each entity, the persistence Entity annotation
   * comes right after selectClass, so it is grouped with the class itself. Where an id field is
   * listed, Id and GeneratedValue follow it. ParcelEntity also pairs recipient and sender with
   * JoinColumn. WarehouseEntity pairs nextHops with the validation NotNull annotation, the same
   * entry generateTaskDefsValidation uses. At 25 points, Sprint3 gives this its largest single
   * task.
   */
  protected static void generateTaskDefsJPAEntities(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    // GeoCoordinateEntity gets only the class-level Entity entry and no id field entries. Every
    // other entity except WarehouseNextHopsEntity has the id, Id and GeneratedValue triple.
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, title, maxGrade,
            // GeoCoordinateEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.GeoCoordinateEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            // HopArrivalEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.HopArrivalEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            // HopEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.HopEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            // ParcelEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.ParcelEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            new Assignment.TaskParam("selectField", "recipient"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.JoinColumn"), // @JoinColumn
            new Assignment.TaskParam("selectField", "sender"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.JoinColumn"), // @JoinColumn
            new Assignment.TaskParam("selectField", "visitedHops"),
            new Assignment.TaskParam("selectField", "futureHops"),
            // RecipientEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.RecipientEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            // TransferwarehouseEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.TransferwarehouseEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            // TruckEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.TruckEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            // WarehouseEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.WarehouseEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "id"), // ID
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Id"), // @Id
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.GeneratedValue"), // @GeneratedValue
            new Assignment.TaskParam("selectField", "nextHops"),
            new Assignment.TaskParam("hasAnnotation", "javax.validation.constraints.NotNull"), // NotNull
            // WarehouseNextHopsEntity
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.persistence.entities.WarehouseNextHopsEntity"),
            new Assignment.TaskParam("hasAnnotation", "javax.persistence.Entity"), // @Entity
            new Assignment.TaskParam("selectField", "hop")
    ));
  }

  /**
   * One task listing eight repository source files in the repositories package. There is one for
   * each entity selected in generateTaskDefsJPAEntities, except GeoCoordinateEntity.
   */
  protected static void generateTaskDefsRepositories(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence.repositories"),
            // GeoCoordinateEntity has no repo
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/HopArrivalRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/HopRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/ParcelRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/RecipientRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/TransferwarehouseRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/TruckRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/WarehouseRepository.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/WarehouseNextHopsRepository.java")));
  }

  /**
   * Looks for one test file per repository from generateTaskDefsRepositories, eight in all, under
   * the test source root. Only file presence is listed, with no text checks.
   */
  protected static void generateTaskDefsUnitTestRepositories(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence.repositories"),
            // Check some Unit-Tests
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/HopArrivalRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/HopRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/ParcelRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/RecipientRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/TransferwarehouseRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/TruckRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/WarehouseRepositoryTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/repositories/WarehouseNextHopsRepositoryTest.java")));
  }

  /**
   * Expects the service implementation package with two implementation classes. It also expects
   * the two service interfaces one package up. Only the impl package gets a package entry; the
   * interfaces are listed as file paths.
   */
  protected static void generateTaskDefsServices(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.impl"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/impl/WarehouseServiceImpl.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/impl/ParcelServiceImpl.java"),
            // service interfaces
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/WarehouseService.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/ParcelService.java")));
  }

  /**
   * Test counterpart of generateTaskDefsServices: the two service implementation test files,
   * looked up under the test source root.
   */
  protected static void generateTaskDefsUnitTestServices(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.impl"),
            // Check some Unit-Tests
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/impl/WarehouseServiceImplTest.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/impl/ParcelServiceImplTest.java")));
  }

  /**
   * Requires the GeoEncodingService interface file in gps.service, then the impl package. The
   * implementation is given through sourceCheckFilesPresentIn as a folder path ending in a slash,
   * not a file name, so no implementation class name is fixed here.
   */
  protected static void generateTaskDefsGeoEncoding(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.gps.service"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/gps/service/GeoEncodingService.java"),
            // check if service interface is implemented
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.gps.service.impl"),
            new Assignment.TaskParam("sourceCheckFilesPresentIn", "at/quarimex/swen3/gps/service/impl/")
    ));
  }

  /**
   * Uses the same folder-based entry as generateTaskDefsGeoEncoding, but under the test source
   * root, so no test class name is fixed either.
   */
  protected static void generateTaskDefsUnitTestGeoEncoding(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("setRootPath", "/src/test/java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.gps.service.impl"),
            // Check some Unit-Tests
            new Assignment.TaskParam("sourceCheckFilesPresentIn", "at/quarimex/swen3/gps/service/impl/")
    ));
  }

  /**
   * Expects two exception classes, each in its own package: DALException in persistence and
   * BLException in services. Each package entry comes right before the file entry inside it.
   */
  protected static void generateTaskDefsExceptions(List<Assignment.TaskDef> tds, String title, float maxGrade)
  {
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, title, maxGrade,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/persistence/DALException.java"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/services/BLException.java")));
  }

  /**
   * Appends seven CheckHttpRequest tasks, one per endpoint, each worth maxGrade/7 by float
   * division. With 21, as in Sprints 1 to 5, each is worth 3. With 2, as in Sprint7, each is about
   * 0.2857, and the seven add back to roughly 2. titlePrefix is joined to each title with no
   * separator, so "6." gives "6.1. App Endpoint POST /warehouse". When checkResponse is false,
   * tasks carry only method and endpoint, and titles have no status suffix.
   */
  protected static void generateTaskDefsRESTServer(List<Assignment.TaskDef> tds, String titlePrefix, boolean checkResponse, float maxGrade)
  {
    // Service 1
    Assignment.TaskDef td1 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "1. App Endpoint POST /warehouse" + (checkResponse ? " 201 CREATED" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "POST"),
            new Assignment.TaskParam("requestEndpoint", "/warehouse")
    );
    // Extra parameters are added after construction, so they come after requestMethod and
    // requestEndpoint. This relies on TaskDef.parameters being a list that accepts additions.
    if(checkResponse)
    {
      // The warehouse POST body is referenced by a config file path rather than written inline,
      // unlike the parcel POST in service 4.
      td1.parameters.add(new Assignment.TaskParam("requestContentFile", "config/trucks-new2-light-transferwh.json"));
      // The status is given as a regular expression. The Java string "2\\d\\d" is the regex 2\d\d,
      // which matches any three-digit code from 200 to 299. That covers both 200 and 201, though
      // the title says 201 CREATED.
      td1.parameters.add(new Assignment.TaskParam("responseStatusCodePattern", "2\\d\\d"));
    }
    // Each task is added as soon as its parameters are complete, so the seven endpoints appear in
    // the list in service order, 1 through 7.
    tds.add(td1);

    // Service 2
    Assignment.TaskDef td2 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "2. App Endpoint GET /warehouse/AUTA05" + (checkResponse ? " 200 OK" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "GET"),
            new Assignment.TaskParam("requestEndpoint", "/warehouse/AUTA05")
    );
    // The GET requests send no request content; with checkResponse only the expected status is
    // appended.
    if(checkResponse)
    {
      // Here the expected status is an exact code passed as the integer 200, under the
      // responseStatusCode name, rather than a pattern string under responseStatusCodePattern.
      td2.parameters.add(new Assignment.TaskParam("responseStatusCode", 200));
    }
    tds.add(td2);

    // Service 3
    Assignment.TaskDef td3 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "3. App Endpoint GET /warehouse" + (checkResponse ? " 200 OK" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "GET"),
            new Assignment.TaskParam("requestEndpoint", "/warehouse")
    );
    // Same shape as service 2: listing all warehouses needs no body, and with checkResponse the
    // task expects exactly 200.
    if(checkResponse)
    {
      td3.parameters.add(new Assignment.TaskParam("responseStatusCode", 200));
    }
    tds.add(td3);

    // Service 4
    Assignment.TaskDef td4 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "4. App Endpoint POST /parcel" + (checkResponse ? " 201 CREATED" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "POST"),
            new Assignment.TaskParam("requestEndpoint", "/parcel")
    );
    // The parcel submission is the only request here whose body is an inline text block.
    if(checkResponse)
    {
      // Java text block: because the closing delimiter starts at column zero, no indentation is
      // stripped, which does not change the JSON. The text ends with a newline. The body holds a
      // weight of 1 and recipient and sender objects, each with name, street, postalCode, city and
      // country.
      td4.parameters.add(new Assignment.TaskParam("requestContentString","""
    {
      "weight": 1,
      "recipient": {
        "name": "Rudi HttpPostParcelRequest",
        "street": "Hauptstrasse 1",
        "postalCode": "A-1020",
        "city": "Vienna",
        "country": "Austria"
      },
      "sender": {
        "name": "Susi HttpPostParcelRequest",
        "street": "Wasserzeile 12",
        "postalCode": "A-2111",
        "city": "Tresdorf",
        "country": "Austria"
      }
    }
""")
      );
      // Same 2xx pattern as service 1, so any success code from 200 to 299 matches.
      td4.parameters.add(new Assignment.TaskParam("responseStatusCodePattern", "2\\d\\d"));
    }
    tds.add(td4);

    // Service 5
    Assignment.TaskDef td5 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "5. App Endpoint GET /parcel/PYJRB4HZ6" + (checkResponse ? " 200 OK" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "GET"),
            new Assignment.TaskParam("requestEndpoint", "/parcel/PYJRB4HZ6")
    );
    // The tracking id in the path is a fixed literal, so this GET and the two report POSTs below
    // target the same parcel. None of them uses a tracking id returned by the POST in service 4.
    if(checkResponse)
    {
      td5.parameters.add(new Assignment.TaskParam("responseStatusCode", 200));
    }
    tds.add(td5);

    // Service 6
    Assignment.TaskDef td6 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "6. App Endpoint POST /parcel/PYJRB4HZ6/reportHop/AUTA05" + (checkResponse ? " 201 CREATED" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "POST"),
            new Assignment.TaskParam("requestEndpoint", "/parcel/PYJRB4HZ6/reportHop/AUTA05")
    );
    // Hop reporting posts to a path built from the fixed tracking id and the same fixed hop code
    // used by the warehouse GET in service 2. No request content is added.
    if(checkResponse)
    {
      td6.parameters.add(new Assignment.TaskParam("responseStatusCodePattern", "2\\d\\d"));
    }
    tds.add(td6);

    // Service 7
    Assignment.TaskDef td7 = new Assignment.TaskDef(
            CheckHttpRequest.class, titlePrefix + "7. App Endpoint POST /parcel/PYJRB4HZ6/reportDelivery/" + (checkResponse ? " 201 CREATED" : ""), maxGrade/7,
            new Assignment.TaskParam("requestMethod", "POST"),
            new Assignment.TaskParam("requestEndpoint", "/parcel/PYJRB4HZ6/reportDelivery/")
    );
    // The delivery path ends with a slash, and the title repeats the path exactly as written. Only
    // the 2xx pattern is added, with no body.
    if(checkResponse)
    {
      td7.parameters.add(new Assignment.TaskParam("responseStatusCodePattern", "2\\d\\d"));
    }
    // Whatever checkResponse is, the list has grown by exactly seven entries when the method
    // returns.
    tds.add(td7);
  }

  /**
   * Sprint 1 checks the repository setup, the build, the refactored package layout, and that the
   * seven endpoints can be called. Its weights of 5, 15, 10, 20, 29 and 21 add up to 100.
   */
  public static Assignment createSprint1()
  {
    // Each createSprint method builds a new Assignment on every call, so calling it twice, as
    // exportAssignmentFiles does, gives two independent objects.
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint1");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    // The list is handed to the assignment before any task is added. The later tds.add calls only
    // reach the assignment if setTasks keeps this same list object.
    am.setTasks(tds);

    // GitHub checks
    tds.add(new Assignment.TaskDef(
            CheckRepoUrlValid.class, "0. Provided GitHub Url", 5f));

    // Plain tasks with no parameters are written as the checker class, title and grade only; the
    // repository clone check carries 15 points.
    tds.add(new Assignment.TaskDef(
            CheckRepoClone.class, "1.1. GitHub Repo", 15f));

    // GitHub Actions is scored on its own at 10 points, with no parameters passed.
    tds.add(new Assignment.TaskDef(
            CheckGitHubActions.class, "1.2. GitHub Actions", 10f));

    // build the (build-generated) app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "2. App generated, build ok", 20f,
            new Assignment.TaskParam("skipTests", true),
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("rebuildExisting", false)));

    // The refactoring check mixes four kinds of entry. Dotted package entries come first, then
    // folderless file names for helper types expected absent or present, then full paths for the
    // two controllers. A final sourceCheckPackageAbsent entry names the org.openapitools package.
    // At 29 points it is the heaviest task in Sprint1.
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "3. Refactorings", 29f,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.controller.rest"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.dto"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.configuration"),
            // Checks if files have been copied
            new Assignment.TaskParam("sourceCheckFileAbsent", "WarehouseAllOfNextHops.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "WarehouseNextHops.java"),
            new Assignment.TaskParam("sourceCheckFileAbsent", "TruckAllOf.java"),
            new Assignment.TaskParam("sourceCheckFileAbsent", "TransferwarehouseAllOf.java"),
            new Assignment.TaskParam("sourceCheckFileAbsent", "WarehouseAllOf.java"),
            // Check some expected files
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/rest/WarehouseApiController.java"),
            new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swen3/controller/rest/ParcelApiController.java"),
            new Assignment.TaskParam("sourceCheckPackageAbsent", "org.openapitools"))
    );

    // With checkResponse false, the endpoint tasks list only method and path. The int 21 widens to
    // float, giving 3 points per endpoint, and titles become "4.1. App Endpoint ..." through "4.7.
    // ...".
    generateTaskDefsRESTServer(tds, "4.", false,21);

    return am;
  }

  /**
   * Sprint 2 weights are 15 for the build, 12 for DTOs, 11 for entities, 10 for mapping and 27 for
   * validation. Four test tasks take 1 point each, and the endpoints take 21, for a total of 100.
   */
  public static Assignment createSprint2()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint2");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // build the app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "1. Git Repo & Maven build OK", 15f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // Integer grades such as 12 are widened to float when passed as maxGrade; each helper call
    // adds exactly one task here.
    generateTaskDefsDTOs(tds, "2.1. DTOs", 12);

    generateTaskDefsEntities(tds, "2.2. Entities", 11);

    generateTaskDefsMappers(tds, "3. Mapping", 10);

    // Validation annotations are the heaviest single task in this sprint, at 27 points, all on one
    // CheckJavaClass entry.
    generateTaskDefsValidation(tds, "4. BL Validation", 27);

    // The three test-class checks come before the task that runs the tests, so the list shows test
    // presence first and test results last.
    generateTaskDefsUnitTestsController(tds, "5.1 Unit-Tests - REST controller", 1);
    generateTaskDefsUnitTestsMappers(tds, "5.2 Unit-Tests - Mappers", 1);
    generateTaskDefsUnitTestsValidation(tds, "5.3 Unit-Tests - Validation", 1);

    // This second build entry passes rebuildExisting false and checkTests true, while the first
    // build entry set skipTests. Splitting them keeps a failing test from being scored under the
    // build task.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "5.4 Run Unit-Tests", 1f,
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // Unlike Sprint1, checkResponse is true, so each endpoint task also carries an expected
    // status. The warehouse and parcel POSTs also carry a request body.
    generateTaskDefsRESTServer(tds, "6.", true,21);

    return am;
  }

  /**
   * Sprint 3 focuses on PostgreSQL and JPA. Its weights are 10 for the build, 3 and 8 for database
   * use and config, 25 for JPA annotations, 18 for repositories and 3 for services. Four 3-point
   * test tasks and 21 for the endpoints bring the total to 100. The pom.xml task sets the root to
   * "/" before selecting the file, while the properties task sets no root before its selectFile.
   */
  public static Assignment createSprint3()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint3");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // Preflight: build the app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "0. Git Repo & Maven build OK", 10f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // check if Postgres is used
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "1.1. PostgreSQL used", 3f,
            new Assignment.TaskParam("setRootPath", "/"),
            // check that pom.xml contains postgress stuff
            new Assignment.TaskParam("selectFile", "pom.xml"),
            new Assignment.TaskParam("containsText", "<groupId>org.postgresql</groupId>"),
            new Assignment.TaskParam("containsText", "<artifactId>postgresql</artifactId>")
    ));

    // check if PostgreSQL URL & Credentials are set
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "1.2. PostgreSQL config", 8f,
            // check that application.properties contains the datasource settings
            new Assignment.TaskParam("selectFile", "resources/application.properties"),
            new Assignment.TaskParam("containsText", "spring.datasource.url=jdbc:postgresql:"),
            new Assignment.TaskParam("containsText", "spring.datasource.username="),
            new Assignment.TaskParam("containsText", "spring.datasource.password=")
    ));

    // The JPA helper receives 25 here, the largest single weight in the sprint.
    generateTaskDefsJPAEntities(tds, "1.3. JPA Entities", 25);

    generateTaskDefsRepositories(tds, "2. Repositories", 18);

    // Only the service structure is checked here, for 3 points; the services' tests are not listed
    // in this sprint.
    generateTaskDefsServices(tds, "4. Services", 3);

    generateTaskDefsUnitTestsController(tds, "5.1 Test classes - REST controller", 3);
    generateTaskDefsUnitTestsMappers(tds, "5.2 Test classes - mappers", 3);
    // Repository test files are first required in this sprint, next to the controller and mapper
    // test checks carried over from Sprint2.
    generateTaskDefsUnitTestRepositories(tds, "5.3 Test classes - repositories", 3);

    // Runs the test suite without rebuilding, after the three test-class checks, for 3 points.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "5.4 Run Unit-Tests", 3f,
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // Same endpoint block as Sprint2, again at 3 points per endpoint and with the "6." prefix.
    generateTaskDefsRESTServer(tds, "6.", true,21);

    return am;
  }

  /**
   * Sprint 4 reuses nearly every source helper with small weights and adds Spring configuration,
   * logging and datasource checks. The weights run from 6 for the build to 21 for the endpoints
   * and add up to 100.
   */
  public static Assignment createSprint4()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint4");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // Preflight: build the app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "0. Git Repo & Maven build OK", 6f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // A task with a single package parameter still goes through CheckSourceFiles; here it only
    // requires the configuration package.
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "4.0 Source Packages", 2f,
            // package for Spring Bean Config
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.configuration")));

    // The helper calls follow their title numbering, 4.1.1 through 4.2.5, so list order matches
    // the numbers in this block.
    generateTaskDefsController(tds, "4.1.1 RESTful service classes - controller", 4);

    generateTaskDefsDTOs(tds, "4.1.2 RESTful service classes - DTOs", 4);

    generateTaskDefsMappers(tds, "4.1.3 RESTful service classes - mappers", 4);

    generateTaskDefsEntities(tds, "4.2.1 BL/DAL classes - entities", 4);

    // The validation and JPA annotation checks carry 10 points each, the largest weights in this
    // sprint after the endpoint block.
    generateTaskDefsValidation(tds, "4.2.2 BL/DAL classes - validation annotations", 10);

    generateTaskDefsJPAEntities(tds, "4.2.3. BL/DAL classes - JPA annotations", 10);

    generateTaskDefsRepositories(tds, "4.2.4. DAL classes - repositories", 4);

    generateTaskDefsServices(tds, "4.2.5 BL classes - services", 4);

    // Selects the AppConfig class and requires the Spring Configuration annotation on it. It then
    // selects two methods by name and requires the Bean annotation on each. Each hasAnnotation
    // follows the selectClass or selectMethod it belongs to. This task is titled 1 but is added
    // after the 4.x helpers, so list order and title numbering differ from here on.
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, "1. DI AppConfig", 3f,
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.configuration.AppConfig"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Configuration"), // @Configuration
            // all bean methods annotated with @Bean
            new Assignment.TaskParam("selectMethod", "parcelService"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Bean"), // @Bean
            new Assignment.TaskParam("selectMethod", "warehouseService"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Bean") // @Bean
    ));

    // Requires only the Lombok Slf4j annotation on two controllers and two service
    // implementations. It lists no entry about actual log calls.
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, "2. Logging", 4f,
            // all REST-Controller & BL logged
            // controllers
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.controller.rest.ParcelApiController"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.controller.rest.WarehouseApiController"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            // services
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.services.impl.ParcelServiceImpl"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.services.impl.WarehouseServiceImpl"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j")
            // ToDo: check log invocations
    ));

    // Repeats the Sprint3 datasource check for 2 points. As there, no setRootPath comes before
    // selectFile, while the pom.xml check sets the root to "/".
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "3. Configuration", 2f,
            // check that application.properties contains the datasource settings
            new Assignment.TaskParam("selectFile", "resources/application.properties"),
            new Assignment.TaskParam("containsText", "spring.datasource.url=jdbc:postgresql:"),
            new Assignment.TaskParam("containsText", "spring.datasource.username="),
            new Assignment.TaskParam("containsText", "spring.datasource.password=")
    ));

    // Four test-class checks, weighted 4, 4, 4 and 3, cover controllers, mappers, repositories and
    // services. This is the first sprint to include the service tests.
    generateTaskDefsUnitTestsController(tds, "5.1 Test classes - REST controller", 4);
    generateTaskDefsUnitTestsMappers(tds, "5.2 Test classes - mappers", 4);
    generateTaskDefsUnitTestRepositories(tds, "5.3. Test classes - repositories", 4);
    generateTaskDefsUnitTestServices(tds, "5.4 Test classes - BL services", 3);

    // The run-tests task again comes after the test-class checks and carries 3 points.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "5.5 Run Unit-Tests", 3f,
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // The endpoint block again uses prefix "6." and 21 points, or 3 per endpoint.
    generateTaskDefsRESTServer(tds, "6.", true,21);

    return am;
  }

  /**
   * Sprint 5 adds the geo-encoding service agent and the exception classes. Its weights are 10 for
   * the build, 20 for the agent and 10 for exceptions. Six reused structure checks take 1 or 2
   * points each, agent tests 16, the test run 13 and the endpoints 21, for a total of 100.
   */
  public static Assignment createSprint5()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint5");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // build the app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "0. Git Repo & Maven build OK", 10f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // The service-agent check accepts any implementation file in the impl folder, because the
    // helper gives a folder path rather than a class name.
    generateTaskDefsGeoEncoding(tds, "1. Service Agent", 20);

    generateTaskDefsExceptions(tds, "2. Exception Handling", 10);

    // These six reused structure checks are weighted 2, 1, 1, 2, 2 and 2, which is 10 points
    // together.
    generateTaskDefsController(tds, "3.1.1 RESTful service classes - controller", 2);
    generateTaskDefsDTOs(tds, "3.1.2 RESTful service classes - DTOs", 1);
    generateTaskDefsMappers(tds, "3.1.3 RESTful service classes - mappers", 1);
    generateTaskDefsEntities(tds, "3.2.1 BL/DAL classes - entities", 2);
    generateTaskDefsRepositories(tds, "3.2.2. DAL classes - repositories", 2);
    generateTaskDefsServices(tds, "3.2.3. BL classes - services", 2);

    // Worth 16 points, although the helper names only the test folder for the agent
    // implementation.
    generateTaskDefsUnitTestGeoEncoding(tds, "4.1 Service-Agent tests", 16);

    // The test run carries 13 points here, more than in Sprints 2 to 4.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "4.2 Run Unit-Tests", 13f,
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // The prefix is "5." because this sprint's numbering ends at 4.2, so the endpoint titles read
    // "5.1. ..." through "5.7. ...".
    generateTaskDefsRESTServer(tds, "5.", true,21);

    return am;
  }

  /**
   * Sprint 6 has three tasks: a build without tests for 10 points, the test run for 20, and the
   * integration test checker for 70, a total of 100.
   */
  public static Assignment createSprint6()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint6");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // build the app to enable call of other steps
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "0. Git Repo & Maven build OK", 10f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // The test-running build comes after the skip-tests build in list order, following the same
    // split as the earlier sprints.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "1. Run Unit-Tests", 20f,
            // once again on pushed Github repo
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // A single task with no parameters carries 70 points, the largest weight in any sprint.
    tds.add(new Assignment.TaskDef(
            CheckSwkomIntegrationTest.class, "2. Integration Tests", 70f));

    return am;
  }

  /**
   * Sprint 7 is the final review and holds 42 task entries grouped by topic. It reuses every
   * helper and the Sprint4 AppConfig, logging and datasource tasks at small weights. The weights
   * add up to 65, with the REST endpoint block counted at 2 in total.
   */
  public static Assignment createSprint7()
  {
    Assignment am = new Assignment();
    am.setCourseName("SWKOM");
    am.setAssignmentName("Sprint7");
    List<Assignment.TaskDef> tds = new ArrayList<>();
    am.setTasks(tds);

    // This task, like the mocking, webhook, website, CD, completeness and knowledge entries below,
    // uses CheckSourceFiles. Its sourceCheckFilePresent value is a marker word with no slashes or
    // .java ending, not a source path.
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Usecase: --> presentation", 1f,
            // TO BE DESCRIBED BY STUDENTS. Checker must describe readability as well as correctness
            new Assignment.TaskParam("sourceCheckFilePresent", "askStudentAtPresentation")));

    // Packaging
    tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "Packaging: Provided GitHub Url", 0.5f));
    // The packaging group uses fractional weights, 0.5 for the URL and clone checks and 1 for the
    // build, 2 points together.
    tds.add(new Assignment.TaskDef(CheckRepoClone.class, "Packaging: GitHub Repo", 0.5f));
    // Only one build entry here sets skipTests; the test run comes later, under the unit test
    // group.
    tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "Packaging: App generated, build ok", 1f,
            // skipTests = true, thus do not use mvn ..test.. here but check separately later on
            new Assignment.TaskParam("skipTests", true)));

    // Loose Coupling
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "Lose Coupling: Package structure (interfaces checked later step)", 2f,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.configuration"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.controller.rest"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.gps.service"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.gps.service.impl"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence.entities"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.persistence.repositories"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.dto"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.impl"),
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.services.mapper"),
            new Assignment.TaskParam("sourceCheckPackageAbsent", "org.openapitools")));

    // Mapper
    generateTaskDefsMappers(tds, "Mapper: DTO to entities", 2);

    // REST
    generateTaskDefsController(tds, "REST: RESTful service - controller", 1);
    // The controller and DTO structure checks are worth 1 point each in this sprint.
    generateTaskDefsDTOs(tds, "REST: RESTful service - DTOs", 1);

    // Exception Handling
    generateTaskDefsExceptions(tds, "Exception: BL/DAL Exceptions", 2);

    // Dependency Injection
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "DI: Configuration", 1f,
            new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swen3.configuration")));
    // Same AppConfig task as Sprint4, listed right after a separate one-parameter task for the
    // configuration package, and worth 1 point.
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, "DI: AppConfig", 1f,
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.configuration.AppConfig"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Configuration"), // @Configuration
            // all bean methods annotated with @Bean
            new Assignment.TaskParam("selectMethod", "parcelService"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Bean"), // @Bean
            new Assignment.TaskParam("selectMethod", "warehouseService"),
            new Assignment.TaskParam("hasAnnotation", "org.springframework.context.annotation.Bean") // @Bean
    ));

    // service Agent / Loose coupling
    generateTaskDefsGeoEncoding(tds, "Service Agent: GeoEncodingService", 2);


    // Logging
    tds.add(new Assignment.TaskDef(
            CheckJavaClass.class, "Logging: Logging", 2f,
            // all REST-Controller & BL logged
            // controllers
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.controller.rest.ParcelApiController"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.controller.rest.WarehouseApiController"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            // services
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.services.impl.ParcelServiceImpl"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"),
            new Assignment.TaskParam("selectClass", "at.quarimex.swen3.services.impl.WarehouseServiceImpl"),
            new Assignment.TaskParam("hasAnnotation", "lombok.extern.slf4j.Slf4j"))
            // ToDo: check log invocations
    );

    // BL Objects
    generateTaskDefsServices(tds, "BL: services impl", 4);
    // Validation, like each of the DAO group helpers below, carries 2 points here, against 27 in
    // Sprint2.
    generateTaskDefsValidation(tds, "Validation: BL/DAL classes validation annotations", 2);

    // DAO
    generateTaskDefsRepositories(tds, "Repo: DAL classes - repositories", 2);
    // Entity presence and JPA annotations are scored as two separate tasks of 2 points each.
    generateTaskDefsEntities(tds, "ORM: BL/DAL entities", 2);
    // Reuses the 25-point Sprint3 check at 2 points.
    generateTaskDefsJPAEntities(tds, "ORM: BL/DAL JPA annotations", 2);

    // Unit Tests
    generateTaskDefsUnitTestsController(tds, "Unit Tests: Test classes - REST controller", .5f);
    // Together with the controller test task just above, six test-class checks at 0.5 each add up
    // to 3 points.
    generateTaskDefsUnitTestsMappers(tds, "Unit Tests: Test classes - mappers", .5f);
    generateTaskDefsUnitTestsValidation(tds, "Unit Tests: Test classes - Validation", .5f);
    generateTaskDefsUnitTestRepositories(tds, "Unit Tests: Test classes - repositories", .5f);
    generateTaskDefsUnitTestServices(tds, "Unit Tests: Test classes - BL services impl", .5f);
    generateTaskDefsUnitTestGeoEncoding(tds, "Unit Tests: Test classes - Service-Agent", .5f);
    // The test run is worth 3 points here, the same as in Sprints 3 and 4.
    tds.add(new Assignment.TaskDef(
            CheckMavenBuild.class, "Unit Tests: Run Unit-Tests", 3f,
            new Assignment.TaskParam("rebuildExisting", false),
            new Assignment.TaskParam("checkTests", true)));

    // Unit Test + Mocking
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Mocking: --> submission", 2f,
            new Assignment.TaskParam("sourceCheckFilePresent", "checkInSubmission")));

    // Additional Requirements (optional)
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Webhook: --> optional", 4f,
            // TO BE DESCRIBED BY STUDENTS. Checker must describe readability as well as correctness
            new Assignment.TaskParam("sourceCheckFilePresent", "askStudentAtPresentation")));
    // Both optional items still carry points: 4 for the webhook and 2 for the website.
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Website: --> optional", 2f,
            // TO BE DESCRIBED BY STUDENTS. Checker must describe readability as well as correctness
            new Assignment.TaskParam("sourceCheckFilePresent", "askStudentAtPresentation")));

    // CI/CD
    tds.add(new Assignment.TaskDef(CheckGitHubActions.class, "CI/CD: GitHub Actions", 5f));

    // check if Postgres is used
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "CI/CD: PostgreSQL used", 0.5f,
            new Assignment.TaskParam("setRootPath", "/"),
            // check that pom.xml contains postgress stuff
            new Assignment.TaskParam("selectFile", "pom.xml"),
            new Assignment.TaskParam("containsText", "<groupId>org.postgresql</groupId>"),
            new Assignment.TaskParam("containsText", "<artifactId>postgresql</artifactId>")
    ));

    // check if PostgreSQL URL & Credentials are set
    tds.add(new Assignment.TaskDef(
            CheckSourceFiles.class, "CI/CD: Configuration", 0.5f,
            // check that application.properties contains the datasource settings
            new Assignment.TaskParam("selectFile", "resources/application.properties"),
            new Assignment.TaskParam("containsText", "spring.datasource.url=jdbc:postgresql:"),
            new Assignment.TaskParam("containsText", "spring.datasource.username="),
            new Assignment.TaskParam("containsText", "spring.datasource.password=")
    ));

    // CD
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "CD Integration Tests: --> presentation", 2f,
            // TO BE DESCRIBED BY STUDENTS. Checker must describe readability as well as correctness
            new Assignment.TaskParam("sourceCheckFilePresent", "askStudentAtPresentation")));

    // World
    generateTaskDefsRESTServer(tds, "Works: REST-Endpoint Tests", true,2);
    // The integration checker used for 70 points in Sprint6 appears here at 2 points, after the
    // endpoint block.
    tds.add(new Assignment.TaskDef(
            CheckSwkomIntegrationTest.class, "Works: Integration Tests", 2f));

    // sanity checks
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Complete: --> submission", 5f,
            new Assignment.TaskParam("sourceCheckFilePresent", "checkInSubmission")));

    // presentation content
    tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "Knowledge: --> presentation", 5f,
            new Assignment.TaskParam("sourceCheckFilePresent", "askStudentAtPresentation")));

    // The returned assignment's list holds the 42 entries in the order they were added above.
    return am;
  }


  /**
   * Builds each sprint and writes it first as JSON, then as YAML, under the relative folder
   * assignments/swkom_parceltnt. Each createSprint method is called once per format, so fourteen
   * Assignment objects are built in all.
   */
  public static void exportAssignmentFiles()
  {
    // The seven JSON writes share one try block, so an IOException from any of them skips the
    // remaining JSON files. The YAML block below still runs.
    try {
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint1.json", createSprint1());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint2.json", createSprint2());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint3.json", createSprint3());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint4.json", createSprint4());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint5.json", createSprint5());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint6.json", createSprint6());
      JSONHelper.writeFile("assignments/swkom_parceltnt/Sprint7.json", createSprint7());
    }
    catch (IOException e) {
      // The exception is joined by string concatenation, so only its toString text is logged, with
      // no stack trace, and the method goes on normally.
      log.error("Failed to write sample JSON files " + e);
    }


    // This separate try block lets YAML output be attempted even after a JSON failure. It likewise
    // stops at the first YAML write that throws.
    try {
      // Each YAML write also passes Assignment.classTags(), fetched again on every call. The
      // submissions export below writes YAML without such tags.
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint1.yml", createSprint1(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint2.yml", createSprint2(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint3.yml", createSprint3(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint4.yml", createSprint4(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint5.yml", createSprint5(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint6.yml", createSprint6(), Assignment.classTags());
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Sprint7.yml", createSprint7(), Assignment.classTags());
    }
    catch (IOException e) {
      // As with JSON, the failure is logged and not rethrown, so callers cannot tell from the
      // return whether all files were written.
      log.error("Failed to write sample YAML files " + e);
    }
  }

  // Dummy sample submissions

  private static List<Submission> createSubmissions()
  {
    // Builds two hard-coded sample submissions with ids 1 and 2, each with its own repository URL
    // and the same local app URL. Only exportSubmissionsFiles reads them.
    List<Submission> result = new ArrayList<>();
    // Built through the Submission builder with id, name, description, repoUrl and appUrl set; any
    // other fields keep the builder's defaults.
    result.add(Submission.builder()
            .id(1).name("GruppeA").description("StudA StudAA")
            .repoUrl("https://github.com/StudA/SWKOM_Projekt")
            .appUrl("http://localhost/")
            .build());
    result.add(Submission.builder()
            .id(2).name("GruppeB").description("StudB StudBBB")
            .repoUrl("https://github.com/StudB/SWKOM_Projekt")
            .appUrl("http://localhost/")
            .build());

    // Returns a new mutable list on every call, so each export format serializes its own copy.
    return result;
  }

  /**
   * Writes the sample submissions to a JSON file and a YAML file in the same folder as the
   * assignment files. Each format gets a freshly built list.
   */
  public static void exportSubmissionsFiles()
  {
    try {
      // The list is passed directly rather than wrapped in an Assignment, so the file holds a
      // top-level sequence of submissions.
      JSONHelper.writeFile("assignments/swkom_parceltnt/Submissions.json", createSubmissions());
    }
    catch (IOException e) {
      // A JSON failure is only logged; the YAML attempt below runs regardless.
      log.error("Failed to write sample JSON file " + e);
    }

    try {
      // Uses the two-argument YAMLHelper.writeFile, with no class tags, unlike the assignment YAML
      // files.
      YAMLHelper.writeFile("assignments/swkom_parceltnt/Submissions.yml", createSubmissions());
    }
    catch (IOException e) {
      // Logged like the other write failures, with the exception's text appended and no rethrow.
      log.error("Failed to write sample YAML file " + e);
    }
  }
}
