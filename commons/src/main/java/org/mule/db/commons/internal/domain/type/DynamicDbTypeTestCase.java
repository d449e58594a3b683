/*
 * Unit tests pinning down how DynamicDbType behaves: it stores whatever name it is given and
 * answers getName with it, while getId and every statement-binding method throw
 * UnsupportedOperationException. Each test gets a fresh instance and fresh unstubbed JDBC mocks
 * from setUp. Equality and hashing are checked to be identity-based rather than name-based.
 */
package org.mule.db.commons.internal.domain.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;
import org.mule.db.commons.internal.domain.connection.DbConnection;

public class DynamicDbTypeTestCase {

  /**
   * Shared by setUp and the assertions that compare names, so changing it needs no other edits.
   */
  private static final String TEST_NAME = "DYNAMIC_TYPE";

  /**
   * With none(), a test that never calls expect must finish without throwing; a test that calls
   * expect fails unless a matching exception escapes before it ends.
   */
  @Rule
  public ExpectedException expectedException = ExpectedException.none();

  private DynamicDbType dynamicDbType;
  private PreparedStatement preparedStatement;
  private CallableStatement callableStatement;
  private DbConnection dbConnection;

  @Before
  public void setUp() throws Exception {
    dynamicDbType = new DynamicDbType(TEST_NAME);
    // These mocks are never stubbed or verified; they exist only so the binding methods have
    // non-null arguments.
    preparedStatement = mock(PreparedStatement.class);
    callableStatement = mock(CallableStatement.class);
    dbConnection = mock(DbConnection.class);
  }

  @Test
  public void testConstructor() {
    assertEquals(TEST_NAME, dynamicDbType.getName());
  }

  @Test
  public void testConstructorWithNullName() {
    // No validation is expected: a null name is stored and returned unchanged.
    DynamicDbType typeWithNullName = new DynamicDbType(null);
    assertNull(typeWithNullName.getName());
  }

  @Test
  public void testConstructorWithEmptyName() {
    // An empty name is likewise kept as is rather than rejected or replaced.
    DynamicDbType typeWithEmptyName = new DynamicDbType("");
    assertEquals("", typeWithEmptyName.getName());
  }

  @Test
  public void testGetName() {
    assertEquals(TEST_NAME, dynamicDbType.getName());
  }

  @Test
  public void testGetNameWithSpecialCharacters() {
    String specialName = "SPECIAL_TYPE_123!@#";
    DynamicDbType specialTypeDb = new DynamicDbType(specialName);
    assertEquals(specialName, specialTypeDb.getName());
  }

  @Test
  public void testGetIdThrowsUnsupportedOperationException() {
    // expect must be registered before the call, because the thrown exception ends the test body
    // at that line.
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.getId();
  }

  @Test
  public void testSetParameterValueThrowsUnsupportedOperationException() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.setParameterValue(preparedStatement, 1, "test", dbConnection);
  }

  @Test
  public void testSetParameterValueThrowsUnsupportedOperationExceptionWithNullValue() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    // A null value must still reach the unsupported path rather than some earlier null handling.
    dynamicDbType.setParameterValue(preparedStatement, 1, null, dbConnection);
  }

  @Test
  public void testSetParameterValueThrowsUnsupportedOperationExceptionWithDifferentIndex() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    // Varying the index from 1 to 5 shows the rejection does not depend on parameter position.
    dynamicDbType.setParameterValue(preparedStatement, 5, "test", dbConnection);
  }

  @Test
  public void testGetParameterValueThrowsUnsupportedOperationException() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.getParameterValue(callableStatement, 1);
  }

  @Test
  public void testGetParameterValueThrowsUnsupportedOperationExceptionWithDifferentIndex() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.getParameterValue(callableStatement, 10);
  }

  @Test
  public void testRegisterOutParameterThrowsUnsupportedOperationException() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.registerOutParameter(callableStatement, 1);
  }

  @Test
  public void testRegisterOutParameterThrowsUnsupportedOperationExceptionWithDifferentIndex() throws SQLException {
    expectedException.expect(UnsupportedOperationException.class);
    dynamicDbType.registerOutParameter(callableStatement, 3);
  }

  @Test
  public void testMultipleInstances() {
    DynamicDbType type1 = new DynamicDbType("TYPE_1");
    DynamicDbType type2 = new DynamicDbType("TYPE_2");

    assertEquals("TYPE_1", type1.getName());
    assertEquals("TYPE_2", type2.getName());

    // Verify they both throw UnsupportedOperationException
    try {
      type1.getId();
      fail("Expected UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      // Expected
    }

    try {
      type2.getId();
      fail("Expected UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      // Expected
    }
  }

  @Test
  public void testImplementsDbType() {
    // The fully qualified name only restates the same-package DbType; the check confirms the type
    // can be used wherever DbType is expected.
    assertTrue(dynamicDbType instanceof org.mule.db.commons.internal.domain.type.DbType);
  }

  @Test
  public void testToString() {
    String toString = dynamicDbType.toString();
    assertNotNull(toString);
    // Only the class name is required, so Object's default form of class name, '@' and hex hash
    // passes, as would any override containing it.
    assertTrue(toString.contains("DynamicDbType"));
  }

  @Test
  public void testEqualsAndHashCode() {
    // Same name as the setUp instance, yet it must compare unequal, which shows equals ignores the
    // name.
    DynamicDbType sameType = new DynamicDbType(TEST_NAME);
    DynamicDbType differentType = new DynamicDbType("DIFFERENT_NAME");

    // Reference equality
    assertFalse(dynamicDbType.equals(sameType));
    assertFalse(dynamicDbType.equals(differentType));
    // Equals must return false for null rather than throw.
    assertFalse(dynamicDbType.equals(null));
    assertTrue(dynamicDbType.equals(dynamicDbType));

    // Hash codes should be different (reference-based)
    assertNotEquals(dynamicDbType.hashCode(), sameType.hashCode());
    assertNotEquals(dynamicDbType.hashCode(), differentType.hashCode());
  }

  @Test
  public void testExceptionMessages() {
    try {
      dynamicDbType.getId();
      fail("Expected UnsupportedOperationException");
    } catch (UnsupportedOperationException e) {
      // Accepts either a null or an empty message, so an exception thrown with no text or with an
      // empty string both pass.
      assertTrue(e.getMessage() == null || e.getMessage().isEmpty());
    }
  }
}
