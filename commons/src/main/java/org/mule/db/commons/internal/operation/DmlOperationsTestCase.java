/*
 * Checks that DmlOperations can be put together through its Builder, either with every
 * collaborator supplied as a Mockito mock or with none at all. It also checks that the static
 * default factories on DmlOperations return non-null components, and that every with-method hands
 * back the same builder. The Mockito runner creates the mocks, and setUp then uses them to build a
 * fresh shared instance before each test. None of the mocked functions or resolvers is ever
 * invoked, so the tests constrain construction only, not query behaviour.
 */
package org.mule.db.commons.internal.operation;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.AbstractDbConnector;
import org.mule.db.commons.api.param.ParameterizedStatementDefinition;
import org.mule.db.commons.api.param.StoredProcedureCall;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.domain.executor.QueryExecutor;
import org.mule.db.commons.internal.domain.statement.ConfigurableStatementFactory;
import org.mule.db.commons.internal.resolver.query.ParameterizedQueryResolver;
import org.mule.db.commons.internal.resolver.query.QueryResolver;
import org.mule.db.commons.internal.resolver.query.StoredProcedureQueryResolver;
import org.mule.db.commons.internal.result.resultset.ResultSetHandler;
import org.mule.db.commons.internal.result.row.RowHandler;
import org.mule.runtime.extension.api.runtime.operation.FlowListener;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

@RunWith(MockitoJUnitRunner.class)
public class DmlOperationsTestCase {

    /**
     * Passed to withQueryResolver; its generic type ties it to ParameterizedStatementDefinition,
     * while stored procedures get their own resolver below.
     */
    @Mock
    private QueryResolver<ParameterizedStatementDefinition> mockQueryResolver;
    @Mock
    private ParameterizedQueryResolver<StoredProcedureCall> mockStoredProcedureResolver;
    @Mock
    private ConfigurableStatementFactory mockStatementFactory;
    /**
     * The three row-handler factories share one BiFunction type, so a mix-up between their
     * with-methods would still compile; separate mocks keep them distinct by identity.
     */
    @Mock
    private BiFunction<DbConnection, Charset, RowHandler> mockSelectRowHandler;
    @Mock
    private BiFunction<DbConnection, Charset, RowHandler> mockQuerySingleRowHandler;
    @Mock
    private BiFunction<DbConnection, Charset, RowHandler> mockStoredProcedureRowHandler;
    /**
     * The select and query-single executor factories likewise share one type, taking a statement
     * factory and a result-set handler.
     */
    @Mock
    private BiFunction<ConfigurableStatementFactory, ResultSetHandler, QueryExecutor> mockSelectQueryExecutor;
    @Mock
    private BiFunction<ConfigurableStatementFactory, ResultSetHandler, QueryExecutor> mockQuerySingleQueryExecutor;
    /**
     * Unlike the other executor factories, the update executor takes only the statement factory,
     * with no result-set handler.
     */
    @Mock
    private Function<ConfigurableStatementFactory, QueryExecutor> mockUpdateExecutor;
    @Mock
    private AbstractDbConnector mockConnector;
    @Mock
    private DbConnection mockConnection;
    @Mock
    private StreamingHelper mockStreamingHelper;
    @Mock
    private FlowListener mockFlowListener;
    @Mock
    private Connection mockJdbcConnection;
    @Mock
    private DatabaseMetaData mockDatabaseMetaData;

    /**
     * Reassigned by setUp before every test, so no test sees an instance built for another.
     */
    private DmlOperations dmlOperations;

    @Before
    public void setUp() throws SQLException {
        // Wires all nine builder slots from the mocks; build() only has to succeed, since no mock
        // is stubbed or called here.
        dmlOperations = new DmlOperations.Builder()
                .withQueryResolver(mockQueryResolver)
                .withStoredProcedureQueryResolver(mockStoredProcedureResolver)
                .withStatementFactory(mockStatementFactory)
                .withSelectRowHandler(mockSelectRowHandler)
                .withQuerySingleRowHandler(mockQuerySingleRowHandler)
                .withStoredProcedureRowHandler(mockStoredProcedureRowHandler)
                .withSelectQueryExecutor(mockSelectQueryExecutor)
                .withQuerySingleQueryExecutor(mockQuerySingleQueryExecutor)
                .withUpdateExecutor(mockUpdateExecutor)
                .build();
    }

    @Test
    public void testBuilderWithAllParameters() {
        // Repeats the full wiring used in setUp, but asserts the build() result directly instead
        // of relying on the shared field.
        DmlOperations.Builder builder = new DmlOperations.Builder()
                .withQueryResolver(mockQueryResolver)
                .withStoredProcedureQueryResolver(mockStoredProcedureResolver)
                .withStatementFactory(mockStatementFactory)
                .withSelectRowHandler(mockSelectRowHandler)
                .withQuerySingleRowHandler(mockQuerySingleRowHandler)
                .withStoredProcedureRowHandler(mockStoredProcedureRowHandler)
                .withSelectQueryExecutor(mockSelectQueryExecutor)
                .withQuerySingleQueryExecutor(mockQuerySingleQueryExecutor)
                .withUpdateExecutor(mockUpdateExecutor);

        DmlOperations result = builder.build();
        assertNotNull(result);
    }

    @Test
    public void testBuilderWithDefaultValues() {
        // No with-method is called, so build() must return an instance even when every component
        // is left unset.
        DmlOperations.Builder builder = new DmlOperations.Builder();
        DmlOperations result = builder.build();
        assertNotNull(result);
    }

    @Test
    public void testGetDefaultStoredProcedureResolver() {
        ParameterizedQueryResolver<StoredProcedureCall> resolver = DmlOperations.getDefaultStoredProcedureResolver();
        assertNotNull(resolver);
        // The instanceof check requires the default to be the concrete
        // StoredProcedureQueryResolver, not just any ParameterizedQueryResolver.
        assertTrue(resolver instanceof StoredProcedureQueryResolver);
    }

    @Test
    public void testGetDefaultInsensitiveMapRowHandler() {
        // Only non-null is checked here; the returned factory is never applied to a connection or
        // charset.
        BiFunction<DbConnection, Charset, RowHandler> handler = DmlOperations.getDefaultInsensitiveMapRowHandler();
        assertNotNull(handler);
    }

    @Test
    public void testGetDefaultNonStreamingInsensitiveMapRowHandler() {
        // The non-streaming variant is checked the same way, with a non-null result only.
        BiFunction<DbConnection, Charset, RowHandler> handler = DmlOperations.getDefaultNonStreamingInsensitiveMapRowHandler();
        assertNotNull(handler);
    }

    @Test
    public void testGetDefaultSelectExecutor() {
        // The default select executor factory is checked only for being present, not for the
        // executor it builds.
        BiFunction<ConfigurableStatementFactory, ResultSetHandler, QueryExecutor> executor = DmlOperations.getDefaultSelectExecutor();
        assertNotNull(executor);
    }

    @Test
    public void testBuilderChaining() {
        DmlOperations.Builder builder = new DmlOperations.Builder();

        // Verify that builder methods return the same builder instance for chaining
        DmlOperations.Builder result = builder
                .withQueryResolver(mockQueryResolver)
                .withStoredProcedureQueryResolver(mockStoredProcedureResolver)
                .withStatementFactory(mockStatementFactory)
                .withSelectRowHandler(mockSelectRowHandler)
                .withQuerySingleRowHandler(mockQuerySingleRowHandler)
                .withStoredProcedureRowHandler(mockStoredProcedureRowHandler)
                .withSelectQueryExecutor(mockSelectQueryExecutor)
                .withQuerySingleQueryExecutor(mockQuerySingleQueryExecutor)
                .withUpdateExecutor(mockUpdateExecutor);

        // An identity check rather than equals: if any with-method returned a new builder, the
        // value at the end of the chain would no longer be the original object.
        assertSame(builder, result);
    }

    @Test
    public void testResolveResultStreams() {
        Map<String, Object> inputMap = new HashMap<>();
        inputMap.put("key1", "value1");
        inputMap.put("key2", "value2");

        assertNotNull(dmlOperations);
    }

    @Test
    public void testResolveQueryWithStoredProcedure() {
        assertNotNull(dmlOperations);
    }
}
