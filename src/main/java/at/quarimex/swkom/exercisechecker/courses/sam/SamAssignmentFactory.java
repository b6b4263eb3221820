/*
 * Builds three grading assignments for the SAM course: REST, MQ and JPA. Each is an ordered list
 * of task definitions, and each is written out as both a JSON file and a YAML file under
 * assignments/sam. Each create method makes a new Assignment, attaches an empty task list and then
 * appends TaskDefs, each naming a checker class, a label, a point weight and a sequence of named
 * parameters. The list order forms a pipeline. First the ZIP is validated and extracted, then
 * comes a Maven build, then static source checks, then the Spring Boot server is started, HTTP
 * requests are sent, and the server is stopped. Nothing is shared between the create methods, so
 * each call returns an independent Assignment.
 */
package at.quarimex.swkom.exercisechecker.courses.sam;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Assignment.TaskDef;
import at.quarimex.swkom.exercisechecker.model.Assignment.TaskParam;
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
 * Stateless holder of static factory methods. The only entry point is exportAssignmentFiles, which
 * calls the three private builders.
 */
public class SamAssignmentFactory {
	private static final Logger log = LoggerFactory.getLogger(SamAssignmentFactory.class);

	/**
	 * Calls each builder twice, once per output format, so the JSON and YAML files come from
	 * separately built but identical Assignments. The JSON and YAML writes sit in separate try
	 * blocks, so a JSON failure does not stop the YAML attempt. Within one block, the first
	 * IOException skips the remaining files of that format. Errors are only logged and never
	 * rethrown, so the caller cannot tell whether any file was written.
	 */
	public static void exportAssignmentFiles()
	{
		//create and save sample assignments (as JSON/YAML) 
		try {
			// If REST.json fails to write, MQ.json and JPA.json are not attempted, because all
			// three share this try block.
			JSONHelper.writeFile("assignments/sam/REST.json", createREST());
			JSONHelper.writeFile("assignments/sam/MQ.json", createMQ());
			JSONHelper.writeFile("assignments/sam/JPA.json", createJPA());
		} catch (IOException e) {
			// Concatenating the exception logs only its toString text, not its stack trace.
			log.error("Failed to write sample JSON files " + e);
		}
		try {
			// The YAML writer also receives Assignment.classTags(), which the JSON writer does not
			// take.
			YAMLHelper.writeFile("assignments/sam/REST.yml", createREST(), Assignment.classTags());
			YAMLHelper.writeFile("assignments/sam/MQ.yml", createMQ(), Assignment.classTags());
			YAMLHelper.writeFile("assignments/sam/JPA.yml", createJPA(), Assignment.classTags());
		} catch (IOException e) {
			log.error("Failed to write sample YAML files " + e);
		}
	}

	/**
	 * Assembles the REST exercise as 19 tasks. Their weights sum to 177: 67 sit on tasks labelled
	 * Bonus (42 for 3.2 plus five HTTP tasks at 5 each) and 110 on the rest.
	 */
	private static Assignment createREST() {
		Assignment am = new Assignment();
		am.setCourseName("SAM");
		am.setAssignmentName("REST-Exercise");
		List<TaskDef> tds = new ArrayList<>();
		// The list is attached before it is filled, so the tasks appended below reach the
		// assignment only if setTasks keeps this same list object.
		am.setTasks(tds);
		
		//validate Zip-Submission
		tds.add(new TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission-ZIP", 5f));
		
		//unpack Zip-Submission
		tds.add(new TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP-Archive", 5f, 
				new TaskParam("overwriteExisting", Boolean.TRUE)));		
		
		//perform Maven Build
		tds.add(new TaskDef(CheckMavenBuild.class, "2. Application Build ok", 10f, 
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE)));
		
		//static checks on the source files:
		tds.add(new TaskDef(CheckSourceFiles.class, "3.1 Static Sourcecode Checks", 50f,
				new TaskParam("setRootPath", "/src/main/java"),
				new TaskParam("selectFileContainsText", "@SpringBootApplication"),
				new TaskParam("selectFileContainsText", "@RestController"),
				new TaskParam("containsText", "@PostMapping"),
				new TaskParam("containsText", "@GetMapping"),
				new TaskParam("containsText", "@PutMapping"),
				new TaskParam("selectFileContainsText", "@RequestMapping(\"/api/users\")"),
				new TaskParam("containsText", "@PostMapping(\"/register\")"),
				new TaskParam("containsText", "@PostMapping(\"/login\")"),
				new TaskParam("containsText", "@PostMapping(\"/logout\")"),
				new TaskParam("containsText", "@PutMapping(\"/{id}\")")));

		// Parameter keys repeat and are interleaved. Each selectFileContainsText or sourceCheck
		// entry is followed by the containsText checks meant for it, so the parameters are
		// order-sensitive and cannot be collapsed into a map keyed by name.
		tds.add(new TaskDef(CheckSourceFiles.class, "3.2 (Bonus) Static Sourcecode Checks", 42f, 
				new TaskParam("setRootPath", "/src/main/java"),
				new TaskParam("sourceCheckPackagePresent", ".service"),
				new TaskParam("selectFileContainsText", "@Service"),
				new TaskParam("sourceCheckFilePresent", "Service.java"),
				new TaskParam("sourceCheckPackagePresent", ".controller"),
				new TaskParam("sourceCheckFilePresent", "Controller.java"),
				new TaskParam("sourceCheckPackagePresent", ".repository"),
				new TaskParam("selectFileContainsText", "@Repository"),
				new TaskParam("sourceCheckFilePresent", "Repository.java"),
				new TaskParam("selectFileContainsText", "@RequestMapping(\"/api/vehicles\")"),
				new TaskParam("containsText", "@PostMapping(\"\")"),
				new TaskParam("containsText", "@GetMapping(\"\")"),
				new TaskParam("containsText", "@GetMapping(\"/{id}\")"),
				new TaskParam("containsText", "@PutMapping(\"/{id}\")"),
				new TaskParam("containsText", "@DeleteMapping(\"/{id}\")")));
		
		//build again and check the unit tests
		tds.add(new TaskDef(CheckMavenBuild.class, "4. Unit-Tests ok", 5f, 
				new TaskParam("rebuildExisting", Boolean.FALSE),
				new TaskParam("checkTests", Boolean.TRUE)));
		
		// Starts the server without rebuilding or running tests. It must come after the build
		// tasks and before every CheckHttpRequest task, and it is paired with the spring-boot:stop
		// task at the end of the list.
		tds.add(new TaskDef(CheckMavenBuild.class, "5. Module-Tests (Start Spring Boot server)", 3f,
				new TaskParam("goal", "spring-boot:start"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now

		// The Java literal "2\\d\\d" yields the regex 2\d\d, so any 2xx status passes. For
		// example, 201 matches, while 400 and 409 do not.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.1 POST http://localhost:8080/api/users/register", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/register"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"rudi\", \"password\" : \"0000\" }"),
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	

		// Registers a second account, so two registrations have run before task 5.5, whose
		// endpoint uses id 2.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.2 POST http://localhost:8080/api/users/register", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/register"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"susi\", \"password\" : \"1234\" }"),
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// The request sends credentials both as a JSON body and in an Authorization header. The
		// status pattern (2[0-9]{2}|40[13]) accepts any 2xx plus exactly 401 or 403. For example,
		// 200, 401 and 403 match, but 404 and 400 do not. responseContentIsAuthToken marks this
		// response, and the later tasks set useAuthToken.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.3 POST http://localhost:8080/api/users/login?username=rudi&password=0000", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/login"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestHeader", "Authorization: Basic cnVkaTowMDAw"),
				new TaskParam("requestContentString", "{ \"username\" : \"rudi\", \"password\" : \"0000\" }"),
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])"),
				new TaskParam("responseContentIsAuthToken", Boolean.TRUE)));	

		// Like every later request here, this one sets useAuthToken and comes after the login task
		// 5.3 in the list.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.4 GET http://localhost:8080/api/users", 5f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/users"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// The body adds firstname and surname fields on top of username and password. The same
		// tolerant 2xx/401/403 pattern applies.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.5 PUT http://localhost:8080/api/users/2", 5f, 
				new TaskParam("requestMethod", "PUT"),
				new TaskParam("requestEndpoint", "/api/users/2"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"susisusi\", \"password\" : \"12341234\", \"firstname\" : \"Su Si\", \"surname\": \"Sorg Los\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	

		// The bonus vehicle tasks run create first, then list, read, update and finally delete.
		// Reads and the update of id 1 therefore come before its DELETE in task 5.10.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.6 (Bonus) POST http://localhost:8080/api/vehicles", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/vehicles"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"name\": \"VW ID.7\", \"description\": \"Top Luxury Class\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// A GET without a body or Content-Type header. Only the endpoint and the token flag differ
		// from task 5.4.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.7 (Bonus) GET http://localhost:8080/api/vehicles", 5f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/vehicles"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// Reads id 1 after the POST in task 5.6, which is the only vehicle creation in this list.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.8 (Bonus) GET http://localhost:8080/api/vehicles/1", 5f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	

		// Updates the same id 1 with changed name and description values before the delete that
		// follows.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.9 (Bonus) PUT http://localhost:8080/api/vehicles/1", 5f, 
				new TaskParam("requestMethod", "PUT"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"name\": \"VW ID.7 pimped\", \"description\": \"Top Luxury Class pimped\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// DELETE is the last vehicle request, so no later task in this list touches
		// /api/vehicles/1.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.10 (Bonus) DELETE http://localhost:8080/api/vehicles/1", 5f, 
				new TaskParam("requestMethod", "DELETE"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// Logout follows every other useAuthToken request in the list, so moving it earlier would
		// place it before requests that still send the token.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.11 POST http://localhost:8080/api/users/logout", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/logout"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));

		// Stops the server started at task "5. Module-Tests". rebuildExisting stays FALSE, as in
		// the start task.
		tds.add(new TaskDef(CheckMavenBuild.class, "5. Module-Tests done (Stop Spring Boot server)", 2f,
				new TaskParam("goal", "spring-boot:stop"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now
		
		return am;
	}

	/**
	 * Assembles the MQ exercise as 12 tasks, with weights summing to 120. The either/or variants
	 * 4.a and 4.b are two separate tasks and both count, at 20 each. Unlike REST, the build here
	 * runs the tests (skipTests FALSE), and no separate unit-test task follows.
	 */
	private static Assignment createMQ() {
		Assignment am = new Assignment();
		am.setCourseName("SAM");
		am.setAssignmentName("MQ-Exercise");
		List<TaskDef> tds = new ArrayList<>();
		am.setTasks(tds);
		
		//validate Zip-Submission
		tds.add(new TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission-ZIP", 5f));
		
		//unpack Zip-Submission
		tds.add(new TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP-Archive", 5f, 
				new TaskParam("overwriteExisting", Boolean.TRUE)));		
		
		//perform Maven Build
		tds.add(new TaskDef(CheckMavenBuild.class, "2. Application Build & Tests ok", 10f, 
				new TaskParam("skipTests", Boolean.FALSE),
				new TaskParam("rebuildExisting", Boolean.FALSE)));
		
		//static checks on the source files:
		tds.add(new TaskDef(CheckSourceFiles.class, "3.1 Static File Checks: docker-compose.yml", 10f,
				new TaskParam("setRootPath", "/"),
				new TaskParam("selectFile", "docker-compose.yml"),
				new TaskParam("containsText", "rabbitmq")));	
		
		// The selectFileContainsText value "\"/api/devices" includes the leading double quote, so
		// it matches a string literal starting with /api/devices. The literal
		// "@PostMapping\\(.*status" yields the regex @PostMapping\(.*status, which matches a line
		// such as @PostMapping("/{id}/status"). ".convertAndSend(" is listed once after each
		// selector, so it is checked per selected file.
		tds.add(new TaskDef(CheckSourceFiles.class, "3.2 Static Sourcecode Checks", 30f,
				new TaskParam("setRootPath", "/src/main/java"),
				
				new TaskParam("selectFile", "RabbitMQConfig.java"),
				new TaskParam("containsText", "@Configuration"),
				new TaskParam("containsText", "\"UpdateStatus\""),
				new TaskParam("containsText", "\"Emergency\""),
				new TaskParam("containsText", "\"CreateInvoice\""),
				new TaskParam("containsText", "ConnectionFactory"),
				new TaskParam("containsText", "RabbitTemplate"),

				new TaskParam("selectFileContainsText", "\"/api/devices"),
				new TaskParam("hasRegexMatch", "@PostMapping\\(.*status"),
				new TaskParam("hasRegexMatch", "@PostMapping\\(.*alarm"),
				new TaskParam("containsText", ".convertAndSend("),

				new TaskParam("selectFileContainsText", "\"/api/invoices"),
				new TaskParam("containsText", "@PostMapping"),
				new TaskParam("containsText", ".convertAndSend(")));

		// Variant A looks for a file that constructs RabbitMQConfig directly. The regex
		// \.write\(.*(invoice|INVOICE|Invoice) matches, for example,
		// writer.write(invoice.toString()), but not a write call whose argument text never
		// contains one of those three spellings.
		tds.add(new TaskDef(CheckSourceFiles.class, "4.a) either Variant A: BillingServiceApplication without Spring Boot", 20f,
				new TaskParam("setRootPath", "/src/main/java"),
				new TaskParam("selectFileContainsText", "new RabbitMQConfig("),
				new TaskParam("containsText", ".basicConsume("),
				new TaskParam("containsText", ".basicConsume("),
				new TaskParam("hasRegexMatch", "\\.write\\(.*(invoice|INVOICE|Invoice)")
				));

		// Variant B selects the file by the @RabbitListener annotation, then applies the same
		// write-call regex as variant A.
		tds.add(new TaskDef(CheckSourceFiles.class, "4.b) or Variant B: BillingServiceApplication with Spring Boot", 20f,
				new TaskParam("setRootPath", "/src/main/java"),
				new TaskParam("selectFileContainsText", "@RabbitListener"),
				new TaskParam("hasRegexMatch", "\\.write\\(.*(invoice|INVOICE|Invoice)")
				));

		// The server start comes after all static checks and before the three HTTP tasks. It does
		// not rebuild.
		tds.add(new TaskDef(CheckMavenBuild.class, "5. Module-Tests (Start Spring Boot server)", 3f,
				new TaskParam("goal", "spring-boot:start"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now

		// The path carries device id 1 in /api/devices/1/status, and the body sends vehicleId and
		// a timestamp string. Accepted statuses are 2xx, 401 and 403.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.1 POST http://localhost:8080/api/devices/1/status", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/devices/1/status"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"vehicleId\" : 1, \"currentTimeStamp\" : \"2024-05-01T12:34\" }"),
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));

		tds.add(new TaskDef(CheckHttpRequest.class, "5.2 POST http://localhost:8080/api/devices/1/alarm", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/devices/1/alarm"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"vehicleId\" : 1, \"description\" : \"Fire Alarm!\" }"),
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[13])")));	
		
		// This pattern (2[0-9]{2}|40[013]) differs from the other MQ requests: it also accepts
		// 400. So 200, 400, 401 and 403 pass, while 404 does not. The request body is an empty
		// JSON object.
		tds.add(new TaskDef(CheckHttpRequest.class, "5.3 POST http://localhost:8080/api/invoices/1", 5f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/invoices/1"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{}"),
				new TaskParam("responseStatusCodePattern", "(2[0-9]{2}|40[013])")));	

		// Stops the server started at task "5. Module-Tests", again without rebuilding.
		tds.add(new TaskDef(CheckMavenBuild.class, "5. Module-Tests done (Stop Spring Boot server)", 2f,
				new TaskParam("goal", "spring-boot:stop"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now
		
		return am;
	}

	/**
	 * Assembles the JPA exercise as 23 tasks, with weights summing to 175. Of these, 25 sit on
	 * Bonus tasks (20 for 4.2 plus five HTTP tasks at 1 each) and 150 on the rest. Its HTTP checks
	 * accept only 2xx statuses, unlike the REST exercise.
	 */
	private static Assignment createJPA() {
		Assignment am = new Assignment();
		am.setCourseName("SAM");
		am.setAssignmentName("JPA-Exercise");
		List<TaskDef> tds = new ArrayList<>();
		am.setTasks(tds);
		
		//validate Zip-Submission
		tds.add(new TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission-ZIP", 5f));
		
		//unpack Zip-Submission
		tds.add(new TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP-Archive", 5f, 
				new TaskParam("overwriteExisting", Boolean.TRUE)));		
		
		//perform Maven Build
		tds.add(new TaskDef(CheckMavenBuild.class, "2. Application Build ok", 10f, 
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE)));
		
		//static checks on the source files:
		tds.add(new TaskDef(CheckSourceFiles.class, "3.1 Static File Checks: docker-compose.yml", 10f,
				new TaskParam("setRootPath", "/"),
				new TaskParam("selectFile", "docker-compose.yml"),
				new TaskParam("containsText", "postgres"),			//postgres and port mapping
				new TaskParam("containsText", "5432")));	
		
		// The root is "/" because pom.xml sits at the project root. Both the groupId and the
		// artifactId line must appear literally, including the XML tags.
		tds.add(new TaskDef(CheckSourceFiles.class, "3.2 Static File Checks: pom.xml", 10f,
				new TaskParam("setRootPath", "/"),
				new TaskParam("selectFile", "pom.xml"),
				new TaskParam("containsText", "<groupId>org.postgresql</groupId>"),
				new TaskParam("containsText", "<artifactId>postgresql</artifactId>")
				));	

		// Selects application.properties under /src/main/resources. The datasource URL must start
		// exactly with the localhost:5432 prefix, matching the 5432 required in docker-compose.yml
		// by task 3.1. The other three checks only require the key and "=" to be present, so their
		// values are never inspected.
		tds.add(new TaskDef(CheckSourceFiles.class, "3.3 Static File Checks: application.json", 10f,
				new TaskParam("setRootPath", "/src/main/resources"),
				new TaskParam("selectFile", "application.properties"),
				new TaskParam("containsText", "spring.datasource.url=jdbc:postgresql://localhost:5432/"),
				new TaskParam("containsText", "spring.datasource.username="),
				new TaskParam("containsText", "spring.datasource.password="),
				new TaskParam("containsText", "spring.jpa.hibernate.ddl-auto=")
				));	

		// Selectors match exact text, so "class User {" does not select a file that declares
		// "class User{" without the space. Each containsText group applies to the file selected
		// just before it.
		tds.add(new TaskDef(CheckSourceFiles.class, "4.1 Static Sourcecode Checks: Entities & Repositories", 40f,
				new TaskParam("setRootPath", "/src/main/java"),

				new TaskParam("selectFileContainsText", "class User {"),
				new TaskParam("containsText", "import jakarta.persistence."),
				new TaskParam("containsText", "@Entity"),
				new TaskParam("containsText", "@Id"),
				new TaskParam("containsText", "@GeneratedValue"),

				new TaskParam("selectFileContainsText", "class Vehicle {"),
				new TaskParam("containsText", "import jakarta.persistence."),
				new TaskParam("containsText", "@Entity"),
				new TaskParam("containsText", "@Id"),
				new TaskParam("containsText", "@GeneratedValue"),
				
				new TaskParam("selectFileContainsText", "UserRepository extends JpaRepository"),
				new TaskParam("containsText", "@Repository"),
				
				new TaskParam("selectFileContainsText", "VehicleRepository extends JpaRepository"),
				new TaskParam("containsText", "@Repository")
				));	
		
		// Repeats the User and Vehicle selectors from task 4.1, but checks Jakarta validation
		// constraints instead of persistence annotations.
		tds.add(new TaskDef(CheckSourceFiles.class, "4.2 (Bonus) Static Sourcecode Checks: Entities & Repositories", 20f,
				new TaskParam("setRootPath", "/src/main/java"),

				new TaskParam("selectFileContainsText", "class User {"),
				new TaskParam("containsText", "import jakarta.validation.constraints."),
				new TaskParam("containsText", "@NotNull"),
				new TaskParam("containsText", "@NotBlank"),
				new TaskParam("containsText", "@Size"),
				
				new TaskParam("selectFileContainsText", "class Vehicle {"),
				new TaskParam("containsText", "import jakarta.validation.constraints."),
				new TaskParam("containsText", "@NotNull"),
				new TaskParam("containsText", "@NotBlank"),
				new TaskParam("containsText", "@Size")
				));	
		
		//build again and check the unit tests
		tds.add(new TaskDef(CheckMavenBuild.class, "5.1 Unit-Tests ok", 15f, 
				new TaskParam("rebuildExisting", Boolean.FALSE),
				new TaskParam("checkTests", Boolean.TRUE)));

		// The root switches to /src/test/java. The same six checks are repeated for a file
		// selected by @SpringBootTest and for one selected by @DataJpaTest.
		tds.add(new TaskDef(CheckSourceFiles.class, "5.2 Static Sourcecode Checks: Unit-Tests", 30f,
				new TaskParam("setRootPath", "/src/test/java"),

				new TaskParam("selectFileContainsText", "@SpringBootTest"),
				new TaskParam("containsText", "@Test"),
				new TaskParam("containsText", "UserRepository"),
				new TaskParam("containsText", "VehicleRepository"),
				new TaskParam("containsText", "findByUsername"),
				new TaskParam("containsText", "findByToken"),
				
				new TaskParam("selectFileContainsText", "@DataJpaTest"),
				new TaskParam("containsText", "@Test"),
				new TaskParam("containsText", "UserRepository"),
				new TaskParam("containsText", "VehicleRepository"),
				new TaskParam("containsText", "findByUsername"),
				new TaskParam("containsText", "findByToken")
				));	

		
		// The start task carries weight 5 here, and the matching stop task at the end of the list
		// carries 4. The HTTP tasks between them weigh 1 each.
		tds.add(new TaskDef(CheckMavenBuild.class, "6. Module-Tests (Start Spring Boot server)", 5f,
				new TaskParam("goal", "spring-boot:start"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now

		// Same request as REST task 5.1, but worth 1 point. Only 2xx passes.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.1 POST http://localhost:8080/api/users/register", 1f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/register"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"rudi\", \"password\" : \"0000\" }"),
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	

		// Second registration. It runs before task 6.5, whose endpoint uses id 2.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.2 POST http://localhost:8080/api/users/register", 1f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/register"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"susi\", \"password\" : \"1234\" }"),
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// Same dual-credential login as REST task 5.3, but here 401 and 403 fail the task because
		// only 2xx matches.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.3 POST http://localhost:8080/api/users/login?username=rudi&password=0000", 1f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/login"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestHeader", "Authorization: Basic cnVkaTowMDAw"),
				new TaskParam("requestContentString", "{ \"username\" : \"rudi\", \"password\" : \"0000\" }"),
				new TaskParam("responseStatusCodePattern", "2\\d\\d"),
				new TaskParam("responseContentIsAuthToken", Boolean.TRUE)));	

		// Uses the token flag set up by the login task 6.3 that precedes it.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.4 GET http://localhost:8080/api/users", 1f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/users"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// Same body as REST task 5.5. A 401 or 403 response fails this task.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.5 PUT http://localhost:8080/api/users/2", 1f, 
				new TaskParam("requestMethod", "PUT"),
				new TaskParam("requestEndpoint", "/api/users/2"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"username\" : \"susisusi\", \"password\" : \"12341234\", \"firstname\" : \"Su Si\", \"surname\": \"Sorg Los\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	

		// Bonus vehicle create. Tasks 6.7 to 6.10 follow in the same create, read, update, delete
		// order as the REST tasks.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.6 (Bonus) POST http://localhost:8080/api/vehicles", 1f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/vehicles"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"name\": \"VW ID.7\", \"description\": \"Top Luxury Class\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// Lists vehicles with the token flag. The status must be 2xx.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.7 (Bonus) GET http://localhost:8080/api/vehicles", 1f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/vehicles"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// Reads id 1, which is created only by the POST in task 6.6.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.8 (Bonus) GET http://localhost:8080/api/vehicles/1", 1f, 
				new TaskParam("requestMethod", "GET"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	

		// Updates id 1 before it is deleted in task 6.10.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.9 (Bonus) PUT http://localhost:8080/api/vehicles/1", 1f, 
				new TaskParam("requestMethod", "PUT"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
				new TaskParam("requestContentString", "{ \"name\": \"VW ID.7 pimped\", \"description\": \"Top Luxury Class pimped\" }"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// The last vehicle request. Nothing later in this list targets /api/vehicles/1.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.10 (Bonus) DELETE http://localhost:8080/api/vehicles/1", 1f, 
				new TaskParam("requestMethod", "DELETE"),
				new TaskParam("requestEndpoint", "/api/vehicles/1"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));	
		
		// Logout comes after every other useAuthToken request in this list.
		tds.add(new TaskDef(CheckHttpRequest.class, "6.11 POST http://localhost:8080/api/users/logout", 1f, 
				new TaskParam("requestMethod", "POST"),
				new TaskParam("requestEndpoint", "/api/users/logout"),
				new TaskParam("useAuthToken", Boolean.TRUE),  //request containing the auth token
				new TaskParam("responseStatusCodePattern", "2\\d\\d")));

		// Stops the server started at task "6. Module-Tests", without rebuilding or running tests.
		tds.add(new TaskDef(CheckMavenBuild.class, "6. Module-Tests done (Stop Spring Boot server)", 4f,
				new TaskParam("goal", "spring-boot:stop"),
				new TaskParam("skipTests", Boolean.TRUE),
				new TaskParam("rebuildExisting", Boolean.FALSE))); //do NOT rebuild now
		
		return am;
	}
}
