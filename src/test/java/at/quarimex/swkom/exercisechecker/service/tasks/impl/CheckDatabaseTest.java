/*
 * Runs CheckDatabase as the only task of an assignment against a named in-memory H2 database and
 * checks grades and messages. The tests expect each step, connect included, to get an equal share
 * of the maximum grade, and a failing step to lose its share with a message naming it.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import static at.quarimex.swkom.exercisechecker.Fixtures.assignment;
import static at.quarimex.swkom.exercisechecker.Fixtures.result;
import static at.quarimex.swkom.exercisechecker.Fixtures.run;
import static at.quarimex.swkom.exercisechecker.Fixtures.submission;
import static at.quarimex.swkom.exercisechecker.Fixtures.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.quarimex.swkom.exercisechecker.CheckerTestBase;
import at.quarimex.swkom.exercisechecker.Fixtures;
import at.quarimex.swkom.exercisechecker.model.TaskResult;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * CheckDatabase against an in-memory H2 database.
 */
class CheckDatabaseTest extends CheckerTestBase {
    /**
     * DB_CLOSE_DELAY=-1 keeps the database alive after the task closes its connection, so the test
     * can connect again and count sessions; it also lives on for later tests in the same JVM.
     */
    private static final String URL = "jdbc:h2:mem:checkdb;DB_CLOSE_DELAY=-1";


    /**
     * parameters alternate step name and value, in the order the steps run.
     */
    private static TaskResult check(float maxGrade, Object... parameters) {
        return result(run(assignment("Database", task(CheckDatabase.class, "db", maxGrade, parameters)),
                submission("s", "file:///nowhere/")), "db");
    }

    @Test
    void passingStepsAndConnectShareMaxGrade() throws SQLException {
        // Seven steps including connect, all passing, so the full 7 comes back with the message
        // OK.
        TaskResult db = check(7f, "connect", URL,
                "executeScalar", "CREATE TABLE document(id INT PRIMARY KEY, title VARCHAR(100))",
                "executeScalar", "INSERT INTO document VALUES (1, 'Sprint3Document')",
                "executeQuery", "SELECT title FROM document WHERE id = 1",
                "hasRows", true,
                "row1column1containsText", "Sprint3",
                "row1column1hasRegexMatch", "^Sprint\\d");

        assertEquals("OK", db.getMessage());
        assertEquals(7f, db.getGradeRelative(), 0.001);
        // Only this test's own connection should be open; a second session would mean the task
        // left its connection open.
        try (Connection connection = DriverManager.getConnection(URL);
             ResultSet sessions = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            sessions.next();
            assertEquals(1, sessions.getInt(1), "the check closed its connection");
        }
    }

    @Test
    void failingStepsAreNamed() {
        // Fourteen steps including connect at 1.00 each; ten fail, as the messages list, so 14 -
        // 10 leaves 4.
        TaskResult db = check(14f, "connect", URL,
                "hasRows", "true",
                "executeQuery", "SELECT title FROM nothing",
                "executeScalar", "CREATE TABLE empty(title VARCHAR(100))",
                "row1column1containsText", "x",
                "executeQuery", "SELECT title FROM empty",
                "hasRows", "true",
                "row1column1hasRegexMatch", "x",
                "executeQuery", "SELECT CAST(NULL AS VARCHAR)",
                "row1column1containsText", "x",
                "row1column1hasRegexMatch", "x",
                "row1column1hasRegexMatch", "[",
                "executeQuery", "SELECT title FROM nothing",
                "hasRows", "false");

        assertEquals(4f, db.getGradeRelative(), 0.001);
        // Row checks after a failed query or after executeScalar find no result set; on the empty
        // table hasRows reports 0 rows and the regex step again finds no result set.
        assertEquals(List.of(
                "No resultset available, HasRows check ignored! (-1.00)",
                "Execute query 'SELECT title FROM nothing' failed!  (-1.00)",
                "No resultset available, Row1Column1ContainsText 'x' check ignored! (-1.00)",
                "Resultset should have rows (but returned 0)!  (-1.00)",
                "No resultset available, Row1Column1HasRegexMatch 'x' check ignored! (-1.00)",
                "Value of column 1 in row 1 does not contain 'x'!  (-1.00)",
                "Value of column 1 in row 1 does not match to 'x'!  (-1.00)"), db.getMessage().lines().limit(7).toList());
        // Only contains is checked for the invalid pattern, whose message lies between the first
        // seven lines and the last two.
        assertTrue(db.getMessage().contains("Failed to compile RegEx-Pattern '['!"), db.getMessage());
        // hasRows false still fails when the query before it failed, since there is no result set
        // to test.
        assertTrue(db.getMessage().endsWith("Execute query 'SELECT title FROM nothing' failed!  (-1.00)\n"
                + "No resultset available, HasRows check ignored! (-1.00)"), db.getMessage());
    }

    @Test
    void failedConnectFails() {
        // The unknown JDBC prefix makes connect fail, and the whole task is expected to fail with
        // it.
        TaskResult db = check(1f, "connect", "jdbc:unknown:db", "executeQuery", "SELECT 1");

        assertFalse(db.isSuccess());
        assertTrue(db.getMessage().startsWith("FAIL - Failed to connect to jdbc:unknown:db"), db.getMessage());
    }
}
