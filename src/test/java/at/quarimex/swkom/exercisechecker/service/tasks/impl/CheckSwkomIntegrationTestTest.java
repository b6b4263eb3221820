/*
 * Runs CheckSwkomIntegrationTest with a weight of 7 against a submission that has only an app URL.
 * One test starts the stub app as a separate Java process on a free port, waits until it accepts
 * connections, checks the grade and messages, and always stops the process. Another points at a
 * port where nothing listens. A third calls HttpHelper directly with a missing body file.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.tools.HttpHelper;
import at.quarimex.swkom.exercisechecker.tools.HttpHelperException;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * CheckSwkomIntegrationTest against stubs/ParcelApp.java, started as the README says.
 */
class CheckSwkomIntegrationTestTest extends CheckerTestBase {
    /**
     * Binding port 0 lets the system choose a free port. The socket is closed at once, so the port
     * is only likely, not certain, to be free when used.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static TaskResult check(int port) {
        // The submission is built directly because this task needs an app URL, not a repository.
        Submission submission = Submission.builder().id(1).name("s").appUrl("http://localhost:" + port).build();
        return result(run(assignment("Parcel", task(CheckSwkomIntegrationTest.class, "it", 7f)), submission), "it");
    }

    @Test
    void allStepsPassAgainstTheParcelApp() throws Exception {
        int port = freePort();
        // Uses the running JVM's java binary, which can run a single source file such as
        // stubs/ParcelApp.java without compiling it first.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process app = new ProcessBuilder(java, "stubs/ParcelApp.java", String.valueOf(port)).inheritIO().start();
        try {
            // Polls every 100 ms for up to about 30 seconds. It rethrows the last connection error
            // once that time is up or the process has exited.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("localhost", port)) {
                    break;
                } catch (IOException notYet) {
                    if (i > 300 || !app.isAlive()) throw notYet;
                    Thread.sleep(100);
                }
            }
            TaskResult it = check(port);

            // All seven steps must pass to keep the full 7 points.
            assertEquals(7f, it.getGradeRelative(), 0.001, it.getMessage());
            assertTrue(it.getMessage().contains("OK FutureHops has 7 items."), it.getMessage());
            assertTrue(it.getMessage().contains("/reportHop/AUTA05/ returned 200"), it.getMessage());
        } finally {
            // Destroyed in finally so the app does not outlive a failed assertion.
            app.destroy();
        }
    }

    @Test
    void everyStepFailsWhenNothingListens() throws IOException {
        TaskResult it = check(freePort());

        assertEquals(0f, it.getGradeRelative());
        // With nothing listening, each of the seven steps costs 1.00, which brings the grade to 0.
        assertEquals(7, it.getMessage().lines().filter(l -> l.endsWith("(-1.00)")).count(), it.getMessage());
    }

    @Test
    void missingRequestBodyFileIsReported() {
        // The missing body file is reported as an HttpHelperException whose message starts with
        // the path.
        HttpHelperException e = assertThrows(HttpHelperException.class,
                () -> HttpHelper.sendHttpWithFile("http://localhost:1", "/warehouse", "POST", "config/missing.json"));

        assertTrue(e.getMessage().startsWith("File 'config/missing.json' not found"), e.getMessage());
    }
}
