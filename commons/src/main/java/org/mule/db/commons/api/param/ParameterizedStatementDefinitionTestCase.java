/*
 * Checks that the eight-argument constructor of ParameterizedStatementDefinition keeps every value
 * it receives, including the column-number flag, by building one statement and reading each value
 * back through the getters. The nested subclass binds the generic base type to itself. It forwards
 * each of its three constructors unchanged to the matching super constructor, so the assertions
 * exercise the base class's own field assignments.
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
 * Tests for ParameterizedStatementDefinition class, focusing on the useColumnNumbers functionality.
 */
public class ParameterizedStatementDefinitionTestCase {

  @Test
  public void testConstructorWithUseColumnNumbers() {
    // Test the full constructor with useColumnNumbers parameter
    String sql = "SELECT * FROM test_table WHERE id = :id";
    List<ParameterType> parameterTypes = new ArrayList<>();
    Map<String, Object> inputParameters = new HashMap<>();
    // One entry named after the :id placeholder. HashMap equality compares entries, so the later
    // check passes for the same map or any map with equal contents.
    inputParameters.put("id", 123);
    int queryTimeout = 30;
    TimeUnit queryTimeoutUnit = TimeUnit.SECONDS;
    // Boxed Integer values make assertEquals use its Object overload, which compares through
    // equals rather than numerically.
    Integer fetchSize = 100;
    Integer maxRows = 1000;
    // True rather than false, because a boolean field left unset would read false and the final
    // assertion could not tell the value was stored.
    boolean useColumnNumbers = true;

    TestParameterizedStatement statement = new TestParameterizedStatement(
        sql, parameterTypes, inputParameters, queryTimeout, queryTimeoutUnit, fetchSize, maxRows, useColumnNumbers);

    // Verify all parameters are set correctly
    assertEquals(sql, statement.getSql());
    assertEquals(inputParameters, statement.getInputParameters());
    assertEquals(queryTimeout, statement.getQueryTimeout());
    assertEquals(queryTimeoutUnit, statement.getQueryTimeoutUnit());
    assertEquals(fetchSize, statement.getFetchSize());
    assertEquals(maxRows, statement.getMaxRows());
    assertTrue(statement.isUseColumnNumbers());
  }

  /**
   * Concrete implementation of ParameterizedStatementDefinition for testing purposes.
   */
  private static class TestParameterizedStatement extends ParameterizedStatementDefinition<TestParameterizedStatement> {

    public TestParameterizedStatement() {
      super();
    }

    public TestParameterizedStatement(String sql, List<ParameterType> parameterTypes, Map<String, Object> inputParameters, 
        int queryTimeout, TimeUnit queryTimeoutUnit, Integer fetchSize, Integer maxRows) {
      super(sql, parameterTypes, inputParameters, queryTimeout, queryTimeoutUnit, fetchSize, maxRows);
    }

    public TestParameterizedStatement(String sql, List<ParameterType> parameterTypes, Map<String, Object> inputParameters, 
        int queryTimeout, TimeUnit queryTimeoutUnit, Integer fetchSize, Integer maxRows, boolean useColumnNumbers) {
      super(sql, parameterTypes, inputParameters, queryTimeout, queryTimeoutUnit, fetchSize, maxRows, useColumnNumbers);
    }
  }
}
