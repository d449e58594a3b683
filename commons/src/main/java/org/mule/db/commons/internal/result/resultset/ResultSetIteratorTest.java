package org.mule.db.commons.internal.result.resultset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.result.row.RowHandler;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Tests the iterator's look-ahead. hasNext() calls ResultSet.next() once and caches the answer,
 * and next() uses that cached answer before advancing again. SQL errors from the cursor surface
 * only from next(), wrapped in ModuleException.
 */
@RunWith(MockitoJUnitRunner.class)
public class ResultSetIteratorTest {

  @Mock
  private ResultSet mockResultSet;

  @Mock
  private RowHandler mockRowHandler;

  private ResultSetIterator iterator;

  @Before
  public void setUp() {
    iterator = new ResultSetIterator(mockResultSet, mockRowHandler);
  }

  @Test
  public void testHasNextWithCachedException() throws SQLException {
    // hasNext() does not throw when ResultSet.next() fails. It reports true and keeps the error
    // for next().
    when(mockResultSet.next()).thenThrow(new SQLException("Database error"));

    // First call to hasNext should throw SQLException and cache it
    assertTrue(iterator.hasNext());

    // Second call to hasNext should return true
    assertTrue(iterator.hasNext());

    // next() should throw the cached SQLException wrapped in ModuleException
    try {
      iterator.next();
      fail("Should have thrown SQLException");
    } catch (ModuleException e) {
      assertTrue(e.getCause() instanceof SQLException);
      assertEquals("Database error", e.getCause().getMessage());
    }
  }

  @Test
  public void testHasNextWithNoMoreResults() throws SQLException {
    when(mockResultSet.next()).thenReturn(false);

    // First call to hasNext should return false and cache it
    assertFalse(iterator.hasNext());

    // Second call should also return false
    assertFalse(iterator.hasNext());
  }

  @Test
  public void testHasNextWithMoreResults() throws SQLException {
    when(mockResultSet.next()).thenReturn(true);

    // First call to hasNext should return true and cache it
    assertTrue(iterator.hasNext());

    // Second call should also return true
    assertTrue(iterator.hasNext());
  }

  @Test
  public void testNextWithCachedNextTrue() throws SQLException {
    when(mockResultSet.next()).thenReturn(true);
    Map<String, Object> expectedRow = new HashMap<>();
    expectedRow.put("id", 1);
    expectedRow.put("name", "test");
    when(mockRowHandler.process(mockResultSet)).thenReturn(expectedRow);

    // First call to hasNext to cache the next state
    assertTrue(iterator.hasNext());

    // Now call next() - should NOT call resultSet.next() again, just process the row
    Map<String, Object> result = iterator.next();

    assertEquals(expectedRow, result);
    verify(mockResultSet, times(1)).next(); // Should only be called once (in hasNext)
  }

  @Test
  public void testNextWithCachedNextFalse() throws SQLException {
    when(mockResultSet.next()).thenReturn(false);

    // First call to hasNext to cache the next state
    assertFalse(iterator.hasNext());

    // Now call next() - should throw NoSuchElementException
    try {
      iterator.next();
      fail("Should have thrown NoSuchElementException");
    } catch (NoSuchElementException e) {
      assertEquals("Attempted to get more results after the end of the set was signaled", e.getMessage());
    }
  }

  @Test
  public void testNextWithoutCachedResult() throws SQLException {
    when(mockResultSet.next()).thenReturn(true);
    Map<String, Object> expectedRow = new HashMap<>();
    expectedRow.put("id", 1);
    when(mockRowHandler.process(mockResultSet)).thenReturn(expectedRow);

    // Call next() without calling hasNext() first - should call resultSet.next()
    Map<String, Object> result = iterator.next();

    assertEquals(expectedRow, result);
  }

  @Test
  public void testNextWithNoMoreResults() throws SQLException {
    when(mockResultSet.next()).thenReturn(false);

    // Call next() when no more results - should throw NoSuchElementException
    try {
      iterator.next();
      fail("Should have thrown NoSuchElementException");
    } catch (NoSuchElementException e) {
      // This message differs from the one used when hasNext() already saw the end: here next()
      // advanced the cursor itself and got false.
      assertEquals("Attempted to get more results but there are none", e.getMessage());
    }
  }

  @Test
  public void testNextWithSQLException() throws SQLException {
    when(mockResultSet.next()).thenReturn(true);
    when(mockRowHandler.process(mockResultSet)).thenThrow(new SQLException("Processing error"));

    try {
      iterator.next();
      fail("Should have thrown ModuleException");
    } catch (ModuleException e) {
      // Row-mapping failures are wrapped in ModuleException with this fixed message, and the
      // original SQLException is kept as the cause.
      assertEquals("Unable to obtain next row", e.getMessage());
      assertTrue(e.getCause() instanceof SQLException);
      assertEquals("Processing error", e.getCause().getMessage());
    }
  }

  @Test
  public void testRemove() {
    try {
      // Removal is not supported and always throws.
      iterator.remove();
      fail("Should have thrown UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      // Expected behavior
    }
  }

  @Test
  public void testMultipleNextCalls() throws SQLException {
    // The answers true, true, false match the three hasNext() calls in order. If next() also
    // advanced the cursor, the second hasNext() would already get false.
    when(mockResultSet.next()).thenReturn(true, true, false);

    Map<String, Object> row1 = new HashMap<>();
    row1.put("id", 1);
    Map<String, Object> row2 = new HashMap<>();
    row2.put("id", 2);

    when(mockRowHandler.process(mockResultSet)).thenReturn(row1, row2);

    // First call
    assertTrue(iterator.hasNext());
    assertEquals(row1, iterator.next());

    // Second call - should process cached state
    assertTrue(iterator.hasNext());
    assertEquals(row2, iterator.next());

    // Third call - should return false
    assertFalse(iterator.hasNext());
  }

  @Test
  public void testIteratorWithEmptyResultSet() throws SQLException {
    // On an empty set, next() after hasNext() gives the end-signaled message, not the no-results
    // one.
    when(mockResultSet.next()).thenReturn(false);

    assertFalse(iterator.hasNext());

    try {
      iterator.next();
      fail("Should have thrown NoSuchElementException");
    } catch (NoSuchElementException e) {
      assertEquals("Attempted to get more results after the end of the set was signaled", e.getMessage());
    }
  }
}
