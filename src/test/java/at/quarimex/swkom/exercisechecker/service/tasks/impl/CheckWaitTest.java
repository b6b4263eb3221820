/*
 * Checks that CheckWait sleeps for waitSeconds plus waitMillis, accepts number and text values,
 * and reports the total.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.TaskResult;


import org.junit.jupiter.api.Test;

class CheckWaitTest extends CheckerTestBase {
    @Test
    void waitsSecondsAndMillisFromJsonOrYamlValues() {
        long start = System.nanoTime();
        // 1 second plus 200 ms gives 1200 ms. The seconds are an int and the millis a string, as
        // JSON or YAML may supply them. The file URL is never read.
        TaskResult wait = result(run(assignment("Wait", task(CheckWait.class, "wait", 1f, "waitSeconds", 1, "waitMillis", "200")),
                submission("s", "file:///nowhere/")), "wait");

        // Elapsed time is at least 1,200,000,000 ns, or 1200 ms. Only a lower bound is asserted.
        assertTrue(System.nanoTime() - start >= 1_200_000_000L);
        assertEquals("OK (waited 1200 ms)", wait.getMessage());
        assertEquals(1f, wait.getGradeRelative());
    }
}
