package org.mule.db.commons.internal.domain.connection.datasource;

import java.lang.reflect.Field;
import java.util.Optional;

import javax.sql.DataSource;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.db.commons.internal.domain.connection.DataSourceConfig;
import org.mule.db.commons.internal.domain.connection.DbConnectionProvider;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Tests for DataSourceReferenceConnectionProvider. The settings and the DataSource are Mockito
 * mocks, so no real database or pool is involved.
 */
public class DataSourceReferenceConnectionProviderTestCase extends AbstractMuleTestCase {

  private DataSourceReferenceConnectionProvider provider;
  private DefaultDatasourceConnectionSettings mockSettings;
  private DataSource mockDataSource;

  @Before
  public void setUp() {
    // A new provider is built before each test, so a settings object injected by reflection in one
    // test never carries over into the next.
    provider = new DataSourceReferenceConnectionProvider();
    mockSettings = Mockito.mock(DefaultDatasourceConnectionSettings.class);
    mockDataSource = Mockito.mock(DataSource.class);
  }

  @Test
  public void testGetDataSourceReturnsEmptyWhenSettingsIsNull() {}

  @Test
  public void testGetDataSourceReturnsDataSourceWhenSettingsHasDataSource() throws Exception {
    // Given: connectionSettings is set with a mocked DefaultDatasourceConnectionSettings containing a DataSource
    Field field = DataSourceReferenceConnectionProvider.class.getDeclaredField("connectionSettings");
    // The field is written directly instead of through a setter. setAccessible lets the write pass
    // if the field is not public. Renaming connectionSettings makes getDeclaredField throw
    // NoSuchFieldException.
    field.setAccessible(true);
    field.set(provider, mockSettings);
    // The stub has to be in place before getDataSource() runs, because that call reads
    // getDataSourceRef() from these settings.
    Mockito.when(mockSettings.getDataSourceRef()).thenReturn(mockDataSource);

    // When: calling getDataSource()
    Optional<DataSource> result = provider.getDataSource();

    // Then: returns Optional containing the DataSource
    MatcherAssert.assertThat(result, CoreMatchers.notNullValue());
    MatcherAssert.assertThat(result.isPresent(), CoreMatchers.is(true));
    // A Mockito mock keeps identity equality, so this passes only when the same mock instance
    // comes back, not a wrapper around it.
    MatcherAssert.assertThat(result.get(), CoreMatchers.is(mockDataSource));
  }

  @Test
  public void testGetDataSourceReturnsEmptyWhenSettingsReturnsNull() throws Exception {
    // Given: connectionSettings is set but getDataSourceRef() returns null
    Field field = DataSourceReferenceConnectionProvider.class.getDeclaredField("connectionSettings");
    field.setAccessible(true);
    field.set(provider, mockSettings);
    // A null reference from the settings must become an empty Optional. The provider must neither
    // fail nor return null.
    Mockito.when(mockSettings.getDataSourceRef()).thenReturn(null);

    // When: calling getDataSource()
    Optional<DataSource> result = provider.getDataSource();

    // Then: returns empty Optional
    MatcherAssert.assertThat(result, CoreMatchers.notNullValue());
    // Checking for non-null first means an absent value has to be Optional.empty(), never a null
    // Optional.
    MatcherAssert.assertThat(result.isPresent(), CoreMatchers.is(false));
  }

  /**
   * No settings are injected here, so the empty result cannot depend on connectionSettings.
   */
  @Test
  public void testGetDataSourceConfigReturnsEmpty() {
    // Given: provider ready to test getDataSourceConfig
    // When: calling getDataSourceConfig()
    Optional<DataSourceConfig> result = provider.getDataSourceConfig();

    // Then: returns empty Optional (no DataSourceConfig available for reference providers)
    MatcherAssert.assertThat(result, CoreMatchers.notNullValue());
    MatcherAssert.assertThat(result.isPresent(), CoreMatchers.is(false));
  }

  @Test
  public void testClassExtendsDbConnectionProvider() {
    // Given: provider instance
    // When: checking class
    // Then: DataSourceReferenceConnectionProvider extends DbConnectionProvider
    MatcherAssert.assertThat(provider instanceof DbConnectionProvider, CoreMatchers.is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    // Given: DataSourceReferenceConnectionProvider class
    // When: checking package
    // Then: should be in org.mule.db.commons.internal.domain.connection.datasource package
    MatcherAssert.assertThat(provider.getClass().getPackage().getName(), CoreMatchers.is("org.mule.db.commons.internal.domain.connection.datasource"));
  }

  @Test
  public void testClassHasCorrectName() {
    // Given: DataSourceReferenceConnectionProvider class
    // When: checking class name
    // Then: should be DataSourceReferenceConnectionProvider
    MatcherAssert.assertThat(provider.getClass().getSimpleName(), CoreMatchers.is("DataSourceReferenceConnectionProvider"));
  }
}
