/*
 * Checks that ListResultSetHandler reads the whole result set eagerly. It calls RowHandler.process
 * once for each true from next() and collects the row maps in iteration order into a List. The
 * result set is expected to be closed on every path: an empty set, normal completion, an
 * SQLException from next() or from the row handler, and an unchecked exception from the row
 * handler. The charset defaults to the JVM default unless one is passed in, and
 * requiresMultipleOpenedResults is false.
 */
package org.mule.db.commons.internal.result.resultset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.db.commons.internal.result.row.RowHandler;

@RunWith(MockitoJUnitRunner.class)
public class ListResultSetHandlerTest {

  @Mock
  private RowHandler mockRowHandler;

  @Mock
  private DbConnection mockConnection;

  @Mock
  private ResultSet mockResultSet;

  private ListResultSetHandler handler;

  @Before
  public void setUp() {
    // The shared handler uses the one-argument constructor, so it carries the default charset;
    // tests needing a custom charset build their own handler.
    handler = new ListResultSetHandler(mockRowHandler);
  }

  @Test
  public void testConstructorWithDefaultCharset() {
    // This local variable shadows the field, so the test checks a newly built handler rather than
    // the one from setUp.
    ListResultSetHandler handler = new ListResultSetHandler(mockRowHandler);
    assertEquals(Charset.defaultCharset(), handler.getCharset());
  }

  @Test
  public void testConstructorWithCustomCharset() {
    Charset customCharset = StandardCharsets.UTF_8;
    ListResultSetHandler handler = new ListResultSetHandler(mockRowHandler, customCharset);
    assertEquals(customCharset, handler.getCharset());
  }

  @Test
  public void testProcessResultSetWithEmptyResultSet() throws SQLException {
    // next() is false on its first call, so the row handler is never invoked, and the result must
    // be an empty list that is not null.
    when(mockResultSet.next()).thenReturn(false);

    List<Map<String, Object>> result = handler.processResultSet(mockConnection, mockResultSet);

    assertNotNull(result);
    assertTrue(result.isEmpty());
    verify(mockResultSet).close();
  }

  @Test
  public void testProcessResultSetWithSingleRow() throws SQLException {
    // Consecutive stubbing makes next() return true and then false, so exactly one row is read.
    when(mockResultSet.next()).thenReturn(true, false);
    Map<String, Object> expectedRow = new HashMap<>();
    expectedRow.put("id", 1);
    expectedRow.put("name", "test");
    when(mockRowHandler.process(mockResultSet)).thenReturn(expectedRow);

    List<Map<String, Object>> result = handler.processResultSet(mockConnection, mockResultSet);

    assertNotNull(result);
    assertEquals(1, result.size());
    assertEquals(expectedRow, result.get(0));
    verify(mockResultSet).close();
  }

  @Test
  public void testProcessResultSetWithMultipleRows() throws SQLException {
    // With true, true, true, false from next() and row1, row2, row3 from process, the loop runs
    // three times, and the list must keep that order at indexes 0, 1 and 2.
    when(mockResultSet.next()).thenReturn(true, true, true, false);

    Map<String, Object> row1 = new HashMap<>();
    row1.put("id", 1);
    row1.put("name", "test1");

    Map<String, Object> row2 = new HashMap<>();
    row2.put("id", 2);
    row2.put("name", "test2");

    Map<String, Object> row3 = new HashMap<>();
    row3.put("id", 3);
    row3.put("name", "test3");

    when(mockRowHandler.process(mockResultSet)).thenReturn(row1, row2, row3);

    List<Map<String, Object>> result = handler.processResultSet(mockConnection, mockResultSet);

    assertNotNull(result);
    assertEquals(3, result.size());
    assertEquals(row1, result.get(0));
    assertEquals(row2, result.get(1));
    assertEquals(row3, result.get(2));
    verify(mockResultSet).close();
  }

  @Test
  public void testProcessResultSetWithSQLException() throws SQLException {
    // The first next() call throws, so no row is read; the exception must come out unchanged,
    // keeping its message.
    when(mockResultSet.next()).thenThrow(new SQLException("Database error"));

    try {
      handler.processResultSet(mockConnection, mockResultSet);
      fail("Should have thrown SQLException");
    } catch (SQLException e) {
      assertEquals("Database error", e.getMessage());
    }

    // close is checked after the exception, so the handler must close the result set even when
    // iteration fails.
    verify(mockResultSet).close();
  }

  @Test
  public void testProcessResultSetWithRowHandlerException() throws SQLException {
    // next() always returns true here, so the loop ends only because process throws on the first
    // row.
    when(mockResultSet.next()).thenReturn(true);
    when(mockRowHandler.process(mockResultSet)).thenThrow(new SQLException("Processing error"));

    try {
      handler.processResultSet(mockConnection, mockResultSet);
      fail("Should have thrown SQLException");
    } catch (SQLException e) {
      assertEquals("Processing error", e.getMessage());
    }

    verify(mockResultSet).close();
  }

  @Test
  public void testRequiresMultipleOpenedResults() {
    // The list is complete before processResultSet returns, so no result set needs to stay open.
    assertFalse(handler.requiresMultipleOpenedResults());
  }

  @Test
  public void testGetCharset() {
    assertEquals(Charset.defaultCharset(), handler.getCharset());
  }

  @Test
  public void testGetCharsetWithCustomCharset() {
    Charset customCharset = StandardCharsets.ISO_8859_1;
    ListResultSetHandler customHandler = new ListResultSetHandler(mockRowHandler, customCharset);
    assertEquals(customCharset, customHandler.getCharset());
  }

  @Test
  public void testResultSetClosedEvenOnException() throws SQLException {
    when(mockResultSet.next()).thenReturn(true);
    // An unchecked exception from the row handler must also propagate unchanged and still lead to
    // close.
    when(mockRowHandler.process(mockResultSet)).thenThrow(new RuntimeException("Unexpected error"));

    try {
      handler.processResultSet(mockConnection, mockResultSet);
      fail("Should have thrown RuntimeException");
    } catch (RuntimeException e) {
      assertEquals("Unexpected error", e.getMessage());
    }

    verify(mockResultSet).close();
  }
}
