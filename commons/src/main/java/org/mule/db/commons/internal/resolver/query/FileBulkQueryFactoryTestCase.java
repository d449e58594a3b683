/*
 * Checks that FileBulkQueryFactory returns the text its FileReader gives for the configured file
 * name, unchanged, and that toString yields that same name. Each resolve test stubs
 * getResourceAsString on the mocked reader for testFile before calling resolveBulkQueries, so the
 * factory's only input is what that stub returns. The parser mock is passed in but never stubbed
 * or checked. An IOException from the reader must surface as QueryResolutionException. Empty,
 * null, long and quote-laden contents all come back as given, so on these inputs the factory
 * neither trims, splits nor escapes.
 */
package org.mule.db.commons.internal.resolver.query;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.mule.db.commons.internal.parser.QueryTemplateParser;
import org.mule.db.commons.internal.util.FileReader;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class FileBulkQueryFactoryTestCase extends AbstractMuleTestCase {

  private FileBulkQueryFactory factory;
  private QueryTemplateParser mockParser;
  private FileReader mockFileReader;
  /**
   * testFile is both the key the reader stub answers to and the value toString must return; a stub
   * on any other name would leave the mock returning null for this one.
   */
  private String testFile = "test-queries.sql";

  /**
   * Runs before every test, so each test gets fresh mocks and a fresh factory and no stub carries
   * over from an earlier test.
   */
  @Before
  public void setUp() {
    mockParser = mock(QueryTemplateParser.class);
    mockFileReader = mock(FileReader.class);
    factory = new FileBulkQueryFactory(testFile, mockParser, mockFileReader);
  }

  @Test
  public void testConstructorWithValidParameters() {
    assertThat(factory, notNullValue());
    assertThat(factory.toString(), is(testFile));
  }

  @Test
  public void testResolveBulkQueriesSuccess() throws IOException {
    // Two statements joined by semicolons must come back as one whole string, so
    // resolveBulkQueries does not split the file into separate queries.
    String expectedContent = "SELECT * FROM users; INSERT INTO logs VALUES (1);";
    when(mockFileReader.getResourceAsString(testFile)).thenReturn(expectedContent);

    String result = factory.resolveBulkQueries();

    assertThat(result, is(expectedContent));
  }

  @Test
  public void testResolveBulkQueriesWithEmptyFile() throws IOException {
    String expectedContent = "";
    when(mockFileReader.getResourceAsString(testFile)).thenReturn(expectedContent);

    String result = factory.resolveBulkQueries();

    assertThat(result, is(expectedContent));
  }

  @Test
  public void testResolveBulkQueriesWithNullFile() throws IOException {
    // A null from the reader passes straight through as null rather than becoming an empty string
    // or an exception.
    String expectedContent = null;
    when(mockFileReader.getResourceAsString(testFile)).thenReturn(expectedContent);

    String result = factory.resolveBulkQueries();

    assertThat(result, is((String) null));
  }

  /**
   * The test passes only if the IOException stubbed below comes out as QueryResolutionException; a
   * raw IOException, or no exception at all, fails it.
   */
  @Test(expected = QueryResolutionException.class)
  public void testResolveBulkQueriesWithIOException() throws IOException {
    when(mockFileReader.getResourceAsString(testFile)).thenThrow(new IOException("File not found"));

    factory.resolveBulkQueries();
  }

  @Test
  public void testToStringReturnsFileName() {
    String result = factory.toString();

    assertThat(result, is(testFile));
  }

  @Test
  public void testClassExtendsBulkQueryFactory() {
    assertThat(factory instanceof BulkQueryFactory, is(true));
  }

  @Test
  public void testClassHasCorrectPackage() {
    assertThat(factory.getClass().getPackage().getName(), is("org.mule.db.commons.internal.resolver.query"));
  }

  @Test
  public void testClassHasCorrectName() {
    assertThat(factory.getClass().getSimpleName(), is("FileBulkQueryFactory"));
  }

  @Test
  public void testConstructorWithNullFile() {
    // A null file name is accepted at construction and returned as-is by toString; nothing is
    // read, so no reader stub is needed.
    FileBulkQueryFactory factoryWithNullFile = new FileBulkQueryFactory(null, mockParser, mockFileReader);

    assertThat(factoryWithNullFile, notNullValue());
    assertThat(factoryWithNullFile.toString(), is((String) null));
  }

  @Test
  public void testConstructorWithEmptyFile() {
    FileBulkQueryFactory factoryWithEmptyFile = new FileBulkQueryFactory("", mockParser, mockFileReader);

    assertThat(factoryWithEmptyFile, notNullValue());
    assertThat(factoryWithEmptyFile.toString(), is(""));
  }

  @Test
  public void testResolveBulkQueriesWithLargeContent() throws IOException {
    String largeContent =
        "SELECT * FROM large_table WHERE id > 1000; UPDATE large_table SET status = 'processed' WHERE id > 1000; INSERT INTO audit_log (table_name, action, timestamp) VALUES ('large_table', 'bulk_update', NOW());";
    when(mockFileReader.getResourceAsString(testFile)).thenReturn(largeContent);

    String result = factory.resolveBulkQueries();

    assertThat(result, is(largeContent));
  }

  @Test
  public void testResolveBulkQueriesWithSpecialCharacters() throws IOException {
    // Percent signs, double quotes and unbalanced single quotes must come back character for
    // character, so no escaping or SQL parsing happens on this path.
    String contentWithSpecialChars =
        "SELECT * FROM users WHERE name LIKE '%test%'; INSERT INTO logs (message) VALUES ('Test with \"quotes\" and 'apostrophes'');";
    when(mockFileReader.getResourceAsString(testFile)).thenReturn(contentWithSpecialChars);

    String result = factory.resolveBulkQueries();

    assertThat(result, is(contentWithSpecialChars));
  }
}
