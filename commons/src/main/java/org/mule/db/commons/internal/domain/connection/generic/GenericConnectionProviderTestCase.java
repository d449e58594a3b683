/*
 * Checks GenericConnectionProvider's two lookups together with the GenericConnectionParameters it
 * can hold. setUp gives each test a new provider and a new, unattached parameters object.
 * Parameters reach the provider only when a test assigns its genericConnectionParameters field by
 * reflection. getDataSource is checked only on a new provider, where it returns an empty Optional.
 * getDataSourceConfig returns an empty Optional while the field is null, and otherwise wraps the
 * parameters object.
 */
package org.mule.db.commons.internal.domain.connection.generic;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Optional;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.mule.db.commons.api.param.TransactionIsolation;
import org.mule.db.commons.internal.domain.connection.DataSourceConfig;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class GenericConnectionProviderTestCase extends AbstractMuleTestCase {

  private GenericConnectionProvider provider;
  private GenericConnectionParameters parameters;

  @Before
  public void setUp() {
    provider = new GenericConnectionProvider();
    parameters = new GenericConnectionParameters();
  }

  @Test
  public void testGetDataSourceReturnsEmpty() {
    // A new provider yields a non-null but empty Optional, never a null reference.
    Optional<DataSource> dataSource = provider.getDataSource();

    assertThat(dataSource, is(notNullValue()));
    assertFalse(dataSource.isPresent());
  }

  @Test
  public void testGetDataSourceConfigReturnsEmptyWhenNoParameters() {
    Optional<DataSourceConfig> config = provider.getDataSourceConfig();

    assertThat(config, is(notNullValue()));
    assertFalse(config.isPresent());
  }

  @Test
  public void testGetDataSourceConfigReturnsParametersWhenSet() throws Exception {
    // The field is assigned directly because no test here goes through a configuration step to
    // populate it.
    setField(provider, "genericConnectionParameters", parameters);

    Optional<DataSourceConfig> config = provider.getDataSourceConfig();

    assertThat(config, is(notNullValue()));
    assertTrue(config.isPresent());
    // The result is compared with the very object injected above, so getDataSourceConfig has to
    // hand back that instance or one equal to it.
    assertEquals(parameters, config.get());
  }

  @Test
  public void testGetDataSourceConfigReturnsNullWhenParametersIsNull() throws Exception {
    // An explicit null behaves like a never-set field and still gives an empty Optional rather
    // than null.
    setField(provider, "genericConnectionParameters", null);

    Optional<DataSourceConfig> config = provider.getDataSourceConfig();

    assertThat(config, is(notNullValue()));
    assertFalse(config.isPresent());
  }

  @Test
  public void testProviderInheritance() {
    assertThat(provider, is(notNullValue()));
    assertTrue(provider instanceof GenericConnectionProvider);
  }

  @Test
  public void testParametersInheritance() {
    assertThat(parameters, is(notNullValue()));
    assertTrue(parameters instanceof GenericConnectionParameters);
    // Being a DataSourceConfig is what lets the provider return these parameters from
    // getDataSourceConfig.
    assertTrue(parameters instanceof DataSourceConfig);
  }

  @Test
  public void testDefaultParameterValues() {
    assertEquals(TransactionIsolation.NOT_CONFIGURED, parameters.getTransactionIsolation());
    assertFalse(parameters.isUseXaTransactions());
    assertEquals(null, parameters.getUrl());
    assertEquals(null, parameters.getDriverClassName());
    assertEquals(null, parameters.getUser());
    assertEquals(null, parameters.getPassword());
  }

  @Test
  public void testParameterGetters() throws Exception {
    setField(parameters, "url", "jdbc:test://localhost/test");
    setField(parameters, "driverClassName", "com.test.Driver");
    setField(parameters, "user", "testuser");
    setField(parameters, "password", "testpass");

    assertEquals("jdbc:test://localhost/test", parameters.getUrl());
    assertEquals("com.test.Driver", parameters.getDriverClassName());
    assertEquals("testuser", parameters.getUser());
    assertEquals("testpass", parameters.getPassword());
  }

  private void setField(Object target, String fieldName, Object value) throws Exception {
    // Unlike the helper in GenericConnectionParametersTestCase, this looks only at the runtime
    // class's own declared fields, so an inherited field name throws NoSuchFieldException.
    Field field = target.getClass().getDeclaredField(fieldName);
    field.setAccessible(true);
    field.set(target, value);
  }
}
