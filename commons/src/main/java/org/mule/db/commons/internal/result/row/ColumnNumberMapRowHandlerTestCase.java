package org.mule.db.commons.internal.result.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;

import org.junit.Test;
import org.mule.db.commons.internal.domain.connection.DbConnection;

/**
 * Tests for ColumnNumberMapRowHandler class.
 */
public class ColumnNumberMapRowHandlerTestCase {

  /**
   * Each value is keyed by its 1-based column number as a decimal string, "1" to "3", with one
   * entry per column.
   */
  @Test
  public void testProcessWithColumnNumbers() throws SQLException {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    // The column count bounds the loop. Only indexes 1 to 3 are stubbed, and any other index
    // returns null from the mock.
    when(metaData.getColumnCount()).thenReturn(3);

    // Configure column values
    when(resultSet.getObject(1)).thenReturn("value1");
    when(resultSet.getObject(2)).thenReturn("value2");
    when(resultSet.getObject(3)).thenReturn("value3");

    // Create handler with charset
    ColumnNumberMapRowHandler handler = new ColumnNumberMapRowHandler(dbConnection, Charset.defaultCharset());

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    // Exactly 3 entries means no keys were added beyond the numbered ones.
    assertEquals(3, result.size());

    // Verify columns are keyed by their number (as strings)
    assertEquals("value1", result.get("1"));
    assertEquals("value2", result.get("2"));
    assertEquals("value3", result.get("3"));
  }

  /**
   * Column labels are never stubbed, so the mock returns null for every label. Two entries still
   * appear because the keys come from the column numbers, not from the labels.
   */
  @Test
  public void testProcessWithDuplicateColumnLabels() throws SQLException {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    // Two columns give the keys "1" and "2".
    when(metaData.getColumnCount()).thenReturn(2);

    // Configure column values
    when(resultSet.getObject(1)).thenReturn("value1");
    when(resultSet.getObject(2)).thenReturn("value2");

    // Create handler
    ColumnNumberMapRowHandler handler = new ColumnNumberMapRowHandler(dbConnection, Charset.defaultCharset());

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    assertEquals(2, result.size());

    // Verify columns are keyed by their number (as strings), even though they might have the same label
    assertEquals("value1", result.get("1"));
    assertEquals("value2", result.get("2"));
  }

  /**
   * This only constructs the handler with the one-argument constructor. process is not called.
   */
  @Test
  public void testConstructorWithDbConnectionOnly() {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);

    // Create handler with just dbConnection
    ColumnNumberMapRowHandler handler = new ColumnNumberMapRowHandler(dbConnection);

    // Just verifying construction doesn't throw an exception
    assertNotNull(handler);
  }
}
