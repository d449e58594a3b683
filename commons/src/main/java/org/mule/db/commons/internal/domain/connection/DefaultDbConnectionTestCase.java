/*
 * Unit tests for DefaultDbConnection, which wraps a Mockito-mocked JDBC Connection; they check how
 * the wrapper forwards calls and tracks its own state. Each test gets a fresh wrapper from setUp,
 * so the transaction flag, the streaming counter and the LOB stream counter all start at zero.
 * Transaction tests drive begin, commit and rollback and verify the matching Connection calls.
 * Release tests show that close is skipped while a transaction, a stream or a LOB stream is open.
 * The LOB tests pass one-element attribute arrays to doResolveLobIn and verify which factory
 * method and setter the mocked Blob or Clob receives.
 */
package org.mule.db.commons.internal.domain.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.github.benmanes.caffeine.cache.Caffeine;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.api.exception.connection.ConnectionClosingException;
import org.mule.db.commons.api.param.JdbcType;
import org.mule.db.commons.internal.domain.type.DbType;
import org.mule.runtime.api.tx.TransactionException;

@RunWith(MockitoJUnitRunner.class)
public class DefaultDbConnectionTestCase {

  @Mock
  private Connection mockConnection;

  @Mock
  private DatabaseMetaData mockDatabaseMetaData;

  @Mock
  private PreparedStatement mockPreparedStatement;

  @Mock
  private Array mockArray;

  @Mock
  private Struct mockStruct;

  @Mock
  private Blob mockBlob;

  @Mock
  private Clob mockClob;

  @Mock
  private ResultSet mockResultSet;

  /**
   * Rebuilt in setUp for every test, so counters and transaction state never carry over from one
   * test to the next.
   */
  private DefaultDbConnection defaultDbConnection;
  /**
   * Kept as a field so testGetCustomDataTypes can compare the getter's result with the exact list
   * given to the constructor.
   */
  private List<DbType> customDataTypes;

  @Before
  public void setUp() throws SQLException {
    customDataTypes = new ArrayList<>();
    // The wrapper is built before the stubs below; this works because a mock answers with whatever
    // stubs are in place when it is called.
    defaultDbConnection = new DefaultDbConnection(mockConnection, customDataTypes);

    // lenient() exempts these shared stubs from the runner's unused-stub check, since most tests
    // touch only one of them or none.
    lenient().when(mockConnection.getMetaData()).thenReturn(mockDatabaseMetaData);
    lenient().when(mockConnection.createBlob()).thenReturn(mockBlob);
    lenient().when(mockConnection.createClob()).thenReturn(mockClob);
    lenient().when(mockConnection.prepareStatement(anyString())).thenReturn(mockPreparedStatement);
  }

  @Test
  public void testConstructorWithCache() {
    // A Caffeine cache bounded at 100 entries goes to the three-argument constructor; the test
    // only checks that construction succeeds.
    DefaultDbConnection connection = new DefaultDbConnection(mockConnection, customDataTypes,
                                                             Caffeine.newBuilder().maximumSize(100).build());
    assertNotNull(connection);
  }

  @Test
  public void testConstructorWithoutCache() {
    DefaultDbConnection connection = new DefaultDbConnection(mockConnection, customDataTypes);
    assertNotNull(connection);
  }

  @Test
  public void testGetJdbcConnection() {
    Connection result = defaultDbConnection.getJdbcConnection();
    assertEquals(mockConnection, result);
  }

  @Test
  public void testGetCustomDataTypes() {
    List<DbType> result = defaultDbConnection.getCustomDataTypes();
    assertEquals(customDataTypes, result);
  }

  @Test
  public void testGetVendorDataTypes() {
    List<DbType> result = defaultDbConnection.getVendorDataTypes();
    // No vendor types are supplied anywhere, so the list is expected to be empty rather than null.
    assertTrue(result.isEmpty());
  }

  @Test
  public void testBeginTransaction() throws SQLException, TransactionException {
    // With auto-commit on, begin must switch it off so that later statements join the transaction.
    when(mockConnection.getAutoCommit()).thenReturn(true);

    defaultDbConnection.begin();

    verify(mockConnection).setAutoCommit(false);
    assertTrue(defaultDbConnection.isTransactionActive());
  }

  @Test
  public void testBeginTransactionWhenAutoCommitIsFalse() throws SQLException, TransactionException {
    // When auto-commit is already off, begin is expected to leave it alone and still mark the
    // transaction active.
    when(mockConnection.getAutoCommit()).thenReturn(false);

    defaultDbConnection.begin();

    verify(mockConnection, never()).setAutoCommit(false);
    assertTrue(defaultDbConnection.isTransactionActive());
  }

  @Test(expected = TransactionException.class)
  public void testBeginTransactionWithException() throws SQLException, TransactionException {
    // The SQLException from getAutoCommit is expected to surface as a TransactionException.
    when(mockConnection.getAutoCommit()).thenThrow(new SQLException("Test exception"));

    defaultDbConnection.begin();
  }

  @Test
  public void testCommitTransaction() throws SQLException, TransactionException {
    // getAutoCommit is not stubbed here, so the mock returns false and begin does not call
    // setAutoCommit; only the commit call and the cleared flag are checked.
    defaultDbConnection.begin();
    defaultDbConnection.commit();

    verify(mockConnection).commit();
    assertFalse(defaultDbConnection.isTransactionActive());
  }

  @Test(expected = TransactionException.class)
  public void testCommitTransactionWithException() throws SQLException, TransactionException {
    // commit is called without begin, showing that the wrapper forwards commit and converts its
    // SQLException even when no transaction was started.
    doThrow(new SQLException("Test exception")).when(mockConnection).commit();

    defaultDbConnection.commit();
  }

  @Test
  public void testRollbackTransaction() throws SQLException, TransactionException {
    defaultDbConnection.begin();
    defaultDbConnection.rollback();

    verify(mockConnection).rollback();
    assertFalse(defaultDbConnection.isTransactionActive());
  }

  @Test(expected = TransactionException.class)
  public void testRollbackTransactionWithException() throws SQLException, TransactionException {
    // Same shape as the commit failure test: rollback without begin, with the driver failure
    // turned into a TransactionException.
    doThrow(new SQLException("Test exception")).when(mockConnection).rollback();

    defaultDbConnection.rollback();
  }

  @Test
  public void testRelease() throws SQLException {
    defaultDbConnection.release();

    verify(mockConnection).close();
  }

  @Test
  public void testReleaseWithException() throws SQLException {
    // try/fail is used instead of an expected attribute, so the test accepts only a
    // ConnectionClosingException as the outcome.
    doThrow(new SQLException("Test exception")).when(mockConnection).close();

    try {
      defaultDbConnection.release();
      fail("Expected ConnectionClosingException");
    } catch (ConnectionClosingException e) {
      assertNotNull(e);
    }
  }

  @Test
  public void testReleaseIfInactive() throws SQLException {
    // begin was never called, so the connection counts as inactive and is closed.
    defaultDbConnection.releaseIfInactive();

    verify(mockConnection).close();
  }

  @Test
  public void testReleaseIfInactiveWhenTransactionActive() throws SQLException, TransactionException {
    // An active transaction must keep the connection open; closing it here would drop the
    // uncommitted work.
    defaultDbConnection.begin();
    defaultDbConnection.releaseIfInactive();

    verify(mockConnection, never()).close();
  }

  @Test
  public void testStreamingMethods() {
    assertFalse(defaultDbConnection.isStreaming());

    defaultDbConnection.beginStreaming();
    assertTrue(defaultDbConnection.isStreaming());

    defaultDbConnection.endStreaming();
    assertFalse(defaultDbConnection.isStreaming());
  }

  @Test
  public void testMultipleStreaming() {
    // Streaming is reference counted: two begins need two ends before isStreaming turns false.
    defaultDbConnection.beginStreaming();
    defaultDbConnection.beginStreaming();

    assertTrue(defaultDbConnection.isStreaming());

    defaultDbConnection.endStreaming();
    assertTrue(defaultDbConnection.isStreaming());

    defaultDbConnection.endStreaming();
    assertFalse(defaultDbConnection.isStreaming());
  }

  @Test
  public void testEndStreamingWhenZero() {
    // Ending with no stream open must not leave the counter in a state where isStreaming reports
    // true.
    defaultDbConnection.endStreaming();

    assertFalse(defaultDbConnection.isStreaming());
  }

  @Test
  public void testLobStreamingMethods() {
    assertFalse(defaultDbConnection.hasActiveLobStreams());

    defaultDbConnection.incrementActiveLobStreams();
    assertTrue(defaultDbConnection.hasActiveLobStreams());

    defaultDbConnection.decrementActiveLobStreams();
    assertFalse(defaultDbConnection.hasActiveLobStreams());
  }

  @Test
  public void testMultipleLobStreaming() {
    defaultDbConnection.incrementActiveLobStreams();
    defaultDbConnection.incrementActiveLobStreams();

    assertTrue(defaultDbConnection.hasActiveLobStreams());

    defaultDbConnection.decrementActiveLobStreams();
    assertTrue(defaultDbConnection.hasActiveLobStreams());

    defaultDbConnection.decrementActiveLobStreams();
    assertFalse(defaultDbConnection.hasActiveLobStreams());
  }

  @Test
  public void testDecrementLobStreamingWhenZero() {
    // The same guard for LOB streams: a decrement at zero still leaves hasActiveLobStreams false.
    defaultDbConnection.decrementActiveLobStreams();

    assertFalse(defaultDbConnection.hasActiveLobStreams());
  }

  @Test
  public void testAbortActiveLobStreams() {
    defaultDbConnection.incrementActiveLobStreams();
    defaultDbConnection.incrementActiveLobStreams();

    assertTrue(defaultDbConnection.hasActiveLobStreams());

    // abort clears every outstanding LOB stream at once (two in this test) rather than one per
    // call.
    defaultDbConnection.abortActiveLobStreams();

    assertFalse(defaultDbConnection.hasActiveLobStreams());
  }

  @Test
  public void testGetCacheTemplates() {
    assertNotNull(defaultDbConnection.getCacheTemplates());
  }

  @Test
  public void testPrepareStatement() throws SQLException {
    PreparedStatement result = defaultDbConnection.prepareStatement("SELECT * FROM test");

    assertEquals(mockPreparedStatement, result);
    verify(mockConnection).prepareStatement("SELECT * FROM test");
  }

  @Test
  public void testGetMetaData() throws SQLException {
    DatabaseMetaData result = defaultDbConnection.getMetaData();

    assertEquals(mockDatabaseMetaData, result);
    verify(mockConnection).getMetaData();
  }

  @Test
  public void testSupportsContentStreamingWithDB2() throws SQLException {
    // A product name of "DB2" is the one case these tests expect to turn content streaming off.
    when(mockDatabaseMetaData.getDatabaseProductName()).thenReturn("DB2");

    boolean result = defaultDbConnection.supportsContentStreaming();

    assertFalse(result);
  }

  @Test
  public void testSupportsContentStreamingWithOtherDatabase() throws SQLException {
    when(mockDatabaseMetaData.getDatabaseProductName()).thenReturn("MySQL");

    boolean result = defaultDbConnection.supportsContentStreaming();

    assertTrue(result);
  }

  @Test
  public void testSupportsContentStreamingWithException() throws SQLException {
    // Only the product-name lookup fails here; getMetaData itself still returns the mocked
    // metadata from setUp.
    when(mockDatabaseMetaData.getDatabaseProductName()).thenThrow(new SQLException("Test exception"));

    boolean result = defaultDbConnection.supportsContentStreaming();

    assertTrue(result); // Should return true on exception
  }

  @Test
  public void testDoResolveLobInWithBlob() throws SQLException {
    // attributes holds the values to convert, index 0 selects the element, and the type name
    // chooses between Blob and Clob.
    Object[] attributes = {"test"};
    String dataTypeName = JdbcType.BLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    verify(mockConnection).createBlob();
  }

  @Test
  public void testDoResolveLobInWithClob() throws SQLException {
    Object[] attributes = {"test"};
    String dataTypeName = JdbcType.CLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    verify(mockConnection).createClob();
  }

  @Test
  public void testDoResolveLobInWithBlobDataType() throws SQLException {
    Object[] attributes = {"test"};
    // The four-argument overload receives the numeric JDBC type id together with a name; the test
    // checks which factory method gets called.
    int dataType = JdbcType.BLOB.getDbType().getId();
    String dataTypeName = "BLOB";

    defaultDbConnection.doResolveLobIn(attributes, 0, dataType, dataTypeName);

    verify(mockConnection).createBlob();
  }

  @Test
  public void testDoResolveLobInWithClobDataType() throws SQLException {
    Object[] attributes = {"test"};
    int dataType = JdbcType.CLOB.getDbType().getId();
    String dataTypeName = "CLOB";

    defaultDbConnection.doResolveLobIn(attributes, 0, dataType, dataTypeName);

    verify(mockConnection).createClob();
  }

  @Test
  public void testCreateBlobWithByteArray() throws SQLException {
    // getBytes uses the platform default charset, and the expected array is built by the same
    // call, so both sides match whatever charset is in effect.
    byte[] testData = "test".getBytes();
    Object[] attributes = {testData};
    String dataTypeName = JdbcType.BLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    // JDBC LOB positions start at 1, so the bytes are expected to be written from the first
    // position.
    verify(mockBlob).setBytes(1, testData);
  }

  @Test
  public void testCreateBlobWithInputStream() throws SQLException {
    InputStream inputStream = new ByteArrayInputStream("test".getBytes());
    Object[] attributes = {inputStream};
    String dataTypeName = JdbcType.BLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    // The stream's bytes end up in a new array, so only the position is matched exactly; 1L
    // matches the long position parameter of Blob.setBytes.
    verify(mockBlob).setBytes(eq(1L), any(byte[].class));
  }

  @Test
  public void testCreateBlobWithString() throws SQLException {
    Object[] attributes = {"test"};
    String dataTypeName = JdbcType.BLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    // A String given for a BLOB is expected to be stored as its getBytes() array.
    verify(mockBlob).setBytes(1, "test".getBytes());
  }

  @Test(expected = IllegalArgumentException.class)
  public void testCreateBlobWithInvalidType() throws SQLException {
    // An Integer is not a byte[], an InputStream or a String, so the BLOB conversion is expected
    // to throw IllegalArgumentException.
    Object[] attributes = {123}; // Invalid type for BLOB
    String dataTypeName = JdbcType.BLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);
  }

  @Test
  public void testCreateClobWithString() throws SQLException {
    Object[] attributes = {"test"};
    String dataTypeName = JdbcType.CLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    verify(mockClob).setString(1, "test");
  }

  @Test
  public void testCreateClobWithInputStream() throws SQLException {
    InputStream inputStream = new ByteArrayInputStream("test".getBytes());
    Object[] attributes = {inputStream};
    String dataTypeName = JdbcType.CLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);

    // The stream is expected to be read into text; anyString accepts whatever content the
    // conversion produces.
    verify(mockClob).setString(eq(1L), anyString());
  }

  @Test(expected = IllegalArgumentException.class)
  public void testCreateClobWithInvalidType() throws SQLException {
    // As in the BLOB case, an Integer is not accepted as CLOB content.
    Object[] attributes = {123}; // Invalid type for CLOB
    String dataTypeName = JdbcType.CLOB.getDbType().getName();

    defaultDbConnection.doResolveLobIn(attributes, 0, dataTypeName);
  }

  @Test
  public void testAbortStreamingOnCommit() throws SQLException, TransactionException {
    // commit is called without begin; the test shows that a commit alone brings an open stream
    // count back to zero.
    defaultDbConnection.beginStreaming();

    assertTrue(defaultDbConnection.isStreaming());

    defaultDbConnection.commit();

    assertFalse(defaultDbConnection.isStreaming());
  }

  @Test
  public void testAbortStreamingOnRollback() throws SQLException, TransactionException {
    defaultDbConnection.beginStreaming();

    assertTrue(defaultDbConnection.isStreaming());

    // rollback resets the stream count in the same way that commit does.
    defaultDbConnection.rollback();

    assertFalse(defaultDbConnection.isStreaming());
  }

  @Test
  public void testReleaseWhenStreaming() throws SQLException {
    defaultDbConnection.beginStreaming();

    // release is expected to skip close while a result stream is open, unlike testRelease, where
    // nothing is open and close is called.
    defaultDbConnection.release();

    verify(mockConnection, never()).close();
  }

  @Test
  public void testReleaseWhenLobStreaming() throws SQLException {
    defaultDbConnection.incrementActiveLobStreams();

    // One outstanding LOB stream is enough to stop release from closing the connection.
    defaultDbConnection.release();

    verify(mockConnection, never()).close();
  }
}
