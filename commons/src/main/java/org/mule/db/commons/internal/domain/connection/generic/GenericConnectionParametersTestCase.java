/*
 * Checks the GenericConnectionParameters getters by writing the private fields directly through
 * reflection, not through setters, and reading them back through the public getters. Every test
 * builds a fresh instance. testDefaultValues pins the initial state: isolation NOT_CONFIGURED, XA
 * off and the four string fields null. setField relies on findField, which climbs the superclass
 * chain, so fields declared on a parent class are reachable by name too.
 */
package org.mule.db.commons.internal.domain.connection.generic;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.mule.db.commons.api.param.TransactionIsolation;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class GenericConnectionParametersTestCase extends AbstractMuleTestCase {

  /**
   * These values are only echoed back and no connection is opened, so the URL host and the driver
   * class never need to exist.
   */
  private static final String TEST_URL = "jdbc:mysql://localhost:3306/testdb";
  private static final String TEST_DRIVER = "com.mysql.cj.jdbc.Driver";
  private static final String TEST_USER = "testuser";
  private static final String TEST_PASSWORD = "testpass";

  @Test
  public void testDefaultValues() {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // A fresh instance starts from an explicit NOT_CONFIGURED isolation rather than null, unlike
    // the string fields below.
    assertEquals(TransactionIsolation.NOT_CONFIGURED, params.getTransactionIsolation());
    assertFalse(params.isUseXaTransactions());
    assertThat(params.getUrl(), is(nullValue()));
    assertThat(params.getDriverClassName(), is(nullValue()));
    assertThat(params.getUser(), is(nullValue()));
    assertThat(params.getPassword(), is(nullValue()));
  }

  @Test
  public void testSetAndGetUrl() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // The string has to match the declared field name exactly; after a rename, findField ends by
    // throwing NoSuchFieldException and the test errors.
    setField(params, "url", TEST_URL);
    assertEquals(TEST_URL, params.getUrl());
  }

  @Test
  public void testSetAndGetDriverClassName() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    setField(params, "driverClassName", TEST_DRIVER);
    assertEquals(TEST_DRIVER, params.getDriverClassName());
  }

  @Test
  public void testSetAndGetUser() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    setField(params, "user", TEST_USER);
    assertEquals(TEST_USER, params.getUser());
  }

  @Test
  public void testSetAndGetPassword() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    setField(params, "password", TEST_PASSWORD);
    assertEquals(TEST_PASSWORD, params.getPassword());
  }

  @Test
  public void testSetAndGetTransactionIsolation() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    setField(params, "transactionIsolation", TransactionIsolation.READ_COMMITTED);
    assertEquals(TransactionIsolation.READ_COMMITTED, params.getTransactionIsolation());
  }

  @Test
  public void testSetAndGetUseXaTransactions() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // The autoboxed Boolean is unwrapped by Field.set if the target field is a primitive boolean,
    // and assigned as is if the field is Boolean.
    setField(params, "useXaTransactions", true);
    assertTrue(params.isUseXaTransactions());
  }

  @Test
  public void testCompleteConfiguration() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    setField(params, "url", TEST_URL);
    setField(params, "driverClassName", TEST_DRIVER);
    setField(params, "user", TEST_USER);
    setField(params, "password", TEST_PASSWORD);
    setField(params, "transactionIsolation", TransactionIsolation.SERIALIZABLE);
    setField(params, "useXaTransactions", true);

    assertEquals(TEST_URL, params.getUrl());
    assertEquals(TEST_DRIVER, params.getDriverClassName());
    assertEquals(TEST_USER, params.getUser());
    assertEquals(TEST_PASSWORD, params.getPassword());
    assertEquals(TransactionIsolation.SERIALIZABLE, params.getTransactionIsolation());
    assertTrue(params.isUseXaTransactions());
  }

  @Test
  public void testNullValues() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // Writing null works only on reference-typed fields; Field.set would throw
    // IllegalArgumentException on a primitive.
    setField(params, "url", null);
    setField(params, "driverClassName", null);
    setField(params, "user", null);
    setField(params, "password", null);

    assertThat(params.getUrl(), is(nullValue()));
    assertThat(params.getDriverClassName(), is(nullValue()));
    assertThat(params.getUser(), is(nullValue()));
    assertThat(params.getPassword(), is(nullValue()));
  }

  @Test
  public void testEmptyStringValues() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // The getters return empty strings unchanged, with no conversion to null or to a default
    // value.
    setField(params, "url", "");
    setField(params, "driverClassName", "");
    setField(params, "user", "");
    setField(params, "password", "");

    assertEquals("", params.getUrl());
    assertEquals("", params.getDriverClassName());
    assertEquals("", params.getUser());
    assertEquals("", params.getPassword());
  }

  @Test
  public void testAllTransactionIsolationLevels() throws Exception {
    GenericConnectionParameters params = new GenericConnectionParameters();

    // Loops over every constant, including NOT_CONFIGURED, on one shared instance, so each write
    // overwrites the previous one. A getter that mapped or cached the value would fail on at least
    // one constant.
    for (TransactionIsolation isolation : TransactionIsolation.values()) {
      setField(params, "transactionIsolation", isolation);
      assertEquals(isolation, params.getTransactionIsolation());
    }
  }

  private void setField(Object target, String fieldName, Object value) throws Exception {
    Field field = findField(target.getClass(), fieldName);
    // This is needed because the fields are private; without it, Field.set throws
    // IllegalAccessException.
    field.setAccessible(true);
    field.set(target, value);
  }

  // Looks the field up along the class hierarchy
  private Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
    try {
      return clazz.getDeclaredField(fieldName);
    } catch (NoSuchFieldException e) {
      // The lookup climbs to Object, whose getSuperclass is null. At that point the exception from
      // Object's own lookup is rethrown to setField.
      Class<?> superClass = clazz.getSuperclass();
      if (superClass != null) {
        return findField(superClass, fieldName);
      }
      throw e;
    }
  }
}
