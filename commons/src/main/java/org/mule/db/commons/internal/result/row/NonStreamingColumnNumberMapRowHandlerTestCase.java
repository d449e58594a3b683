/*
 * Runs NonStreamingColumnNumberMapRowHandler over mocked one-row result sets and checks that each
 * column lands in the returned map under its 1-based position as a string. Plain values pass
 * through as they are. SQLXML, BLOB and CLOB columns come back wrapped in a TypedValue: the XML as
 * its string content, and both large-object kinds as a ByteArrayInputStream. Each test stubs only
 * the metadata and getters its case needs and relies on Mockito's defaults for the rest. The last
 * two tests only confirm that both constructors, with and without a charset, build a handler.
 */
package org.mule.db.commons.internal.result.row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLXML;
import java.sql.Types;
import java.util.Map;

import org.junit.Test;
import org.mule.db.commons.internal.domain.connection.DbConnection;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Tests for NonStreamingColumnNumberMapRowHandler class.
 */
public class NonStreamingColumnNumberMapRowHandlerTestCase {

  @Test
  public void testProcessWithColumnNumbers() throws Exception {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    // getColumnType is not stubbed here, so Mockito answers 0 for every column. That is Types.NULL
    // and none of the large-object codes, so the values stay plain strings.
    when(metaData.getColumnCount()).thenReturn(3);

    // Configure column values
    when(resultSet.getObject(1)).thenReturn("value1");
    when(resultSet.getObject(2)).thenReturn("value2");
    when(resultSet.getObject(3)).thenReturn("value3");

    // Create handler
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection, StandardCharsets.UTF_8);

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    // Three columns give three entries, keyed "1" to "3" rather than by label, so no column can
    // overwrite another.
    assertEquals(3, result.size());

    // Verify columns are keyed by their number (as strings)
    assertEquals("value1", result.get("1"));
    assertEquals("value2", result.get("2"));
    assertEquals("value3", result.get("3"));
  }

  @Test
  public void testProcessWithSQLXML() throws Exception {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);
    SQLXML sqlxml = mock(SQLXML.class);
    String xmlContent = "<root><element>value</element></root>";

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    when(metaData.getColumnCount()).thenReturn(1);
    // Both the metadata type and the returned object say SQLXML, so this case holds whichever of
    // the two the handler checks.
    when(metaData.getColumnType(1)).thenReturn(Types.SQLXML);
    when(resultSet.getObject(1)).thenReturn(sqlxml);
    // Only getString is stubbed, and the mock's other readers return null. Matching content at the
    // end therefore means the text came from here.
    when(sqlxml.getString()).thenReturn(xmlContent);

    // Create handler
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection);

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    assertEquals(1, result.size());

    // Verify SQLXML value is properly handled
    Object value = result.get("1");
    // Unlike the plain strings in the first test, an XML column is wrapped in a TypedValue.
    assertTrue(value instanceof TypedValue);
    TypedValue<?> typedValue = (TypedValue<?>) value;
    assertEquals(xmlContent, typedValue.getValue());
  }

  @Test
  public void testProcessWithBlob() throws Exception {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);
    Blob blob = mock(Blob.class);
    byte[] blobData = "blob content".getBytes(StandardCharsets.UTF_8);
    // The stream reads the UTF-8 bytes of a short text, but the test only checks the kind of
    // stream returned, not its bytes.
    InputStream blobStream = new ByteArrayInputStream(blobData);

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    when(metaData.getColumnCount()).thenReturn(1);
    when(metaData.getColumnType(1)).thenReturn(Types.BLOB);
    when(resultSet.getObject(1)).thenReturn(blob);
    // getBinaryStream is the only stubbed reader on the mocked Blob.
    when(blob.getBinaryStream()).thenReturn(blobStream);

    // Create handler
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection);

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    assertEquals(1, result.size());

    // Verify BLOB value is properly handled
    Object value = result.get("1");
    assertTrue(value instanceof TypedValue);
    TypedValue<?> typedValue = (TypedValue<?>) value;
    // blobStream is itself a ByteArrayInputStream, so this check holds whether the handler passes
    // that stream on or copies its bytes into a new one.
    assertTrue(typedValue.getValue() instanceof ByteArrayInputStream);
  }

  @Test
  public void testProcessWithClob() throws Exception {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);
    ResultSet resultSet = mock(ResultSet.class);
    ResultSetMetaData metaData = mock(ResultSetMetaData.class);
    Clob clob = mock(Clob.class);
    String clobContent = "clob content";
    Reader clobReader = new StringReader(clobContent);

    // Configure mocks
    when(resultSet.getMetaData()).thenReturn(metaData);
    when(metaData.getColumnCount()).thenReturn(1);
    when(metaData.getColumnType(1)).thenReturn(Types.CLOB);
    when(resultSet.getObject(1)).thenReturn(clob);
    // The Clob hands out a StringReader, which is a character source.
    when(clob.getCharacterStream()).thenReturn(clobReader);

    // Create handler
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection, StandardCharsets.UTF_8);

    // Process result set
    Map<String, Object> result = handler.process(resultSet);

    // Verify results
    assertNotNull(result);
    assertEquals(1, result.size());

    // Verify CLOB value is properly handled
    Object value = result.get("1");
    assertTrue(value instanceof TypedValue);
    TypedValue<?> typedValue = (TypedValue<?>) value;
    // A StringReader is not a ByteArrayInputStream, so passing this check means the handler turned
    // the characters into a byte stream instead of returning the reader.
    assertTrue(typedValue.getValue() instanceof ByteArrayInputStream);
  }

  @Test
  public void testConstructorWithDbConnectionOnly() {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);

    // Create handler with just dbConnection
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection);

    // Just verifying construction doesn't throw an exception
    assertNotNull(handler);
  }

  /**
   * UTF_16 rather than the UTF_8 used above shows the constructor accepts a charset other than
   * UTF-8.
   */
  @Test
  public void testConstructorWithDbConnectionAndCharset() {
    // Setup mocks
    DbConnection dbConnection = mock(DbConnection.class);

    // Create handler with dbConnection and charset
    NonStreamingColumnNumberMapRowHandler handler = new NonStreamingColumnNumberMapRowHandler(dbConnection, StandardCharsets.UTF_16);

    // Just verifying construction doesn't throw an exception
    assertNotNull(handler);
  }
}
