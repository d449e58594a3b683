/*
 * Unit tests fix the behaviour that AbstractDbType gives every subclass. The id and name passed to
 * the constructor come back from getId and getName, and toString returns the name exactly as
 * given, including null and empty. registerOutParameter is expected to forward the caller's index
 * together with the type id to the statement. A minimal nested subclass supplies do-nothing
 * parameter methods so that only inherited code runs, and a Mockito callable-statement mock
 * records the calls for verification or is made to throw so that error propagation can be checked.
 */
package org.mule.db.commons.internal.domain.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DbConnection;

@RunWith(MockitoJUnitRunner.class)
public class AbstractDbTypeTest {

  /**
   * Created by MockitoJUnitRunner before each test; only registerOutParameter is ever called on
   * it.
   */
  @Mock
  private CallableStatement mockStatement;

  /**
   * The two overrides do nothing and return null, so any call the tests observe on the statement
   * must come from AbstractDbType itself.
   */
  private static class TestDbType extends AbstractDbType {

    public TestDbType(int id, String name) {
      super(id, name);
    }

    @Override
    public void setParameterValue(PreparedStatement preparedStatement, int index, Object value, DbConnection dbConnection)
        throws SQLException {
      // Test implementation - no-op
    }

    @Override
    public Object getParameterValue(CallableStatement callableStatement, int index) throws SQLException {
      // Test implementation - return null
      return null;
    }
  }

  @Test
  public void testConstructorAndGetters() {
    TestDbType dbType = new TestDbType(123, "TEST_TYPE");

    assertEquals(123L, dbType.getId());
    assertEquals("TEST_TYPE", dbType.getName());
  }

  @Test
  public void testRegisterOutParameter() throws SQLException {
    TestDbType dbType = new TestDbType(Types.VARCHAR, "VARCHAR");

    dbType.registerOutParameter(mockStatement, 1);

    // This passes only if the index goes through untouched and the second argument is the id from
    // the constructor, here Types.VARCHAR.
    verify(mockStatement).registerOutParameter(1, Types.VARCHAR);
  }

  @Test
  public void testRegisterOutParameterWithDifferentIndex() throws SQLException {
    TestDbType dbType = new TestDbType(Types.INTEGER, "INTEGER");

    dbType.registerOutParameter(mockStatement, 5);

    verify(mockStatement).registerOutParameter(5, Types.INTEGER);
  }

  @Test
  public void testRegisterOutParameterWithSQLException() throws SQLException {
    TestDbType dbType = new TestDbType(Types.DOUBLE, "DOUBLE");

    // The stub matches any index and type, so the exception is raised whatever arguments
    // registerOutParameter forwards.
    doThrow(new SQLException("Test exception")).when(mockStatement).registerOutParameter(anyInt(), anyInt());

    try {
      dbType.registerOutParameter(mockStatement, 1);
      // This line is reached only if the SQLException is swallowed; otherwise the catch checks
      // that it reaches the caller with its original message.
      fail("Should have thrown SQLException");
    } catch (SQLException e) {
      assertEquals("Test exception", e.getMessage());
    }
  }

  @Test
  public void testToString() {
    TestDbType dbType = new TestDbType(Types.BOOLEAN, "BOOLEAN_TYPE");

    assertEquals("BOOLEAN_TYPE", dbType.toString());
  }

  @Test
  public void testToStringWithNullName() {
    TestDbType dbType = new TestDbType(Types.NULL, null);

    // A null name is handed back by toString as null rather than being replaced by a default text.
    assertEquals(null, dbType.toString());
  }

  @Test
  public void testToStringWithEmptyName() {
    TestDbType dbType = new TestDbType(Types.OTHER, "");

    assertEquals("", dbType.toString());
  }

  @Test
  public void testMultipleInstances() {
    // Two instances built side by side must keep their own id and name, so neither value may be
    // held in shared static state.
    TestDbType dbType1 = new TestDbType(1, "TYPE_1");
    TestDbType dbType2 = new TestDbType(2, "TYPE_2");

    assertEquals(1L, dbType1.getId());
    assertEquals("TYPE_1", dbType1.getName());

    assertEquals(2L, dbType2.getId());
    assertEquals("TYPE_2", dbType2.getName());
  }

  @Test
  public void testRegisterOutParameterMultipleCalls() throws SQLException {
    TestDbType dbType = new TestDbType(Types.DATE, "DATE");

    dbType.registerOutParameter(mockStatement, 1);
    dbType.registerOutParameter(mockStatement, 2);
    dbType.registerOutParameter(mockStatement, 3);

    verify(mockStatement).registerOutParameter(1, Types.DATE);
    verify(mockStatement).registerOutParameter(2, Types.DATE);
    verify(mockStatement).registerOutParameter(3, Types.DATE);
    // Together with the three verifies, this means each registerOutParameter call reaches the
    // statement exactly once, with nothing else called.
    verifyNoMoreInteractions(mockStatement);
  }
}
