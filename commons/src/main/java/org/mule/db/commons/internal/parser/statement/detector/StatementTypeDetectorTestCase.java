/*
 * Checks the statement type detector end to end. Each test passes whole SQL strings to detect and
 * either compares the returned QueryType or expects UnknownStatementTypeException for text that
 * must be rejected. Positive tests loop over lists that vary keyword case, spacing and clause
 * shape, and expect one type per list. Negative tests cover DDL, unknown verbs, blank input and
 * bare keywords. One test pins the format of the exception message. Each test gets a fresh
 * detector from setUp, so no result depends on an earlier call.
 */
package org.mule.db.commons.internal.parser.statement.detector;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mule.db.commons.internal.domain.query.QueryType.DELETE;
import static org.mule.db.commons.internal.domain.query.QueryType.INSERT;
import static org.mule.db.commons.internal.domain.query.QueryType.MERGE;
import static org.mule.db.commons.internal.domain.query.QueryType.SELECT;
import static org.mule.db.commons.internal.domain.query.QueryType.STORE_PROCEDURE_CALL;
import static org.mule.db.commons.internal.domain.query.QueryType.TRUNCATE;
import static org.mule.db.commons.internal.domain.query.QueryType.UPDATE;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class StatementTypeDetectorTestCase {

  /**
   * Rebuilt before every test by setUp; a test that needs more than one instance builds its own
   * locals instead.
   */
  private StatementTypeDetector detector;

  @Before
  public void setUp() {
    detector = new StatementTypeDetector();
  }

  @Test
  public void testDetectSelectStatements() throws UnknownStatementTypeException {
    // Mixed case, joins, subqueries and CASE expressions all open with SELECT, and each must come
    // back as SELECT whatever follows the first keyword.
    List<String> selectStatements = Arrays.asList(
        "SELECT name, surname FROM employees WHERE last_name LIKE 'ZDA%'",
        "SELECT * FROM COUNTRY",
        "SELECT * FROM MYTABLE",
        "select * from users",
        "Select name, surname from employees where last_name like 'ZDA%'",
        "SELECT u.name, t.data FROM temp t JOIN users u ON t.id = u.id",
        "SELECT * FROM users WHERE id IN (SELECT user_id FROM orders)",
        "SELECT CASE WHEN id = 1 THEN 'one' ELSE 'other' END FROM users"
    );

    // The loop stops at the first mismatch, and the failure shows the expected and actual type but
    // not which entry produced it.
    for (String statement : selectStatements) {
      assertThat(detector.detect(statement), equalTo(SELECT));
    }
  }

  @Test
  public void testDetectInsertStatements() throws UnknownStatementTypeException {
    List<String> insertStatements = Arrays.asList(
        "INSERT INTO users (name, email) VALUES ('John', 'john@example.com')",
        "INSERT INTO employees VALUES (1, 'John', 'Doe')",
        "insert into users (id, name) values (1, 'test')",
        "Insert Into users (name) Values ('John')"
    );

    for (String statement : insertStatements) {
      assertThat(detector.detect(statement), equalTo(INSERT));
    }
  }

  @Test
  public void testDetectUpdateStatements() throws UnknownStatementTypeException {
    List<String> updateStatements = Arrays.asList(
        "UPDATE users SET name = 'John' WHERE id = 1",
        "UPDATE employees SET salary = 50000 WHERE department = 'IT'",
        "update users set email = 'new@example.com' where id = 1",
        "Update users Set name = 'John' Where id = 1"
    );

    for (String statement : updateStatements) {
      assertThat(detector.detect(statement), equalTo(UPDATE));
    }
  }

  @Test
  public void testDetectDeleteStatements() throws UnknownStatementTypeException {
    List<String> deleteStatements = Arrays.asList(
        "DELETE FROM users WHERE id = 1",
        "DELETE FROM employees WHERE department = 'HR'",
        "delete from users where id = 1",
        "Delete From users Where id = 1"
    );

    for (String statement : deleteStatements) {
      assertThat(detector.detect(statement), equalTo(DELETE));
    }
  }

  @Test
  public void testDetectStoredProcedureStatements() throws UnknownStatementTypeException {
    // Named parameters such as :param1 inside the argument list must not change the result; both
    // upper and lower case CALL are covered.
    List<String> storedProcedureStatements = Arrays.asList(
        "CALL get_user(1)",
        "call update_user(1, 'John')",
        "CALL complex_procedure(:param1, :param2)"
    );

    for (String statement : storedProcedureStatements) {
      assertThat(detector.detect(statement), equalTo(STORE_PROCEDURE_CALL));
    }
  }

  /**
   * EXEC and EXECUTE forms are not recognised as procedure calls, so detect must throw instead of
   * returning STORE_PROCEDURE_CALL.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testDetectUnsupportedStoredProcedureStatements() throws UnknownStatementTypeException {
    List<String> unsupportedStoredProcedureStatements = Arrays.asList(
        "EXECUTE complex_procedure(:param1, :param2)",
        "EXEC get_user_data",
        "Execute complex_procedure(:param1, :param2)",
        "Exec get_user_data"
    );

    // The expected exception ends the method at the first throw, so entries after the one that
    // throws are not run.
    for (String statement : unsupportedStoredProcedureStatements) {
      detector.detect(statement);
    }
  }

  @Test
  public void testDetectTruncateStatements() throws UnknownStatementTypeException {
    // Every entry has TABLE after TRUNCATE; TruncateStatementTypeDetectorTestCase shows that its
    // detector rejects the form without TABLE.
    List<String> truncateStatements = Arrays.asList(
        "TRUNCATE TABLE users",
        "TRUNCATE TABLE employees",
        "truncate table users",
        "Truncate Table users"
    );

    for (String statement : truncateStatements) {
      assertThat(detector.detect(statement), equalTo(TRUNCATE));
    }
  }

  @Test
  public void testDetectMergeStatements() throws UnknownStatementTypeException {
    // MERGE must win even when the USING clause holds its own SELECT, as in the first, third and
    // fourth entries.
    List<String> mergeStatements = Arrays.asList(
        "MERGE INTO users USING (SELECT 1 as id, 'John' as name) AS source ON users.id = source.id",
        "MERGE INTO employees USING temp_employees ON employees.id = temp_employees.id",
        "merge into users using (select 1 as id) as source on users.id = source.id",
        "Merge Into users Using (select 1 as id) As source On users.id = source.id"
    );

    for (String statement : mergeStatements) {
      assertThat(detector.detect(statement), equalTo(MERGE));
    }
  }

  @Test
  public void testDetectWithStatements() throws UnknownStatementTypeException {
    // Statements that open with WITH and end in a SELECT are expected to come back as SELECT
    // rather than be rejected.
    List<String> withStatements = Arrays.asList(
        "WITH temp AS (SELECT * FROM users) SELECT * FROM temp",
        "WITH temp_table AS (SELECT id, name FROM users) SELECT * FROM temp_table",
        "with temp as (select * from users) select * from temp",
        "With temp As (select * from users) Select * from temp"
    );

    for (String statement : withStatements) {
      assertThat(detector.detect(statement), equalTo(SELECT));
    }
  }

  /**
   * A single word with no known keyword has nothing to match and must throw.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testInvalidStatement() throws UnknownStatementTypeException {
    detector.detect("THISISANINVALIDSTATEMENT");
  }

  /**
   * Empty input is a rejection, not a crash: it must raise UnknownStatementTypeException.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testEmptyStatement() throws UnknownStatementTypeException {
    detector.detect("");
  }

  /**
   * Spaces alone behave like empty input and are rejected the same way.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testWhitespaceOnlyStatement() throws UnknownStatementTypeException {
    detector.detect("   ");
  }

  /**
   * Null, unlike empty text, is expected to surface as NullPointerException, so callers cannot
   * rely on detect to map null to UnknownStatementTypeException.
   */
  @Test(expected = NullPointerException.class)
  public void testNullStatement() throws UnknownStatementTypeException {
    detector.detect(null);
  }

  /**
   * A keyword with nothing after it is rejected, so a match needs more than the bare word SELECT.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testPartialStatement() throws UnknownStatementTypeException {
    detector.detect("SELECT");
  }

  @Test(expected = UnknownStatementTypeException.class)
  public void testInvalidSQLSyntax() throws UnknownStatementTypeException {
    detector.detect("INVALID SQL SYNTAX STATEMENT");
  }

  /**
   * DDL falls outside the detected types: CREATE here, and ALTER and DROP below, must all throw.
   */
  @Test(expected = UnknownStatementTypeException.class)
  public void testDDLStatement() throws UnknownStatementTypeException {
    detector.detect("CREATE TABLE users (id INT, name VARCHAR(100))");
  }

  @Test(expected = UnknownStatementTypeException.class)
  public void testAlterStatement() throws UnknownStatementTypeException {
    detector.detect("ALTER TABLE users ADD COLUMN email VARCHAR(100)");
  }

  @Test(expected = UnknownStatementTypeException.class)
  public void testDropStatement() throws UnknownStatementTypeException {
    detector.detect("DROP TABLE users");
  }

  @Test
  public void testCaseInsensitiveDetection() throws UnknownStatementTypeException {
    // Test that detection works regardless of case
    assertThat(detector.detect("select * from users"), equalTo(SELECT));
    assertThat(detector.detect("SELECT * FROM users"), equalTo(SELECT));
    assertThat(detector.detect("Select * From users"), equalTo(SELECT));
    // Alternating case shows that matching ignores case letter by letter, not only for all-lower,
    // all-upper or capitalised forms.
    assertThat(detector.detect("SeLeCt * FrOm UsErS"), equalTo(SELECT));
  }

  @Test
  public void testWhitespaceHandling() throws UnknownStatementTypeException {
    // Test that extra whitespace is handled correctly
    assertThat(detector.detect("  SELECT  *  FROM  users  "), equalTo(SELECT));
    // Tabs and newlines must count as separators just as spaces do, so SQL split over several
    // lines is still detected.
    assertThat(detector.detect("SELECT\t*\tFROM\tusers"), equalTo(SELECT));
    assertThat(detector.detect("SELECT\n*\nFROM\nusers"), equalTo(SELECT));
  }

  @Test
  public void testComplexQueries() throws UnknownStatementTypeException {
    // Test more complex queries
    String complexSelect = "SELECT u.name, e.salary FROM users u " +
        "JOIN employees e ON u.id = e.user_id " +
        "WHERE e.department = 'IT' AND e.salary > 50000 " +
        "ORDER BY e.salary DESC";
    // Joins, filters and ORDER BY after the SELECT must leave the result unchanged.
    assertThat(detector.detect(complexSelect), equalTo(SELECT));

    String complexInsert = "INSERT INTO users (id, name, email, created_at) " +
        "VALUES (1, 'John Doe', 'john@example.com', CURRENT_TIMESTAMP)";
    assertThat(detector.detect(complexInsert), equalTo(INSERT));
  }

  @Test
  public void testQueriesWithComments() throws UnknownStatementTypeException {
    // Test queries with SQL comments
    String selectWithComment = "SELECT * FROM users -- This is a comment";
    // A trailing double-dash comment must neither hide the leading keyword nor cause a rejection.
    assertThat(detector.detect(selectWithComment), equalTo(SELECT));

    String insertWithComment = "INSERT INTO users (name) VALUES ('John') -- Insert user";
    assertThat(detector.detect(insertWithComment), equalTo(INSERT));
  }

  @Test
  public void testQueriesWithStringLiterals() throws UnknownStatementTypeException {
    // Test queries with string literals containing quotes
    String selectWithString = "SELECT * FROM users WHERE name = 'John's data'";
    // This literal closes after John and leaves one quote open at the end; SELECT is still
    // expected, so detection cannot require balanced quotes.
    assertThat(detector.detect(selectWithString), equalTo(SELECT));

    // Here the apostrophe is doubled, the standard SQL escape, and the statement must still read
    // as INSERT.
    String insertWithString = "INSERT INTO users (name) VALUES ('John''s data')";
    assertThat(detector.detect(insertWithString), equalTo(INSERT));
  }

  @Test
  public void testQueriesWithParameters() throws UnknownStatementTypeException {
    // Test queries with named parameters
    String selectWithParams = "SELECT * FROM users WHERE id = :id AND name = :name";
    // Colon-prefixed named parameters in place of values must not block detection.
    assertThat(detector.detect(selectWithParams), equalTo(SELECT));

    String insertWithParams = "INSERT INTO users (name, email) VALUES (:name, :email)";
    assertThat(detector.detect(insertWithParams), equalTo(INSERT));
  }

  @Test
  public void testMultipleDetectors() throws UnknownStatementTypeException {
    // Test that multiple detectors work correctly
    StatementTypeDetector detector1 = new StatementTypeDetector();
    StatementTypeDetector detector2 = new StatementTypeDetector();

    String sql = "SELECT * FROM users";
    // Two separately built instances must give the same answer for the same text.
    assertThat(detector1.detect(sql), equalTo(SELECT));
    assertThat(detector2.detect(sql), equalTo(SELECT));
  }

  @Test
  public void testExceptionMessage() {
    // Test that the exception message contains the original statement
    try {
      // The text is chosen so that the message check below can find it verbatim.
      detector.detect("INVALID STATEMENT");
      // Reached only if detect returns normally, which turns a missing exception into a test
      // failure.
      fail("Should have thrown UnknownStatementTypeException");
    } catch (UnknownStatementTypeException e) {
      // The message is expected to carry this fixed prefix plus the rejected query, so a caller
      // can see which SQL failed.
      assertTrue(e.getMessage().contains("Cannot detect the statement type for query"));
      assertTrue(e.getMessage().contains("INVALID STATEMENT"));
    }
  }
}
