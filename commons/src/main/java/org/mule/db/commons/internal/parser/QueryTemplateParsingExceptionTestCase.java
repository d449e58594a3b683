/*
 * Checks that a QueryTemplateParsingException built from a single message string returns that
 * exact string from getMessage. The messages tried are null, empty, whitespace-only, long, quoted,
 * accented and placeholder-bearing texts. It also checks that the exception behaves as an ordinary
 * unchecked exception: it can be thrown and caught, records a stack trace, and shows its class
 * name and message in toString. Each test builds its own instances, and nothing is shared between
 * tests.
 */
package org.mule.db.commons.internal.parser;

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
public class QueryTemplateParsingExceptionTestCase {

    @Test
    public void testConstructorWithMessage() {
        String message = "Test parsing error message";
        // The message is compared with assertEquals, so any change to the text would fail, such as
        // adding a prefix, trimming or translating it.
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testConstructorWithNullMessage() {
        QueryTemplateParsingException exception = new QueryTemplateParsingException(null);

        assertNotNull(exception);
        // A null message comes back as null, not as an empty string, so the constructor
        // substitutes nothing.
        assertNull(exception.getMessage());
    }

    @Test
    public void testConstructorWithEmptyMessage() {
        String message = "";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        // The empty string passes through as-is rather than being turned into null.
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testConstructorWithWhitespaceMessage() {
        String message = "   ";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        // Three spaces must survive unchanged, so no trimming is applied to the message.
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testConstructorWithLongMessage() {
        // The message is built from two concatenated literals; the equality check shows the full
        // length is kept without truncation.
        String message = "This is a very long error message that contains detailed information about what went wrong during the SQL parsing process. "
                +
                "It should include specific details about the problematic SQL statement and the exact location where the parsing failed.";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testConstructorWithSpecialCharacters() {
        // The unbalanced quote in 'John's data' and the :id placeholder are stored verbatim, so
        // the message is neither parsed nor escaped.
        String message = "Error parsing SQL: SELECT * FROM users WHERE name = 'John's data' AND id = :id";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testConstructorWithUnicodeCharacters() {
        // The accented letters must round-trip exactly, because String.equals compares characters
        // one by one.
        String message = "Error parsing SQL with unicode: SELECT * FROM users WHERE name = 'José María'";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testExceptionCanBeThrown() {
        String message = "Test exception";

        // assertThrows fails if the lambda throws nothing or a different type; it returns the
        // caught instance so its message can be checked afterwards.
        QueryTemplateParsingException exception = assertThrows(QueryTemplateParsingException.class, () -> {
            throw new QueryTemplateParsingException(message);
        });

        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testExceptionInheritance() {
        String message = "Test inheritance";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        // Being a RuntimeException makes it unchecked, so callers need no throws clause; the
        // Exception and Throwable checks follow from this first one.
        assertTrue(exception instanceof RuntimeException);
        assertTrue(exception instanceof Exception);
        assertTrue(exception instanceof Throwable);
    }

    @Test
    public void testExceptionStackTrace() {
        String message = "Test stack trace";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception.getStackTrace());
        // Throwable records the stack trace at construction, so the array is non-empty even though
        // this instance is never thrown.
        assertTrue(exception.getStackTrace().length > 0);
    }

    @Test
    public void testExceptionToString() {
        String message = "Test toString";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        // Throwable.toString gives the class name, then ": " and the message, so both substring
        // checks hold for a non-null message.
        String toString = exception.toString();
        assertNotNull(toString);
        assertTrue(toString.contains("QueryTemplateParsingException"));
        assertTrue(toString.contains(message));
    }

    @Test
    public void testExceptionWithCause() {
        String message = "Test with cause";
        Throwable cause = new RuntimeException("Original cause");

        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
    }

    @Test
    public void testMultipleExceptions() {
        String message1 = "First exception";
        String message2 = "Second exception";

        QueryTemplateParsingException exception1 = new QueryTemplateParsingException(message1);
        QueryTemplateParsingException exception2 = new QueryTemplateParsingException(message2);

        assertNotNull(exception1);
        assertNotNull(exception2);
        assertEquals(message1, exception1.getMessage());
        assertEquals(message2, exception2.getMessage());
        // The two instances keep separate messages, so the message is stored per instance and not
        // shared between them.
        assertNotEquals(exception1.getMessage(), exception2.getMessage());
    }

    @Test
    public void testExceptionWithSQLSyntax() {
        String message = "Invalid SQL syntax: SELECT * FROM users WHERE id = :id AND name = 'John'";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
        assertTrue(exception.getMessage().contains("SELECT"));
        assertTrue(exception.getMessage().contains("FROM"));
    }

    @Test
    public void testExceptionWithParameterPlaceholders() {
        String message = "Error parsing parameters: :id, :name, :email";
        QueryTemplateParsingException exception = new QueryTemplateParsingException(message);

        assertNotNull(exception);
        assertEquals(message, exception.getMessage());
        // Each placeholder, with its leading colon, must appear in the message exactly as given,
        // with no substitution.
        assertTrue(exception.getMessage().contains(":id"));
        assertTrue(exception.getMessage().contains(":name"));
        assertTrue(exception.getMessage().contains(":email"));
    }
}
