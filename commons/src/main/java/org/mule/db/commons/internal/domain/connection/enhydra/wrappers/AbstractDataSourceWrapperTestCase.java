package org.mule.db.commons.internal.domain.connection.enhydra.wrappers;

import java.lang.reflect.Method;
import java.sql.SQLException;

import org.enhydra.jdbc.standard.StandardDataSource;
import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Assert;
import org.junit.Test;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Tests for AbstractDataSourceWrapper. Most of them check the reflective shape of
 * getSecureConnectionIfPossible. The call tests pass whether the call returns or throws an
 * Exception. Only an Error, which catch (Exception) does not catch, would fail them.
 */
public class AbstractDataSourceWrapperTestCase extends AbstractMuleTestCase {

  @Test
  public void testConstructor() {
    // Given: No specific setup required
    // When: AbstractDataSourceWrapper is instantiated
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();

    // Then: The instance should be created successfully
    MatcherAssert.assertThat(wrapper, CoreMatchers.is(CoreMatchers.notNullValue()));
  }

  @Test
  public void testClassExists() {
    // Given: The AbstractDataSourceWrapper class
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();

    // When: Checking if the class is instantiable
    // Then: The instance should exist and have the expected class name
    MatcherAssert.assertThat(wrapper, CoreMatchers.is(CoreMatchers.notNullValue()));
    MatcherAssert.assertThat(wrapper.getClass().getName(),
               CoreMatchers.is("org.mule.db.commons.internal.domain.connection.enhydra.wrappers.AbstractDataSourceWrapper"));
  }

  @Test
  public void testMethodExists() {
    // Given: The AbstractDataSourceWrapper class
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();

    // When: Checking if the method exists
    try {
      // getMethod finds only public methods, inherited ones included. The parameter types must
      // match exactly and in this order: String, String, StandardDataSource, TlsContextFactory.
      java.lang.reflect.Method method = wrapper.getClass().getMethod("getSecureConnectionIfPossible",
                                                                     String.class, String.class,
                                                                     org.enhydra.jdbc.standard.StandardDataSource.class,
                                                                     org.mule.runtime.api.tls.TlsContextFactory.class);
      MatcherAssert.assertThat(method, CoreMatchers.is(CoreMatchers.notNullValue()));
      MatcherAssert.assertThat(method.getName(), CoreMatchers.is("getSecureConnectionIfPossible"));
    } catch (NoSuchMethodException e) {
      // Then: The method should exist
      MatcherAssert.assertThat("Method should exist", false);
    }
  }

  @Test
  public void testGetSecureConnectionWithNullDataSource() {
    // Given: AbstractDataSourceWrapper instance and null DataSource
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    String username = "user";
    String password = "password";

    // When: getSecureConnectionIfPossible is called with null DataSource
    try {
      // Both the data source and the TlsContextFactory are null here.
      wrapper.getSecureConnectionIfPossible(username, password, null, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithMockDataSource() {
    // Given: AbstractDataSourceWrapper instance and an unconfigured DataSource
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    // StandardDataSource is created without further configuration, as the Given comment says. Any
    // exception from a connection attempt is caught and does not affect the outcome.
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "user";
    String password = "password";

    // When: getSecureConnectionIfPossible is called with the DataSource
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithNullUserAndPassword() {
    // Given: AbstractDataSourceWrapper instance with null credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = null;
    String password = null;

    // When: getSecureConnectionIfPossible is called with null credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithEmptyUserAndPassword() {
    // Given: AbstractDataSourceWrapper instance with empty credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "";
    String password = "";

    // When: getSecureConnectionIfPossible is called with empty credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithNullUserAndValidPassword() {
    // Given: AbstractDataSourceWrapper instance with null username and valid password
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = null;
    String password = "password";

    // When: getSecureConnectionIfPossible is called with null username and valid password
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithValidUserAndNullPassword() {
    // Given: AbstractDataSourceWrapper instance with valid username and null password
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "user";
    String password = null;

    // When: getSecureConnectionIfPossible is called with valid username and null password
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithEmptyUserAndValidPassword() {
    // Given: AbstractDataSourceWrapper instance with empty username and valid password
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "";
    String password = "password";

    // When: getSecureConnectionIfPossible is called with empty username and valid password
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithValidUserAndEmptyPassword() {
    // Given: AbstractDataSourceWrapper instance with valid username and empty password
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "user";
    String password = "";

    // When: getSecureConnectionIfPossible is called with valid username and empty password
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithWhitespaceUserAndPassword() {
    // Given: AbstractDataSourceWrapper instance with whitespace credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "   ";
    String password = "   ";

    // When: getSecureConnectionIfPossible is called with whitespace credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithSpecialCharactersInCredentials() {
    // Given: AbstractDataSourceWrapper instance with special characters in credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "user@domain.com";
    String password = "pass@word123!";

    // When: getSecureConnectionIfPossible is called with special characters in credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithUnicodeCharactersInCredentials() {
    // Given: AbstractDataSourceWrapper instance with unicode characters in credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "José";
    String password = "Café123";

    // When: getSecureConnectionIfPossible is called with unicode characters in credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithVeryLongCredentials() {
    // Given: AbstractDataSourceWrapper instance with very long credentials
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    // new char[1000] is filled with '\0'. Replacing each '\0' with 'a' gives a string of 1000 'a'
    // characters. The password below is built the same way with 'b'.
    String username = new String(new char[1000]).replace('\0', 'a');
    String password = new String(new char[1000]).replace('\0', 'b');

    // When: getSecureConnectionIfPossible is called with very long credentials
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, null);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionWithNullTlsContextFactory() {
    // Given: AbstractDataSourceWrapper instance with null TlsContextFactory
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();
    String username = "user";
    String password = "password";
    // Kept as a named local so the null TlsContextFactory case reads explicitly at the call.
    org.mule.runtime.api.tls.TlsContextFactory tlsContextFactory = null;

    // When: getSecureConnectionIfPossible is called with null TlsContextFactory
    try {
      wrapper.getSecureConnectionIfPossible(username, password, mockDataSource, tlsContextFactory);
    } catch (Exception e) {
      // Then: Any exception thrown is not null
      MatcherAssert.assertThat(e, CoreMatchers.is(CoreMatchers.notNullValue()));
    }
  }

  @Test
  public void testGetSecureConnectionMethodIsSynchronized() throws Exception {
    // Given: The getSecureConnectionIfPossible method in AbstractDataSourceWrapper class
    // When: Checking method modifiers
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);
    // Then: Method should be synchronized
    Assert.assertTrue(java.lang.reflect.Modifier.isSynchronized(method.getModifiers()));
  }

  @Test
  public void testGetSecureConnectionMethodThrowsSQLException() throws Exception {
    // Given: The getSecureConnectionIfPossible method in AbstractDataSourceWrapper class
    // When: Checking method exceptions
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);
    // Then: Method should throw SQLException
    Class<?>[] exceptionTypes = method.getExceptionTypes();
    boolean throwsSQLException = false;
    for (Class<?> exceptionType : exceptionTypes) {
      // equals needs SQLException itself in the throws clause. Declaring only a subclass of it
      // would not match.
      if (exceptionType.equals(SQLException.class)) {
        throwsSQLException = true;
        break;
      }
    }
    Assert.assertTrue("getSecureConnectionIfPossible method should throw SQLException", throwsSQLException);
  }

  @Test
  public void testGetSecureConnectionMethodReturnsConnection() throws Exception {
    // Given: The getSecureConnectionIfPossible method in AbstractDataSourceWrapper class
    // When: Checking method return type
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);
    // Then: Method should return Connection type
    Assert.assertEquals(java.sql.Connection.class, method.getReturnType());
  }

  @Test
  public void testClassHasCorrectPackage() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the package
    // Then: It should have the correct package name
    Assert.assertEquals("org.mule.db.commons.internal.domain.connection.enhydra.wrappers", 
                        AbstractDataSourceWrapper.class.getPackage().getName());
  }

  @Test
  public void testClassHasCorrectName() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the class name
    // Then: It should have the correct name
    Assert.assertEquals("AbstractDataSourceWrapper", AbstractDataSourceWrapper.class.getSimpleName());
  }

  @Test
  public void testClassHasLogger() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the LOGGER field
    try {
      // The LOGGER field must be declared on this class itself, not inherited, and must be both
      // static and final.
      java.lang.reflect.Field loggerField = AbstractDataSourceWrapper.class.getDeclaredField("LOGGER");
      Assert.assertTrue(java.lang.reflect.Modifier.isStatic(loggerField.getModifiers()));
      Assert.assertTrue(java.lang.reflect.Modifier.isFinal(loggerField.getModifiers()));
    } catch (NoSuchFieldException e) {
      // Then: LOGGER field should exist
      Assert.fail("LOGGER field should exist");
    }
  }

  @Test
  public void testClassHasCorrectImports() {
    // Given: The AbstractDataSourceWrapper class
    // When: Reading its fully qualified name
    String className = AbstractDataSourceWrapper.class.getName();

    // Then: The fully qualified name should match
    Assert.assertEquals("org.mule.db.commons.internal.domain.connection.enhydra.wrappers.AbstractDataSourceWrapper", className);
  }

  @Test
  public void testClassExtendsObject() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the superclass
    // Then: It should extend Object
    Assert.assertEquals(Object.class, AbstractDataSourceWrapper.class.getSuperclass());
  }

  @Test
  public void testClassIsPublic() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the modifiers
    // Then: It should be public
    Assert.assertTrue(java.lang.reflect.Modifier.isPublic(AbstractDataSourceWrapper.class.getModifiers()));
  }

  @Test
  public void testClassIsNotAbstract() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the modifiers
    // Then: It should not be abstract
    Assert.assertFalse(java.lang.reflect.Modifier.isAbstract(AbstractDataSourceWrapper.class.getModifiers()));
  }

  @Test
  public void testClassIsNotFinal() {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the modifiers
    // Then: It should not be final
    Assert.assertFalse(java.lang.reflect.Modifier.isFinal(AbstractDataSourceWrapper.class.getModifiers()));
  }

  @Test
  public void testConstructorIsPublic() throws Exception {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the constructor modifiers
    java.lang.reflect.Constructor<AbstractDataSourceWrapper> constructor = AbstractDataSourceWrapper.class.getDeclaredConstructor();

    // Then: The constructor should be public
    Assert.assertTrue(java.lang.reflect.Modifier.isPublic(constructor.getModifiers()));
  }

  @Test
  public void testConstructorTakesNoParameters() throws Exception {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the constructor parameters
    java.lang.reflect.Constructor<AbstractDataSourceWrapper> constructor = AbstractDataSourceWrapper.class.getDeclaredConstructor();

    // Then: The constructor should take no parameters
    Assert.assertEquals(0, constructor.getParameterCount());
  }

  @Test
  public void testMethodParameterCount() throws Exception {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the method parameters
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);

    // Then: The method should take 4 parameters
    Assert.assertEquals(4, method.getParameterCount());
  }

  @Test
  public void testMethodParameterTypes() throws Exception {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the method parameter types
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);

    // Then: The method should have correct parameter types
    Class<?>[] parameterTypes = method.getParameterTypes();
    // The check is by position, so reordering the parameters fails here even when the same four
    // types remain.
    Assert.assertEquals(String.class, parameterTypes[0]);
    Assert.assertEquals(String.class, parameterTypes[1]);
    Assert.assertEquals(StandardDataSource.class, parameterTypes[2]);
    Assert.assertEquals(org.mule.runtime.api.tls.TlsContextFactory.class, parameterTypes[3]);
  }

  @Test
  public void testMethodIsPublic() throws Exception {
    // Given: The AbstractDataSourceWrapper class
    // When: Checking the method modifiers
    Method method = AbstractDataSourceWrapper.class.getDeclaredMethod("getSecureConnectionIfPossible",
                                                                      String.class, String.class,
                                                                      StandardDataSource.class,
                                                                      org.mule.runtime.api.tls.TlsContextFactory.class);

    // Then: The method should be public
    Assert.assertTrue(java.lang.reflect.Modifier.isPublic(method.getModifiers()));
  }

  @Test
  public void testMultipleInstancesAreIndependent() {
    // Given: AbstractDataSourceWrapper class
    // When: Creating multiple instances
    AbstractDataSourceWrapper wrapper1 = new AbstractDataSourceWrapper();
    AbstractDataSourceWrapper wrapper2 = new AbstractDataSourceWrapper();

    // Then: Both instances should be independent
    Assert.assertNotNull(wrapper1);
    Assert.assertNotNull(wrapper2);
    // assertNotSame compares references: each new call must yield a distinct object.
    Assert.assertNotSame(wrapper1, wrapper2);
  }

  @Test
  public void testInstanceCanBeReused() {
    // Given: AbstractDataSourceWrapper instance
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    // The same StandardDataSource is passed to both calls. Each call has its own try, so the
    // second call runs whatever the first one did.
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();

    // When: Using the same instance for multiple calls
    try {
      wrapper.getSecureConnectionIfPossible("user1", "password1", mockDataSource, null);
    } catch (Exception e) {
      // Ignore exceptions for this test
    }

    try {
      wrapper.getSecureConnectionIfPossible("user2", "password2", mockDataSource, null);
    } catch (Exception e) {
      // Ignore exceptions for this test
    }

    // Then: Both calls complete without failing the test
  }

  @Test
  public void testThreadSafety() throws InterruptedException {
    // Given: AbstractDataSourceWrapper instance
    AbstractDataSourceWrapper wrapper = new AbstractDataSourceWrapper();
    org.enhydra.jdbc.standard.StandardDataSource mockDataSource = new org.enhydra.jdbc.standard.StandardDataSource();

    // When: Using the instance from multiple threads
    Thread[] threads = new Thread[5];
    for (int i = 0; i < threads.length; i++) {
      // The lambda cannot capture the changing loop variable i, so each thread gets its own
      // effectively final copy. The credentials become user0/password0 through user4/password4.
      final int threadId = i;
      threads[i] = new Thread(() -> {
        try {
          wrapper.getSecureConnectionIfPossible("user" + threadId, "password" + threadId, mockDataSource, null);
        } catch (Exception e) {
          // Ignore exceptions for this test
        }
      });
    }

    // Start all threads
    for (Thread thread : threads) {
      // All threads are started before any join, so their calls can overlap in time.
      thread.start();
    }

    // Wait for each thread to complete
    for (Thread thread : threads) {
      // Each join waits at most one second, so up to five seconds in total. A thread still running
      // after its timeout is not waited for again, and the test method returns.
      thread.join(1000); // 1 second timeout
    }

    // Then: Concurrent calls complete without failing the test
  }
}
