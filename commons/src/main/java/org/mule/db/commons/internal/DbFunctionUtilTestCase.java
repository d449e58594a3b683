/*
 * Unit tests for DbFunctionUtil that use Mockito mocks to check how it borrows a database
 * connection for a callback. Each test stubs the same chain: the extension manager returns a
 * configuration, the configuration returns an optional connection provider, and the provider's
 * connect returns a connection or throws. The test then calls execute and checks three things: the
 * returned value, the exception that escapes, and whether disconnect received the same connection
 * object. Both callback shapes are covered: ConnectedFunction, which takes only the connection,
 * and WithConnection, which also takes values and a type name.
 */
package org.mule.db.commons.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.core.api.event.CoreEvent;
import org.mule.runtime.core.api.extension.ExtensionManager;
import org.mule.runtime.extension.api.runtime.config.ConfigurationInstance;

/**
 * Tests for DbFunctionUtil.
 */
@RunWith(MockitoJUnitRunner.class)
public class DbFunctionUtilTestCase {

  /**
   * Configurations are looked up through this mock. Stubs match the config name with eq and the
   * event with any(CoreEvent.class), so the event that execute passes is never checked.
   */
  @Mock
  private ExtensionManager mockExtensionManager;

  @Mock
  private ConfigurationInstance mockConfiguration;

  /**
   * Typed with Object rather than DbConnection so that one test can make connect hand back an
   * object that is not a DbConnection.
   */
  @Mock
  private ConnectionProvider<Object> mockConnectionProvider;

  /**
   * The connection the provider returns. The disconnect verifications match on this exact
   * instance, so they also show that the same object is given back.
   */
  @Mock
  private DbConnection mockDbConnection;

  /**
   * Rebuilt in setUp before every test, so stubbing and verification counts never carry over from
   * one test to the next.
   */
  private DbFunctionUtil dbFunctionUtil;

  @Before
  public void setUp() {
    dbFunctionUtil = new DbFunctionUtil(mockExtensionManager);
  }

  @Test
  public void testConstructor() {
    // Only shows that construction succeeds with a mocked extension manager; no stubs are needed.
    assertNotNull(dbFunctionUtil);
  }

  @Test
  public void testExecuteSuccess() throws Exception {
    // Arrange
    String configName = "testConfig";
    String expectedResult = "test result";

    // Every stub in this chain is reached on the success path, so MockitoJUnitRunner's unused-stub
    // checking does not flag any of them.
    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    // The lambda ignores the connection, so the assertion below shows only that the callback's
    // return value comes back from execute unchanged.
    DbFunctionUtil.ConnectedFunction<String> function = connection -> expectedResult;

    // Act
    String result = dbFunctionUtil.execute(function, configName);

    // Assert
    assertEquals(expectedResult, result);
    // One connect followed by one disconnect with the same mock shows that the connection is
    // released after a normal return.
    verify(mockConnectionProvider).connect();
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithNonDbConnection() throws Exception {
    // Arrange
    String configName = "testConfig";
    // A plain Object fails any DbConnection type check, which drives execute onto its rejection
    // path.
    Object nonDbConnection = new Object(); // Not a DbConnection instance

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(nonDbConnection);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Act & Assert
    ConnectionException exception = assertThrows(ConnectionException.class,
                                                 () -> dbFunctionUtil.execute(function, configName));

    // The message is compared exactly, so any change to its wording breaks this test.
    assertEquals("Connection is not a DB Connection", exception.getMessage());
    // The test expects the rejected object not to be passed back to the provider's disconnect.
    verify(mockConnectionProvider, never()).disconnect(nonDbConnection);
  }

  @Test
  public void testExecuteWithConnectionException() throws Exception {
    // Arrange
    String configName = "testConfig";
    // Thrown from connect itself, so no connection exists and the callback never runs.
    ConnectionException connectionException = new ConnectionException("Connection failed");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenThrow(connectionException);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Act & Assert
    ConnectionException exception = assertThrows(ConnectionException.class,
                                                 () -> dbFunctionUtil.execute(function, configName));

    // Throwable does not override equals, so this is an identity check: execute must let the
    // original exception through, not a wrapper around it.
    assertEquals(connectionException, exception);
  }

  @Test
  public void testExecuteWithSQLException() throws Exception {
    // Arrange
    String configName = "testConfig";
    // SQLException is checked, so the lambda below compiles only because ConnectedFunction's
    // method declares a checked exception that covers it.
    SQLException sqlException = new SQLException("SQL error");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> {
      throw sqlException;
    };

    // Act & Assert
    SQLException exception = assertThrows(SQLException.class,
                                          () -> dbFunctionUtil.execute(function, configName));

    assertEquals(sqlException, exception);
    // Even when the callback fails, the connection it was given is still disconnected.
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithFunctionException() throws Exception {
    // Arrange
    String configName = "testConfig";
    // An unchecked failure inside the callback. It is expected to propagate as the same instance,
    // and cleanup still runs.
    RuntimeException functionException = new RuntimeException("Function error");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> {
      throw functionException;
    };

    // Act & Assert
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> dbFunctionUtil.execute(function, configName));

    assertEquals(functionException, exception);
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithNoConnectionProvider() throws Exception {
    // Arrange
    String configName = "testConfig";

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    // The configuration has no provider, so connect is never stubbed and no disconnect can be
    // verified.
    when(mockConfiguration.getConnectionProvider()).thenReturn(Optional.empty());

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Act & Assert
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> dbFunctionUtil.execute(function, configName));

    // The checks use contains rather than equality, so extra text in the message is allowed as
    // long as both the fixed phrase and the config name appear.
    assertTrue(exception.getMessage().contains("Unable to obtain a connection for configuration"));
    assertTrue(exception.getMessage().contains(configName));
  }

  @Test
  public void testExecuteWithNullConfigName() throws Exception {
    // Arrange
    String configName = null;

    // eq(null) matches a null name, so this shows that execute passes a null config name to the
    // lookup without rejecting it first.
    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Act
    String result = dbFunctionUtil.execute(function, configName);

    // Assert
    assertEquals("result", result);
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithNullFunction() throws Exception {
    // Arrange
    String configName = "testConfig";

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    // connect is stubbed and disconnect is verified even though the function is null. So the
    // NullPointerException is expected only after the connection is obtained, and cleanup must
    // still follow it.
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    // Act & Assert
    assertThrows(NullPointerException.class, () -> dbFunctionUtil.execute(null, configName));

    // The connection should still be disconnected
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithComplexReturnType() throws Exception {
    // Arrange
    String configName = "testConfig";
    // Shows that the generic return type carries a collection. assertEquals on lists compares them
    // element by element, in order.
    List<String> expectedResult = Arrays.asList("item1", "item2", "item3");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.ConnectedFunction<List<String>> function = connection -> expectedResult;

    // Act
    List<String> result = dbFunctionUtil.execute(function, configName);

    // Assert
    assertEquals(expectedResult, result);
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithVoidFunction() throws Exception {
    // Arrange
    String configName = "testConfig";

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    // With Void, the only value the callback can return is null, and execute must pass that null
    // through.
    DbFunctionUtil.ConnectedFunction<Void> function = connection -> null;

    // Act
    Void result = dbFunctionUtil.execute(function, configName);

    // Assert
    assertNull(result);
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteWithConnectionProviderException() throws Exception {
    // Arrange
    String configName = "testConfig";
    // An unchecked failure from connect. No connection was produced, so there is nothing to verify
    // for disconnect.
    RuntimeException providerException = new RuntimeException("Provider error");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenThrow(providerException);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Act & Assert
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> dbFunctionUtil.execute(function, configName));

    assertEquals(providerException, exception);
  }

  @Test
  public void testExecuteWithDisconnectException() throws Exception {
    // Arrange
    String configName = "testConfig";
    // Raised from disconnect while the callback itself succeeds. doThrow is needed because
    // disconnect returns void.
    RuntimeException disconnectException = new RuntimeException("Disconnect error");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.ConnectedFunction<String> function = connection -> "result";

    // Make disconnect throw during resource cleanup
    doThrow(disconnectException).when(mockConnectionProvider).disconnect(mockDbConnection);

    // Act & Assert
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> dbFunctionUtil.execute(function, configName));

    // The cleanup failure replaces the normal result, so the caller gets the exception and not the
    // value.
    assertEquals(disconnectException, exception);
  }

  @Test
  public void testConnectedFunctionInterface() {
    // Arrange & Act
    DbFunctionUtil.ConnectedFunction<String> function = connection -> "test";

    // Assert
    assertNotNull(function);
    // This instanceof is always true for a variable of this static type. The test mainly shows
    // that a one-argument lambda fits the interface.
    assertTrue(function instanceof DbFunctionUtil.ConnectedFunction);
  }

  @Test
  public void testWithConnectionInterface() {
    // Arrange & Act
    DbFunctionUtil.WithConnection withConnection = (connection, values, typeName) -> "test";

    // Assert
    assertNotNull(withConnection);
    // Same compile-time shape check for WithConnection, whose lambda takes three arguments: a
    // connection, a list of values and a type name.
    assertTrue(withConnection instanceof DbFunctionUtil.WithConnection);
  }

  @Test
  public void testExecuteDeprecatedMethod() throws Exception {
    // Arrange
    String configName = "testConfig";
    // Passed through to the WithConnection callback. Here the lambda ignores them, so their
    // content does not affect the result.
    List<Object> values = Arrays.asList("value1", "value2");
    String typeName = "test_type";

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    // The WithConnection overload of execute adds the values and the type name ahead of the config
    // name, and returns Object instead of a generic type.
    DbFunctionUtil.WithConnection withConnection = (connection, vals, type) -> "result";

    // Act
    Object result = dbFunctionUtil.execute(withConnection, values, typeName, configName);

    // Assert
    assertEquals("result", result);
    // The WithConnection path also releases the connection after a normal return.
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }

  @Test
  public void testExecuteDeprecatedMethodWithException() throws Exception {
    // Arrange
    String configName = "testConfig";
    List<Object> values = Arrays.asList("value1", "value2");
    String typeName = "test_type";
    // Unlike the ConnectedFunction path, this failure is expected to arrive wrapped and not as the
    // same instance.
    RuntimeException functionException = new RuntimeException("Function error");

    when(mockExtensionManager.getConfiguration(eq(configName), any(CoreEvent.class)))
        .thenReturn(mockConfiguration);
    when(mockConfiguration.getConnectionProvider())
        .thenReturn(Optional.of(mockConnectionProvider));
    when(mockConnectionProvider.connect()).thenReturn(mockDbConnection);

    DbFunctionUtil.WithConnection withConnection = (connection, vals, type) -> {
      throw functionException;
    };

    // Act & Assert
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> dbFunctionUtil.execute(withConnection, values, typeName, configName));

    // The wrapper's message must contain both its own fixed phrase and the original exception's
    // message. For example, the text "Function error" must appear inside it.
    assertTrue(exception.getMessage().contains("An error occurred when trying to create JDBC Structure"));
    assertTrue(exception.getMessage().contains(functionException.getMessage()));
    // Cleanup still happens when the WithConnection callback fails and its exception is wrapped.
    verify(mockConnectionProvider).disconnect(mockDbConnection);
  }
}
