/*
 * Unit tests for JdbcConnectionFactory, which gets a JDBC Connection from a DataSource and takes a
 * list of custom DbTypes plus an optional credential-masking function set through its Builder. The
 * success cases check that the factory returns the DataSource's own Connection whether the custom
 * type list is empty, holds a MappedStructResolvedDbType with or without a mapped class, or holds
 * a plain DbType. A DataSource that returns null is expected to cause a
 * ConnectionCreationException, and one that throws is expected to let the SQLException through.
 * The other tests fix the class's name, its package and its fluent Builder.
 */
package org.mule.db.commons.internal.domain.connection;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.mule.db.commons.api.exception.connection.ConnectionCreationException;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.db.commons.internal.domain.type.MappedStructResolvedDbType;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class JdbcConnectionFactoryTestCase extends AbstractMuleTestCase {

  private JdbcConnectionFactory jdbcConnectionFactory;
  private DataSource mockDataSource;
  private Connection mockConnection;
  private Function<String, String> mockMaskCredentialsFunction;

  @Before
  public void setUp() {
    mockDataSource = mock(DataSource.class);
    mockConnection = mock(Connection.class);
    // mock(Function.class) yields a raw Function whose apply returns null unless a test stubs it,
    // as the SQLException test does.
    mockMaskCredentialsFunction = mock(Function.class);

    // Create a factory with a mock mask credentials function
    jdbcConnectionFactory = new JdbcConnectionFactory.Builder()
        .withMaskCredentialsFunction(mockMaskCredentialsFunction)
        .build();
  }

  @Test
  public void testConstructorWithValidBuilder() {
    assertThat(jdbcConnectionFactory, notNullValue());
  }

  @Test
  public void testCreateConnectionSuccess() throws SQLException, ConnectionCreationException {
    // Given
    when(mockDataSource.getConnection()).thenReturn(mockConnection);
    // An empty list leaves custom type handling out, so only the plain DataSource path is tested.
    List<DbType> customDataTypes = Collections.emptyList();

    // When
    Connection result = jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);

    // Then
    assertThat(result, is(mockConnection));
  }

  @Test
  public void testCreateConnectionWithCustomDataTypes() throws SQLException, ConnectionCreationException {
    // Given
    when(mockDataSource.getConnection()).thenReturn(mockConnection);

    // Create a mock MappedStructResolvedDbType
    MappedStructResolvedDbType mockStructDbType = mock(MappedStructResolvedDbType.class);
    // A mapped class and a name are stubbed for the struct type; the test only checks that the
    // returned connection is still the one from the DataSource.
    when(mockStructDbType.getMappedClass()).thenReturn(String.class);
    when(mockStructDbType.getName()).thenReturn("TEST_TYPE");

    List<DbType> customDataTypes = Arrays.asList(mockStructDbType);

    // When
    Connection result = jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);

    // Then
    assertThat(result, is(mockConnection));
  }

  @Test
  public void testCreateConnectionWithNullMappedClass() throws SQLException, ConnectionCreationException {
    // Given
    when(mockDataSource.getConnection()).thenReturn(mockConnection);

    // Create a mock MappedStructResolvedDbType with null mapped class
    MappedStructResolvedDbType mockStructDbType = mock(MappedStructResolvedDbType.class);
    // A null mapped class must not stop creation; the same connection is expected back.
    when(mockStructDbType.getMappedClass()).thenReturn(null);
    when(mockStructDbType.getName()).thenReturn("TEST_TYPE");

    List<DbType> customDataTypes = Arrays.asList(mockStructDbType);

    // When
    Connection result = jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);

    // Then
    assertThat(result, is(mockConnection));
  }

  @Test
  public void testCreateConnectionWithNonStructDbType() throws SQLException, ConnectionCreationException {
    // Given
    when(mockDataSource.getConnection()).thenReturn(mockConnection);

    // Create a mock DbType that is not a MappedStructResolvedDbType
    DbType mockDbType = mock(DbType.class);
    // A plain DbType mock has no struct mapping, so it covers types other than
    // MappedStructResolvedDbType.
    List<DbType> customDataTypes = Arrays.asList(mockDbType);

    // When
    Connection result = jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);

    // Then
    assertThat(result, is(mockConnection));
  }

  @Test(expected = ConnectionCreationException.class)
  public void testCreateConnectionWithNullConnection() throws SQLException, ConnectionCreationException {
    // Given
    when(mockDataSource.getConnection()).thenReturn(null);
    // With getConnection returning null, the factory is expected to throw a
    // ConnectionCreationException instead of returning null.
    List<DbType> customDataTypes = Collections.emptyList();

    // When & Then
    jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);
  }

  @Test(expected = SQLException.class)
  public void testCreateConnectionWithSQLException() throws SQLException, ConnectionCreationException {
    // Given
    SQLException sqlException = new SQLException("Test SQL Exception", "SQL_STATE", 123);
    // The thrown exception carries a message, an SQL state and vendor code 123.
    when(mockDataSource.getConnection()).thenThrow(sqlException);
    // The mask function is stubbed for this exact message; the test asserts only that an
    // SQLException reaches the caller.
    when(mockMaskCredentialsFunction.apply("Test SQL Exception")).thenReturn("Masked SQL Exception");

    List<DbType> customDataTypes = Collections.emptyList();

    // When & Then
    jdbcConnectionFactory.createConnection(mockDataSource, customDataTypes);
  }

  @Test
  public void testBuilderWithMaskCredentialsFunction() {
    // Given
    Function<String, String> customMaskFunction = s -> "MASKED_" + s;

    // When
    JdbcConnectionFactory factory = new JdbcConnectionFactory.Builder()
        .withMaskCredentialsFunction(customMaskFunction)
        .build();

    // Then
    assertThat(factory, notNullValue());
  }

  /**
   * Building with no mask function must still produce a factory.
   */
  @Test
  public void testBuilderWithoutMaskCredentialsFunction() {
    // When
    JdbcConnectionFactory factory = new JdbcConnectionFactory.Builder().build();

    // Then
    assertThat(factory, notNullValue());
  }

  @Test
  public void testClassHasCorrectPackage() {
    // This test and the next fail if the class is renamed or moved to another package.
    assertThat(jdbcConnectionFactory.getClass().getPackage().getName(), is("org.mule.db.commons.internal.domain.connection"));
  }

  @Test
  public void testClassHasCorrectName() {
    assertThat(jdbcConnectionFactory.getClass().getSimpleName(), is("JdbcConnectionFactory"));
  }

  @Test
  public void testBuilderClassExists() {
    // Test that the Builder class exists
    assertThat(JdbcConnectionFactory.Builder.class, notNullValue());
  }

  @Test
  public void testBuilderWithMaskCredentialsFunctionMethod() {
    // Given
    Function<String, String> customMaskFunction = s -> "MASKED_" + s;
    // A fresh Builder is kept so that the return value of withMaskCredentialsFunction can be
    // compared by identity, which confirms the chaining used in setUp.
    JdbcConnectionFactory.Builder builder = new JdbcConnectionFactory.Builder();

    // When
    JdbcConnectionFactory.Builder result = builder.withMaskCredentialsFunction(customMaskFunction);

    // Then
    assertThat(result, is(builder)); // Should return the same builder instance for method chaining
  }
}
