/*
 * Tests the truncate detector on its own. getType must report TRUNCATE, and isOfType must accept
 * TRUNCATE TABLE in any letter case. It must reject other verbs and a truncate written without
 * TABLE.
 */
package org.mule.db.commons.internal.parser.statement.detector;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mule.db.commons.internal.domain.query.QueryType.TRUNCATE;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TruncateStatementTypeDetectorTestCase {

  @Test
  public void expectedQueryTypeTest() {
    TruncateStatementTypeDetector detector = new TruncateStatementTypeDetector();
    assertThat(detector.getType(), equalTo(TRUNCATE));
  }

  @Test
  public void validTruncateStatementTest() {
    TruncateStatementTypeDetector detector = new TruncateStatementTypeDetector();
    // Mixed case such as TruncaTe still matches, so the keyword check ignores case.
    List<String> truncateStatements = Arrays.asList("truncate table pepe", "TRUNCATE TABLE MYTABLE", "TruncaTe Table ATable");
    for (String statement : truncateStatements) {
      assertThat(detector.isOfType(statement), equalTo(true));
    }
  }

  @Test
  public void invalidTruncateStatementTest() {
    TruncateStatementTypeDetector detector = new TruncateStatementTypeDetector();
    // The entry Truncate MyTable leaves out TABLE and must return false, so TABLE is part of the
    // required pattern, not optional.
    List<String> invalidStatements = Arrays.asList("SELECT * FROM MY TABLE;", "MERGE FROM MYTABLE", "Insert into my table",
                                                   "Truncate MyTable", "UPDATE delete from table");
    for (String statement : invalidStatements) {
      assertThat(detector.isOfType(statement), equalTo(false));
    }
  }

}
