/*
 * Builds a QueryDefinition straight through its eight-argument constructor with the column-number
 * flag on. It then reads each value back through the getters to confirm it landed in the matching
 * field.
 */
package org.mule.db.commons.api.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tests for QueryDefinition class, focusing on the useColumnNumbers functionality.
 */
public class QueryDefinitionTestCase {

  @Test
  public void testConstructorWithUseColumnNumbers() {
    // Test the constructor with useColumnNumbers parameter
    String sql = "SELECT * FROM test_table WHERE id = :id";
    List<ParameterType> parameterTypes = new ArrayList<>();
    Map<String, Object> inputParameters = new HashMap<>();
    inputParameters.put("id", 123);
    int queryTimeout = 30;
    TimeUnit queryTimeoutUnit = TimeUnit.SECONDS;
    Integer fetchSize = 100;
    Integer maxRows = 1000;
    // Set to true because Java's false default for an unset boolean would make the last assertion
    // prove nothing.
    boolean useColumnNumbers = true;

    // Arguments follow the same order as the ParameterizedStatementDefinition constructor: SQL,
    // types, inputs, timeout and unit, fetch size, max rows, then the flag.
    QueryDefinition queryDef = new QueryDefinition(
        sql, parameterTypes, inputParameters, queryTimeout, queryTimeoutUnit, fetchSize, maxRows, useColumnNumbers);

    // Verify all parameters are set correctly
    assertEquals(sql, queryDef.getSql());
    assertEquals(inputParameters, queryDef.getInputParameters());
    assertEquals(queryTimeout, queryDef.getQueryTimeout());
    assertEquals(queryTimeoutUnit, queryDef.getQueryTimeoutUnit());
    assertEquals(fetchSize, queryDef.getFetchSize());
    assertEquals(maxRows, queryDef.getMaxRows());
    assertTrue(queryDef.isUseColumnNumbers());
  }
}
