/*
 * Tests the stored procedure detector on its own. getType must report STORE_PROCEDURE_CALL, and
 * isOfType must accept CALL statements in any case and reject statements that open with other
 * verbs.
 */
package org.mule.db.commons.internal.parser.statement.detector;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mule.db.commons.internal.domain.query.QueryType.STORE_PROCEDURE_CALL;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StoredProcedureStatementTypeDetectorTestCase {

  @Test
  public void expectedQueryTypeTest() {
    StoredProcedureStatementTypeDetector detector = new StoredProcedureStatementTypeDetector();
    assertThat(detector.getType(), equalTo(STORE_PROCEDURE_CALL));
  }

  @Test
  public void validStoredProcedureStatementTest() {
    StoredProcedureStatementTypeDetector detector = new StoredProcedureStatementTypeDetector();
    // Any case of CALL is accepted, and the third entry shows that parentheses after the procedure
    // name are not required.
    List<String> spStatements = Arrays.asList("call pepito()", "CALL sp_algo()", "Call SP_ABC");
    for (String statement : spStatements) {
      assertThat(detector.isOfType(statement), equalTo(true));
    }
  }

  @Test
  public void invalidStoredProcedureStatementTest() {
    StoredProcedureStatementTypeDetector detector = new StoredProcedureStatementTypeDetector();
    // None of these begins with CALL, so each must return false, including the last entry, which
    // mixes two other verbs.
    List<String> invalidStatements =
        Arrays.asList("SELECT * FROM MY TABLE;", "MERGE FROM MYTABLE", "Insert into my table", "UPDATE delete from table");
    for (String statement : invalidStatements) {
      assertThat(detector.isOfType(statement), equalTo(false));
    }
  }

}
