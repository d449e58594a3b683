/*
 * Drives DataSourceFactory through create, createPooledDataSource, createPooledStandardDataSource,
 * decorateDataSource and dispose, using Mockito mocks for the config, pooling profile and
 * decorator. Each test stubs the getters it needs and then asserts only that a non-null result
 * comes back, so these tests catch thrown exceptions rather than verify pool settings. setUp
 * rebuilds the factory and every mock before each test, so stubbing from one test never reaches
 * another. The cases cover XA on and off, each with and without a pooling profile.
 */
package org.mule.db.commons.internal.domain.connection;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.mule.db.commons.api.config.DbPoolingProfile;
import org.mule.db.commons.api.param.TransactionIsolation;
import org.mule.runtime.api.config.DatabasePoolingProfile;
import org.mule.runtime.api.tx.DataSourceDecorator;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Unit tests for {@link DataSourceFactory}
 */
public class DataSourceFactoryTestCase extends AbstractMuleTestCase {

  /**
   * Rebuilt in setUp with the name testFactory and a one-element decorator list.
   */
  private DataSourceFactory dataSourceFactory;
  private DataSourceConfig mockDataSourceConfig;
  private DbPoolingProfile mockPoolingProfile;
  private DataSourceDecorator mockDataSourceDecorator;

  @Before
  public void setUp() {
    mockDataSourceConfig = mock(DataSourceConfig.class);
    mockPoolingProfile = mock(DbPoolingProfile.class);
    mockDataSourceDecorator = mock(DataSourceDecorator.class);

    // Arrays.asList yields a fixed-size list holding the single decorator mock, which has no
    // stubbing, so any call on it gets Mockito's default answer.
    dataSourceFactory = new DataSourceFactory("testFactory", Arrays.asList(mockDataSourceDecorator));
  }

  @Test
  public void testConstructorWithValidParameters() {
    assertThat(dataSourceFactory, notNullValue());
  }

  @Test
  public void testCreateWithNullPoolingProfile() throws SQLException {
    // The driver name and URL are only strings returned by the mock; the test asserts that create
    // returns a non-null DataSource when the pooling profile is null and XA is off.
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(false);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    // The TLS getter is stubbed explicitly, so any code that reads it receives an empty Optional.
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    DataSource result = dataSourceFactory.create(mockDataSourceConfig, null);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreateWithPoolingProfile() throws SQLException {
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(false);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    // The pool figures are consistent with one another: the minimum of 5 is below the maximum of
    // 10, the acquire increment is 3, and a max wait of 30 with TimeUnit.SECONDS means a
    // thirty-second wait.
    when(mockPoolingProfile.getMaxPoolSize()).thenReturn(10);
    when(mockPoolingProfile.getMinPoolSize()).thenReturn(5);
    when(mockPoolingProfile.getMaxWait()).thenReturn(30);
    when(mockPoolingProfile.getMaxWaitUnit()).thenReturn(TimeUnit.SECONDS);
    when(mockPoolingProfile.getAcquireIncrement()).thenReturn(3);
    when(mockPoolingProfile.getMaxStatements()).thenReturn(100);
    when(mockPoolingProfile.getMaxIdleTime()).thenReturn(300);
    when(mockPoolingProfile.getTestConnectionOnCheckout()).thenReturn(true);
    when(mockPoolingProfile.getPreparedStatementCacheSize()).thenReturn(50);
    // An empty map gives the factory no additional properties to apply.
    when(mockPoolingProfile.getAdditionalProperties()).thenReturn(new java.util.HashMap<>());

    DataSource result = dataSourceFactory.create(mockDataSourceConfig, mockPoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreateWithXaTransactions() throws SQLException {
    // Same config as the null-profile case except that isUseXaTransactions returns true, so create
    // runs with XA requested and no pooling profile.
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(true);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    DataSource result = dataSourceFactory.create(mockDataSourceConfig, null);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreateWithXaTransactionsAndPoolingProfile() throws SQLException {
    // Combines the two previous cases: XA on together with a fully stubbed pooling profile.
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(true);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    when(mockPoolingProfile.getMaxPoolSize()).thenReturn(10);
    when(mockPoolingProfile.getMinPoolSize()).thenReturn(5);
    when(mockPoolingProfile.getMaxWait()).thenReturn(30);
    when(mockPoolingProfile.getMaxWaitUnit()).thenReturn(TimeUnit.SECONDS);
    when(mockPoolingProfile.getAcquireIncrement()).thenReturn(3);
    when(mockPoolingProfile.getMaxStatements()).thenReturn(100);
    when(mockPoolingProfile.getMaxIdleTime()).thenReturn(300);
    when(mockPoolingProfile.getTestConnectionOnCheckout()).thenReturn(true);
    when(mockPoolingProfile.getPreparedStatementCacheSize()).thenReturn(50);
    when(mockPoolingProfile.getAdditionalProperties()).thenReturn(new java.util.HashMap<>());

    DataSource result = dataSourceFactory.create(mockDataSourceConfig, mockPoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testDecorateDataSource() {
    // Both arguments are bare mocks with no stubbing, so this checks only that decorateDataSource
    // copes with default mock answers and returns non-null.
    DataSource mockDataSource = mock(DataSource.class);
    DatabasePoolingProfile mockDatabasePoolingProfile = mock(DatabasePoolingProfile.class);

    DataSource result = dataSourceFactory.decorateDataSource(mockDataSource, mockDatabasePoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreatePooledDataSourceWithXaTransactions() throws SQLException {
    // The pooling profile is left unstubbed in this test, so every getter read from it answers
    // with Mockito's default, such as zero for the int sizes and waits. The test checks that
    // createPooledDataSource with XA on still returns a non-null DataSource.
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(true);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    DataSource result = dataSourceFactory.createPooledDataSource(mockDataSourceConfig, mockPoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreatePooledDataSourceWithoutXaTransactions() throws SQLException {
    // With XA off and a fully stubbed profile, createPooledDataSource is called directly rather
    // than through create.
    when(mockDataSourceConfig.isUseXaTransactions()).thenReturn(false);
    when(mockDataSourceConfig.getDriverClassName()).thenReturn("com.mysql.jdbc.Driver");
    when(mockDataSourceConfig.getPassword()).thenReturn("password");
    when(mockDataSourceConfig.getTransactionIsolation()).thenReturn(TransactionIsolation.READ_COMMITTED);
    when(mockDataSourceConfig.getUrl()).thenReturn("jdbc:mysql://localhost:3306/test");
    when(mockDataSourceConfig.getUser()).thenReturn("user");
    when(mockDataSourceConfig.getTlsContextFactory()).thenReturn(Optional.empty());

    when(mockPoolingProfile.getMaxPoolSize()).thenReturn(10);
    when(mockPoolingProfile.getMinPoolSize()).thenReturn(5);
    when(mockPoolingProfile.getMaxWait()).thenReturn(30);
    when(mockPoolingProfile.getMaxWaitUnit()).thenReturn(TimeUnit.SECONDS);
    when(mockPoolingProfile.getAcquireIncrement()).thenReturn(3);
    when(mockPoolingProfile.getMaxStatements()).thenReturn(100);
    when(mockPoolingProfile.getMaxIdleTime()).thenReturn(300);
    when(mockPoolingProfile.getTestConnectionOnCheckout()).thenReturn(true);
    when(mockPoolingProfile.getPreparedStatementCacheSize()).thenReturn(50);
    when(mockPoolingProfile.getAdditionalProperties()).thenReturn(new java.util.HashMap<>());

    DataSource result = dataSourceFactory.createPooledDataSource(mockDataSourceConfig, mockPoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testCreatePooledStandardDataSourceWithAdditionalProperties() throws SQLException {
    // The DataSource passed in is an unstubbed mock, so this test exercises only the pooling
    // wrapper built around it.
    DataSource mockDataSource = mock(DataSource.class);
    Map<String, Object> additionalProperties = new java.util.HashMap<>();
    additionalProperties.put("testProperty", "testValue");
    // maxPoolSize appears twice: here as the string 20 and below as getMaxPoolSize returning 10.
    // Because the test asserts only a non-null result, which of the two values wins is not
    // checked.
    additionalProperties.put("maxPoolSize", "20");

    when(mockPoolingProfile.getMaxPoolSize()).thenReturn(10);
    when(mockPoolingProfile.getMinPoolSize()).thenReturn(5);
    when(mockPoolingProfile.getMaxWait()).thenReturn(30);
    when(mockPoolingProfile.getMaxWaitUnit()).thenReturn(TimeUnit.SECONDS);
    when(mockPoolingProfile.getAcquireIncrement()).thenReturn(3);
    when(mockPoolingProfile.getMaxStatements()).thenReturn(100);
    when(mockPoolingProfile.getMaxIdleTime()).thenReturn(300);
    when(mockPoolingProfile.getTestConnectionOnCheckout()).thenReturn(true);
    when(mockPoolingProfile.getPreparedStatementCacheSize()).thenReturn(50);
    when(mockPoolingProfile.getAdditionalProperties()).thenReturn(additionalProperties);

    DataSource result = dataSourceFactory.createPooledStandardDataSource(mockDataSource, mockPoolingProfile);

    assertThat(result, notNullValue());
  }

  @Test
  public void testDispose() {
    // dispose runs on a factory that has only been constructed in setUp, so the later non-null
    // assertion just confirms the call returned without throwing.
    dataSourceFactory.dispose();
    assertThat(dataSourceFactory, notNullValue());
  }

  @Test
  public void testClassHasCorrectPackage() {
    // The package and simple name are compared as literals, so moving or renaming
    // DataSourceFactory breaks this test and the next one.
    assertThat(dataSourceFactory.getClass().getPackage().getName(), is("org.mule.db.commons.internal.domain.connection"));
  }

  @Test
  public void testClassHasCorrectName() {
    assertThat(dataSourceFactory.getClass().getSimpleName(), is("DataSourceFactory"));
  }

  /**
   * Test class implements Disposable
   */
  @Test
  public void testClassImplementsDisposable() {
    // Disposable is the Mule lifecycle interface whose dispose method testDispose calls.
    assertThat(dataSourceFactory instanceof org.mule.runtime.api.lifecycle.Disposable, is(true));
  }
}
