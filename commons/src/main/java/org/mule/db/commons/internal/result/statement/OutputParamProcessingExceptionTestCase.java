/*
 * Checks OutputParamProcessingException as an unchecked wrapper. It keeps the cause it is given,
 * including null, is a RuntimeException, and takes its message from that cause. Two tests pin the
 * package and simple name, so moving or renaming the class means updating those expected strings.
 */
package org.mule.db.commons.internal.result.statement;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import org.junit.Test;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class OutputParamProcessingExceptionTestCase extends AbstractMuleTestCase {

  @Test
  public void testConstructorWithCause() {
    RuntimeException cause = new RuntimeException("Test cause");
    OutputParamProcessingException exception = new OutputParamProcessingException(cause);

    assertThat(exception, is(notNullValue()));
    assertThat(exception.getCause(), is(cause));
  }

  @Test
  public void testConstructorWithNullCause() {
    OutputParamProcessingException exception = new OutputParamProcessingException(null);

    assertThat(exception, is(notNullValue()));
    // The cast to Throwable gives is(...) a typed null that matches the return type of getCause.
    assertThat(exception.getCause(), is((Throwable) null));
  }

  @Test
  public void testClassExtendsRuntimeException() {
    RuntimeException cause = new RuntimeException("Test cause");
    OutputParamProcessingException exception = new OutputParamProcessingException(cause);

    assertThat(exception instanceof RuntimeException, is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    RuntimeException cause = new RuntimeException("Test cause");
    OutputParamProcessingException exception = new OutputParamProcessingException(cause);

    // Compared against a hard-coded package string, so this fails if the class is moved.
    assertThat(exception.getClass().getPackage().getName(), is("org.mule.db.commons.internal.result.statement"));
  }

  @Test
  public void testClassHasCorrectName() {
    RuntimeException cause = new RuntimeException("Test cause");
    OutputParamProcessingException exception = new OutputParamProcessingException(cause);

    assertThat(exception.getClass().getSimpleName(), is("OutputParamProcessingException"));
  }

  @Test
  public void testExceptionMessage() {
    RuntimeException cause = new RuntimeException("Test cause message");
    OutputParamProcessingException exception = new OutputParamProcessingException(cause);

    // The expected message is the cause's toString: its class name, a colon and its message, the
    // form Throwable builds when it is given only a cause.
    assertThat(exception.getMessage(), is("java.lang.RuntimeException: Test cause message"));
  }
}
