/*
 * Checks that NullResultSetHandler passes its input straight through. processResultSet must return
 * the same ResultSet instance it was given, or null when given null, whatever the connection is.
 * The tests also check that it never closes the result set and never calls beginStreaming or
 * endStreaming on the connection. requiresMultipleOpenedResults must report false on every call.
 */
package org.mule.db.commons.internal.result.resultset;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DbConnection;

@RunWith(MockitoJUnitRunner.class)
public class NullResultSetHandlerTestCase {

  @Mock
  private DbConnection mockDbConnection;

  @Mock
  private ResultSet mockResultSet;

  private NullResultSetHandler nullResultSetHandler;

  @Before
  public void setUp() {
    // The handler is built with no collaborators, so there is no row handler or charset to set up.
    nullResultSetHandler = new NullResultSetHandler();
  }

  @Test
  public void testConstructor() {
    // Test constructor
    assertNotNull(nullResultSetHandler);
  }

  @Test
  public void testProcessResultSet() throws SQLException {
    // Test processResultSet method
    ResultSet result = nullResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    // assertSame requires the identical object, so the handler must not copy or wrap the result
    // set.
    assertSame(mockResultSet, result);
  }

  @Test
  public void testProcessResultSetWithNullConnection() throws SQLException {
    // Test processResultSet with null connection
    ResultSet result = nullResultSetHandler.processResultSet(null, mockResultSet);

    assertSame(mockResultSet, result);
  }

  @Test
  public void testProcessResultSetWithNullResultSet() throws SQLException {
    // Test processResultSet with null result set
    ResultSet result = nullResultSetHandler.processResultSet(mockDbConnection, null);

    // A null result set is returned as null rather than causing an exception.
    assertNull(result);
  }

  @Test
  public void testProcessResultSetWithBothNull() throws SQLException {
    // Test processResultSet with both null
    ResultSet result = nullResultSetHandler.processResultSet(null, null);

    assertNull(result);
  }

  @Test
  public void testRequiresMultipleOpenedResults() {
    // Test requiresMultipleOpenedResults method
    boolean result = nullResultSetHandler.requiresMultipleOpenedResults();

    assertFalse(result);
  }

  @Test
  public void testProcessResultSetDoesNotCloseResultSet() throws SQLException {
    // Test that processResultSet does not close the result set
    nullResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    // never() fails the test if close is called even once, so closing is left to whoever receives
    // the returned result set.
    verify(mockResultSet, never()).close();
  }

  @Test
  public void testProcessResultSetDoesNotInteractWithConnection() throws SQLException {
    // Test that processResultSet does not interact with the connection
    nullResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    // Neither streaming call may happen, because the returned result set is not read by this
    // handler.
    verify(mockDbConnection, never()).beginStreaming();
    verify(mockDbConnection, never()).endStreaming();
  }

  @Test
  public void testProcessResultSetReturnsSameInstance() throws SQLException {
    // Test that processResultSet returns the same instance
    ResultSet result1 = nullResultSetHandler.processResultSet(mockDbConnection, mockResultSet);
    ResultSet result2 = nullResultSetHandler.processResultSet(mockDbConnection, mockResultSet);

    assertSame(mockResultSet, result1);
    assertSame(mockResultSet, result2);
    // Two calls with the same input return the same object, so no state carries over from one call
    // to the next.
    assertSame(result1, result2);
  }

  @Test
  public void testMultipleCallsReturnSameResult() throws SQLException {
    // Test multiple calls to requiresMultipleOpenedResults return same result
    boolean result1 = nullResultSetHandler.requiresMultipleOpenedResults();
    boolean result2 = nullResultSetHandler.requiresMultipleOpenedResults();
    boolean result3 = nullResultSetHandler.requiresMultipleOpenedResults();

    // The answer is false each time, so it does not depend on earlier calls.
    assertFalse(result1);
    assertFalse(result2);
    assertFalse(result3);
  }

}
