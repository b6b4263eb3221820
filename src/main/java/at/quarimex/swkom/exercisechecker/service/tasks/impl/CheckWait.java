/*
 * Pauses the check run for a configured time and awards full marks when the pause completes. The
 * seconds and milliseconds, set through the fluent or bean setters, are added into one delay, and
 * an interrupted sleep gives a failed result instead.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckWait extends TaskBase {

    private static final Logger log = LoggerFactory.getLogger(CheckWait.class);

    public CheckWait() {
    }

    /**
     * Both fields default to 0, so an unconfigured task sleeps 0 ms.
     */
    private int waitSeconds, waitMillis;

    /**
     * The String form throws NumberFormatException for text that is not an integer, such as "1.5".
     */
    public CheckWait waitSeconds(String waitSeconds) {
        this.waitSeconds = Integer.parseInt(waitSeconds);
        return this;
    }

    public CheckWait waitSeconds(Integer waitSeconds) {
        this.waitSeconds = waitSeconds;
        return this;
    }

    public CheckWait waitMillis(String waitMillis) {
        this.waitMillis = Integer.parseInt(waitMillis);
        return this;
    }

    public CheckWait waitMillis(Integer waitMillis) {
        this.waitMillis = waitMillis;
        return this;
    }

    @Override
    public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
        if (submission == null) {
            return TaskResultFactory.createFailedNoSubmission(this.getClass(), this.title);
        }
        // The 1000L makes the product a long, so large second counts don't overflow int. For
        // example, 2 s and 500 ms give 2500 ms.
        long millis = this.waitSeconds * 1000L + this.waitMillis;
        log.info("Waiting for " + millis + " ms ...");
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the task rather than giving a partial grade.
            return TaskResultFactory.createFailed(this.getClass(), this.title, "Warning: Wait " + millis + "ms was interrupted! " + e.getMessage());
        }
        return TaskResultFactory.createSuccess(this.getClass(), this.title, withGrading ? maxGrade : null, "OK (waited " + millis + " ms)");
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    public void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public int getWaitMillis() {
        return waitMillis;
    }

    public void setWaitMillis(int waitMillis) {
        this.waitMillis = waitMillis;
    }
}
