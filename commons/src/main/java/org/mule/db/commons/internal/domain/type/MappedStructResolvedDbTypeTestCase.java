/*
 * Unit tests for MappedStructResolvedDbType that pin down how it keeps the JDBC type id, the SQL
 * type name and a mapped Java class given to its constructor, and how it uses them with a
 * Mockito-mocked CallableStatement. getParameterValue is expected to read the value once through
 * getObject at the given index and hand it back unchanged. registerOutParameter is expected to
 * call the three-argument registerOutParameter with the index, id and name. In both, an
 * SQLException from the statement must reach the caller untouched. Equality is expected to be per
 * instance, and null or empty constructor arguments are stored as given.
 */
package org.mule.db.commons.internal.domain.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.junit.Before;
import org.junit.Test;

/**
 * Unit tests for MappedStructResolvedDbType class
 */
public class MappedStructResolvedDbTypeTestCase {
    
    /**
     * The JDBC STRUCT type code, used as the id for most instances and expected back as the second
     * argument of registerOutParameter.
     */
    private static final int TEST_ID = Types.STRUCT;
    /**
     * Expected as the type-name argument of the three-argument registerOutParameter, beside
     * TEST_ID.
     */
    private static final String TEST_NAME = "TEST_STRUCT_TYPE";
    
    /**
     * The type argument String fixes only the mapped class; getParameterValue still returns
     * Object, so results are compared with assertEquals rather than typed.
     */
    private MappedStructResolvedDbType<String> mappedStructDbType;
    private CallableStatement callableStatement;
    
    /**
     * JUnit runs this before every test, so each test gets a fresh mock with no stubs and no
     * recorded calls; the single-call verify checks below depend on that.
     */
    @Before
    public void setUp() throws Exception {
        mappedStructDbType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, String.class);
        callableStatement = mock(CallableStatement.class);
    }
    
    /**
     * Test constructor with String type
     */
    @Test
    public void testConstructor() {
        assertEquals(TEST_ID, mappedStructDbType.getId());
        assertEquals(TEST_NAME, mappedStructDbType.getName());
        assertEquals(String.class, mappedStructDbType.getMappedClass());
    }
    
    /**
     * Test constructor with different class types
     */
    @Test
    public void testConstructorWithDifferentTypes() {
        MappedStructResolvedDbType<Integer> intType = new MappedStructResolvedDbType<>(TEST_ID, "INT_STRUCT", Integer.class);
        assertEquals(TEST_ID, intType.getId());
        assertEquals("INT_STRUCT", intType.getName());
        assertEquals(Integer.class, intType.getMappedClass());
        
        MappedStructResolvedDbType<Object> objectType = new MappedStructResolvedDbType<>(TEST_ID, "OBJECT_STRUCT", Object.class);
        assertEquals(TEST_ID, objectType.getId());
        assertEquals("OBJECT_STRUCT", objectType.getName());
        assertEquals(Object.class, objectType.getMappedClass());
    }
    
    /**
     * Test getMappedClass method
     */
    @Test
    public void testGetMappedClass() {
        assertEquals(String.class, mappedStructDbType.getMappedClass());
    }
    
    /**
     * Test getMappedClass with different types
     */
    @Test
    public void testGetMappedClassWithDifferentTypes() {
        MappedStructResolvedDbType<Long> longType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Long.class);
        assertEquals(Long.class, longType.getMappedClass());
        
        MappedStructResolvedDbType<Double> doubleType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Double.class);
        assertEquals(Double.class, doubleType.getMappedClass());
    }
    
    /**
     * Test getParameterValue method
     */
    @Test
    public void testGetParameterValue() throws SQLException {
        String expectedValue = "test_value";
        // Only index 1 is stubbed; a Mockito mock returns null for any other index, so a read at
        // the wrong index would fail the assertEquals.
        when(callableStatement.getObject(1)).thenReturn(expectedValue);
        
        Object result = mappedStructDbType.getParameterValue(callableStatement, 1);
        
        assertEquals(expectedValue, result);
        // verify with no mode means exactly one call, so getParameterValue must read the column
        // once and not, for example, check wasNull with a second read.
        verify(callableStatement).getObject(1);
    }
    
    /**
     * Test getParameterValue with different index
     */
    @Test
    public void testGetParameterValueWithDifferentIndex() throws SQLException {
        String expectedValue = "another_value";
        // Stubbing index 5 shows the index is passed through as given, not shifted or fixed to 1.
        when(callableStatement.getObject(5)).thenReturn(expectedValue);
        
        Object result = mappedStructDbType.getParameterValue(callableStatement, 5);
        
        assertEquals(expectedValue, result);
        verify(callableStatement).getObject(5);
    }
    
    /**
     * Test getParameterValue with null return
     */
    @Test
    public void testGetParameterValueWithNull() throws SQLException {
        // A SQL NULL out parameter comes back from getObject as null; the test expects it returned
        // as null, not converted to the mapped class.
        when(callableStatement.getObject(1)).thenReturn(null);
        
        Object result = mappedStructDbType.getParameterValue(callableStatement, 1);
        
        assertNull(result);
        verify(callableStatement).getObject(1);
    }
    
    /**
     * Test getParameterValue with different types
     */
    @Test
    public void testGetParameterValueWithDifferentTypes() throws SQLException {
        MappedStructResolvedDbType<Integer> intType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Integer.class);
        Integer intValue = 42;
        // The Integer 42 is returned as the same boxed value, showing no conversion happens even
        // when the mapped class matches.
        when(callableStatement.getObject(1)).thenReturn(intValue);
        
        Object result = intType.getParameterValue(callableStatement, 1);
        
        assertEquals(intValue, result);
        verify(callableStatement).getObject(1);
        
        MappedStructResolvedDbType<Object> objectType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Object.class);
        Object objectValue = new Object();
        // Index 2 keeps this stub apart from the index-1 stub above, so each verify counts its own
        // single call on the shared mock.
        when(callableStatement.getObject(2)).thenReturn(objectValue);
        
        Object result2 = objectType.getParameterValue(callableStatement, 2);
        
        assertEquals(objectValue, result2);
        verify(callableStatement).getObject(2);
    }
    
    /**
     * Test getParameterValue with SQLException
     */
    @Test
    public void testGetParameterValueWithSQLException() throws SQLException {
        // The mock throws on the read, so the check is that getParameterValue lets the exception
        // out.
        when(callableStatement.getObject(1)).thenThrow(new SQLException("Database error"));
        
        try {
            mappedStructDbType.getParameterValue(callableStatement, 1);
            // Reached only if no exception escaped, which turns a swallowed SQLException into a
            // failure.
            fail("Expected SQLException");
        } catch (SQLException e) {
            // Comparing the message shows the same exception arrives, not one wrapped in another
            // type.
            assertEquals("Database error", e.getMessage());
        }
        
        // Confirms the read was tried before the exception, so the failure came from getObject and
        // not from an earlier check.
        verify(callableStatement).getObject(1);
    }
    
    /**
     * Test that MappedStructResolvedDbType is an AbstractStructuredDbType
     */
    @Test
    public void testInheritanceFromAbstractStructuredDbType() {
        // The three checks tie the class into the type hierarchy, so code that accepts DbType or
        // ResolvedDbType can take it.
        assertTrue(mappedStructDbType instanceof AbstractStructuredDbType);
        assertTrue(mappedStructDbType instanceof ResolvedDbType);
        assertTrue(mappedStructDbType instanceof DbType);
    }
    
    /**
     * Test registerOutParameter method
     */
    @Test
    public void testRegisterOutParameter() throws SQLException {
        mappedStructDbType.registerOutParameter(callableStatement, 1);
        
        // The three-argument overload carries the SQL type name, which JDBC uses for named user
        // types such as STRUCT; a call with id only would not match this verify.
        verify(callableStatement).registerOutParameter(1, TEST_ID, TEST_NAME);
    }
    
    /**
     * Test registerOutParameter with different parameters
     */
    @Test
    public void testRegisterOutParameterWithDifferentIndex() throws SQLException {
        // Index 3 shows the position is forwarded as given to the statement.
        mappedStructDbType.registerOutParameter(callableStatement, 3);
        
        verify(callableStatement).registerOutParameter(3, TEST_ID, TEST_NAME);
    }
    
    /**
     * Test registerOutParameter with SQLException
     */
    @Test
    public void testRegisterOutParameterWithSQLException() throws SQLException {
        // doThrow is needed because registerOutParameter returns void, and when(...) cannot stub a
        // void call.
        doThrow(new SQLException("Registration error")).when(callableStatement)
                .registerOutParameter(1, TEST_ID, TEST_NAME);
        
        try {
            mappedStructDbType.registerOutParameter(callableStatement, 1);
            fail("Expected SQLException");
        } catch (SQLException e) {
            assertEquals("Registration error", e.getMessage());
        }
        
        // Shows the registration was attempted with the exact index, id and name before the
        // exception came back.
        verify(callableStatement).registerOutParameter(1, TEST_ID, TEST_NAME);
    }
    
    /**
     * Test multiple instances with same ID but different names
     */
    @Test
    public void testMultipleInstances() {
        // Same id with different names and classes: each instance must keep its own name and
        // class, with nothing shared between them.
        MappedStructResolvedDbType<String> type1 = new MappedStructResolvedDbType<>(TEST_ID, "TYPE_1", String.class);
        MappedStructResolvedDbType<Integer> type2 = new MappedStructResolvedDbType<>(TEST_ID, "TYPE_2", Integer.class);
        
        assertEquals("TYPE_1", type1.getName());
        assertEquals("TYPE_2", type2.getName());
        assertEquals(String.class, type1.getMappedClass());
        assertEquals(Integer.class, type2.getMappedClass());
    }
    
    /**
     * Test toString method
     */
    @Test
    public void testToString() {
        // Only requires some non-empty text; no format is asserted, so the content of toString may
        // change freely.
        String toString = mappedStructDbType.toString();
        
        assertNotNull(toString);
        assertFalse(toString.isEmpty());
    }
    
    /**
     * Test that equals and hashCode are identity based
     */
    @Test
    public void testEqualsAndHashCode() {
        MappedStructResolvedDbType<String> type1 = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, String.class);
        MappedStructResolvedDbType<String> type2 = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, String.class);
        MappedStructResolvedDbType<Integer> type3 = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Integer.class);
        
        // type1 and type2 were built from identical arguments yet must not be equal, which is what
        // makes equality identity-based.
        assertFalse(type1.equals(type2));
        assertFalse(type1.equals(type3));
        assertFalse(type1.equals(null));
        // Reflexive case: an instance equals only itself.
        assertTrue(type1.equals(type1));
        
        // Test that different instances have different hash codes
        // (though this is not guaranteed by the contract)
        assertNotEquals(type1.hashCode(), type2.hashCode());
        // Different mapped classes must also give different hash codes here, matching the
        // per-instance equality above.
        assertNotEquals(type1.hashCode(), type3.hashCode());
    }
    
    /**
     * Test generic type safety
     */
    @Test
    public void testGenericTypeSafety() {
        // Test that the class is properly parameterized
        MappedStructResolvedDbType<String> stringType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, String.class);
        MappedStructResolvedDbType<Integer> intType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, Integer.class);
        
        // Ensure generic parameters are properly preserved
        assertNotSame(stringType.getMappedClass(), intType.getMappedClass());
        assertEquals(String.class, stringType.getMappedClass());
        assertEquals(Integer.class, intType.getMappedClass());
    }
    
    /**
     * Test constructor with null mapped class
     */
    @Test
    public void testConstructorWithNullMappedClass() {
        // A null mapped class is accepted without an exception and returned as null, so callers of
        // getMappedClass must allow for null.
        MappedStructResolvedDbType<Object> nullType = new MappedStructResolvedDbType<>(TEST_ID, TEST_NAME, null);
        
        assertNull(nullType.getMappedClass());
    }
    
    /**
     * Test constructor with empty name
     */
    @Test
    public void testConstructorWithEmptyName() {
        // The empty name is stored and returned as is, not replaced or rejected.
        MappedStructResolvedDbType<String> emptyNameType = new MappedStructResolvedDbType<>(TEST_ID, "", String.class);
        
        assertEquals("", emptyNameType.getName());
        assertEquals(String.class, emptyNameType.getMappedClass());
    }
    
    /**
     * Test constructor with null name
     */
    @Test
    public void testConstructorWithNullName() {
        // A null name is also accepted; registerOutParameter would then pass null as the type
        // name.
        MappedStructResolvedDbType<String> nullNameType = new MappedStructResolvedDbType<>(TEST_ID, null, String.class);
        
        assertNull(nullNameType.getName());
        assertEquals(String.class, nullNameType.getMappedClass());
    }
}
