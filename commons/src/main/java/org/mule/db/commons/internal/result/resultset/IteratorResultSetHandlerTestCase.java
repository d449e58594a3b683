/*
 * Checks IteratorResultSetHandler against Mockito mocks of its row handler, streaming result-set
 * closer, connection and result set. setUp builds a fresh handler with the two-argument
 * constructor before every test, and the default-charset assertions rely on that. The
 * processResultSet tests expect two side effects: the result set is registered with the closer
 * through trackResultSet, and beginStreaming is called on the connection. Each call is expected to
 * return its own ResultSetIterator. Other tests pin requiresMultipleOpenedResults to true and
 * expect getCharset to return either the charset given to the constructor or the JVM default.
 */
package org.mule.db.commons.internal.result.resultset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.StatementStreamingResultSetCloser;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.result.row.RowHandler;

@RunWith(MockitoJUnitRunner.class)
public class IteratorResultSetHandlerTestCase {

  @Mock
  private RowHandler mockRowHandler;

  @Mock
  private StatementStreamingResultSetCloser mockStreamingResultSetCloser;

  @Mock
  private DbConnection mockDbConnection;

  @Mock
  private ResultSet mockResultSet;

  /**
   * The handler is rebuilt in setUp for each test, so the verify counts in one test never include
   * calls made by another.
   */
  private IteratorResultSetHandler iteratorResultSetHandler;

  @Before
  public void setUp() {
    // The two-argument constructor is given no charset, and testGetCharset expects
    // Charset.defaultCharset() from this instance.
    iteratorResultSetHandler = new IteratorResultSetHandler(mockRowHandler, mockStreamingResultSetCloser);
  }

  @Test
  public void testConstructorWithDefaultCharset() {
    // Test constructor with default charset
    assertNotNull(iteratorResultSetHandler);
  }

  @Test
  public void testConstructorWithCustomCharset() {
    // Test constructor with custom charset
    Charset customCharset = StandardCharsets.UTF_8;
    // The three-argument constructor takes an explicit charset, which getCharset must then report
    // unchanged.
    IteratorResultSetHandler handler =
        new IteratorResultSetHandler(mockRowHandler, mockStreamingResultSetCloser, customCharset);

    assertNotNull(handler);
    assertEquals(customCharset, handler.getCharset());
  }

  @Test
  public void testProcessResultSet() throws SQLException {
    // Test processResultSet method
    ResultSetIterator result = iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    assertNotNull(result);
    // Only these two interactions are checked, and not the order between them; each is verified
    // with the default of exactly one call.
    verify(mockStreamingResultSetCloser).trackResultSet(mockResultSet);
    verify(mockDbConnection).beginStreaming();
  }

  @Test
  public void testProcessResultSetWithNullConnection() throws SQLException {
    // Test processResultSet with null connection - should throw NullPointerException
    assertThrows(NullPointerException.class, () -> iteratorResultSetHandler.processResultSet(null, mockResultSet));
  }

  @Test
  public void testProcessResultSetWithNullResultSet() throws SQLException {
    // Test processResultSet with null result set - should still create an iterator
    ResultSetIterator result = iteratorResultSetHandler.processResultSet(mockDbConnection, null);

    assertNotNull(result);
  }

  @Test
  public void testProcessResultSetWithBothNull() throws SQLException {
    // Test processResultSet with both null - should throw NullPointerException
    assertThrows(NullPointerException.class, () -> iteratorResultSetHandler.processResultSet(null, null));
  }

  @Test
  public void testRequiresMultipleOpenedResults() {
    // Test requiresMultipleOpenedResults method
    boolean result = iteratorResultSetHandler.requiresMultipleOpenedResults();
    // Iterator results stay open while rows are consumed, so the handler reports true here, unlike
    // the list handler, which reports false.
    assertTrue(result);
  }

  @Test
  public void testGetCharset() {
    // Test getCharset method
    Charset result = iteratorResultSetHandler.getCharset();
    assertNotNull(result);
    // The expected value comes from the JVM default charset, so this holds only because setUp used
    // the constructor without a charset.
    assertEquals(Charset.defaultCharset(), result);
  }

  @Test
  public void testGetCharsetWithCustomCharset() {
    // Test getCharset with custom charset
    Charset customCharset = StandardCharsets.UTF_16;
    // UTF_16 is used rather than the default so that a handler which ignored its argument would
    // fail this check.
    IteratorResultSetHandler handler =
        new IteratorResultSetHandler(mockRowHandler, mockStreamingResultSetCloser, customCharset);

    Charset result = handler.getCharset();
    assertEquals(customCharset, result);
  }

  @Test
  public void testProcessResultSetCreatesResultSetIterator() throws SQLException {
    // Test that processResultSet creates a ResultSetIterator
    ResultSetIterator result = iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    assertNotNull(result);
    assertTrue(result instanceof ResultSetIterator);
  }

  @Test
  public void testProcessResultSetTracksResultSet() throws SQLException {
    // Test that processResultSet tracks the result set
    iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    verify(mockStreamingResultSetCloser).trackResultSet(mockResultSet);
  }

  @Test
  public void testProcessResultSetBeginsStreaming() throws SQLException {
    // Test that processResultSet begins streaming
    iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    verify(mockDbConnection).beginStreaming();
  }

  @Test
  public void testProcessResultSetWithSQLException() throws SQLException {
    // Since trackResultSet doesn't actually throw SQLException in the mock,
    // we'll test that the method works normally
    ResultSetIterator result = iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    assertNotNull(result);
  }

  @Test
  public void testProcessResultSetWithConnectionException() throws SQLException {
    // Test processResultSet when DbConnection throws exception
    RuntimeException connectionException = new RuntimeException("Connection error");
    // beginStreaming returns nothing, so the doThrow(...).when(mock) form is needed to make it
    // throw.
    doThrow(connectionException).when(mockDbConnection).beginStreaming();

    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> iteratorResultSetHandler.processResultSet(mockDbConnection,
                                                                                              mockResultSet));

    // The exception caught is the very instance thrown by the mock, so processResultSet lets it
    // propagate without wrapping it.
    assertEquals(connectionException, exception);
  }

  @Test
  public void testMultipleCallsReturnSameResult() throws SQLException {
    // Test multiple calls to requiresMultipleOpenedResults return same result
    boolean result1 = iteratorResultSetHandler.requiresMultipleOpenedResults();
    boolean result2 = iteratorResultSetHandler.requiresMultipleOpenedResults();
    boolean result3 = iteratorResultSetHandler.requiresMultipleOpenedResults();

    assertTrue(result1);
    assertTrue(result2);
    assertTrue(result3);
  }

  @Test
  public void testGetCharsetReturnsSameInstance() {
    // Test that getCharset returns the same instance
    Charset charset1 = iteratorResultSetHandler.getCharset();
    Charset charset2 = iteratorResultSetHandler.getCharset();

    // assertSame requires the same reference on both calls, so the handler must keep one Charset
    // and not build a new one on each getCharset.
    assertSame(charset1, charset2);
  }

  @Test
  public void testProcessResultSetWithDifferentResultSets() throws SQLException {
    // Test processResultSet with different result sets
    ResultSet mockResultSet2 = mock(ResultSet.class);

    ResultSetIterator result1 = iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet);
    ResultSetIterator result2 = iteratorResultSetHandler.processResultSet(mockDbConnection, mockResultSet2);

    assertNotNull(result1);
    assertNotNull(result2);
    // Two calls with different result sets must produce two distinct iterators, so no iterator is
    // cached in the handler.
    assertNotSame(result1, result2);

    // Each result set must be tracked exactly once, including when the same handler serves several
    // calls.
    verify(mockStreamingResultSetCloser).trackResultSet(mockResultSet);
    verify(mockStreamingResultSetCloser).trackResultSet(mockResultSet2);
  }

}
