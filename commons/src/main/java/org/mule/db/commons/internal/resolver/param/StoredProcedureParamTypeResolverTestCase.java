/*
 * Checks how StoredProcedureParamTypeResolver builds a map from parameter index to DbType, either
 * from caller-configured ParameterType entries or from JDBC procedure-column metadata, depending
 * on a system property. Most tests set or clear that property, stub the template's QueryParam
 * list, and, when metadata is expected, stub StoredProcedureUtils statics and a two-row
 * procedure-columns result set through setupMetadataFallback. setUp saves the property's prior
 * value and tearDown restores it, so one test's setting never leaks into the next. Static mocks
 * live in try-with-resources blocks so their stubbing ends with each test.
 */
package org.mule.db.commons.internal.resolver.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.api.param.ParameterType;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.domain.param.QueryParam;
import org.mule.db.commons.internal.domain.query.QueryTemplate;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.db.commons.internal.domain.type.DbTypeManager;
import org.mule.db.commons.internal.util.StoredProcedureUtils;
import org.mule.runtime.api.util.Pair;

/**
 * The default MockitoJUnitRunner reports stubs that a test never uses as failures, which is why
 * stubs not needed by every test are marked lenient.
 */
@RunWith(MockitoJUnitRunner.class)
public class StoredProcedureParamTypeResolverTestCase {

  /**
   * The tests switch the resolver between configured types and metadata by setting, clearing or
   * changing this property.
   */
  private static final String FORCE_SP_PARAM_TYPES_PROPERTY = "mule.db.connector.force.sp.param.types";
  
  @Mock
  private DbTypeManager mockDbTypeManager;
  
  @Mock
  private DbConnection mockConnection;
  
  @Mock
  private QueryTemplate mockQueryTemplate;
  
  @Mock
  private Connection mockJdbcConnection;
  
  @Mock
  private DatabaseMetaData mockMetadata;

  @Mock
  private ResultSet mockProcedureColumns;
  
  @Mock
  private DbType mockDbType;
  
  private StoredProcedureParamTypeResolver resolver;
  /**
   * Holds the property as it was before the test; null means it was unset.
   */
  private String originalForceProperty;
  
  @Before
  public void setUp() throws SQLException {
    resolver = new StoredProcedureParamTypeResolver(mockDbTypeManager);
    // Read before any test changes the property, so tearDown can put back the real prior state.
    originalForceProperty = System.getProperty(FORCE_SP_PARAM_TYPES_PROPERTY);
    
    // Setup common mocks
    lenient().when(mockConnection.getJdbcConnection()).thenReturn(mockJdbcConnection);
    lenient().when(mockJdbcConnection.getMetaData()).thenReturn(mockMetadata);
    lenient().when(mockJdbcConnection.getCatalog()).thenReturn("test_catalog");
  }
  
  @After
  public void tearDown() {
    // Restore original system property
    if (originalForceProperty != null) {
      System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, originalForceProperty);
    } else {
      System.clearProperty(FORCE_SP_PARAM_TYPES_PROPERTY);
    }
  }
  
  @Test
  public void testGetParameterTypes_ForceParamTypes_AllParametersFound() throws SQLException {
    // One query param at index 1 whose name matches a configured key, so the expected map is
    // exactly {1: mockDbType}.
    System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, "true");
    QueryParam queryParam1 = createQueryParam("param1", 1);
    when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1));
    
    ParameterType paramType1 = createParameterType("param1", mockDbType);
    List<ParameterType> configuredTypes = Arrays.asList(paramType1);
    
    Map<Integer, DbType> result = resolver.getParameterTypes(mockConnection, mockQueryTemplate, configuredTypes);
    
    assertNotNull(result);
    assertEquals(1, result.size());
    assertEquals(mockDbType, result.get(1));
    // Proves the configured types alone satisfied every parameter and metadata was skipped.
    verify(mockConnection, never()).getProcedureColumns(any(), any(), any(), any());
  }
  
  @Test
  public void testGetParameterTypes_ForceParamTypes_MissingParameters_FallbackToMetadata() throws SQLException {    
    // Static stubbing is tied to this thread until the MockedStatic closes, so the block keeps it
    // from reaching other tests.
    try (MockedStatic<StoredProcedureUtils> mockedUtils = Mockito.mockStatic(StoredProcedureUtils.class)) {
      System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, "true");
      // Setup query params
      QueryParam queryParam1 = createQueryParam("param1", 1);
      // param2 has no configured type, so configuration cannot cover every parameter and the
      // resolver has to consult metadata.
      QueryParam queryParam2 = createQueryParam("param2", 2);
      when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1, queryParam2));
      
      // Setup procedure name
      when(mockQueryTemplate.getSqlText()).thenReturn("CALL test_proc(?, ?)");

      ParameterType paramType1 = createParameterType("param1", mockDbType);
      List<ParameterType> configuredTypes = Arrays.asList(paramType1);
      
      // Setup metadata mocks
      setupMetadataFallback(mockedUtils);
      
      Map<Integer, DbType> result = resolver.getParameterTypes(mockConnection, mockQueryTemplate, configuredTypes);
      
      assertNotNull(result);
      // The resolver should attempt to get metadata and fall back to it
      
      // Verify metadata was called (the fallback mechanism)
      verify(mockConnection).getProcedureColumns(any(), any(), any(), any());
    }
  }
  
  @Test
  public void testGetParameterTypes_ForceParamTypesDisabled_DirectToMetadata() throws SQLException {
    try (MockedStatic<StoredProcedureUtils> mockedUtils = Mockito.mockStatic(StoredProcedureUtils.class)) {
      // An explicit false should send the resolver straight to metadata even when configured types
      // are given.
      System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, "false");
      
      QueryParam queryParam1 = createQueryParam("param1", 1);
      when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1));
      
      // Setup metadata mocks
      setupMetadataFallback(mockedUtils);
      
      Map<Integer, DbType> result = resolver.getParameterTypes(mockConnection, mockQueryTemplate, Arrays.asList());
      
      assertNotNull(result);
      verify(mockConnection).getProcedureColumns(any(), any(), any(), any());
    }
  }
  
  @Test
  public void testGetParameterTypes_SystemPropertyDefault_DefaultToFalse() throws SQLException {
    try (MockedStatic<StoredProcedureUtils> mockedUtils = Mockito.mockStatic(StoredProcedureUtils.class)) {
      // With the property absent, the resolver should behave as if it were false and read
      // metadata.
      System.clearProperty(FORCE_SP_PARAM_TYPES_PROPERTY);
      
      QueryParam queryParam1 = createQueryParam("param1", 1);
      when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1));
      
      // Setup metadata mocks
      setupMetadataFallback(mockedUtils);
      
      Map<Integer, DbType> result = resolver.getParameterTypes(mockConnection, mockQueryTemplate, Arrays.asList());
      
      assertNotNull(result);
      verify(mockConnection).getProcedureColumns(any(), any(), any(), any());
    }
  }
  
  @Test
  public void testGetParameterTypes_ForceParamTypes_EmptyConfiguredTypes() throws SQLException {
    try (MockedStatic<StoredProcedureUtils> mockedUtils = Mockito.mockStatic(StoredProcedureUtils.class)) {
      // Forcing is on, but an empty configured list matches no parameter, so metadata is still
      // expected.
      System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, "true");

      QueryParam queryParam1 = createQueryParam("param1", 1);
      when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1));
      
      // Setup metadata mocks
      setupMetadataFallback(mockedUtils);
      
      Map<Integer, DbType> result = resolver.getParameterTypes(mockConnection, mockQueryTemplate, Arrays.asList());
      
      assertNotNull(result);
      verify(mockConnection).getProcedureColumns(any(), any(), any(), any());
    }
  }
  
  @Test
  public void testConstructor() {
    StoredProcedureParamTypeResolver newResolver = new StoredProcedureParamTypeResolver(mockDbTypeManager);
    assertNotNull(newResolver);
  }
  
  @Test
  public void testGetParameterTypes_MetadataThrowsSQLException() throws SQLException {
    try (MockedStatic<StoredProcedureUtils> mockedUtils = Mockito.mockStatic(StoredProcedureUtils.class)) {
      System.setProperty(FORCE_SP_PARAM_TYPES_PROPERTY, "false");
      
      QueryParam queryParam1 = createQueryParam("param1", 1);
      // Lenient since this test checks only the thrown exception and the failing path may not read
      // these values.
      lenient().when(mockQueryTemplate.getParams()).thenReturn(Arrays.asList(queryParam1));
      lenient().when(mockQueryTemplate.getSqlText()).thenReturn("CALL test_proc(?)");
      
      // Same static stubs as setupMetadataFallback, except that the column lookup below throws
      // instead of returning rows.
      mockedUtils.when(() -> StoredProcedureUtils.analyzeStoredOperation(any()))
          .thenReturn(new Pair<>("test_proc", false));
      mockedUtils.when(() -> StoredProcedureUtils.getStoreProcedureOwner(any()))
          .thenReturn(Optional.empty());
      mockedUtils.when(() -> StoredProcedureUtils.getStoredProcedureParentOwner(any()))
          .thenReturn(Optional.empty());
      
      when(mockMetadata.storesUpperCaseIdentifiers()).thenReturn(false);
      // Setup metadata to throw SQLException
      when(mockConnection.getProcedureColumns(any(), any(), any(), any())).thenThrow(new SQLException("Metadata error"));
      
      // This should throw SQLException when metadata fails
      assertThrows(SQLException.class, () -> {
        // The SQLException must propagate to the caller rather than being swallowed or turned into
        // an empty map.
        resolver.getParameterTypes(mockConnection, mockQueryTemplate, Arrays.asList());
      });
    }
  }
  
  // Helper methods
  private QueryParam createQueryParam(String name, int index) {
    // Mocked QueryParam whose index becomes the key in the resolver's result map, as in
    // result.get(1).
    QueryParam queryParam = mock(QueryParam.class);
    when(queryParam.getName()).thenReturn(name);
    when(queryParam.getIndex()).thenReturn(index);
    return queryParam;
  }
  
  private ParameterType createParameterType(String key, DbType dbType) {
    ParameterType paramType = mock(ParameterType.class);
    when(paramType.getKey()).thenReturn(key);
    when(paramType.getDbType()).thenReturn(dbType);
    // This stubs the DbType passed in, so calling the helper with the shared mockDbType also names
    // that mock VARCHAR.
    when(dbType.getName()).thenReturn("VARCHAR");
    return paramType;
  }
  
  /**
   * Stubs a complete metadata path: procedure name parsing, owner lookup, identifier case, a
   * two-row column result set and type lookup.
   */
  private void setupMetadataFallback(MockedStatic<StoredProcedureUtils> mockedUtils) throws SQLException {
    // The parsed operation yields procedure name test_proc with false; both owner lookups return
    // empty, so no owner part is given.
    mockedUtils.when(() -> StoredProcedureUtils.analyzeStoredOperation(any()))
        .thenReturn(new Pair<>("test_proc", false));
    mockedUtils.when(() -> StoredProcedureUtils.getStoreProcedureOwner(any()))
        .thenReturn(Optional.empty());
    mockedUtils.when(() -> StoredProcedureUtils.getStoredProcedureParentOwner(any()))
        .thenReturn(Optional.empty());
    
    // Identifier case setting read during the metadata lookup; false here for every metadata test.
    when(mockMetadata.storesUpperCaseIdentifiers()).thenReturn(false);
    when(mockConnection.getProcedureColumns(any(), any(), any(), any())).thenReturn(mockProcedureColumns);
    // next() returns true, true, then false, giving exactly two rows before the set ends, one per
    // name stubbed for column 4.
    when(mockProcedureColumns.next()).thenReturn(true).thenReturn(true).thenReturn(false);
    // Standard JDBC getProcedureColumns layout: column 5 is COLUMN_TYPE.
    when(mockProcedureColumns.getShort(5)).thenReturn((short) DatabaseMetaData.procedureColumnIn);
    // Column 6 is DATA_TYPE.
    when(mockProcedureColumns.getInt(6)).thenReturn(Types.VARCHAR);
    // Column 7 is TYPE_NAME in the standard getProcedureColumns layout.
    when(mockProcedureColumns.getString(7)).thenReturn("VARCHAR");
    // Column 4 is COLUMN_NAME; successive calls give param1 then param2, and any later call
    // repeats param2.
    when(mockProcedureColumns.getString(4)).thenReturn("param1", "param2");
    
    // No vendor-specific type is found, so any type the resolver asks of the type manager comes
    // back as mockDbType, whatever the index.
    when(mockConnection.getDbTypeByVendor(any(), any())).thenReturn(Optional.empty());
    when(mockDbTypeManager.lookup(any(), anyInt(), any())).thenReturn(mockDbType);
  }
}
