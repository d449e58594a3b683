/*
 * Unit tests for QueryParamTypeResolver.getParameterTypes, run entirely against Mockito mocks.
 * Each test stubs a chain: the DbConnection hands out a JDBC Connection, which prepares the
 * template's SQL text, and the resulting PreparedStatement exposes ParameterMetaData reporting a
 * JDBC type id and type name for parameter index 1. The DbTypeManager mock then either returns a
 * type or throws UnknownDbTypeException. The tests check which DbType the resolver stores in the
 * returned map under that parameter index, pinning down the fallbacks for null or "UNSPECIFIED"
 * names and for STRUCT, ARRAY and other types the manager cannot find.
 */
package org.mule.db.commons.internal.resolver.param;

import static org.hamcrest.CoreMatchers.instanceOf;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.mule.db.commons.api.param.ParameterType;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.domain.param.DefaultInOutQueryParam;
import org.mule.db.commons.internal.domain.param.QueryParam;
import org.mule.db.commons.internal.domain.query.QueryTemplate;
import org.mule.db.commons.internal.domain.type.ArrayResolvedDbType;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.db.commons.internal.domain.type.DbTypeManager;
import org.mule.db.commons.internal.domain.type.ResolvedDbType;
import org.mule.db.commons.internal.domain.type.StructDbType;
import org.mule.db.commons.internal.domain.type.UnknownDbType;
import org.mule.db.commons.internal.domain.type.UnknownDbTypeException;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class QueryParamTypeResolverTestCase extends AbstractMuleTestCase {

  /**
   * Rebuilt in setUp around the DbTypeManager mock, so every lookup the resolver makes hits the
   * stubs configured by the running test.
   */
  private QueryParamTypeResolver resolver;
  @Mock
  private DbTypeManager mockDbTypeManager;
  @Mock
  private DbConnection mockDbConnection;
  @Mock
  private Connection mockJdbcConnection;
  @Mock
  private PreparedStatement mockPreparedStatement;
  @Mock
  private ParameterMetaData mockParameterMetaData;
  @Mock
  private QueryTemplate mockQueryTemplate;

  @Before
  public void setUp() {
    // Must run before the resolver is built: the @Mock fields stay null until this call, and the
    // constructor would otherwise receive a null type manager.
    MockitoAnnotations.initMocks(this);
    resolver = new QueryParamTypeResolver(mockDbTypeManager);

    // Setup common mock behaviors
    when(mockDbConnection.getJdbcConnection()).thenReturn(mockJdbcConnection);
    // The prepareStatement stubs in each test use this exact string; if the two differed, the
    // mocked connection would return null instead of the prepared statement.
    when(mockQueryTemplate.getSqlText()).thenReturn("SELECT * FROM test WHERE id = ?");
  }

  @Test
  public void testConstructor() {
    // Only checks that construction with a mocked type manager succeeds.
    assertThat(resolver, is(notNullValue()));
  }

  @Test
  public void testGetParameterTypesWithValidTypes() throws SQLException {
    // Each stub in this chain feeds the next call the resolver makes, from connection to statement
    // to metadata.
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    // Index 1 matches the metadata stubs below and becomes the key of the result map.
    QueryParam param = new DefaultInOutQueryParam(1, null, "id", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    // Metadata index 1 reports INTEGER with the name "INTEGER", so the lookup stub below matches
    // the exact arguments (connection, Types.INTEGER, "INTEGER").
    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.INTEGER);
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn("INTEGER");

    // A bare mock is enough because only identity is checked: whatever the type manager returns
    // must appear in the map unchanged.
    DbType mockType = mock(DbType.class);
    when(mockDbTypeManager.lookup(mockDbConnection, Types.INTEGER, "INTEGER"))
        .thenReturn(mockType);

    // Every test passes an empty list here, so none of them exercises explicitly supplied
    // parameter types.
    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    // Expected map for this setup is {1 -> mockType}.
    assertEquals(mockType, result.get(1));
  }

  @Test
  public void testGetParameterTypesWithNullParameterTypeName() throws SQLException {
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    QueryParam param = new DefaultInOutQueryParam(1, null, "id", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.INTEGER);
    // lookup is not stubbed for a null name, so the mock would answer null; the test still expects
    // an UnknownDbType rather than a null entry.
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn(null);

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    assertThat(result.get(1), is(instanceOf(UnknownDbType.class)));
  }

  @Test
  public void testGetParameterTypesWithUnspecifiedType() throws SQLException {
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    QueryParam param = new DefaultInOutQueryParam(1, null, "id", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.INTEGER);
    // lookup is again unstubbed, yet the expected value is UnknownDbType, so the name
    // "UNSPECIFIED" is treated like a missing name even though the type id is INTEGER.
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn("UNSPECIFIED");

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    assertThat(result.get(1), is(instanceOf(UnknownDbType.class)));
  }

  @Test
  public void testGetParameterTypesWithStructType() throws SQLException {
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    QueryParam param = new DefaultInOutQueryParam(1, null, "struct_param", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    // A STRUCT id paired with a name the manager rejects: the resolver is expected to build a
    // StructDbType from the metadata id and name instead of propagating UnknownDbTypeException.
    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.STRUCT);
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn("STRUCT_TYPE");

    // Throw exception to simulate non-existent type
    when(mockDbTypeManager.lookup(mockDbConnection, Types.STRUCT, "STRUCT_TYPE"))
        .thenThrow(new UnknownDbTypeException("Type not found"));

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    assertThat(result.get(1), is(instanceOf(StructDbType.class)));
    StructDbType structType = (StructDbType) result.get(1);
    // Both values come straight from the metadata stubs, showing that the fallback type carries
    // the driver-reported id and name.
    assertEquals(Types.STRUCT, structType.getId());
    assertEquals("STRUCT_TYPE", structType.getName());
  }

  @Test
  public void testGetParameterTypesWithArrayType() throws SQLException {
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    QueryParam param = new DefaultInOutQueryParam(1, null, "array_param", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    // Same failing lookup as the STRUCT case, but an ARRAY id should select ArrayResolvedDbType
    // instead.
    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.ARRAY);
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn("ARRAY_TYPE");

    // Throw exception to simulate non-existent type
    when(mockDbTypeManager.lookup(mockDbConnection, Types.ARRAY, "ARRAY_TYPE"))
        .thenThrow(new UnknownDbTypeException("Type not found"));

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    assertThat(result.get(1), is(instanceOf(ArrayResolvedDbType.class)));
    ArrayResolvedDbType arrayType = (ArrayResolvedDbType) result.get(1);
    // The fallback keeps Types.ARRAY and "ARRAY_TYPE" exactly as the metadata reported them.
    assertEquals(Types.ARRAY, arrayType.getId());
    assertEquals("ARRAY_TYPE", arrayType.getName());
  }

  @Test
  public void testGetParameterTypesWithOtherType() throws SQLException {
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create a list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    QueryParam param = new DefaultInOutQueryParam(1, null, "other_param", null);
    queryParams.add(param);
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    // VARCHAR is neither STRUCT nor ARRAY, so the expected fallback is a plain ResolvedDbType
    // built from the metadata id and name.
    when(mockParameterMetaData.getParameterType(1)).thenReturn(Types.VARCHAR);
    when(mockParameterMetaData.getParameterTypeName(1)).thenReturn("OTHER_TYPE");

    // Throw exception to simulate non-existent type
    when(mockDbTypeManager.lookup(mockDbConnection, Types.VARCHAR, "OTHER_TYPE"))
        .thenThrow(new UnknownDbTypeException("Type not found"));

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    assertEquals(1, result.size());
    assertThat(result.get(1), is(instanceOf(ResolvedDbType.class)));
    ResolvedDbType resolvedType = (ResolvedDbType) result.get(1);
    assertEquals(Types.VARCHAR, resolvedType.getId());
    // Confirms the name is taken from the metadata as is, even though lookup rejected it.
    assertEquals("OTHER_TYPE", resolvedType.getName());
  }

  @Test
  public void testGetParameterTypesWithEmptyParams() throws SQLException {
    // The statement and metadata stubs are kept, so the test passes whether or not the resolver
    // prepares the statement before looking at the empty parameter list.
    when(mockJdbcConnection.prepareStatement("SELECT * FROM test WHERE id = ?")).thenReturn(mockPreparedStatement);
    when(mockPreparedStatement.getParameterMetaData()).thenReturn(mockParameterMetaData);

    // Create an empty list of QueryParam
    List<QueryParam> queryParams = new ArrayList<>();
    when(mockQueryTemplate.getParams()).thenReturn(queryParams);

    List<ParameterType> types = new ArrayList<>();
    Map<Integer, DbType> result = resolver.getParameterTypes(mockDbConnection, mockQueryTemplate, types);

    assertThat(result, is(notNullValue()));
    // An empty parameter list yields an empty, non-null map.
    assertEquals(0, result.size());
  }
}
