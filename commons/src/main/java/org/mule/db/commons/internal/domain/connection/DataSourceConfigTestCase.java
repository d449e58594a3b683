/*
 * Checks the DataSourceConfig contract in two ways: by reflection on the interface itself, and
 * through a private stub implementation that returns fixed connection values. A new stub is built
 * in each test. The stub overrides the abstract getters but not getTlsContextFactory, so calling
 * that method reaches the interface's default.
 */
package org.mule.db.commons.internal.domain.connection;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import java.util.Optional;

import org.junit.Test;
import org.mule.db.commons.api.param.TransactionIsolation;
import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Unit tests for {@link DataSourceConfig}
 */
public class DataSourceConfigTestCase extends AbstractMuleTestCase {

  /**
   * Inner stub class whose private fields are only ever read by the getters below, so each getter
   * always returns the literal set here; testInterfaceMethodsExist compares against these
   * literals.
   */
  private class TestDataSourceConfig implements DataSourceConfig {

    private String url = "jdbc:test:url";
    private String driverClassName = "com.test.Driver";
    private String password = "testPassword";
    private String user = "testUser";
    private TransactionIsolation transactionIsolation = TransactionIsolation.READ_COMMITTED;
    private boolean useXaTransactions = false;

    @Override
    public String getUrl() {
      return url;
    }

    @Override
    public String getDriverClassName() {
      return driverClassName;
    }

    @Override
    public String getPassword() {
      return password;
    }

    @Override
    public String getUser() {
      return user;
    }

    @Override
    public TransactionIsolation getTransactionIsolation() {
      return transactionIsolation;
    }

    @Override
    public boolean isUseXaTransactions() {
      return useXaTransactions;
    }
  }

  @Test
  public void testInterfaceExists() {
    assertThat(DataSourceConfig.class, notNullValue());
  }

  @Test
  public void testInterfacePackage() {
    assertThat(DataSourceConfig.class.getPackage().getName(), is("org.mule.db.commons.internal.domain.connection"));
  }

  @Test
  public void testInterfaceName() {
    assertThat(DataSourceConfig.class.getSimpleName(), is("DataSourceConfig"));
  }

  @Test
  public void testDefaultGetTlsContextFactoryReturnsEmpty() {
    // TestDataSourceConfig does not override getTlsContextFactory, so this checks that the
    // interface default gives a non-null Optional holding no factory.
    DataSourceConfig config = new TestDataSourceConfig();

    Optional<TlsContextFactory> result = config.getTlsContextFactory();

    assertThat(result, notNullValue());
    assertThat(result.isPresent(), is(false));
  }

  @Test
  public void testInterfaceMethodsExist() {
    DataSourceConfig config = new TestDataSourceConfig();

    // Each expected value must match the field initializer in TestDataSourceConfig, so changing
    // only one side fails this test.
    assertThat(config.getUrl(), is("jdbc:test:url"));
    assertThat(config.getDriverClassName(), is("com.test.Driver"));
    assertThat(config.getPassword(), is("testPassword"));
    assertThat(config.getUser(), is("testUser"));
    assertThat(config.getTransactionIsolation(), is(TransactionIsolation.READ_COMMITTED));
    assertThat(config.isUseXaTransactions(), is(false));
  }

  @Test
  public void testInterfaceCanBeImplemented() {
    // This check holds as long as TestDataSourceConfig compiles against the interface.
    DataSourceConfig config = new TestDataSourceConfig();

    assertThat(config instanceof DataSourceConfig, is(true));
  }
}
