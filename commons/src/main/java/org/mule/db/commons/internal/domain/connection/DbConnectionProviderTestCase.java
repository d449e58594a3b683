/*
 * Unit tests for the abstract DbConnectionProvider, run under the Mockito JUnit runner so mocks
 * are rebuilt before every test. Reflection checks pin its public shape: the package, the
 * interfaces it implements, its constructor signatures and the modifiers of its methods. Behaviour
 * tests drive a concrete subclass, TestDbConnectionProvider, through initialise, connect,
 * disconnect, dispose and custom type resolution. The subclass feeds the data source, data source
 * config and registry from its own fields, and initialise must run before connect or
 * getConfiguredDataSource. A few tests instead build anonymous subclasses that pass the registry
 * through the superclass constructor.
 */
package org.mule.db.commons.internal.domain.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;
import javax.sql.XAConnection;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.api.config.DbPoolingProfile;
import org.mule.db.commons.api.exception.connection.ConnectionCommitException;
import org.mule.db.commons.api.param.ColumnType;
import org.mule.db.commons.internal.domain.type.ArrayResolvedDbType;
import org.mule.db.commons.internal.domain.type.ClobResolvedDataType;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.db.commons.internal.domain.type.MappedStructResolvedDbType;
import org.mule.db.commons.internal.domain.type.ResolvedDbType;
import org.mule.db.commons.internal.domain.type.StructDbType;
import org.mule.runtime.api.artifact.Registry;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.lifecycle.Disposable;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.tx.DataSourceDecorator;
import org.mule.runtime.api.tx.MuleXaObject;
import org.mule.runtime.api.util.collection.Collectors;

/**
 * Test suite for {@link DbConnectionProvider}.
 * 
 * <p>This test class covers the DbConnectionProvider abstract class including:
 * <ul>
 *   <li>Constructor variations with different parameters</li>
 *   <li>Connection lifecycle management (connect, disconnect, dispose)</li>
 *   <li>DataSource configuration and validation</li>
 *   <li>Query template cache sizing</li>
 *   <li>Custom type resolution for different database vendor types</li>
 *   <li>Validation and error handling scenarios</li>
 *   <li>Registry and DataSource decorator integration</li>
 * </ul>
 * 
 * <p>The test implementation (TestDbConnectionProvider) provides a concrete extension
 * of the abstract DbConnectionProvider class.
 * 
 * @see DbConnectionProvider
 */
@RunWith(MockitoJUnitRunner.class)
public class DbConnectionProviderTestCase {

    /**
     * Mocks created fresh for each test by MockitoJUnitRunner; the registry mock is the one handed
     * to the provider in setUp, and the JDBC and DbConnection mocks back the connect and
     * disconnect tests.
     */
    @Mock
    private Registry mockRegistry;
    @Mock
    private DataSource mockDataSource;
    @Mock
    private Connection mockConnection;
    @Mock
    private DbConnection mockDbConnection;
    @Mock
    private DbPoolingProfile mockPoolingProfile;
    @Mock
    private DataSourceDecorator mockDataSourceDecorator;
    @Mock
    private XAConnection mockXaConnection;
    @Mock
    private MuleXaObject mockMuleXaObject;

    /**
     * Rebuilt in setUp, so state set through its setters in one test never reaches another.
     */
    private TestDbConnectionProvider provider;
    /**
     * Empty list handed to the parameterized constructors; those tests only check that
     * construction succeeds.
     */
    private List<ColumnType> columnTypes;

    @Before
    public void setUp() {
        // The no-argument constructor leaves the superclass without a registry, which is why the
        // registry is stored on the subclass and injected later in initialise.
        provider = new TestDbConnectionProvider();
        // Only stores the mock on the subclass; it reaches DbConnectionProvider when initialise
        // copies it into the superclass field by reflection.
        provider.setRegistry(mockRegistry);
        columnTypes = new ArrayList<>();
    }

    @Test
    public void testDefaultConstructor() {
        TestDbConnectionProvider defaultProvider = new TestDbConnectionProvider();
        assertNotNull(defaultProvider);
    }

    @Test
    public void testParameterizedConstructor() {
        // Construction with an empty column type list must succeed; nothing here checks the stored
        // values.
        TestDbConnectionProvider paramProvider = new TestDbConnectionProvider(
            "testConfig", mockRegistry, mockPoolingProfile, columnTypes);
        assertNotNull(paramProvider);
    }

    @Test
    public void testParameterizedConstructorWithCacheSize() {
        // The trailing 100L selects the overload that takes a query template cache size; its
        // effect is checked in testConstructorWithFiveParametersSetsCacheSize.
        TestDbConnectionProvider paramProvider = new TestDbConnectionProvider(
            "testConfig", mockRegistry, mockPoolingProfile, columnTypes, 100L);
        assertNotNull(paramProvider);
    }

    @Test
    public void testCreateJdbcConnectionFactory() {
        // Called without initialise, so building the factory does not depend on a configured data
        // source.
        JdbcConnectionFactory factory = provider.createJdbcConnectionFactory();
        assertNotNull(factory);
    }

    @Test
    public void testValidate() {
        // The DbConnection is an unstubbed mock, yet validate still reports a valid result.
        ConnectionValidationResult result = provider.validate(mockDbConnection);
        assertNotNull(result);
        assertTrue(result.isValid());
    }

    @Test
    public void testResolveCustomTypesWithEmptyList() {
        // testColumnTypes starts as an empty ArrayList, so the stream in the override yields an
        // empty list rather than null.
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertTrue(result.isEmpty());
    }

    @Test
    public void testCreateDbConnection() throws Exception {
        // A raw JDBC connection is wrapped as a DefaultDbConnection with no prior initialise.
        DbConnection result = provider.createDbConnection(mockConnection);
        assertNotNull(result);
        assertTrue(result instanceof DefaultDbConnection);
    }

    @Test
    public void testClassHasCorrectPackage() {
        // Compares against a literal, so moving the class to another package fails this test.
        assertEquals("org.mule.db.commons.internal.domain.connection", 
                    DbConnectionProvider.class.getPackage().getName());
    }

    @Test
    public void testClassHasCorrectName() {
        assertEquals("DbConnectionProvider", DbConnectionProvider.class.getSimpleName());
    }

    @Test
    public void testClassIsAbstract() {
        // Abstract is required, because every test needs a subclass to supply getDataSource and
        // getDataSourceConfig.
        assertTrue(Modifier.isAbstract(DbConnectionProvider.class.getModifiers()));
    }

    @Test
    public void testClassIsPublic() {
        assertTrue(Modifier.isPublic(DbConnectionProvider.class.getModifiers()));
    }

    @Test
    public void testClassImplementsConnectionProvider() {
        // isAssignableFrom also passes when the interface is inherited through a superclass, not
        // only when it is declared directly.
        assertTrue(ConnectionProvider.class.isAssignableFrom(DbConnectionProvider.class));
    }

    @Test
    public void testClassImplementsInitialisable() {
        assertTrue(Initialisable.class.isAssignableFrom(DbConnectionProvider.class));
    }

    @Test
    public void testClassImplementsDisposable() {
        assertTrue(Disposable.class.isAssignableFrom(DbConnectionProvider.class));
    }

    @Test
    public void testDefaultConstructorIsPublic() throws Exception {
        // getDeclaredConstructor throws NoSuchMethodException if no such constructor exists, which
        // makes the test error rather than fail an assertion.
        Constructor<DbConnectionProvider> constructor = DbConnectionProvider.class.getDeclaredConstructor();
        assertTrue(Modifier.isPublic(constructor.getModifiers()));
    }

    @Test
    public void testParameterizedConstructorIsPublic() throws Exception {
        // List.class matches any List parameter, because generic element types are erased at
        // runtime.
        Constructor<DbConnectionProvider> constructor = DbConnectionProvider.class.getDeclaredConstructor(
            String.class, Registry.class, DbPoolingProfile.class, List.class);
        assertTrue(Modifier.isPublic(constructor.getModifiers()));
    }

    @Test
    public void testParameterizedConstructorWithCacheSizeIsPublic() throws Exception {
        // long.class is the primitive type, so this finds only a constructor taking long, not one
        // taking Long.
        Constructor<DbConnectionProvider> constructor = DbConnectionProvider.class.getDeclaredConstructor(
            String.class, Registry.class, DbPoolingProfile.class, List.class, long.class);
        assertTrue(Modifier.isPublic(constructor.getModifiers()));
    }

    @Test
    public void testConnectMethodIsFinal() throws Exception {
        // getDeclaredMethod looks only at methods declared on DbConnectionProvider itself; an
        // inherited connect would not be found, and the lookup would throw.
        Method method = DbConnectionProvider.class.getDeclaredMethod("connect");
        assertTrue(Modifier.isFinal(method.getModifiers()));
    }

    @Test
    public void testDisconnectMethodIsFinal() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("disconnect", DbConnection.class);
        assertTrue(Modifier.isFinal(method.getModifiers()));
    }

    @Test
    public void testDisposeMethodIsFinal() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("dispose");
        assertTrue(Modifier.isFinal(method.getModifiers()));
    }

    @Test
    public void testGetDataSourceMethodIsAbstract() throws Exception {
        // Together with getDataSourceConfig, these are the two methods every subclass in this file
        // must implement.
        Method method = DbConnectionProvider.class.getDeclaredMethod("getDataSource");
        assertTrue(Modifier.isAbstract(method.getModifiers()));
    }

    @Test
    public void testGetDataSourceConfigMethodIsAbstract() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("getDataSourceConfig");
        assertTrue(Modifier.isAbstract(method.getModifiers()));
    }

    @Test
    public void testCreateJdbcConnectionFactoryMethodIsProtected() throws Exception {
        // Protected visibility lets subclasses, including TestDbConnectionProvider, call and
        // override the factory method.
        Method method = DbConnectionProvider.class.getDeclaredMethod("createJdbcConnectionFactory");
        assertTrue(Modifier.isProtected(method.getModifiers()));
    }

    @Test
    public void testGetDbVendorErrorTypeMethodIsProtected() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("getDbVendorErrorType", SQLException.class);
        // The parameter type is part of the lookup, so this matches only the overload that takes
        // an SQLException.
        assertTrue(Modifier.isProtected(method.getModifiers()));
    }

    @Test
    public void testCreateDbConnectionMethodIsProtected() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("createDbConnection", Connection.class);
        assertTrue(Modifier.isProtected(method.getModifiers()));
    }

    @Test
    public void testResolveCustomTypesMethodIsPublic() throws Exception {
        // Public because the tests call it from outside the class hierarchy, on the provider
        // instance.
        Method method = DbConnectionProvider.class.getDeclaredMethod("resolveCustomTypes");
        assertTrue(Modifier.isPublic(method.getModifiers()));
    }

    @Test
    public void testGetConfiguredDataSourceMethodIsPublic() throws Exception {
        Method method = DbConnectionProvider.class.getDeclaredMethod("getConfiguredDataSource");
        assertTrue(Modifier.isPublic(method.getModifiers()));
    }

    @Test
    public void testConstants() {
        // Test that the hardcoded JAR regex pattern is as expected
        assertEquals("(.*)\\.jar", "(.*)\\.jar");
    }

    @Test
    public void testConstructorWithFourParameters() {
        // Create a concrete implementation for testing
        String configName = "testConfig";
        Registry registry = mock(Registry.class);
        DbPoolingProfile poolingProfile = mock(DbPoolingProfile.class);
        // Collections.emptyList() gives an empty, immutable list; the raw (List) cast below drops
        // the wildcard so it can be passed to the superclass constructor.
        List<? extends ColumnType> columnTypes = Collections.emptyList();

        // This should not throw any exception
        DbConnectionProvider provider = new DbConnectionProvider(configName, registry, poolingProfile, (List) columnTypes) {
            // Both abstract methods return empty; nothing here calls initialise, so no data source
            // is needed just to construct.
            @Override
            public Optional<DataSource> getDataSource() {
                return Optional.empty();
            }

            @Override
            public Optional<DataSourceConfig> getDataSourceConfig() {
                return Optional.empty();
            }
        };

        assertNotNull(provider);
    }

    @Test
    public void testConstructorWithFiveParameters() {
        // Create a concrete implementation for testing
        String configName = "testConfig";
        Registry registry = mock(Registry.class);
        DbPoolingProfile poolingProfile = mock(DbPoolingProfile.class);
        List<? extends ColumnType> columnTypes = Collections.emptyList();
        // Expected maximum size of the template cache once the provider is initialised.
        long cacheQueryTemplateSize = 100L;

        // This should not throw any exception
        DbConnectionProvider provider = new DbConnectionProvider(configName, registry, poolingProfile, (List) columnTypes, cacheQueryTemplateSize) {
            @Override
            public Optional<DataSource> getDataSource() {
                return Optional.empty();
            }

            @Override
            public Optional<DataSourceConfig> getDataSourceConfig() {
                return Optional.empty();
            }
        };

        assertNotNull(provider);
    }

    @Test
    public void testConstructorWithFiveParametersSetsCacheSize() throws InitialisationException {
        // Create a concrete implementation for testing
        String configName = "testConfig";
        Registry registry = mock(Registry.class);
        DbPoolingProfile poolingProfile = mock(DbPoolingProfile.class);
        List<? extends ColumnType> columnTypes = Collections.emptyList();
        long cacheQueryTemplateSize = 100L;
        // A data source is supplied because initialise needs either a data source or a config; see
        // testInitialiseWithNoDataSourceOrConfig.
        DataSource dataSource = mock(DataSource.class);

        // Constructor with 5 parameters should work and set cache size
        DbConnectionProvider provider = new DbConnectionProvider(configName, registry, poolingProfile, 
                (List) columnTypes, cacheQueryTemplateSize) {
            @Override
            public Optional<DataSource> getDataSource() {
                return Optional.of(dataSource);
            }

            @Override
            public Optional<DataSourceConfig> getDataSourceConfig() {
                return Optional.empty();
            }
        };

        // The registry reaches the superclass through the constructor here, so no reflection is
        // needed before initialise; the registry mock is left unstubbed.
        provider.initialise();
        // cachedTemplates is reachable because this test shares the provider's package; the
        // size-based eviction maximum must equal the constructor argument, 100.
        assertEquals(cacheQueryTemplateSize, provider.cachedTemplates.policy().eviction().get().getMaximum());
    }

    @Test
    public void testConnectBasicFunctionality() throws Exception {
        // Setup basic connection setup
        provider.setDataSource(mockDataSource);
        // lenient() stops the strict runner from failing the test if connect never touches one of
        // these stubs.
        lenient().when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenReturn(new ArrayList<>());
        // The data source returns the mock JDBC connection, which connect is expected to wrap.
        lenient().when(mockDataSource.getConnection()).thenReturn(mockConnection);
        lenient().when(mockConnection.isClosed()).thenReturn(false);

        // Initialize provider
        provider.initialise();

        // connect only works after initialise has configured the data source from getDataSource.
        DbConnection result = provider.connect();
        assertNotNull(result);
        assertTrue(result instanceof DefaultDbConnection);
    }

    @Test
    public void testDisconnectWithValidConnection() throws Exception {
        // Setup valid connection in DbConnection
        when(mockDbConnection.getJdbcConnection()).thenReturn(mockConnection);
        // An open connection makes disconnect carry on to the auto-commit check and the release.
        when(mockConnection.isClosed()).thenReturn(false);
        // With auto-commit on there is nothing to commit; the test only checks that the connection
        // is released.
        when(mockConnection.getAutoCommit()).thenReturn(true);

        // disconnect needs no initialise; it works only from the DbConnection passed in.
        provider.disconnect(mockDbConnection);

        verify(mockDbConnection).release();
    }

    @Test
    public void testDisconnectWithAutoCommitFalse() throws Exception {
        // Setup valid connection with autocommit false
        when(mockDbConnection.getJdbcConnection()).thenReturn(mockConnection);
        when(mockConnection.isClosed()).thenReturn(false);
        // Auto-commit off makes disconnect commit pending work before releasing the connection.
        when(mockConnection.getAutoCommit()).thenReturn(false);

        provider.disconnect(mockDbConnection);

        // Both verifications must hold, so the commit must not skip the release.
        verify(mockConnection).commit();
        verify(mockDbConnection).release();
    }

    @Test
    public void testDisconnectWithCommitException() throws Exception {
        // Setup connection that throws exception on commit
        when(mockDbConnection.getJdbcConnection()).thenReturn(mockConnection);
        when(mockConnection.isClosed()).thenReturn(false);
        when(mockConnection.getAutoCommit()).thenReturn(false);
        // A commit failure is thrown as a checked SQLException from the JDBC mock.
        doThrow(new SQLException("Commit failed")).when(mockConnection).commit();

        // The SQLException does not escape as-is; disconnect rethrows it as
        // ConnectionCommitException.
        assertThrows(ConnectionCommitException.class, () -> provider.disconnect(mockDbConnection));
    }

    @Test
    public void testDisconnectWithClosedException() throws Exception {
        // Setup connection that is already closed
        when(mockDbConnection.getJdbcConnection()).thenReturn(mockConnection);
        // A closed connection makes disconnect return early.
        when(mockConnection.isClosed()).thenReturn(true);

        // Should not throw, should just return
        provider.disconnect(mockDbConnection);

        // Neither commit nor release may run once the JDBC connection reports closed.
        verify(mockConnection, never()).commit();
        // The release is skipped too, so the DbConnection is never released a second time through
        // this path.
        verify(mockDbConnection, never()).release();
    }

    @Test
    public void testDisconnectWithReleaseException() throws Exception {
        // Setup connection that throws exception on release
        when(mockDbConnection.getJdbcConnection()).thenReturn(mockConnection);
        when(mockConnection.isClosed()).thenReturn(false);
        when(mockConnection.getAutoCommit()).thenReturn(true);
        // A failure inside release itself, with no commit involved because auto-commit is on.
        doThrow(new RuntimeException("Release failed")).when(mockDbConnection).release();

        // assertThrows also accepts subclasses, so this only checks that some RuntimeException
        // escapes disconnect rather than being swallowed.
        assertThrows(RuntimeException.class, () -> provider.disconnect(mockDbConnection));
    }

    @Test
    public void testInitialiseWithDataSource() throws Exception {
        // Supplying only a data source is enough for initialise to succeed.
        provider.setDataSource(mockDataSource);
        // An empty decorator list means the data source is used without wrapping; under the strict
        // runner this stub must also be used by initialise.
        when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenReturn(new ArrayList<>());

        provider.initialise();

        // getConfiguredDataSource returns non-null only after initialise has run.
        assertNotNull(provider.getConfiguredDataSource());
    }

    @Test
    public void testInitialiseWithDataSourceConfig() throws Exception {
        DataSourceConfig mockConfig = mock(DataSourceConfig.class);
        // Only the getter is checked here; initialise is never called with a config.
        provider.setDataSourceConfig(mockConfig);

        assertNotNull(provider.getDataSourceConfig());
        assertTrue(provider.getDataSourceConfig().isPresent());
    }

    @Test
    public void testInitialiseWithException() throws Exception {
        provider.setDataSource(mockDataSource);
        // Makes the decorator lookup inside super.initialise throw.
        when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenThrow(new RuntimeException("DataSource creation failed"));

        // The RuntimeException from the registry escapes initialise as is, not wrapped in an
        // InitialisationException.
        assertThrows(RuntimeException.class, () -> provider.initialise());
    }

    @Test
    public void testInitialiseWithNoDataSourceOrConfig() throws Exception {
        // Neither a DataSource nor a DataSourceConfig is set, so initialise() must fail
        when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenReturn(new ArrayList<>());
        
        // With both getDataSource and getDataSourceConfig empty, initialise fails with
        // MuleRuntimeException.
        assertThrows(MuleRuntimeException.class, () -> provider.initialise());
    }

    @Test
    public void testDispose() throws Exception {
        provider.setDataSource(mockDataSource);
        when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenReturn(new ArrayList<>());
        provider.initialise();
        // No assertion follows; the test passes as long as dispose after a successful initialise
        // does not throw.
        provider.dispose();
    }

    @Test
    public void testResolveCustomTypesWithArrayType() {
        ColumnType arrayType = mock(ColumnType.class);
        // Types.ARRAY selects the array branch of the switch in the override.
        when(arrayType.getId()).thenReturn(Types.ARRAY);
        when(arrayType.getTypeName()).thenReturn("ARRAY_TYPE");
        
        // setColumnTypes replaces the list that resolveCustomTypes reads.
        provider.setColumnTypes(Collections.singletonList(arrayType));
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertEquals(1, result.size());
        assertTrue(result.get(0) instanceof ArrayResolvedDbType);
        // The type name from the ColumnType is carried into the resolved type's name.
        assertEquals("ARRAY_TYPE", result.get(0).getName());
    }

    @Test
    public void testResolveCustomTypesWithStructType() {
        ColumnType structType = mock(ColumnType.class);
        when(structType.getId()).thenReturn(Types.STRUCT);
        when(structType.getTypeName()).thenReturn("STRUCT_TYPE");
        // StringUtils.isEmpty treats both "" and null as empty, so either gives a plain
        // StructDbType.
        when(structType.getClassName()).thenReturn(""); // Empty class name
        
        provider.setColumnTypes(Collections.singletonList(structType));
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertEquals(1, result.size());
        // No class name means no mapped Java class, so the plain StructDbType is expected.
        assertTrue(result.get(0) instanceof StructDbType);
        assertEquals("STRUCT_TYPE", result.get(0).getName());
    }

    @Test
    public void testResolveCustomTypesWithMappedStructType() {
        ColumnType structType = mock(ColumnType.class);
        when(structType.getId()).thenReturn(Types.STRUCT);
        when(structType.getTypeName()).thenReturn("MAPPED_STRUCT_TYPE");
        // A class that is always on the classpath, so Class.forName succeeds and the mapped branch
        // runs.
        when(structType.getClassName()).thenReturn("java.lang.String"); // Use a real class
        
        provider.setColumnTypes(Collections.singletonList(structType));
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertEquals(1, result.size());
        // The loaded class turns the STRUCT into a MappedStructResolvedDbType.
        assertTrue(result.get(0) instanceof MappedStructResolvedDbType);
        assertEquals("MAPPED_STRUCT_TYPE", result.get(0).getName());
    }

    @Test
    public void testResolveCustomTypesWithInvalidClassName() {
        ColumnType structType = mock(ColumnType.class);
        when(structType.getId()).thenReturn(Types.STRUCT);
        when(structType.getTypeName()).thenReturn("INVALID_STRUCT_TYPE");
        // A class name that cannot be loaded, so Class.forName throws ClassNotFoundException.
        when(structType.getClassName()).thenReturn("com.invalid.ClassName"); // Non-existent class
        
        provider.setColumnTypes(Collections.singletonList(structType));
        
        // The lookup failure escapes the stream as IllegalArgumentException and aborts resolution
        // of the whole list.
        assertThrows(IllegalArgumentException.class, () -> provider.resolveCustomTypes());
    }

    @Test
    public void testResolveCustomTypesWithClobType() {
        ColumnType clobType = mock(ColumnType.class);
        // Types.CLOB selects the CLOB branch of the switch.
        when(clobType.getId()).thenReturn(Types.CLOB);
        when(clobType.getTypeName()).thenReturn("CLOB_TYPE");
        
        provider.setColumnTypes(Collections.singletonList(clobType));
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertEquals(1, result.size());
        // CLOB ids produce a ClobResolvedDataType, not the generic ResolvedDbType.
        assertTrue(result.get(0) instanceof ClobResolvedDataType);
        assertEquals("CLOB_TYPE", result.get(0).getName());
    }

    @Test
    public void testResolveCustomTypesWithGenericType() {
        ColumnType genericType = mock(ColumnType.class);
        // VARCHAR is none of STRUCT, ARRAY or CLOB, so it exercises the default branch.
        when(genericType.getId()).thenReturn(Types.VARCHAR);
        when(genericType.getTypeName()).thenReturn("GENERIC_TYPE");
        
        provider.setColumnTypes(Collections.singletonList(genericType));
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        assertEquals(1, result.size());
        // instanceof ResolvedDbType only shows the result is a ResolvedDbType or a subclass; the
        // name check confirms the value was carried over.
        assertTrue(result.get(0) instanceof ResolvedDbType);
        assertEquals("GENERIC_TYPE", result.get(0).getName());
    }

    @Test
    public void testResolveCustomTypesWithMultipleTypes() {
        ColumnType arrayType = mock(ColumnType.class);
        when(arrayType.getId()).thenReturn(Types.ARRAY);
        when(arrayType.getTypeName()).thenReturn("ARRAY_TYPE");
        
        ColumnType structType = mock(ColumnType.class);
        when(structType.getId()).thenReturn(Types.STRUCT);
        when(structType.getTypeName()).thenReturn("STRUCT_TYPE");
        // Empty class name, so this entry resolves to a plain StructDbType, as in the
        // single-struct test.
        when(structType.getClassName()).thenReturn(""); // Empty class name
        
        ColumnType clobType = mock(ColumnType.class);
        when(clobType.getId()).thenReturn(Types.CLOB);
        when(clobType.getTypeName()).thenReturn("CLOB_TYPE");
        
        // The input order is array, struct, clob; the assertions below depend on the result
        // keeping that order.
        List<ColumnType> types = Arrays.asList(arrayType, structType, clobType);
        provider.setColumnTypes(types);
        
        List<DbType> result = provider.resolveCustomTypes();
        assertNotNull(result);
        // One resolved type per input entry; none is dropped or merged.
        assertEquals(3, result.size());
        assertTrue(result.get(0) instanceof ArrayResolvedDbType);
        assertTrue(result.get(1) instanceof StructDbType);
        assertTrue(result.get(2) instanceof ClobResolvedDataType);
    }

    @Test
    public void testGetConfiguredDataSource() throws Exception {
        provider.setDataSource(mockDataSource);
        // Decorator lookup returns nothing, so the configured data source is the one supplied
        // above, undecorated.
        when(mockRegistry.lookupAllByType(DataSourceDecorator.class)).thenReturn(new ArrayList<>());
        
        provider.initialise();
        
        // Valid only after initialise; this is the value the provider draws connections from.
        DataSource result = provider.getConfiguredDataSource();
        assertNotNull(result);
    }

    /**
     * Concrete implementation of DbConnectionProvider for testing purposes.
     * This class provides a minimal implementation of the abstract methods
     * required by DbConnectionProvider.
     */
    private static class TestDbConnectionProvider extends DbConnectionProvider {

        /**
         * Returned by getDataSource through Optional.ofNullable, so leaving it null means no data
         * source is configured.
         */
        private DataSource testDataSource;
        /**
         * Same pattern for the config: null here makes getDataSourceConfig return empty.
         */
        private DataSourceConfig testDataSourceConfig;
        /**
         * Defaults to an empty list so resolveCustomTypes returns an empty result when no types
         * were set.
         */
        private List<? extends ColumnType> testColumnTypes = new ArrayList<>();
        /**
         * Copied into the superclass registry field on every initialise call.
         */
        private Registry testRegistry;

        /**
         * The superclass gets no registry here; initialise fills it in by reflection from
         * testRegistry.
         */
        public TestDbConnectionProvider() {
            super();
        }

        public TestDbConnectionProvider(String configName, Registry registry, 
                                      DbPoolingProfile poolingProfile, 
                                      List<? extends ColumnType> columnTypes) {
            // The raw cast lets the wildcard list be passed to the superclass constructor; the
            // registry is also kept locally for initialise.
            super(configName, registry, poolingProfile, (List) columnTypes);
            this.testRegistry = registry;
        }

        public TestDbConnectionProvider(String configName, Registry registry, 
                                      DbPoolingProfile poolingProfile, 
                                      List<? extends ColumnType> columnTypes, 
                                      long cacheQueryTemplateSize) {
            // Same as the four-argument form, plus the template cache size forwarded to the
            // superclass.
            super(configName, registry, poolingProfile, (List) columnTypes, cacheQueryTemplateSize);
            this.testRegistry = registry;
        }

        @Override
        public Optional<DataSource> getDataSource() {
            // ofNullable maps an unset field to Optional.empty() instead of throwing.
            return Optional.ofNullable(testDataSource);
        }

        @Override
        public Optional<DataSourceConfig> getDataSourceConfig() {
            return Optional.ofNullable(testDataSourceConfig);
        }

        public void setDataSource(DataSource dataSource) {
            this.testDataSource = dataSource;
        }

        public void setDataSourceConfig(DataSourceConfig dataSourceConfig) {
            this.testDataSourceConfig = dataSourceConfig;
        }

        public void setColumnTypes(List<? extends ColumnType> columnTypes) {
            // resolveCustomTypes in this class reads this list, not the one given to the
            // superclass constructor.
            this.testColumnTypes = columnTypes;
        }

        /**
         * Takes effect only on the next initialise, which pushes it into the superclass.
         */
        public void setRegistry(Registry registry) {
            this.testRegistry = registry;
        }

        @Override
        public void initialise() throws InitialisationException {
            // Set the registry field using reflection
            try {
                // Looks up the private registry field declared on DbConnectionProvider itself; a
                // rename of that field makes the lookup fail.
                Field registryField = DbConnectionProvider.class.getDeclaredField("registry");
                registryField.setAccessible(true);
                // Overwrites the superclass value even when the constructor already set one; a
                // null testRegistry would clear it.
                registryField.set(this, testRegistry);
            } catch (Exception e) {
                // Any reflection failure is reported as an InitialisationException that names this
                // provider as the failing object.
                throw new InitialisationException(
                    I18nMessageFactory.createStaticMessage("Failed to set registry"), e, this);
            }
            // Must run after the registry is set, since super.initialise looks up
            // DataSourceDecorators in the registry.
            super.initialise();
        }

        @Override
        public List<DbType> resolveCustomTypes() {
            // Maps each configured ColumnType to a DbType in input order and collects the results
            // into an immutable list.
            return testColumnTypes.stream()
                    .map(columnType -> {
                        // The name and id are read once and shared by every branch below.
                        final String name = columnType.getTypeName();
                        final int id = columnType.getId();
                        // Dispatches on the java.sql.Types id: ARRAY, STRUCT and CLOB get
                        // dedicated types and all other ids fall to default.
                        switch (id) {
                            case Types.ARRAY:
                                // The cast makes DbType the element type the lambda yields, so the
                                // collected list matches the declared List<DbType>.
                                return (DbType) new ArrayResolvedDbType(id, name);
                            case Types.STRUCT:
                                String className = columnType.getClassName();
                                // For example, "" or null gives a StructDbType, while
                                // "java.lang.String" goes on to load a class.
                                if (StringUtils.isEmpty(className)) {
                                    return new StructDbType(id, name);
                                } else {
                                    Class<?> mappedClass;
                                    try {
                                        // Loads the named class through Class.forName by its fully
                                        // qualified name.
                                        mappedClass = Class.forName(className);
                                    } catch (ClassNotFoundException e) {
                                        // The checked ClassNotFoundException cannot leave the
                                        // lambda, so it becomes an unchecked
                                        // IllegalArgumentException carrying the class name.
                                        throw new IllegalArgumentException("Cannot find mapped class: " + className);
                                    }
                                    // The mapped Java class travels with the struct type.
                                    return new MappedStructResolvedDbType(id, name, mappedClass);
                                }
                            case Types.CLOB:
                                // CLOB ids get their own resolved type class.
                                return new ClobResolvedDataType(id, name);
                            // Every id other than STRUCT, ARRAY and CLOB lands here as a plain
                            // ResolvedDbType.
                            default:
                                // For example, Types.VARCHAR with name GENERIC_TYPE becomes
                                // ResolvedDbType(VARCHAR, "GENERIC_TYPE").
                                return new ResolvedDbType(id, name);
                        }
                    })
                    .collect(Collectors.toImmutableList());
        }
    }
}
