/*
 * Starts a local HttpServer on a free port before each test and stops it after, recording every
 * request, then runs CheckHttpRequest tasks with the submission's appUrl pointing at that server.
 * Tests check what was sent through the recorded method, URI, headers and body, and what came back
 * through the task results. The class does not extend CheckerTestBase, so it resets the config and
 * keeps its temp folder itself.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.Assignment;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.service.impl.AssignmentService;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CheckHttpRequest against a local server that records each request. The server answers
 * /status/{code} with that status, /token with a token, and everything else with 200.
 */
class CheckHttpRequestTest {
    record Request(String method, String uri, Headers headers, byte[] body) {
        String text() {
            // ISO-8859-1 maps every byte to one char, so binary PDF bytes survive inside strings
            // compared as text.
            return new String(body, StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * CopyOnWriteArrayList allows adds from the server's handler thread while the test thread
     * reads.
     */
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private Submission submission;

    @TempDir
    Path tmp;

    @BeforeEach
    void startServer() throws IOException {
        Fixtures.resetConfig();
        // Port 0 lets the system pick a free port, read back from getAddress when building appUrl.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), exchange.getRequestBody().readAllBytes()));
            // substring(8) skips the eight characters of /status/, so /status/404 answers 404.
            int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
            // Bodies other than the token echo the path, which lets tests match details to the
            // request.
            byte[] body = (path.equals("/token") ? "secret-token" : "body of " + path).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // appUrl has no trailing slash, so endpoints given to tasks start with /.
        submission = Submission.builder().id(1).name("s").appUrl("http://localhost:" + server.getAddress().getPort()).build();
    }

    @AfterEach
    void stopServer() throws IOException {
        server.stop(0);
        Fixtures.resetConfig();
    }

    @Test
    void sendsMethodsBodiesAndHeaders() throws IOException {
        // Read from the working directory, the same relative path the tasks get as
        // requestContentFile.
        byte[] pdf = Files.readAllBytes(Path.of("HelloWorld.pdf"));
        run(assignment("Http",
                task(CheckHttpRequest.class, "get", 1f, "requestEndpoint", "/get", "requestHeader", "X-Check: yes"),
                task(CheckHttpRequest.class, "post", 1f, "requestMethod", "POST", "requestEndpoint", "/post",
                        "requestContentString", "{\"a\": 1}"),
                task(CheckHttpRequest.class, "put", 1f, "requestMethod", "PUT", "requestEndpoint", "/put",
                        "requestContentFile", "HelloWorld.pdf"),
                task(CheckHttpRequest.class, "delete", 1f, "requestMethod", "DELETE", "requestEndpoint", "/delete"),
                task(CheckHttpRequest.class, "multipart", 1f, "requestMethod", "POST", "requestEndpoint", "/upload",
                        "requestContentString", "Hello World!", "requestContentFile", "HelloWorld.pdf")), submission);

        // Five tasks worth 1 each; a sum of 5 means every one passed.
        assertEquals(5f, submission.getTaskResults().stream().mapToDouble(TaskResult::getGradeRelative).sum(), 0.001);
        assertEquals(List.of("GET /get", "POST /post", "PUT /put", "DELETE /delete", "POST /upload"),
                requests.stream().map(r -> r.method() + " " + r.uri()).toList());
        assertEquals("yes", requests.get(0).headers().getFirst("X-Check").trim());
        assertEquals("{\"a\": 1}", requests.get(1).text());
        assertArrayEquals(pdf, requests.get(2).body());
        Request upload = requests.get(4);
        // A string and a file together make a multipart body with a fixed boundary.
        assertEquals("multipart/form-data; boundary=my-custom-boundary", upload.headers().getFirst("Content-Type").trim());
        // The string part is named document and typed application/text; the file part follows with
        // its file name, type application/pdf and the closing boundary.
        assertTrue(upload.text().contains("name=\"document\"\r\nContent-Type: application/text\r\n\r\nHello World!\r\n"));
        assertTrue(upload.text().contains("filename=\"HelloWorld.pdf\"\r\nContent-Type: application/pdf\r\n\r\n"
                + new String(pdf, StandardCharsets.ISO_8859_1) + "\r\n--my-custom-boundary--"));
    }

    @Test
    void multipartContentTypeIsSentOnceForEverySubmission() {
        CheckHttpRequest task = new CheckHttpRequest().requestMethod("POST").requestEndpoint("/upload")
                .requestContentString("Hello World!").requestContentFile("HelloWorld.pdf");

        // Two submissions through one task object: the second request must carry a single
        // Content-Type value, so the header is not added again on each run.
        task.runAll(List.of(submission, Submission.builder().name("t").appUrl(submission.getAppUrl()).build()), tmp.toString(), true);

        assertEquals(List.of("multipart/form-data; boundary=my-custom-boundary"), requests.get(1).headers().get("Content-Type"));
    }

    @Test
    void statusCodeAndPatternFromJsonAndYaml() {
        // 201 against an expected 200 fails, 404 against 2\d\d fails and 404 against 4\d\d passes;
        // the status code is an int parameter that the YAML round trip must keep.
        Assignment assignment = assignment("Status",
                task(CheckHttpRequest.class, "code", 1f, "requestEndpoint", "/status/201", "responseStatusCode", 200),
                task(CheckHttpRequest.class, "pattern", 1f, "requestEndpoint", "/status/404", "responseStatusCodePattern", "2\\d\\d"),
                task(CheckHttpRequest.class, "matching", 1f, "requestEndpoint", "/status/404", "responseStatusCodePattern", "4\\d\\d"));
        String yaml = tmp.resolve("status.yml").toString();
        new AssignmentService().saveAssignment(assignment, yaml);

        run(assignment, submission);
        // A separate submission keeps the YAML run's results apart from the first run's.
        TaskResult fromYaml = result(run(new AssignmentService().loadAssignment(yaml),
                Submission.builder().name("y").appUrl(submission.getAppUrl()).build()), "code");

        TaskResult code = result(submission, "code");
        assertTrue(code.getMessage().endsWith("/status/201 is 201 (expected 200)!"), code.getMessage());
        // On a status mismatch the response body goes into the details.
        assertEquals("body of /status/201", code.getDetails());
        assertEquals(code.getMessage(), fromYaml.getMessage());
        TaskResult pattern = result(submission, "pattern");
        assertTrue(pattern.getMessage().endsWith(" is 404 (expected pattern '2\\d\\d')!"), pattern.getMessage());
        assertEquals("body of /status/404", pattern.getDetails());
        assertEquals(1f, result(submission, "matching").getGradeRelative());
    }

    @Test
    void authTokenFromOneResponseIsSentWithLaterRequests() {
        // The response body of /token is stored as the token; useAuthToken is given as the string
        // true, the other flag as a boolean.
        run(assignment("Token",
                task(CheckHttpRequest.class, "login", 1f, "requestMethod", "POST", "requestEndpoint", "/token",
                        "responseContentIsAuthToken", true),
                task(CheckHttpRequest.class, "secure", 1f, "requestEndpoint", "/secure?page=1", "useAuthToken", "true")),
                submission);

        Request secure = requests.get(1);
        // The token is appended to the existing query as both token and authentication, and also
        // sent as a bearer Authorization header and a token header.
        assertEquals("/secure?page=1&token=secret-token&authentication=secret-token", secure.uri());
        assertEquals("bearer secret-token", secure.headers().getFirst("Authorization"));
        assertEquals("secret-token", secure.headers().getFirst("token"));
    }

    @Test
    void unreachableApplicationFails() throws IOException {
        // Stopping the server first leaves nothing listening on the port, so the send fails.
        server.stop(0);
        TaskResult get = result(run(assignment("Down", task(CheckHttpRequest.class, "get", 1f)), submission), "get");

        assertFalse(get.isSuccess());
        assertTrue(get.getMessage().startsWith("FAIL - Failed to send GET request to " + submission.getAppUrl()), get.getMessage());
    }
}
