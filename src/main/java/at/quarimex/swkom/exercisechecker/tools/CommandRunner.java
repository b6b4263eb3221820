/*
 * Runs an external program in a given directory and returns its exit code, optionally with extra
 * environment variables and a time limit set beforehand through the chained setters. After start,
 * two gobbler threads read standard output and standard error line by line while run waits for the
 * exit, so a full pipe does not stall the process. Each line goes to the log and, when a buffer
 * was passed in, into that buffer, which getOutput later returns.
 */
package at.quarimex.swkom.exercisechecker.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRunner {
    private static final Logger log = LoggerFactory.getLogger(CommandRunner.class);
    /**
     * Shared by both gobbler threads of every run on this instance, so output from successive runs
     * accumulates; null means lines are only logged.
     */
    private final StringBuilder buffer;
    /**
     * Zero or negative makes run wait without limit.
     */
    private int timeOutSeconds = 0;
    /**
     * run merges these over the inherited environment with putAll, so a name present in both takes
     * this value.
     */
    private Map<String, String> environment = Map.of();

    public CommandRunner() {
        this.buffer = null;
    }

    public CommandRunner(StringBuilder buffer) {
        this.buffer = buffer;
    }

    public CommandRunner timeOutSeconds(int timeOutSeconds) {
        this.timeOutSeconds = timeOutSeconds;
        return this;
    }

    /**
     * Added to the inherited environment, e.g. for values that must not show in the argument list.
     */
    public CommandRunner environment(Map<String, String> environment) {
        this.environment = environment;
        return this;
    }

    /**
     * Returns the process exit code, or -1 if the process could not be started, timed out or was
     * interrupted.
     */
    public int run(Path directory, String... command) {
        // check if directory exists
        Objects.requireNonNull(directory, "directory");
        // Without this check a missing directory would make start fail and return -1; here it
        // throws instead.
        if (!Files.exists(directory)) {
            throw new RuntimeException("can't run command in non-existing directory '" + directory + "'");
        }
        ProcessBuilder pb = new ProcessBuilder()
                .command(command)
                .directory(directory.toFile());
        pb.environment().putAll(environment);
        Process p = null;
        try {
            p = pb.start();
        } catch (IOException e) {
            log.error("Can't run command " + command + " in directory " + directory, e);
            return -1;
        }
        // Started only after a successful start, since the streams exist only then.
        StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), "OUTPUT");
        StreamGobbler errorGobbler = new StreamGobbler(p.getErrorStream(), "ERROR");
        outputGobbler.start();
        errorGobbler.start();
        // Stays -1 when waiting fails or times out, because every assignment to exit is the last
        // step of its branch.
        int exit = -1;
        try {
            if (timeOutSeconds > 0) {
                p.waitFor(timeOutSeconds, TimeUnit.SECONDS);
                // After a timeout the process is still running and exitValue() throws, which the
                // catch below turns into a return of -1.
                exit = p.exitValue();
            } else {
                exit = p.waitFor();
            }
        } catch (Exception e) {
            log.warn("Interrupted Command execution: " + command, e);
            // Descendants too, so that none keeps the gobblers' pipes open.
            p.descendants().forEach(ProcessHandle::destroyForcibly);
            p.destroyForcibly();
            // Always -1 here, since no branch reaches its assignment before throwing.
            return exit;
        }
        try {
            // Waits at most one second per thread so the buffer holds the trailing lines; a thread
            // still reading afterwards keeps appending.
            errorGobbler.join(1000);
            outputGobbler.join(1000);
        } catch (Exception e) {
            log.warn("Failed to join stream Gobblers! Maybe some output messages are missing!", e);
        }
        return exit;
    }

    /**
     * Returns the empty string when built without a buffer.
     */
    public String getOutput() {
        if (buffer != null) {
            return buffer.toString();
        }
        return "";
    }

    /**
     * Not static, so it reaches the outer instance's buffer.
     */
    private class StreamGobbler extends Thread {
        private final InputStream is;
        private final String type;
        private boolean echoToConsole = true;

        private StreamGobbler(InputStream is, String type) {
            this.is = is;
            this.type = type;
        }

        @Override
        public void run() {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is)))
            {
                String line;
                while ((line = br.readLine()) != null) {
                    if (buffer != null) {
                        // Both threads append to one buffer; locking keeps each line whole, while
                        // the order of stdout and stderr lines follows arrival.
                        synchronized (buffer) {
                            buffer.append(line + "\n");
                        }
                    }
                    if (echoToConsole) {
                        log.info(type + "> " + line);
                    }
                }
            } catch (IOException ioe) {
                // A read error ends only this thread; run still returns the exit code.
                ioe.printStackTrace();
            }
        }

        public boolean isEchoToConsole() {
            return echoToConsole;
        }

        public void setEchoToConsole(boolean echoToConsole) {
            this.echoToConsole = echoToConsole;
        }
    }
}
