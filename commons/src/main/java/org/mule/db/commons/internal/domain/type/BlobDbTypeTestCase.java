/*
 * Unit tests fix how BlobDbType binds a value to a prepared statement. Byte arrays, input streams
 * and strings are expected to be copied into a new Blob taken from the statement's own connection,
 * written with setBytes starting at position 1, and bound through setObject with the BLOB type
 * code. A null value goes to setNull. Any other object, including an existing Blob or a boxed
 * number, is handed to setObject unchanged. setUp builds fresh mocks before each test and links
 * statement to connection to blob, so that the conversion path can be followed through verify
 * calls.
 */
package org.mule.db.commons.internal.domain.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Before;
import org.junit.Test;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.runtime.api.exception.MuleRuntimeException;

public class BlobDbTypeTestCase {

  private BlobDbType blobDbType;
  private PreparedStatement mockStatement;
  private Connection mockConnection;
  private Blob mockBlob;
  private DbConnection mockDbConnection;

  @Before
  public void setUp() throws SQLException {
    blobDbType = new BlobDbType(Types.BLOB, "BLOB");
    mockStatement = mock(PreparedStatement.class);
    mockConnection = mock(Connection.class);
    mockBlob = mock(Blob.class);
    mockDbConnection = mock(DbConnection.class);

    // Without this stub getConnection would return null on the mock, and the Blob-creating path
    // could not be observed.
    when(mockStatement.getConnection()).thenReturn(mockConnection);
    // Every createBlob call returns this same mock, so a test that binds several values sees all
    // of their setBytes calls on one Blob.
    when(mockConnection.createBlob()).thenReturn(mockBlob);
  }

  @Test
  public void testConstructor() {
    assertEquals(Types.BLOB, blobDbType.getId());
    assertEquals("BLOB", blobDbType.getName());
  }

  @Test
  public void testSetParameterValueWithByteArray() throws SQLException {
    byte[] byteArray = "test data".getBytes();
    int index = 1;

    blobDbType.setParameterValue(mockStatement, index, byteArray, mockDbConnection);

    verify(mockConnection).createBlob();
    // JDBC Blob positions start at 1, so the whole array is expected in a single write at position
    // 1L.
    verify(mockBlob).setBytes(1L, byteArray);
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithInputStream() throws SQLException {
    String testData = "test input stream data";
    InputStream inputStream = new ByteArrayInputStream(testData.getBytes());
    int index = 2;

    blobDbType.setParameterValue(mockStatement, index, inputStream, mockDbConnection);

    verify(mockConnection).createBlob();
    // The stream has to be read to its end: the single expected write holds all 22 bytes of the
    // original string.
    verify(mockBlob).setBytes(1L, testData.getBytes());
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithString() throws SQLException {
    String testString = "test string data";
    int index = 3;

    blobDbType.setParameterValue(mockStatement, index, testString, mockDbConnection);

    verify(mockConnection).createBlob();
    // Both sides use getBytes() with the platform default charset, so this holds whatever that
    // charset is.
    verify(mockBlob).setBytes(1L, testString.getBytes());
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithNull() throws SQLException {
    int index = 4;

    blobDbType.setParameterValue(mockStatement, index, null, mockDbConnection);

    // Only setNull is checked here; whether a Blob is also created is left open.
    verify(mockStatement).setNull(eq(index), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithUnsupportedType() throws SQLException {
    Integer unsupportedValue = 123;
    int index = 5;

    blobDbType.setParameterValue(mockStatement, index, unsupportedValue, mockDbConnection);

    // An Integer is not converted to bytes but passed through, and the driver decides what to do
    // with it under Types.BLOB.
    verify(mockStatement).setObject(eq(index), eq(unsupportedValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithLargeByteArray() throws SQLException {
    byte[] largeByteArray = new byte[10000];
    for (int i = 0; i < largeByteArray.length; i++) {
      // The cast turns 128..255 into -128..-1, so the array repeats a full 256-value byte pattern
      // instead of staying all zeros.
      largeByteArray[i] = (byte) (i % 256);
    }
    int index = 6;

    blobDbType.setParameterValue(mockStatement, index, largeByteArray, mockDbConnection);

    verify(mockConnection).createBlob();
    verify(mockBlob).setBytes(1L, largeByteArray);
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithEmptyByteArray() throws SQLException {
    byte[] emptyByteArray = new byte[0];
    int index = 7;

    blobDbType.setParameterValue(mockStatement, index, emptyByteArray, mockDbConnection);

    verify(mockConnection).createBlob();
    // An empty array still takes the Blob path: a Blob is created and a zero-length array is
    // written at position 1.
    verify(mockBlob).setBytes(1L, emptyByteArray);
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithEmptyString() throws SQLException {
    String emptyString = "";
    int index = 8;

    blobDbType.setParameterValue(mockStatement, index, emptyString, mockDbConnection);

    verify(mockConnection).createBlob();
    verify(mockBlob).setBytes(1L, emptyString.getBytes());
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithSpecialCharacters() throws SQLException {
    String specialChars = "!@#$%^&*()_+-=[]{}|;':\",./<>?";
    int index = 9;

    blobDbType.setParameterValue(mockStatement, index, specialChars, mockDbConnection);

    verify(mockConnection).createBlob();
    verify(mockBlob).setBytes(1L, specialChars.getBytes());
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithUnicodeString() throws SQLException {
    String unicodeString = "Hello 世界 🌍";
    int index = 10;

    blobDbType.setParameterValue(mockStatement, index, unicodeString, mockDbConnection);

    verify(mockConnection).createBlob();
    // The emoji and CJK characters encode to several bytes each, so the byte count differs from
    // the string length, and only the matching getBytes() on both sides keeps the check exact.
    verify(mockBlob).setBytes(1L, unicodeString.getBytes());
    verify(mockStatement).setObject(eq(index), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithDifferentIndexes() throws SQLException {
    byte[] byteArray = "test".getBytes();

    blobDbType.setParameterValue(mockStatement, 1, byteArray, mockDbConnection);
    blobDbType.setParameterValue(mockStatement, 100, byteArray, mockDbConnection);
    // Index 0 is passed as well, and the type is expected to forward it without any range check.
    blobDbType.setParameterValue(mockStatement, 0, byteArray, mockDbConnection);

    // Because the stub hands back one Blob, three binds show up as three setBytes calls on it,
    // while setObject is checked once for each index.
    verify(mockConnection, times(3)).createBlob();
    verify(mockBlob, times(3)).setBytes(1L, byteArray);
    verify(mockStatement).setObject(eq(1), eq(mockBlob), eq(Types.BLOB));
    verify(mockStatement).setObject(eq(100), eq(mockBlob), eq(Types.BLOB));
    verify(mockStatement).setObject(eq(0), eq(mockBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithInputStreamIOException() throws SQLException {
    InputStream mockInputStream = mock(InputStream.class);
    int index = 11;

    try {
      // Only read(byte[]) is stubbed to throw; the try exists because the stubbing call itself
      // declares IOException.
      when(mockInputStream.read(any(byte[].class))).thenThrow(new IOException("Test IO exception"));
    } catch (IOException e) {
    }

    // A failed stream read must come out as the unchecked MuleRuntimeException, not as
    // SQLException.
    assertThrows(MuleRuntimeException.class,
                 () -> blobDbType.setParameterValue(mockStatement, index, mockInputStream, mockDbConnection));
  }

  @Test
  public void testSetParameterValueWithBlobObject() throws SQLException {
    Blob existingBlob = mock(Blob.class);
    int index = 12;

    blobDbType.setParameterValue(mockStatement, index, existingBlob, mockDbConnection);

    // An existing Blob is expected to reach setObject as the very same instance.
    verify(mockStatement).setObject(eq(index), eq(existingBlob), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithBoolean() throws SQLException {
    Boolean booleanValue = true;
    int index = 13;

    blobDbType.setParameterValue(mockStatement, index, booleanValue, mockDbConnection);

    // Like Integer, this Boolean and the boxed Double, Float, Long, Short and Character values
    // below take the pass-through path with Types.BLOB.
    verify(mockStatement).setObject(eq(index), eq(booleanValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithDouble() throws SQLException {
    Double doubleValue = 123.456;
    int index = 14;

    blobDbType.setParameterValue(mockStatement, index, doubleValue, mockDbConnection);

    verify(mockStatement).setObject(eq(index), eq(doubleValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithFloat() throws SQLException {
    Float floatValue = 123.456f;
    int index = 15;

    blobDbType.setParameterValue(mockStatement, index, floatValue, mockDbConnection);

    verify(mockStatement).setObject(eq(index), eq(floatValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithLong() throws SQLException {
    Long longValue = 123456789L;
    int index = 16;

    blobDbType.setParameterValue(mockStatement, index, longValue, mockDbConnection);

    verify(mockStatement).setObject(eq(index), eq(longValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithShort() throws SQLException {
    Short shortValue = (short) 123;
    int index = 17;

    blobDbType.setParameterValue(mockStatement, index, shortValue, mockDbConnection);

    verify(mockStatement).setObject(eq(index), eq(shortValue), eq(Types.BLOB));
  }

  @Test
  public void testSetParameterValueWithCharacter() throws SQLException {
    Character charValue = 'A';
    int index = 18;

    blobDbType.setParameterValue(mockStatement, index, charValue, mockDbConnection);

    verify(mockStatement).setObject(eq(index), eq(charValue), eq(Types.BLOB));
  }
}
