/*
 * Checks that CommandRunner reports -1 for a command that outlives its timeout and that the
 * command's process then ends.
 */
package at.quarimex.swkom.exercisechecker.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CommandRunner, which runs git, Maven and docker for the tasks and the bulk tools.
 */
class CommandRunnerTest {
    @TempDir
    Path tmp;

    @Test
    void timedOutCommandFailsAndIsStopped() throws IOException {
        // The shell writes its own PID to a file and then sleeps far past the one-second limit.
        int exit = new CommandRunner().timeOutSeconds(1).run(tmp, "sh", "-c", "echo $$ > pid; sleep 30");

        assertEquals(-1, exit);
        // If that PID still exists, the test waits up to five seconds; join throws on timeout and
        // fails the test.
        ProcessHandle.of(Long.parseLong(Files.readString(tmp.resolve("pid")).trim()))
                .ifPresent(process -> process.onExit().orTimeout(5, TimeUnit.SECONDS).join());
    }
}
