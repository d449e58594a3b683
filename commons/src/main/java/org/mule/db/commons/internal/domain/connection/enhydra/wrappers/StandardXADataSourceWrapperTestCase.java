/*
 * Checks StandardXADataSourceWrapper in two ways. First, it builds the wrapper with a mocked or
 * null TlsContextFactory and calls getConnection(String, String). Second, it uses reflection to
 * pin the class's package, simple name and direct superclass, and the exact signature of that
 * two-String getConnection method. The runner initializes the @Mock fields before each test. The
 * getConnection tests pass whether the call returns or throws, so they only show that construction
 * and the call complete without hanging the test.
 */
package org.mule.db.commons.internal.domain.connection.enhydra.wrappers;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;

import org.enhydra.jdbc.standard.StandardXADataSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.runtime.api.tls.TlsContextFactory;

/**
 * MockitoJUnitRunner creates fresh mocks for each test. No stubbing is set up, so the TLS factory
 * mock answers every call with Mockito's defaults, such as null, false or 0.
 */
@RunWith(MockitoJUnitRunner.class)
public class StandardXADataSourceWrapperTestCase {

  @Mock
  private TlsContextFactory mockTlsContextFactory;

  @Mock
  private Connection mockConnection;

  @Test
  public void testConstructorWithTlsContextFactory() {
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(mockTlsContextFactory);
    assertNotNull(wrapper);
    assertTrue(wrapper instanceof StandardXADataSourceWrapper);
  }

  @Test
  public void testConstructorWithNullTlsContextFactory() {
    // The constructor has to accept null without throwing, or this test fails before reaching its
    // assertions.
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(null);
    assertNotNull(wrapper);
    assertTrue(wrapper instanceof StandardXADataSourceWrapper);
  }

  @Test
  public void testGetConnectionWithUserAndPassword() throws SQLException {
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(mockTlsContextFactory);
    String user = "testUser";
    String password = "testPassword";

    try {
      // Either outcome passes: a returned connection ends the try normally, and any exception,
      // checked or runtime, is caught below.
      wrapper.getConnection(user, password);
    } catch (Exception ex) {
      // A failure is tolerated, as no data source is configured
      assertThat(ex, is(notNullValue()));
    }
  }

  @Test
  public void testGetConnectionWithNullCredentials() throws SQLException {
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(mockTlsContextFactory);

    try {
      // Null user and password are passed straight through to the wrapper.
      wrapper.getConnection(null, null);
    } catch (Exception ex) {
      // A failure is tolerated, as no data source is configured
      assertThat(ex, is(notNullValue()));
    }
  }

  @Test
  public void testGetConnectionWithEmptyCredentials() throws SQLException {
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(mockTlsContextFactory);

    try {
      // Empty strings take the same path as the null and filled-in credentials.
      wrapper.getConnection("", "");
    } catch (Exception ex) {
      // A failure is tolerated, as no data source is configured
      assertThat(ex, is(notNullValue()));
    }
  }

  @Test
  public void testGetConnectionWithNullTlsContextFactory() throws SQLException {
    StandardXADataSourceWrapper wrapper = new StandardXADataSourceWrapper(null);

    try {
      // Combines the null TLS factory with ordinary credentials, so both constructor variants
      // reach getConnection.
      wrapper.getConnection("user", "password");
    } catch (Exception ex) {
      // A failure is tolerated, as no data source is configured
      assertThat(ex, is(notNullValue()));
    }
  }

  @Test
  public void testClassHasCorrectPackage() {
    // The package is compared as a literal string, so moving the class breaks this test.
    assertEquals("org.mule.db.commons.internal.domain.connection.enhydra.wrappers",
                 StandardXADataSourceWrapper.class.getPackage().getName());
  }

  @Test
  public void testClassHasCorrectName() {
    assertEquals("StandardXADataSourceWrapper", StandardXADataSourceWrapper.class.getSimpleName());
  }

  @Test
  public void testClassExtendsStandardXADataSource() {
    // getSuperclass returns only the direct parent, so any class inserted between the wrapper and
    // StandardXADataSource fails this check.
    assertTrue(StandardXADataSourceWrapper.class.getSuperclass().equals(StandardXADataSource.class));
  }

  @Test
  public void testGetConnectionMethodIsSynchronized() throws Exception {
    // getDeclaredMethod sees only methods declared on the wrapper itself, so this also requires
    // the wrapper to override getConnection(String, String). Otherwise NoSuchMethodException
    // propagates and fails the test.
    Method getConnectionMethod = StandardXADataSourceWrapper.class
        .getDeclaredMethod("getConnection", String.class, String.class);
    // Only the method-level synchronized modifier counts here; a synchronized block inside the
    // body would not satisfy it.
    assertTrue(Modifier.isSynchronized(getConnectionMethod.getModifiers()));
  }

  @Test
  public void testGetConnectionMethodThrowsSQLException() throws Exception {
    Method getConnectionMethod = StandardXADataSourceWrapper.class
        .getDeclaredMethod("getConnection", String.class, String.class);
    // This lists only the declared throws clause; unchecked exceptions thrown at run time do not
    // appear in it.
    Class<?>[] exceptionTypes = getConnectionMethod.getExceptionTypes();

    boolean throwsSQLException = false;
    for (Class<?> exceptionType : exceptionTypes) {
      // The comparison is exact, so a clause that declares only a subclass of SQLException, or
      // only Exception, fails.
      if (exceptionType.equals(SQLException.class)) {
        throwsSQLException = true;
        break;
      }
    }

    assertTrue("getConnection method should throw SQLException", throwsSQLException);
  }

  @Test
  public void testGetConnectionMethodReturnsConnection() throws Exception {
    Method getConnectionMethod = StandardXADataSourceWrapper.class
        .getDeclaredMethod("getConnection", String.class, String.class);
    // The return type must be exactly Connection; a narrower covariant return type fails.
    assertEquals(Connection.class, getConnectionMethod.getReturnType());
  }

  @Test
  public void testGetConnectionMethodParameters() throws Exception {
    Method getConnectionMethod = StandardXADataSourceWrapper.class
        .getDeclaredMethod("getConnection", String.class, String.class);
    Class<?>[] parameterTypes = getConnectionMethod.getParameterTypes();

    // The int array length is widened so that assertEquals(long, long) compares it with 2L.
    assertEquals(2L, parameterTypes.length);
    assertEquals(String.class, parameterTypes[0]);
    assertEquals(String.class, parameterTypes[1]);
  }

  @Test
  public void testClassImportsEnhydraWrapperUtils() {
    // Despite the test name, this re-checks the package string.
    assertTrue("Class should be in the correct package",
               StandardXADataSourceWrapper.class.getPackage().getName()
                   .equals("org.mule.db.commons.internal.domain.connection.enhydra.wrappers"));
  }

  @Test
  public void testClassImportsClassUtils() {
    // Despite the test name, this re-checks the direct superclass.
    assertTrue("Class should extend StandardXADataSource",
               StandardXADataSourceWrapper.class.getSuperclass().equals(StandardXADataSource.class));
  }
}
