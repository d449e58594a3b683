package org.mule.db.commons.internal.domain.connection.datasource;

import java.lang.reflect.Field;

import javax.sql.DataSource;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.tck.junit4.AbstractMuleTestCase;

/**
 * Tests for DefaultDatasourceConnectionSettings, built with a plain constructor and nothing
 * injected.
 */
public class DefaultDatasourceConnectionSettingsTestCase extends AbstractMuleTestCase {

  private DefaultDatasourceConnectionSettings settings;
  private DataSource mockDataSource;

  @Before
  public void setUp() {
    // No injection happens after construction, so dataSourceRef keeps its default value of null.
    settings = new DefaultDatasourceConnectionSettings();
    mockDataSource = Mockito.mock(DataSource.class);
  }

  @Test
  public void testGetDataSourceRefReturnsNullByDefault() {
    // Given: settings initialized without configuration
    // When: calling getDataSourceRef
    DataSource result = settings.getDataSourceRef();

    // Then: returns null
    MatcherAssert.assertThat(result, CoreMatchers.nullValue());
  }

  @Test
  public void testGetDataSourceRefReturnsSetValue() throws Exception {
    // Given: settings with a dataSourceRef set
    Field field = DefaultDatasourceConnectionSettings.class.getDeclaredField("dataSourceRef");
    // No setter is used. The field is written directly by name, so renaming dataSourceRef makes
    // this test fail with NoSuchFieldException.
    field.setAccessible(true);
    field.set(settings, mockDataSource);

    // When: calling getDataSourceRef
    DataSource result = settings.getDataSourceRef();

    // Then: returns the set DataSource
    MatcherAssert.assertThat(result, CoreMatchers.notNullValue());
    // The getter must return the exact instance that was stored, not a copy or a wrapper.
    MatcherAssert.assertThat(result, CoreMatchers.is(mockDataSource));
  }

  @Test
  public void testClassImplementsDataSourceConnectionSettings() {
    // Given: settings instance
    // When: checking class type
    // Then: DefaultDatasourceConnectionSettings implements DataSourceConnectionSettings
    MatcherAssert.assertThat(settings instanceof DataSourceConnectionSettings, CoreMatchers.is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    // Given: DefaultDatasourceConnectionSettings class
    // When: checking package
    // Then: should be in org.mule.db.commons.internal.domain.connection.datasource package
    MatcherAssert.assertThat(settings.getClass().getPackage().getName(), CoreMatchers.is("org.mule.db.commons.internal.domain.connection.datasource"));
  }

  @Test
  public void testClassHasCorrectName() {
    // Given: DefaultDatasourceConnectionSettings class
    // When: checking class name
    // Then: should be DefaultDatasourceConnectionSettings
    MatcherAssert.assertThat(settings.getClass().getSimpleName(), CoreMatchers.is("DefaultDatasourceConnectionSettings"));
  }
}
