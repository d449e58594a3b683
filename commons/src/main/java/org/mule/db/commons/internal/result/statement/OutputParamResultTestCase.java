/*
 * Checks that OutputParamResult carries an output parameter's name and value unchanged and is a
 * SingleStatementResult. The constructor is given null, empty and boxed values to show that it
 * stores each one as passed, without checking or converting it. The getters must then return those
 * same values. Two tests compare the class's package and simple name against fixed strings, so
 * they break if the class is moved or renamed.
 */
package org.mule.db.commons.internal.result.statement;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import org.junit.Test;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class OutputParamResultTestCase extends AbstractMuleTestCase {

  @Test
  public void testConstructorWithValidParameters() {
    String name = "testOutput";
    Object value = "testValue";

    OutputParamResult result = new OutputParamResult(name, value);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is(name));
    assertThat(result.getResult(), is(value));
  }

  @Test
  public void testConstructorWithNullName() {
    Object value = "testValue";

    OutputParamResult result = new OutputParamResult(null, value);

    assertThat(result, is(notNullValue()));
    // The casts give is(...) a typed null that fits each getter's return type; a null name and a
    // non-null value are stored independently of each other.
    assertThat(result.getName(), is((String) null));
    assertThat(result.getResult(), is(value));
  }

  @Test
  public void testConstructorWithNullValue() {
    String name = "testOutput";

    OutputParamResult result = new OutputParamResult(name, null);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is(name));
    assertThat(result.getResult(), is((Object) null));
  }

  @Test
  public void testConstructorWithBothNull() {
    OutputParamResult result = new OutputParamResult(null, null);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is((String) null));
    assertThat(result.getResult(), is((Object) null));
  }

  @Test
  public void testConstructorWithIntegerValue() {
    String name = "intOutput";
    // is(...) compares with equals, so this shows the boxed value 42 comes back unchanged, not
    // that it is the same instance.
    Integer value = 42;

    OutputParamResult result = new OutputParamResult(name, value);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is(name));
    assertThat(result.getResult(), is(value));
  }

  @Test
  public void testConstructorWithBooleanValue() {
    String name = "boolOutput";
    Boolean value = true;

    OutputParamResult result = new OutputParamResult(name, value);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is(name));
    assertThat(result.getResult(), is(value));
  }

  @Test
  public void testConstructorWithEmptyStringName() {
    // An empty name is kept as given rather than rejected or replaced with null.
    String name = "";
    Object value = "testValue";

    OutputParamResult result = new OutputParamResult(name, value);

    assertThat(result, is(notNullValue()));
    assertThat(result.getName(), is(name));
    assertThat(result.getResult(), is(value));
  }

  @Test
  public void testClassImplementsSingleStatementResult() {
    OutputParamResult result = new OutputParamResult("test", "value");

    // Asserts the subtype relation, so the result can be used wherever a SingleStatementResult is
    // expected.
    assertThat(result instanceof SingleStatementResult, is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    OutputParamResult result = new OutputParamResult("test", "value");

    assertThat(result.getClass().getPackage().getName(), is("org.mule.db.commons.internal.result.statement"));
  }

  @Test
  public void testClassHasCorrectName() {
    OutputParamResult result = new OutputParamResult("test", "value");

    assertThat(result.getClass().getSimpleName(), is("OutputParamResult"));
  }

  @Test
  public void testGetResultReturnsObject() {
    // A bare Object's equals is identity, so this match proves that getResult hands back the very
    // instance passed in.
    Object value = new Object();
    OutputParamResult result = new OutputParamResult("test", value);

    Object resultValue = result.getResult();

    assertThat(resultValue, is(value));
  }

  @Test
  public void testGetNameReturnsString() {
    String name = "testName";
    OutputParamResult result = new OutputParamResult(name, "value");

    String resultName = result.getName();

    // instanceof is false for null, so this also asserts that the returned name is not null.
    assertThat(resultName instanceof String, is(true));
    assertThat(resultName, is(name));
  }
}
