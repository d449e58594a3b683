/*
 * Pins down QueryResolutionException as an unchecked exception whose constructors keep the message
 * and optional cause exactly as given. Each test builds one instance and reads getMessage and
 * getCause back: normal, empty and null messages all return unchanged, and the message-only form
 * leaves the cause null. The throw-and-catch tests show it can be raised and caught by its own
 * type with message and cause intact. The name and package checks fail if the class is renamed or
 * moved.
 */
package org.mule.db.commons.internal.resolver.query;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import org.junit.Test;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class QueryResolutionExceptionTestCase extends AbstractMuleTestCase {

  @Test
  public void testConstructorWithMessage() {
    String message = "Test error message";
    QueryResolutionException exception = new QueryResolutionException(message);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is(message));
    assertThat(exception.getCause(), is((Throwable) null));
  }

  @Test
  public void testConstructorWithMessageAndCause() {
    String message = "Test error message";
    Throwable cause = new RuntimeException("Original cause");
    QueryResolutionException exception = new QueryResolutionException(message, cause);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is(message));
    assertThat(exception.getCause(), is(cause));
  }

  @Test
  public void testConstructorWithNullMessage() {
    // A null message stays null through getMessage; no default text is substituted and no cause is
    // set.
    QueryResolutionException exception = new QueryResolutionException(null);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is((String) null));
    assertThat(exception.getCause(), is((Throwable) null));
  }

  @Test
  public void testConstructorWithNullMessageAndCause() {
    Throwable cause = new RuntimeException("Original cause");
    QueryResolutionException exception = new QueryResolutionException(null, cause);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is((String) null));
    assertThat(exception.getCause(), is(cause));
  }

  @Test
  public void testConstructorWithMessageAndNullCause() {
    String message = "Test error message";
    // An explicit null cause gives the same getCause result as the message-only constructor.
    QueryResolutionException exception = new QueryResolutionException(message, null);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is(message));
    assertThat(exception.getCause(), is((Throwable) null));
  }

  @Test
  public void testConstructorWithEmptyMessage() {
    String message = "";
    QueryResolutionException exception = new QueryResolutionException(message);

    assertThat(exception, notNullValue());
    assertThat(exception.getMessage(), is(message));
    assertThat(exception.getCause(), is((Throwable) null));
  }

  @Test
  public void testClassExtendsRuntimeException() {
    QueryResolutionException exception = new QueryResolutionException("test");
    // As a RuntimeException it can be thrown from methods that declare no throws clause for it.
    assertThat(exception instanceof RuntimeException, is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    QueryResolutionException exception = new QueryResolutionException("test");
    assertThat(exception.getClass().getPackage().getName(), is("org.mule.db.commons.internal.resolver.query"));
  }

  @Test
  public void testClassHasCorrectName() {
    QueryResolutionException exception = new QueryResolutionException("test");
    assertThat(exception.getClass().getSimpleName(), is("QueryResolutionException"));
  }

  @Test
  public void testExceptionCanBeThrown() {
    // Had the thrown type not matched the catch clause, the exception would escape and fail the
    // test, so reaching the assertion proves the catch matched.
    try {
      throw new QueryResolutionException("Test exception");
    } catch (QueryResolutionException e) {
      assertThat(e.getMessage(), is("Test exception"));
    }
  }

  @Test
  public void testExceptionWithCauseCanBeThrown() {
    RuntimeException originalCause = new RuntimeException("Original");
    try {
      throw new QueryResolutionException("Test exception", originalCause);
    } catch (QueryResolutionException e) {
      assertThat(e.getMessage(), is("Test exception"));
      assertThat(e.getCause(), is(originalCause));
    }
  }
}
