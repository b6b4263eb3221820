/*
 * Builds the three SWKOM sprint assignments as in-memory Assignment objects and can write each of
 * them to disk as both JSON and YAML. Each create method fills a new Assignment with a course
 * name, an assignment name and a list of TaskDef entries. Every TaskDef pairs a checker class with
 * a label, a point weight and zero or more named TaskParam values. All three sprints follow one
 * pattern: check and clone the submission, build it, run static file checks and the tests, then
 * start the application, send it HTTP requests (Sprint3 also queries the database) and stop it.
 * Within this class, exportAssignmentFiles is the only caller of the create methods, and no state
 * is kept between calls.
 */
package at.quarimex.swkom.exercisechecker.courses.swkom;

import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckDatabase;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckDockerCompose;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckHttpRequest;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckMavenBuild;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoClone;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckRepoUrlValid;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckSourceFiles;
import at.quarimex.swkom.exercisechecker.service.tasks.impl.CheckWait;
import at.quarimex.swkom.exercisechecker.tools.JSONHelper;
import at.quarimex.swkom.exercisechecker.tools.YAMLHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Only static members are declared, so callers use the class name directly and never need an
 * instance.
 */
public class SwkomAssignmentFactory {
    /**
     * Used only for the two failure messages in exportAssignmentFiles.
     */
    private static final Logger log = LoggerFactory.getLogger(SwkomAssignmentFactory.class);

    /**
     * Writes Sprint1 to Sprint3 to relative paths under assignments/swkom, first as .json and then
     * as .yml. The create methods are called again for the second format, so the JSON and YAML
     * writers each receive their own freshly built Assignment rather than a shared one.
     */
    public static void exportAssignmentFiles(){
        try {
            // The three JSON writes share one try block. If the Sprint1 write throws, the Sprint2
            // and Sprint3 JSON files are not attempted, but the separate YAML block below still
            // runs.
            JSONHelper.writeFile("assignments/swkom/Sprint1.json", SwkomAssignmentFactory.createSprint1());
            JSONHelper.writeFile("assignments/swkom/Sprint2.json", SwkomAssignmentFactory.createSprint2());
            JSONHelper.writeFile("assignments/swkom/Sprint3.json", SwkomAssignmentFactory.createSprint3());
        } catch (IOException e) {
            // Concatenating the exception records only its toString text, not its stack trace, and
            // the method then carries on, so the caller sees no failure.
            log.error("Failed to write sample JSON files " + e);
        }
        try {
            // Assignment.classTags() is handed to the YAML writer along with each assignment; the
            // same three assignments are written as in the JSON block, with the same all-or-rest
            // behaviour on an IOException.
            YAMLHelper.writeFile("assignments/swkom/Sprint1.yml", SwkomAssignmentFactory.createSprint1(), Assignment.classTags());
            YAMLHelper.writeFile("assignments/swkom/Sprint2.yml", SwkomAssignmentFactory.createSprint2(), Assignment.classTags());
            YAMLHelper.writeFile("assignments/swkom/Sprint3.yml", SwkomAssignmentFactory.createSprint3(), Assignment.classTags());
        } catch (IOException e) {
            log.error("Failed to write sample YAML files " + e);
        }
    }

    /**
     * Sprint1 checks a standalone Spring Boot REST service: repository, build, pom and source
     * structure, tests, then a live run on port 8081 between a spring-boot:start build and a
     * spring-boot:stop build. The weights add up to 100: 10+10+10 for setup and build, 4+16+20 for
     * static checks, 10 for tests, and 3 + 5*3 + 2 = 20 for the live run.
     */
    public static Assignment createSprint1() {
        Assignment am = new Assignment();
        am.setCourseName("SWKOM");
        am.setAssignmentName("Sprint1");
        // An ArrayList keeps insertion order, so the tasks are listed in the order of the add
        // calls below, which matches the numbering in their labels.
        List<Assignment.TaskDef > tds = new ArrayList<>();
        am.setTasks(tds);
        // No TaskParam is passed, so the varargs array is empty and the task carries only its
        // label and a weight of 10.
        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission / Git Repo", 10f));
        // overwriteExisting is passed as a boolean literal rather than as text. TaskParam values
        // in this class are strings, booleans or whole numbers, depending on the key.
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP / Git clone", 10f,
                new Assignment.TaskParam("overwriteExisting", true)
        ));
        // skipTests true requests a build without running tests. rebuildExisting is false on every
        // CheckMavenBuild task in this class.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "2. Application Build ok (without tests)", 10f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // setRootPath "/" and selectFile "pom.xml" come before the three containsText entries in
        // the varargs array, and the same key may appear several times. Each containsText value is
        // a complete artifactId element, so the expected text is the Spring Boot parent, the Maven
        // plugin and the web starter.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.1 Static File Checks: pom.xml", 4f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "pom.xml"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-boot-starter-parent</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-boot-maven-plugin</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-boot-starter-web</artifactId>")
        ));
        // Mixes absent and present checks: one package must be absent, four packages present, one
        // file present and two files absent. Keys ending in Package take dotted names, and keys
        // ending in File take slash-separated paths ending in .java.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.2 Static File Checks: *.java", 16f,
                new Assignment.TaskParam("sourceCheckPackageAbsent", "org.openapitools"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.config"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.controller"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.services"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.services.dto"),
                new Assignment.TaskParam("sourceCheckFileAbsent", "at/quarimex/swkom/paperless/controller/ApiApiController.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/services/dto/Document.java"),
                new Assignment.TaskParam("sourceCheckFileAbsent", "at/quarimex/swkom/paperless/services/OpenApiGeneratorApplication.java")
        ));
        // The root moves to /src/main/java. Each of the three selectFileContainsText entries is
        // followed by the containsText entries listed after it, up to the next
        // selectFileContainsText. The last one, "public class Document", has nothing after it. The
        // escaped quote makes a double quote the first character of the "/api/documents value. The
        // method-name values keep a leading space and the opening parenthesis, as in "
        // postDocument(".
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.3 Static Sourcecode Checks", 20f,
                new Assignment.TaskParam("setRootPath", "/src/main/java"),
                new Assignment.TaskParam("selectFileContainsText", "@SpringBootApplication"),
                new Assignment.TaskParam("containsText", "package at.quarimex.swkom.paperless;"),
                new Assignment.TaskParam("selectFileContainsText", "\"/api/documents"),
                new Assignment.TaskParam("containsText", "package at.quarimex.swkom.paperless.controller"),
                new Assignment.TaskParam("containsText", " postDocument("),
                new Assignment.TaskParam("containsText", " getDocuments("),
                new Assignment.TaskParam("containsText", " getDocument("),
                new Assignment.TaskParam("containsText", " updateDocument("),
                new Assignment.TaskParam("containsText", " deleteDocument("),
                new Assignment.TaskParam("selectFileContainsText", "public class Document")
        ));
        // Same Maven task as step 2, but skipTests is false so the tests run. It is weighted 10
        // points.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "4. Application Tests ok (Spring Boot Context)", 10f,
                new Assignment.TaskParam("skipTests", false),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "5. Module-Tests (Start Spring Boot server)", 3f,
                new Assignment.TaskParam("goal", "spring-boot:start"),
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // Both requestContentString and requestContentFile are set for this upload. Read as a
        // regular expression, the pattern (2[0-9]{2}) matches codes 200 to 299, such as 201 or
        // 204; 404 and 500 do not match.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.1 POST http://localhost:8081/api/documents/post_document", 3f,
                new Assignment.TaskParam("requestMethod", "POST"),
                new Assignment.TaskParam("baseUrl", "http://localhost:8081"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/post_document"),
                new Assignment.TaskParam("requestContentString", "Hello World!"),
                new Assignment.TaskParam("requestContentFile", "HelloWorld.pdf"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Sends no body or header, only the method, base URL, endpoint and the same 2xx status
        // pattern.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.2 GET http://localhost:8081/api/documents", 3f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost:8081"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Requests id 1. It follows the POST in list order, and the PUT and DELETE below use the
        // same id.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.3 GET http://localhost:8081/api/documents/1", 3f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost:8081"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // The only Sprint1 request with a requestHeader. The header is a single string with name
        // and value separated by a colon. The JSON body sets id 1 and a new title.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.4 PUT http://localhost:8081/api/documents/1", 3f,
                new Assignment.TaskParam("requestMethod", "PUT"),
                new Assignment.TaskParam("baseUrl", "http://localhost:8081"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
                new Assignment.TaskParam("requestContentString", "{ \"id\" : 1, \"title\" : \"Updated title of document\" }"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // DELETE is the last request on id 1, after the GET and PUT on the same path.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.5 DELETE http://localhost:8081/api/documents/1", 3f,
                new Assignment.TaskParam("requestMethod", "DELETE"),
                new Assignment.TaskParam("baseUrl", "http://localhost:8081"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Uses the spring-boot:stop goal with the same skipTests and rebuildExisting values as the
        // start task, at a weight of 2.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "5. Module-Tests done (Stop Spring Boot server)", 2f,
                new Assignment.TaskParam("goal", "spring-boot:stop"),
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // Each call returns a newly built Assignment; nothing is cached between calls.
        return am;
    }
    /**
     * Sprint2 adds an nginx front end run through Docker Compose. It checks docker-compose.yml,
     * ui/Dockerfile and nginx.conf, then runs docker compose up, a wait, eight HTTP requests on
     * port 80, and docker compose down. The weights sum to 100: 5*3 setup, 10*3 file checks, 5
     * tests, 5 up, 0 wait, 8*5 = 40 requests, 5 down.
     */
    public static Assignment createSprint2() {
        Assignment am = new Assignment();
        am.setCourseName("SWKOM");
        am.setAssignmentName("Sprint2");
        List<Assignment.TaskDef > tds = new ArrayList<>();
        am.setTasks(tds);
        // Setup tasks match Sprint1, but each is worth 5 points instead of 10.
        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission / Git Repo", 5f));
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP / Git clone", 5f,
                new Assignment.TaskParam("overwriteExisting", true)
        ));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "2. Application Build ok (without tests)", 5f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // The containsText values are compose-file fragments: the service keys ui: and rest:, the
        // mapping 80:80, and "8081:", which stops at the colon so no container port is written
        // into the value.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.1 File Checks: docker-compose.yml", 10f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "docker-compose.yml"),
                new Assignment.TaskParam("containsText", "ui:"),
                new Assignment.TaskParam("containsText", "80:80"),
                new Assignment.TaskParam("containsText", "rest:"),
                new Assignment.TaskParam("containsText", "8081:")
        ));
        // selectFile takes a path relative to the root here, ui/Dockerfile, rather than a bare
        // file name.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.2 File Checks: Frontend Dockerfile", 10f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "ui/Dockerfile"),
                new Assignment.TaskParam("containsText", "FROM nginx")
        ));
        // The trailing space in "location /api/ " and "location / " is part of each value, as is
        // the absence of any expected proxy target after proxy_pass.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.3 File Checks: nginx Config", 10f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "nginx.conf"),
                new Assignment.TaskParam("containsText", "location /api/ "),
                new Assignment.TaskParam("containsText", "proxy_pass"),
                new Assignment.TaskParam("containsText", "location / "),
                new Assignment.TaskParam("containsText", "try_files")
        ));
        // Runs the tests as in Sprint1, at 5 points instead of 10.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "4. Application Tests ok (Spring Boot Context)", 5f,
                new Assignment.TaskParam("skipTests", false),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // command and param are given as separate TaskParams. The -d value makes docker compose
        // run detached, so the command returns while the containers keep running.
        tds.add(new Assignment.TaskDef(CheckDockerCompose.class, "5. Component-Tests (docker compose up)", 5f,
                new Assignment.TaskParam("command", "up"),
                new Assignment.TaskParam("param", "-d")
        ));
        // A weight of 0 means this task adds nothing to the score. waitSeconds is passed as a
        // number, not a string, and gives the containers 10 seconds before the first request.
        tds.add(new Assignment.TaskDef(CheckWait.class, "5. Wait 10s for all containers to start", 0f,
                new Assignment.TaskParam("waitSeconds", 10)
        ));
        // baseUrl has no port, so HTTP's default port 80 applies, the host side of the 80:80
        // mapping checked in 3.1. The endpoint, body and file are the same as in Sprint1's POST.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.1 Rest-API POST http://localhost/api/documents/post_document", 5f,
                new Assignment.TaskParam("requestMethod", "POST"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/post_document"),
                new Assignment.TaskParam("requestContentString", "Hello World!"),
                new Assignment.TaskParam("requestContentFile", "HelloWorld.pdf"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Same GET as Sprint1's 5.2, sent to port 80 instead of 8081.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.2 Rest-API GET http://localhost/api/documents", 5f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Fetches id 1 after the upload above, like Sprint1's 5.3.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.3 Rest-API GET http://localhost/api/documents/1", 5f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Same header and JSON body as Sprint1's PUT, with only the base URL changed.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.4 Rest-API PUT http://localhost/api/documents/1", 5f,
                new Assignment.TaskParam("requestMethod", "PUT"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("requestHeader", "Content-Type: application/json;charset=UTF-8"),
                new Assignment.TaskParam("requestContentString", "{ \"id\" : 1, \"title\" : \"Updated title of document\" }"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Removes id 1; the Web-UI requests that follow do not reference that id.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.5 Rest-API DELETE http://localhost/api/documents/1", 5f,
                new Assignment.TaskParam("requestMethod", "DELETE"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/1"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // The Web-UI requests use paths outside the /api/ prefix and expect the same 2xx pattern
        // as the API calls.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.6 Web-UI GET http://localhost/", 5f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // GET on /documents, with no body or header.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.7 Web-UI GET http://localhost/documents", 5f,
                new Assignment.TaskParam("requestMethod", "GET"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/documents"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Upload through the UI path /upload, using the same string and file content as the API
        // POST in 5.1.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.8 Web-UI POST http://localhost/upload", 5f,
                new Assignment.TaskParam("requestMethod", "POST"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/upload"),
                new Assignment.TaskParam("requestContentString", "Hello World!"),
                new Assignment.TaskParam("requestContentFile", "HelloWorld.pdf"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // down takes no param. It is the last task in the list, placed after every HTTP request.
        tds.add(new Assignment.TaskDef(CheckDockerCompose.class, "5.x Component-Tests done (docker compose down)", 5f,
                new Assignment.TaskParam("command", "down")
        ));
        return am;
    }
    /**
     * Sprint3 adds a PostgreSQL database behind the REST service. It checks the pom dependencies,
     * a db service mapped to 5432:5432, datasource settings and persistence packages. It then
     * tests the running stack with two uploads and a direct SQL query against the same port.
     */
    public static Assignment createSprint3() {
        Assignment am = new Assignment();
        am.setCourseName("SWKOM");
        am.setAssignmentName("Sprint3");
        List<Assignment.TaskDef > tds = new ArrayList<>();
        am.setTasks(tds);
        tds.add(new Assignment.TaskDef(CheckRepoUrlValid.class, "1.1 Provided Submission / Git Repo", 5f));
        tds.add(new Assignment.TaskDef(CheckRepoClone.class, "1.2 Extracted ZIP / Git clone", 5f,
                new Assignment.TaskParam("overwriteExisting", true)
        ));
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "2. Application Build ok (without tests)", 5f,
                new Assignment.TaskParam("skipTests", true),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // Six containsText values, each a complete artifactId element, covering Spring Data,
        // testing, JPA, the PostgreSQL driver, the Jakarta Persistence API and mapstruct.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.1 File Checks: pom.xml", 14f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "pom.xml"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-data-commons</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-boot-starter-test</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>spring-boot-starter-data-jpa</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>postgresql</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>jakarta.persistence-api</artifactId>"),
                new Assignment.TaskParam("containsText", "<artifactId>mapstruct</artifactId>")
        ));
        // Expects the db: service key and the mapping 5432:5432. Host port 5432 is the one the
        // JDBC URL in the database task connects to.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.2 File Checks: docker-compose.yml", 6f,
                new Assignment.TaskParam("setRootPath", "/"),
                new Assignment.TaskParam("selectFile", "docker-compose.yml"),
                new Assignment.TaskParam("containsText", "db:"),
                new Assignment.TaskParam("containsText", "5432:5432")
        ));
        // Only selectFile and containsText are given. Both values are property names with nothing
        // after them, so the text check names no particular URL or ddl-auto setting.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.3 File Checks: application.properties", 6f,
                new Assignment.TaskParam("selectFile", "application.properties"),
                new Assignment.TaskParam("containsText", "spring.datasource.url"),
                new Assignment.TaskParam("containsText", "spring.jpa.hibernate.ddl-auto")
        ));
        // Every entry is a presence check: four packages and three files, with file paths in slash
        // form matching the dotted packages listed above them.
        tds.add(new Assignment.TaskDef(CheckSourceFiles.class, "3.4 Static File Checks: *.java", 14f,
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.persistence"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.persistence.entities"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.persistence.repositories"),
                new Assignment.TaskParam("sourceCheckPackagePresent", "at.quarimex.swkom.paperless.services.mappers"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/persistence/entities/Document.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/persistence/repositories/DocumentRepository.java"),
                new Assignment.TaskParam("sourceCheckFilePresent", "at/quarimex/swkom/paperless/services/mappers/DocumentMapper.java")
        ));
        // Tests are worth 10 points here, compared with 5 in Sprint2.
        tds.add(new Assignment.TaskDef(CheckMavenBuild.class, "4. Application Tests ok (Spring Boot Context)", 10f,
                new Assignment.TaskParam("skipTests", false),
                new Assignment.TaskParam("rebuildExisting", false)
        ));
        // Same up command and -d param as Sprint2, weighted 15 instead of 5.
        tds.add(new Assignment.TaskDef(CheckDockerCompose.class, "5. Component-Tests (docker compose up)", 15f,
                new Assignment.TaskParam("command", "up"),
                new Assignment.TaskParam("param", "-d")
        ));
        // Waits 60 seconds, six times Sprint2's 10, and still adds 0 points.
        tds.add(new Assignment.TaskDef(CheckWait.class, "5. Wait 60s for all containers to start", 0f,
                new Assignment.TaskParam("waitSeconds", 60)
        ));
        // Posts the text Sprint3Document, the same string the SQL query below filters on by title.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.1 Rest-API POST http://localhost/api/documents/post_document", 10f,
                new Assignment.TaskParam("requestMethod", "POST"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/post_document"),
                new Assignment.TaskParam("requestContentString", "Sprint3Document"),
                new Assignment.TaskParam("requestContentFile", "HelloWorld.pdf"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // Same parameters as the task above, so a second upload with identical content is sent.
        tds.add(new Assignment.TaskDef(CheckHttpRequest.class, "5.2 Rest-API POST http://localhost/api/documents/post_document", 10f,
                new Assignment.TaskParam("requestMethod", "POST"),
                new Assignment.TaskParam("baseUrl", "http://localhost"),
                new Assignment.TaskParam("requestEndpoint", "/api/documents/post_document"),
                new Assignment.TaskParam("requestContentString", "Sprint3Document"),
                new Assignment.TaskParam("requestContentFile", "HelloWorld.pdf"),
                new Assignment.TaskParam("responseStatusCodePattern", "(2[0-9]{2})")
        ));
        // connect holds a PostgreSQL JDBC URL for localhost:5432 and database paperlessdb, with
        // user and password passed as query parameters. executeQuery selects rows whose title
        // equals Sprint3Document from table document, and hasRows true is a boolean expectation on
        // that result.
        tds.add(new Assignment.TaskDef(CheckDatabase.class, "5.2 Database SELECT * FROM documents WHERE title='Sprint3Document'", 10f,
                new Assignment.TaskParam("connect", "jdbc:postgresql://localhost:5432/paperlessdb?user=postgres&password=postgres"),
                new Assignment.TaskParam("executeQuery", "SELECT * FROM document WHERE title='Sprint3Document'"),
                new Assignment.TaskParam("hasRows", true)
        ));
        // Shuts the stack down after the database check, the last task in the list.
        tds.add(new Assignment.TaskDef(CheckDockerCompose.class, "5.x Component-Tests done (docker compose down)", 5f,
                new Assignment.TaskParam("command", "down")
        ));
        return am;
    }


}
