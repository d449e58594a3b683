/*
 * Exercises StoredProcedureQueryResolver against a mocked DbConnection whose procedure-column
 * metadata, custom type list and template cache are all supplied by the test. setUp wires the JDBC
 * connection, its metadata and a MockResultSet of three procedure columns, then registers BOOKS as
 * a custom array type. Each test adds its own Caffeine cache with statistics switched on.
 * Resolving the call once must load and store a template keyed by the call text; resolving it
 * again must take that template from the cache instead of building it anew. Both tests then check
 * that the inout books value appears as an input and as the first output typed BOOKS, followed by
 * reservationId typed INTEGER.
 */
package org.mule.db.commons.internal.resolver.query;

import static java.util.Arrays.asList;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mule.db.commons.AbstractDbConnector;
import org.mule.db.commons.api.DbAggregate;
import org.mule.db.commons.api.param.JdbcType;
import org.mule.db.commons.api.param.OutputParameter;
import org.mule.db.commons.api.param.ParameterType;
import org.mule.db.commons.api.param.StoredProcedureCall;
import org.mule.db.commons.api.param.TypeClassifier;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.domain.param.DefaultInOutQueryParam;
import org.mule.db.commons.internal.domain.param.InputQueryParam;
import org.mule.db.commons.internal.domain.param.OutputQueryParam;
import org.mule.db.commons.internal.domain.query.Query;
import org.mule.db.commons.internal.domain.query.QueryTemplate;
import org.mule.db.commons.internal.domain.type.ArrayResolvedDbType;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.db.commons.utils.MockResultSet;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

public class StoredProcedureQueryResolverTestCase {

  /**
   * Far above the single template the tests store, so size-based eviction never removes it and the
   * hit count in the second test stays predictable.
   */
  private static final long CACHE_MAXIMUM_SIZE = 100;
  /**
   * Written into column 5 of all three mocked procedure-column rows.
   */
  private static final short INDEX_COLUMN_FIVE = 5;
  public static final String STORED_PROCEDURE_CALL = "call system.CREATE_RESERVATION(:customerId,:books,:reservationId)";
  /**
   * The JDBC ARRAY type code; the books output's type id is asserted against it.
   */
  public static final int BOOKS_DB_TYPE_ID = Types.ARRAY;
  public static final String BOOKS_DB_TYPE_NAME = "BOOKS";
  /**
   * The elements are checked by position in the resolved aggregate, so their order here is the
   * order expected back.
   */
  public static final String[] RESERVED_BOOKS = new String[] {"Book1", "Book2"};
  public static final String RESERVATION_ID_PARAM = "reservationId";
  public static final int INTEGER_DB_TYPE_ID = Types.INTEGER;
  public static final String INTEGER_DB_TYPE_NAME = "INTEGER";

  StoredProcedureCall statementDefinition;
  /**
   * setUp assigns every one of these mock fields with an explicit mock() call, so they are ready
   * whether or not the annotations are processed.
   */
  @Mock
  AbstractDbConnector connector;
  @Mock
  DbConnection connection;
  @Mock
  StreamingHelper streamingHelper;
  @Mock
  Connection jdbcConnection;
  @Mock
  DatabaseMetaData metadata;
  /**
   * Returned for any arguments to getProcedureColumns, so the resolver sees the same three rows
   * whatever procedure name or schema it asks for.
   */
  ResultSet resultSet;

  @Before
  public void setUp() throws Exception {
    statementDefinition = createStatementDefinition();

    metadata = mock(DatabaseMetaData.class);
    // Reports upper-case identifier storage, which matches the upper-case parameter names in the
    // mocked rows.
    when(metadata.storesUpperCaseIdentifiers()).thenReturn(true);

    streamingHelper = mock(StreamingHelper.class);
    jdbcConnection = mock(Connection.class);
    // Metadata is reachable only as connection.getJdbcConnection().getMetaData(), so both links of
    // that chain are stubbed.
    when(jdbcConnection.getMetaData()).thenReturn(metadata);
    connector = mock(AbstractDbConnector.class);
    connection = mock(DbConnection.class);
    when(connection.getJdbcConnection()).thenReturn(jdbcConnection);
    resultSet = createResultSet();
    when(connection.getProcedureColumns(any(), any(), any(), any())).thenReturn(resultSet);

    List<DbType> customTypes = new ArrayList<>();
    // BOOKS is registered as a custom array type, and the asserted output type id for books comes
    // from here.
    customTypes.add(new ArrayResolvedDbType(BOOKS_DB_TYPE_ID, BOOKS_DB_TYPE_NAME));
    when(connection.getCustomDataTypes()).thenReturn(customTypes);
  }

  @Test
  public void when_cacheDoesNotHaveTheQueryTemplate() {
    // recordStats is what makes the hit and load counters below count; without it Caffeine reports
    // them as zero throughout.
    Cache<String, QueryTemplate> queryTemplates = Caffeine.newBuilder().maximumSize(CACHE_MAXIMUM_SIZE).recordStats().build();
    when(connection.getCacheTemplates()).thenReturn(queryTemplates);

    ParameterizedQueryResolver<StoredProcedureCall> resolver = new StoredProcedureQueryResolver();
    assertEquals(0, queryTemplates.stats().hitCount());
    assertEquals(0, queryTemplates.stats().loadSuccessCount());

    // The call text is not yet cached, so the template is computed and stored: one successful load
    // and no hit.
    Query query = resolver.resolve(statementDefinition, connector, connection, streamingHelper);

    assertEquals(0, queryTemplates.stats().hitCount());
    assertEquals(1, queryTemplates.stats().loadSuccessCount());
    assertNotNull(queryTemplates.getIfPresent(STORED_PROCEDURE_CALL));

    // Index 1 is books, the second placeholder in the call text after customerId; the inout value
    // shows up here as an input under its lower-case name.
    assertEquals(BOOKS_DB_TYPE_NAME.toLowerCase(),
                 ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getName());
    assertEquals(RESERVED_BOOKS[0],
                 ((DbAggregate) ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getValue()).get(0));
    assertEquals(RESERVED_BOOKS[1],
                 ((DbAggregate) ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getValue()).get(1));
    assertEquals(BOOKS_DB_TYPE_NAME, ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getType().getName());

    assertEquals(BOOKS_DB_TYPE_NAME.toLowerCase(),
                 ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getName());
    // The output entry is cast to DefaultInOutQueryParam to read its value, so it must be an
    // in-out parameter that still carries both books.
    assertEquals(RESERVED_BOOKS[0],
                 ((DbAggregate) ((DefaultInOutQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getValue()).get(0));
    assertEquals(RESERVED_BOOKS[1],
                 ((DbAggregate) ((DefaultInOutQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getValue()).get(1));
    assertEquals(BOOKS_DB_TYPE_NAME, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getType().getName());
    assertEquals(BOOKS_DB_TYPE_ID, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getType().getId());

    // reservationId comes after the inout books entry in the output list. Its type is INTEGER.
    assertEquals(RESERVATION_ID_PARAM, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getName());
    assertEquals(INTEGER_DB_TYPE_NAME, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getType().getName());
    assertEquals(INTEGER_DB_TYPE_ID, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getType().getId());
  }

  @Test
  public void when_cacheHasTheQueryTemplate() {
    Cache<String, QueryTemplate> queryTemplates = Caffeine.newBuilder().maximumSize(CACHE_MAXIMUM_SIZE).recordStats().build();
    when(connection.getCacheTemplates()).thenReturn(queryTemplates);

    ParameterizedQueryResolver<StoredProcedureCall> resolver = new StoredProcedureQueryResolver();
    assertEquals(0, queryTemplates.stats().hitCount());
    assertEquals(0, queryTemplates.stats().loadSuccessCount());

    Query query = resolver.resolve(statementDefinition, connector, connection, streamingHelper);

    assertEquals(0, queryTemplates.stats().hitCount());
    assertEquals(1, queryTemplates.stats().loadSuccessCount());

    // Same call text again: hits go from 0 to 1 while loads stay at 1, so the stored template is
    // reused rather than rebuilt.
    query = resolver.resolve(statementDefinition, connector, connection, streamingHelper);

    assertEquals(1, queryTemplates.stats().hitCount());
    assertEquals(1, queryTemplates.stats().loadSuccessCount());
    assertNotNull(queryTemplates.getIfPresent(STORED_PROCEDURE_CALL));

    // The query built from the cached template must expose exactly the same parameters, values and
    // types as the one from the first resolve.
    assertEquals(BOOKS_DB_TYPE_NAME.toLowerCase(),
                 ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getName());
    assertEquals(RESERVED_BOOKS[0],
                 ((DbAggregate) ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getValue()).get(0));
    assertEquals(RESERVED_BOOKS[1],
                 ((DbAggregate) ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getValue()).get(1));
    assertEquals(BOOKS_DB_TYPE_NAME, ((InputQueryParam) query.getQueryTemplate().getInputParams().get(1)).getType().getName());

    assertEquals(BOOKS_DB_TYPE_NAME.toLowerCase(),
                 ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getName());
    assertEquals(RESERVED_BOOKS[0],
                 ((DbAggregate) ((DefaultInOutQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getValue()).get(0));
    assertEquals(RESERVED_BOOKS[1],
                 ((DbAggregate) ((DefaultInOutQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getValue()).get(1));
    assertEquals(BOOKS_DB_TYPE_NAME, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getType().getName());
    assertEquals(BOOKS_DB_TYPE_ID, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(0)).getType().getId());

    assertEquals(RESERVATION_ID_PARAM, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getName());
    assertEquals(INTEGER_DB_TYPE_NAME, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getType().getName());
    assertEquals(INTEGER_DB_TYPE_ID, ((OutputQueryParam) query.getQueryTemplate().getOutputParams().get(1)).getType().getId());
  }

  private StoredProcedureCall createStatementDefinition() {

    // Left empty, so the BOOKS and INTEGER types asserted in the tests are not declared through
    // this list.
    List<ParameterType> parameterTypes = Lists.newArrayList();

    // Create output parameter type
    OutputParameter op1 = new OutputParameter(RESERVATION_ID_PARAM, new TypeClassifier(JdbcType.INTEGER, null));
    List<OutputParameter> outputParameterTypes = Lists.newArrayList(op1);

    // Create input parameters
    Map<String, Object> inputParameters = new LinkedHashMap<>();
    // customerId is a plain input; LinkedHashMap keeps insertion order in both parameter maps.
    inputParameters.put("customerId", 1325);

    // Create inout parameters
    Map<String, Object> inoutParameters = new LinkedHashMap<>();
    // The key is lower-case books while the metadata row and the type name say BOOKS; the tests
    // expect the parameter name in this lower-case form.
    inoutParameters.put(BOOKS_DB_TYPE_NAME.toLowerCase(),
                        new DbAggregate(DbAggregate.Kind.ARRAY, BOOKS_DB_TYPE_NAME, new ArrayList<>(asList(RESERVED_BOOKS))));

    // Create StatementDefinition with in and out params having same name
    return new StoredProcedureCall(STORED_PROCEDURE_CALL, parameterTypes, inputParameters, inoutParameters, outputParameterTypes,
                                   0, SECONDS, null, null);
  }

  /**
   * Builds three rows in placeholder order, customer id, books and reservation id, each with a
   * parameter name in column 4 and a type name in column 7, the positions
   * DatabaseMetaData.getProcedureColumns uses for COLUMN_NAME and TYPE_NAME. Columns 5 and 6 hold
   * the same values in every row. The second row names BOOKS as its type, matching the custom
   * array type registered in setUp.
   */
  private MockResultSet createResultSet() {
    List<Map<Integer, Object>> data = new ArrayList<>();
    for (int i = 0; i < 3; ++i) {
      Map<Integer, Object> columns = new HashMap<>();
      if (i == 0) {
        columns.put(4, "CUSTOMER_ID");
        columns.put(5, INDEX_COLUMN_FIVE);
        columns.put(6, 2);
        columns.put(7, "INTEGER");
      } else if (i == 1) {
        columns.put(4, "BOOKS");
        columns.put(5, INDEX_COLUMN_FIVE);
        columns.put(6, 2);
        columns.put(7, "BOOKS");
      } else if (i == 2) {
        columns.put(4, "RESERVATION_ID");
        columns.put(5, INDEX_COLUMN_FIVE);
        columns.put(6, 2);
        columns.put(7, "INTEGER");
      }
      // Rows are added in loop order, so the result set yields them first to last as built here.
      data.add(columns);
    }
    return new MockResultSet(data);
  }
}
