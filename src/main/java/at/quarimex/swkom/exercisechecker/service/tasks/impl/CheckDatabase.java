/*
 * Grades a database by connecting with a JDBC URL and then running a configured sequence of steps
 * in order. Each step either executes SQL or checks the latest query result. Builder methods,
 * reached through TasksRunner parameters, append the steps to databaseChecks. run walks the steps
 * and shares one statement, one result set and one emptiness flag among them, so a row check reads
 * the result of the last ExecuteQuery before it. The connect and each step earn equal shares of
 * the grade. A failed step adds a message naming the points it lost, and the result is still a
 * success carrying the partial grade.
 */
package at.quarimex.swkom.exercisechecker.service.tasks.impl;

import at.quarimex.swkom.exercisechecker.model.Submission;
import at.quarimex.swkom.exercisechecker.model.TaskResult;
import at.quarimex.swkom.exercisechecker.model.TaskResultFactory;
import at.quarimex.swkom.exercisechecker.service.tasks.TaskBase;
import at.quarimex.swkom.exercisechecker.tools.Pair;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckDatabase extends TaskBase {
  private static final Logger log = LoggerFactory.getLogger(CheckDatabase.class);

  /**
   * The step value means SQL for the two execute kinds, an expected flag for HasRows, text for
   * ContainsText, and a regex for RegexMatch.
   */
  private enum CheckTypeEnum {
    ExecuteScalar, ExecuteQuery, HasRows, Row1Column1ContainsText, Row1Column1HasRegexMatch
  }

  /**
   * ExecuteScalar replaces the statement and clears resultSet; ExecuteQuery replaces both.
   */
  private PreparedStatement statement;
  private ResultSet resultSet;
  /**
   * Set by ExecuteQuery from next(), which also moves the cursor onto row 1, so getString(1) reads
   * the first row.
   */
  private boolean resultSetEmpty = true;
  /**
   * Stays empty until connect is called, in which case getConnection fails and run returns the
   * "Set parameter 'connect'" failure.
   */
  private String jdbcUrl = "";
  /**
   * Steps are kept in insertion order; duplicates are allowed and each one is scored separately.
   */
  private final List<Pair<CheckTypeEnum, String>> databaseChecks = new ArrayList<>();

  public CheckDatabase connect(String jdbcUrl) {
    this.jdbcUrl = jdbcUrl;
    return this;
  }

  public CheckDatabase executeScalar(String sql) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.ExecuteScalar, sql));
    return this;
  }

  public CheckDatabase executeQuery(String sql) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.ExecuteQuery, sql));
    return this;
  }

  /**
   * Stored as the string "true" or "false".
   */
  public CheckDatabase hasRows(Boolean hasRows) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.HasRows, hasRows.toString()));
    return this;
  }

  /**
   * Any value other than a case-insensitive "true" means the result is expected to be empty; for
   * example "yes" expects no rows.
   */
  public CheckDatabase hasRows(String hasRows) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.HasRows, hasRows));
    return this;
  }

  public CheckDatabase row1column1containsText(String value) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.Row1Column1ContainsText, value));
    return this;
  }

  public CheckDatabase row1column1hasRegexMatch(String pattern) {
    this.databaseChecks.add(Pair.of(CheckTypeEnum.Row1Column1HasRegexMatch, pattern));
    return this;
  }


  @Override
  public TaskResult run(Submission submission, String targetDir, boolean withGrading) {
    if (submission == null) {
      return TaskResultFactory.createFailedNoSubmission(getClass(), title);
    }
    // Share per step and for the connect, e.g. 4 steps give 0.2 each, so a fully passing run
    // reaches maxGrade. With no steps the connect is worth all of it.
    float deltaGrade = 1f / (databaseChecks.size() + 1);
    float totalGradeRel = 0;
    List<String> msgs = new ArrayList<>();

    Connection connection;
    try {
      connection = DriverManager.getConnection(jdbcUrl);
      totalGradeRel += deltaGrade;
    } catch (SQLException e) {
      // Once the submission is present, this is the only path that returns a failed result; any
      // step failure only lowers the grade.
      return TaskResultFactory.createFailed(getClass(), title, "Failed to connect to " + jdbcUrl + ". Set parameter 'connect'! " + e);
    }

    for (var databaseCheck : databaseChecks) {
      switch (databaseCheck.getFirst()) {
        case ExecuteScalar -> {
          try {
            // Closing the statement closes its result set as well.
            if (statement != null) statement.close();
            // The SQL runs as written, with no bound parameters.
            statement = connection.prepareStatement(databaseCheck.getSecond());
            statement.execute();
            // Clearing the result set makes later row checks report that no result set exists,
            // instead of reading an older query's rows.
            resultSet = null;
            resultSetEmpty = true;
            totalGradeRel += deltaGrade;
          } catch (SQLException e) {
            msgs.add("Execute scalar '" + databaseCheck.getSecond() + "' failed! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            log.warn(e.toString());
          }
        }
        case ExecuteQuery -> {
          // A failed query leaves no result set for the row checks.
          resultSet = null;
          try {
            if (statement != null) statement.close();
            statement = connection.prepareStatement(databaseCheck.getSecond());
            resultSet = statement.executeQuery();
            resultSetEmpty = !resultSet.next();
            totalGradeRel += deltaGrade;
          } catch (SQLException e) {
            msgs.add("Execute query '" + databaseCheck.getSecond() + "' failed! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            log.warn(e.toString());
          }
        }
        case HasRows -> {
          // Needs a successful query since the last ExecuteScalar; otherwise the share is lost.
          if (connection == null || statement == null || resultSet == null) {
            msgs.add("No resultset available, HasRows check ignored!" + String.format(" (-%.2f)", deltaGrade * maxGrade));
            break;
          }
          // Any value other than "true" expects no rows.
          if (databaseCheck.getSecond().equalsIgnoreCase("true")) {
            if (!resultSetEmpty) {
              totalGradeRel += deltaGrade;
            } else {
              msgs.add("Resultset should have rows (but returned 0)! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          } else {
            if (resultSetEmpty) {
              totalGradeRel += deltaGrade;
            } else {
              msgs.add("Resultset should be empty (but returned rows)! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          }
        }
        case Row1Column1ContainsText -> {
          // An empty result has no row 1, so it is treated here the same as a missing result set.
          if (connection == null || statement == null || resultSet == null || resultSetEmpty) {
            msgs.add("No resultset available, Row1Column1ContainsText '" + databaseCheck.getSecond() + "' check ignored!" + String.format(" (-%.2f)", deltaGrade * maxGrade));
            break;
          }
          try {
            // A NULL value contains no text.
            String content = resultSet.getString(1);
            if (content != null && content.contains(databaseCheck.getSecond())) {
              totalGradeRel += deltaGrade;
            } else {
              msgs.add("Value of column 1 in row 1 does not contain '" + databaseCheck.getSecond() + "'! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          } catch (SQLException e) {
            msgs.add("Could not read column 1 from row 1! Row1Column1ContainsText '" + databaseCheck.getSecond() + "' check ignored! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            log.warn(e.toString());
          }
        }
        case Row1Column1HasRegexMatch -> {
          if (connection == null || statement == null || resultSet == null || resultSetEmpty) {
            msgs.add("No resultset available, Row1Column1HasRegexMatch '" + databaseCheck.getSecond() + "' check ignored!" + String.format(" (-%.2f)", deltaGrade * maxGrade));
            break;
          }
          try {
            String content = resultSet.getString(1);
            // find matches anywhere in the value; for example "\d+" passes on "abc42". A bad
            // pattern costs only this step's share.
            Pattern pattern = Pattern.compile(databaseCheck.getSecond());
            if (content != null && pattern.matcher(content).find()) {
              totalGradeRel += deltaGrade;
            } else {
              msgs.add("Value of column 1 in row 1 does not match to '" + databaseCheck.getSecond() + "'! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            }
          } catch (SQLException e) {
            msgs.add("Could not read column 1 from row 1! Row1Column1HasRegexMatch '" + databaseCheck.getSecond() + "' check ignored! " + String.format(" (-%.2f)", deltaGrade * maxGrade));
            log.warn(e.toString());
          } catch (PatternSyntaxException e) {
            msgs.add("Failed to compile RegEx-Pattern '" + databaseCheck.getSecond() + "'! " + e.getDescription() + " " + String.format(" (-%.2f)", deltaGrade * maxGrade));
          }
        }
      }
    }
    try {
      // Closing the connection only logs an error and never changes the result.
      connection.close();
    } catch (SQLException e) {
      log.warn(e.toString());
    }
    // Without grading the grade is null. Messages are joined by newlines, or the message is "OK"
    // when every step passed.
    return TaskResultFactory.createSuccess(getClass(), title, withGrading ? totalGradeRel * maxGrade : null, msgs.isEmpty() ? "OK" : String.join("\n", msgs));
  }
}
