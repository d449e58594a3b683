/*
 * Checks that UnknownStatementTypeException keeps the message it is built with exactly as given,
 * for null, empty, blank, long, Unicode and SQL-bearing text. Further tests confirm that it is an
 * Exception subtype and can be thrown and caught. They also confirm that it records a stack trace
 * at construction and prints its class name and message through toString. The messages here are
 * written by hand, so they do not fix the wording that detect uses; StatementTypeDetectorTestCase
 * checks that wording.
 */
package org.mule.db.commons.internal.parser.statement.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class UnknownStatementTypeExceptionTestCase {

  @Test
  public void testConstructorWithMessage() {
    String message = "Cannot detect statement type for query: INVALID SQL";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    // getMessage returns the constructor argument unchanged, so no prefix or formatting is added
    // on the way in.
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testConstructorWithNullMessage() {
    // A null message is allowed: construction does not fail, and getMessage then returns null.
    UnknownStatementTypeException exception = new UnknownStatementTypeException(null);

    assertNotNull(exception);
    assertNull(exception.getMessage());
  }

  @Test
  public void testConstructorWithEmptyMessage() {
    // Empty and blank messages are stored as given rather than being replaced by a default text.
    String message = "";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testConstructorWithWhitespaceMessage() {
    String message = "   ";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testConstructorWithLongMessage() {
    String message =
        "This is a very long error message that contains detailed information about what went wrong during the statement type detection process. It should include specific details about the problematic SQL statement and why the type could not be determined.";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    // Length is not limited: the whole long text comes back intact.
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testConstructorWithSQLQuery() {
    String message = "Cannot detect the statement type for query: INVALID SQL STATEMENT";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    // Checks both equality and containment, so the query part of the message stays readable as a
    // substring.
    assertTrue(exception.getMessage().contains("INVALID SQL STATEMENT"));
  }

  @Test
  public void testConstructorWithSpecialCharacters() {
    // The unbalanced quote is returned as is, since the exception only stores the text and does
    // not parse it.
    String message = "Cannot detect statement type: SELECT * FROM users WHERE name = 'John's data'";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testConstructorWithUnicodeCharacters() {
    // Non-ASCII letters must survive unchanged in the stored message.
    String message = "Cannot detect statement type: SELECT * FROM users WHERE name = 'José María'";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testExceptionCanBeThrown() {
    String message = "Test exception";
    // assertThrows returns the thrown instance, which lets the message be checked after the throw.
    UnknownStatementTypeException exception = assertThrows(UnknownStatementTypeException.class, () -> {
      throw new UnknownStatementTypeException(message);
    });

    assertEquals(message, exception.getMessage());
  }

  @Test
  public void testExceptionInheritance() {
    String message = "Test inheritance";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    // Should be instance of Exception
    assertTrue(exception instanceof Exception);
    // Should be instance of Throwable
    assertTrue(exception instanceof Throwable);
    // Should not be null
    assertNotNull(exception);
  }

  @Test
  public void testExceptionStackTrace() {
    String message = "Test stack trace";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    // Should have stack trace
    assertNotNull(exception.getStackTrace());
    // The trace is filled in when the exception is created, so it is non-empty even though nothing
    // threw it.
    assertTrue(exception.getStackTrace().length > 0);
  }

  @Test
  public void testExceptionToString() {
    String message = "Test toString";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    // Throwable's toString gives the class name followed by the message, and the next two checks
    // rely on that format.
    String toString = exception.toString();
    assertNotNull(toString);
    assertTrue(toString.contains("UnknownStatementTypeException"));
    assertTrue(toString.contains(message));
  }

  @Test
  public void testMultipleExceptions() {
    String message1 = "First exception";
    String message2 = "Second exception";

    UnknownStatementTypeException exception1 = new UnknownStatementTypeException(message1);
    UnknownStatementTypeException exception2 = new UnknownStatementTypeException(message2);

    assertNotNull(exception1);
    assertNotNull(exception2);
    assertEquals(message1, exception1.getMessage());
    assertEquals(message2, exception2.getMessage());
    // Each instance keeps its own message; building a second one does not affect the first.
    assertNotEquals(exception1.getMessage(), exception2.getMessage());
  }

  @Test
  public void testExceptionWithComplexSQL() {
    // A long multi-clause query is kept whole, and the checks below confirm that WITH, SELECT and
    // JOIN all survive in it.
    String message =
        "Cannot detect statement type for: WITH temp AS (SELECT * FROM users) SELECT u.name, t.data FROM temp t JOIN users u ON t.id = u.id WHERE u.active = true";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    assertTrue(exception.getMessage().contains("WITH"));
    assertTrue(exception.getMessage().contains("SELECT"));
    assertTrue(exception.getMessage().contains("JOIN"));
  }

  @Test
  public void testExceptionWithStoredProcedure() {
    // CALL appears here only as message text; StatementTypeDetectorTestCase shows that detect
    // accepts CALL, so this does not mean such calls are rejected.
    String message = "Cannot detect statement type for: CALL complex_procedure(:param1, :param2)";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    assertTrue(exception.getMessage().contains("CALL"));
    assertTrue(exception.getMessage().contains("complex_procedure"));
  }

  @Test
  public void testExceptionWithDDL() {
    String message = "Cannot detect statement type for: CREATE TABLE users (id INT, name VARCHAR(100))";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    assertTrue(exception.getMessage().contains("CREATE TABLE"));
  }

  @Test
  public void testExceptionWithDML() {
    // Like the other SQL-bearing cases below, this checks only that the given text, including
    // keywords such as INSERT INTO, is kept verbatim.
    String message = "Cannot detect statement type for: INSERT INTO users (name, email) VALUES ('John', 'john@example.com')";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    assertTrue(exception.getMessage().contains("INSERT INTO"));
  }

  @Test
  public void testExceptionWithParameterizedQuery() {
    String message = "Cannot detect statement type for: SELECT * FROM users WHERE id = :id AND name = :name";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    // Colon-prefixed parameter names pass through untouched, with no substitution applied to the
    // message.
    assertTrue(exception.getMessage().contains(":id"));
    assertTrue(exception.getMessage().contains(":name"));
  }

  @Test
  public void testExceptionWithSubquery() {
    String message = "Cannot detect statement type for: SELECT * FROM users WHERE id IN (SELECT user_id FROM orders)";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    // The contains checks run on the full message, so a substring that spans a parenthesis, such
    // as IN (SELECT, matches exactly as written.
    assertTrue(exception.getMessage().contains("IN (SELECT"));
  }

  @Test
  public void testExceptionWithUnion() {
    String message = "Cannot detect statement type for: SELECT * FROM users UNION SELECT * FROM users_backup";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    // A set operator inside the text is treated like any other characters and kept in full.
    assertTrue(exception.getMessage().contains("UNION"));
  }

  @Test
  public void testExceptionWithCaseStatement() {
    String message = "Cannot detect statement type for: SELECT CASE WHEN id = 1 THEN 'one' ELSE 'other' END FROM users";
    UnknownStatementTypeException exception = new UnknownStatementTypeException(message);

    assertNotNull(exception);
    assertEquals(message, exception.getMessage());
    // Multi-word keywords such as CASE WHEN keep their original single space between words.
    assertTrue(exception.getMessage().contains("CASE WHEN"));
  }
}
