/*
 * Exercises the query template parser, which turns SQL text with colon-prefixed named parameters
 * into a template holding the rewritten text, a statement type and the input parameters. Each test
 * passes one literal string to a parser built fresh before it. It then checks three things: every
 * `:name` token is replaced by `?`, the QueryType is classified as expected, and the parameter
 * names come back in the order they appear. The cases cover each leading keyword, quoting styles,
 * whitespace, comments and rejected input. Null input raises NullPointerException, while empty or
 * blank text raises QueryTemplateParsingException.
 */
package org.mule.db.commons.internal.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.query.QueryTemplate;
import org.mule.db.commons.internal.domain.query.QueryType;

/**
 * Tests SimpleQueryTemplateParser against standard SQL queries
 */
@RunWith(MockitoJUnitRunner.class)
public class SimpleQueryTemplateParserTestCase {

  /**
   * Reassigned before every test by setUp, so no test can see state left behind by another test's
   * parse call.
   */
  private SimpleQueryTemplateParser parser;

  @Before
  public void setUp() {
    parser = new SimpleQueryTemplateParser();
  }

  // Happy Path Cases
  @Test
  public void testParseSimpleSelectQuery() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Only the `:id` token is replaced; everything else, including the spaces around `=`, must
    // come back character for character.
    assertEquals("SELECT * FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    // One placeholder yields exactly one entry, and the next check shows the name is stored
    // without its leading colon.
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseSimpleInsertQuery() {
    // Given
    String sql = "INSERT INTO users (name, email) VALUES (:name, :email)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Both placeholders inside VALUES become `?`, while the column list `(name, email)` stays as
    // written because it has no colon prefix.
    assertEquals("INSERT INTO users (name, email) VALUES (?, ?)", result.getSqlText());
    assertEquals(QueryType.INSERT, result.getType());
    // Index 0 is "name" and index 1 is "email", following left-to-right position, which matches
    // the order of the `?` markers in the rewritten text.
    assertEquals(2, result.getInputParams().size());
    assertEquals("name", result.getInputParams().get(0).getName());
    assertEquals("email", result.getInputParams().get(1).getName());
  }

  @Test
  public void testParseSimpleUpdateQuery() {
    // Given
    String sql = "UPDATE users SET name = :name WHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // The SET parameter and the WHERE parameter each get their own marker, giving two `?` in text
    // order.
    assertEquals("UPDATE users SET name = ? WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.UPDATE, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("name", result.getInputParams().get(0).getName());
    assertEquals("id", result.getInputParams().get(1).getName());
  }

  @Test
  public void testParseSimpleDeleteQuery() {
    // Given
    String sql = "DELETE FROM users WHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // The DELETE keyword alone decides the type, and the single WHERE placeholder is rewritten
    // like the SELECT case.
    assertEquals("DELETE FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.DELETE, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * With no colon anywhere, the text is returned unchanged, so the output is compared against the
   * input string itself.
   */
  @Test
  public void testParseQueryWithNoParameters() {
    // Given
    String sql = "SELECT * FROM users";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    // An empty list, not null, is required when nothing is bound, since isEmpty is called on the
    // result directly.
    assertTrue(result.getInputParams().isEmpty());
  }

  @Test
  public void testParseQueryWithMultipleParameters() {
    // Given
    String sql = "SELECT * FROM users WHERE name = :name AND age > :age AND city = :city";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE name = ? AND age > ? AND city = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(3, result.getInputParams().size());
    assertEquals("name", result.getInputParams().get(0).getName());
    assertEquals("age", result.getInputParams().get(1).getName());
    assertEquals("city", result.getInputParams().get(2).getName());
  }

  /**
   * Repeated names are not merged: `:name` appears twice, so the result holds two `?` markers and
   * two list entries with the same name, one per occurrence.
   */
  @Test
  public void testParseQueryWithDuplicateParameters() {
    // Given
    String sql = "SELECT * FROM users WHERE name = :name OR nickname = :name";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE name = ? OR nickname = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("name", result.getInputParams().get(0).getName());
    assertEquals("name", result.getInputParams().get(1).getName());
  }

  /**
   * Underscores count as part of the name, so `:user_id` is captured whole rather than stopping at
   * "user" and leaving "_id" in the text.
   */
  @Test
  public void testParseQueryWithComplexParameterNames() {
    // Given
    String sql = "SELECT * FROM users WHERE user_id = :user_id AND user_name = :user_name";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE user_id = ? AND user_name = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("user_id", result.getInputParams().get(0).getName());
    assertEquals("user_name", result.getInputParams().get(1).getName());
  }

  /**
   * Trailing digits stay in the name: `:id1` and `:id2` produce the distinct entries "id1" and
   * "id2".
   */
  @Test
  public void testParseQueryWithNumbersInParameterNames() {
    // Given
    String sql = "SELECT * FROM users WHERE id1 = :id1 AND id2 = :id2";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE id1 = ? AND id2 = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("id1", result.getInputParams().get(0).getName());
    assertEquals("id2", result.getInputParams().get(1).getName());
  }

  /**
   * Same rule as above with longer names; both "first_name" and "last_name" are taken whole.
   */
  @Test
  public void testParseQueryWithUnderscoresInParameterNames() {
    // Given
    String sql = "SELECT * FROM users WHERE first_name = :first_name AND last_name = :last_name";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE first_name = ? AND last_name = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("first_name", result.getInputParams().get(0).getName());
    assertEquals("last_name", result.getInputParams().get(1).getName());
  }

  /**
   * The type is detected regardless of case ("SeLeCt" still yields SELECT), while the output text
   * and the name "Id" keep their original casing.
   */
  @Test
  public void testParseQueryWithMixedCase() {
    // Given
    String sql = "SeLeCt * FrOm UsErS WhErE Id = :Id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SeLeCt * FrOm UsErS WhErE Id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("Id", result.getInputParams().get(0).getName());
  }

  // Edge Cases
  @Test
  public void testParseQueryWithWhitespace() {
    // Given
    String sql = "  SELECT  *  FROM  users  WHERE  id  =  :id  ";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Leading and trailing spaces are trimmed from the result, but the doubled spaces inside are
    // kept. For example, "  SELECT  *  ...  :id  " becomes "SELECT  *  ...  ?".
    assertEquals("SELECT  *  FROM  users  WHERE  id  =  ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithNewlines() {
    // Given
    String sql = "SELECT *\nFROM users\nWHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Newlines between clauses survive in the output unchanged, and the placeholder on the last
    // line is still found.
    assertEquals("SELECT *\nFROM users\nWHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithTabs() {
    // Given
    String sql = "SELECT *\tFROM users\tWHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Tab separators are kept as-is, just like the newline case.
    assertEquals("SELECT *\tFROM users\tWHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * The `--` comment text stays in the output, and the parameter on the next line is still found
   * after the newline ends the comment.
   */
  @Test
  public void testParseQueryWithComments() {
    // Given
    String sql = "SELECT * FROM users -- This is a comment\nWHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users -- This is a comment\nWHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * A quoted literal without a colon passes through untouched, and only the single placeholder
   * outside it is counted.
   */
  @Test
  public void testParseQueryWithStringLiterals() {
    // Given
    String sql = "SELECT * FROM users WHERE name = 'John' AND id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE name = 'John' AND id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * The colon inside 'This is a test: value' must not produce a parameter; only `:id` is counted,
   * so the list size stays 1.
   */
  @Test
  public void testParseQueryWithStringLiteralsContainingColons() {
    // Given
    String sql = "SELECT * FROM users WHERE description = 'This is a test: value' AND id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE description = 'This is a test: value' AND id = ?",
                 result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * Doubled single quotes inside the literal must not end it early; the whole literal is kept
   * verbatim, and the later `:id` is still the only parameter.
   */
  @Test
  public void testParseQueryWithEscapedQuotes() {
    // Given
    String sql = "SELECT * FROM users WHERE description = 'This is a ''quoted'' string' AND id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE description = 'This is a ''quoted'' string' AND id = ?",
                 result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * Double-quoted identifiers, written as \" in the Java literal, are left exactly as given around
   * the replaced placeholder.
   */
  @Test
  public void testParseQueryWithDoubleQuotes() {
    // Given
    String sql = "SELECT * FROM \"users\" WHERE \"id\" = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM \"users\" WHERE \"id\" = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * Backtick-quoted identifiers pass through unchanged; only the trailing `:id` is rewritten.
   */
  @Test
  public void testParseQueryWithBackticks() {
    // Given
    String sql = "SELECT * FROM `users` WHERE `id` = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM `users` WHERE `id` = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * Square-bracket identifiers are also kept verbatim, with one parameter found after them.
   */
  @Test
  public void testParseQueryWithBrackets() {
    // Given
    String sql = "SELECT * FROM [users] WHERE [id] = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM [users] WHERE [id] = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * A statement starting with CALL is expected to parse with the placeholder inside the
   * parentheses replaced.
   */
  @Test
  public void testParseQueryWithStoredProcedure() {
    // Given
    String sql = "CALL get_user(:id)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("CALL get_user(?)", result.getSqlText());
    // CALL maps to STORE_PROCEDURE_CALL, and this is the only keyword in the file that yields that
    // type.
    assertEquals(QueryType.STORE_PROCEDURE_CALL, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithExecuteStoredProcedure() {
    // Given
    String sql = "EXECUTE get_user(:id)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("EXECUTE get_user(?)", result.getSqlText());
    // EXECUTE is not classified as a procedure call; it falls into DDL, the same type given to
    // EXEC and to unrecognized leading words.
    assertEquals(QueryType.DDL, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithExecStoredProcedure() {
    // Given
    String sql = "EXEC get_user(:id)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("EXEC get_user(?)", result.getSqlText());
    // The short EXEC form gives the same DDL result, with its parameter still extracted from
    // inside the parentheses.
    assertEquals(QueryType.DDL, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }


  /**
   * The placeholders sit inside a nested SELECT, yet the statement is classified by its first
   * keyword.
   */
  @Test
  public void testParseQueryWithMerge() {
    // Given
    String sql = "MERGE INTO users USING (SELECT :id as id, :name as name) AS source ON users.id = source.id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("MERGE INTO users USING (SELECT ? as id, ? as name) AS source ON users.id = source.id",
                 result.getSqlText());
    // MERGE has its own type, and the two names are listed as id then name, matching their
    // position in the USING clause.
    assertEquals(QueryType.MERGE, result.getType());
    assertEquals(2, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
    assertEquals("name", result.getInputParams().get(1).getName());
  }

  /**
   * Contains no placeholders, so the text is returned unchanged.
   */
  @Test
  public void testParseQueryWithTruncate() {
    // Given
    String sql = "TRUNCATE TABLE users";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    // TRUNCATE is expected to get its own type rather than the DDL bucket used for CREATE, ALTER
    // and DROP.
    assertEquals(QueryType.TRUNCATE, result.getType());
    assertTrue(result.getInputParams().isEmpty());
  }

  /**
   * The parentheses and VARCHAR(100) contain no colon, so the text passes through as-is.
   */
  @Test
  public void testParseQueryWithDDL() {
    // Given
    String sql = "CREATE TABLE users (id INT PRIMARY KEY, name VARCHAR(100))";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    // CREATE maps to DDL.
    assertEquals(QueryType.DDL, result.getType());
    assertTrue(result.getInputParams().isEmpty());
  }

  @Test
  public void testParseQueryWithAlterTable() {
    // Given
    String sql = "ALTER TABLE users ADD COLUMN email VARCHAR(100)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    // ALTER also maps to DDL, with no parameters to extract.
    assertEquals(QueryType.DDL, result.getType());
    assertTrue(result.getInputParams().isEmpty());
  }

  @Test
  public void testParseQueryWithDropTable() {
    // Given
    String sql = "DROP TABLE users";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    // DROP maps to DDL as well.
    assertEquals(QueryType.DDL, result.getType());
    assertTrue(result.getInputParams().isEmpty());
  }

  /**
   * Contains one placeholder, inside the CTE body.
   */
  @Test
  public void testParseQueryWithWithClause() {
    // Given
    String sql = "WITH temp_table AS (SELECT * FROM users WHERE id = :id) SELECT * FROM temp_table";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("WITH temp_table AS (SELECT * FROM users WHERE id = ?) SELECT * FROM temp_table", result.getSqlText());
    // A statement that opens with WITH is expected to be classified as SELECT, and the placeholder
    // inside the CTE body is still replaced.
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithUnion() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :id UNION SELECT * FROM users_backup WHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE id = ? UNION SELECT * FROM users_backup WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    // Both UNION branches use `:id`, so two entries result, consistent with the duplicate-name
    // case above.
    assertEquals(2, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
    assertEquals("id", result.getInputParams().get(1).getName());
  }

  @Test
  public void testParseQueryWithSubquery() {
    // Given
    String sql = "SELECT * FROM users WHERE id IN (SELECT user_id FROM orders WHERE order_id = :order_id)";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // The closing parenthesis right after the placeholder ends the name, so it is recorded as
    // "order_id" and the `)` remains in the text.
    assertEquals("SELECT * FROM users WHERE id IN (SELECT user_id FROM orders WHERE order_id = ?)", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("order_id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithCaseStatement() {
    // Given
    String sql = "SELECT CASE WHEN id = :id THEN 'match' ELSE 'no match' END FROM users";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // The placeholder inside the CASE condition is replaced, while the quoted results 'match' and
    // 'no match' stay unchanged.
    assertEquals("SELECT CASE WHEN id = ? THEN 'match' ELSE 'no match' END FROM users", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  /**
   * Null is not turned into a parsing exception; a NullPointerException reaches the caller
   * directly.
   */
  @Test
  public void testParseQueryWithNullSql() {
    // Given
    String sql = null;

    // When & Then
    assertThrows(NullPointerException.class, () -> parser.parse(sql));
  }

  /**
   * Empty text is rejected with QueryTemplateParsingException instead of producing a template.
   */
  @Test
  public void testParseQueryWithEmptySql() {
    // Given
    String sql = "";

    // When & Then
    assertThrows(QueryTemplateParsingException.class, () -> parser.parse(sql));
  }

  /**
   * Text made only of spaces is rejected the same way as empty text, consistent with the trimming
   * seen in the whitespace case.
   */
  @Test
  public void testParseQueryWithWhitespaceOnlySql() {
    // Given
    String sql = "   ";

    // When & Then
    assertThrows(QueryTemplateParsingException.class, () -> parser.parse(sql));
  }

  /**
   * An unrecognized leading word does not fail the parse; text that is not valid SQL still yields
   * a template.
   */
  @Test
  public void testParseQueryWithInvalidSql() {
    // Given
    String sql = "INVALID SQL STATEMENT";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals(sql, result.getSqlText());
    // The fallback type for such text is DDL, and with no colon the text and the empty list come
    // back unchanged.
    assertEquals(QueryType.DDL, result.getType());
    assertTrue(result.getInputParams().isEmpty());
  }

  @Test
  public void testParseQueryWithParameterAtEnd() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // A name running to the end of the string ends there, so nothing after the `?` is lost or
    // added.
    assertEquals("SELECT * FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithParameterAtBeginning() {
    // Given
    String sql = "SELECT * FROM users WHERE :id = id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // A placeholder on the left of `=` works the same way: the following space ends the name,
    // giving "id".
    assertEquals("SELECT * FROM users WHERE ? = id", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithParameterInMiddle() {
    // Given
    String sql = "SELECT * FROM users WHERE name = :name AND id = :id AND email = :email";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Three placeholders separated by ordinary text are listed in order as name, id, email.
    assertEquals("SELECT * FROM users WHERE name = ? AND id = ? AND email = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(3, result.getInputParams().size());
    assertEquals("name", result.getInputParams().get(0).getName());
    assertEquals("id", result.getInputParams().get(1).getName());
    assertEquals("email", result.getInputParams().get(2).getName());
  }

  @Test
  public void testParseQueryWithSpecialCharactersInParameterName() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :id_123";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // Letters, an underscore and digits combine in one name, "id_123", replaced by a single `?`.
    assertEquals("SELECT * FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("id_123", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithParameterNameStartingWithNumber() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :1id";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    // A name may start with a digit: `:1id` becomes one parameter named "1id".
    assertEquals("SELECT * FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    assertEquals("1id", result.getInputParams().get(0).getName());
  }

  @Test
  public void testParseQueryWithParameterNameContainingOnlyNumbers() {
    // Given
    String sql = "SELECT * FROM users WHERE id = :123";

    // When
    QueryTemplate result = parser.parse(sql);

    // Then
    assertNotNull(result);
    assertEquals("SELECT * FROM users WHERE id = ?", result.getSqlText());
    assertEquals(QueryType.SELECT, result.getType());
    assertEquals(1, result.getInputParams().size());
    // A colon followed only by digits still counts as a named placeholder, so `:123` yields the
    // name "123" and one `?` marker.
    assertEquals("123", result.getInputParams().get(0).getName());
  }
}
