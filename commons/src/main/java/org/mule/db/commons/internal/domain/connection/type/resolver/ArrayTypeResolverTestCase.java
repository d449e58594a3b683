/*
 * Unit tests for ArrayTypeResolver, run against mocked JDBC objects so no database is needed.
 * setUp chains the mocks so that preparing any statement on the connection yields a statement
 * whose query yields one shared result set, and each test then stubs next() and getString() to
 * shape the rows. The resolveType tests check the query text, the parameter binding order, the row
 * handling and the optional cache map. The resolveLobs and resolveLobIn tests check which elements
 * are passed to the connection's three- and four-argument doResolveLobIn, and how often. The
 * static name helpers are checked on their own.
 */
package org.mule.db.commons.internal.domain.connection.type.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.lenient;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DefaultDbConnection;
import org.mule.db.commons.internal.domain.type.ResolvedDbType;

@RunWith(MockitoJUnitRunner.class)
public class ArrayTypeResolverTestCase {

  @Mock
  private DefaultDbConnection mockConnection;

  @Mock
  private PreparedStatement mockPreparedStatement;

  @Mock
  private ResultSet mockResultSet;

  @Mock
  private Struct mockStruct;

  /**
   * Built anew in setUp for every test, so cache or mock state from one test cannot reach another.
   */
  private ArrayTypeResolver arrayTypeResolver;

  @Mock
  private ResolvedDbType mockResolvedDbType;

  @Before
  public void setUp() throws Exception {
    arrayTypeResolver = new ArrayTypeResolver(mockConnection);

    // Lenient because several tests never prepare a statement, such as the cache-hit test and
    // every LOB test.
    lenient().when(mockConnection.prepareStatement(anyString())).thenReturn(mockPreparedStatement);
    lenient().when(mockPreparedStatement.executeQuery()).thenReturn(mockResultSet);
    // The id 1 and the name TEST_TYPE are the values testResolveLobIn expects as the third and
    // fourth arguments of the four-argument doResolveLobIn.
    lenient().when(mockResolvedDbType.getId()).thenReturn(1);
    lenient().when(mockResolvedDbType.getName()).thenReturn("TEST_TYPE");
  }

  @Test
  public void testConstructor() {
    ArrayTypeResolver resolver = new ArrayTypeResolver(mockConnection);
    assertNotNull(resolver);
  }

  @Test
  public void testResolveTypeWithSimpleTypeName() throws SQLException {
    // Returning true and then false gives exactly one row before the loop ends.
    when(mockResultSet.next()).thenReturn(true, false);
    when(mockResultSet.getString("ELEM_TYPE_NAME")).thenReturn("RESOLVED_TYPE");

    String result = arrayTypeResolver.resolveType("SIMPLE_TYPE");

    assertEquals("RESOLVED_TYPE", result);
    verify(mockConnection).prepareStatement(eq("SELECT * FROM SYS.ALL_COLL_TYPES WHERE TYPE_NAME = ?"));
    verify(mockPreparedStatement).setString(eq(1), eq("SIMPLE_TYPE"));
    // A name without a dot binds only the first placeholder; this guards against an owner
    // parameter being bound anyway.
    verify(mockPreparedStatement, never()).setString(eq(2), anyString());
  }

  @Test
  public void testResolveTypeWithOwnerTypeName() throws SQLException {
    when(mockResultSet.next()).thenReturn(true, false);
    when(mockResultSet.getString("ELEM_TYPE_NAME")).thenReturn("RESOLVED_TYPE");

    // The name is split at the dot: COMPLEX_TYPE is bound to the TYPE_NAME placeholder (1) and
    // OWNER to the OWNER placeholder (2), matching their order in the query text.
    String result = arrayTypeResolver.resolveType("OWNER.COMPLEX_TYPE");

    assertEquals("RESOLVED_TYPE", result);
    verify(mockConnection).prepareStatement(eq("SELECT * FROM SYS.ALL_COLL_TYPES WHERE TYPE_NAME = ? AND OWNER = ?"));
    verify(mockPreparedStatement).setString(eq(1), eq("COMPLEX_TYPE"));
    verify(mockPreparedStatement).setString(eq(2), eq("OWNER"));
  }

  @Test
  public void testResolveTypeWithNoResult() throws SQLException {
    when(mockResultSet.next()).thenReturn(false);

    String result = arrayTypeResolver.resolveType("NON_EXISTENT_TYPE");

    // With no row, the input name itself comes back rather than null or an error.
    assertEquals("NON_EXISTENT_TYPE", result);
    verify(mockConnection).prepareStatement(eq("SELECT * FROM SYS.ALL_COLL_TYPES WHERE TYPE_NAME = ?"));
  }

  @Test
  public void testResolveTypeWithMultipleResults() throws SQLException {
    // Two rows followed by the end; FIRST_TYPE is read first and LAST_TYPE second.
    when(mockResultSet.next()).thenReturn(true, true, false);
    when(mockResultSet.getString("ELEM_TYPE_NAME")).thenReturn("FIRST_TYPE", "LAST_TYPE");

    String result = arrayTypeResolver.resolveType("MULTI_RESULT_TYPE");

    // Each row overwrites the result, so the last row read decides the value.
    assertEquals("LAST_TYPE", result);
    verify(mockConnection).prepareStatement(eq("SELECT * FROM SYS.ALL_COLL_TYPES WHERE TYPE_NAME = ?"));
  }

  @Test
  public void testResolveTypeWithSQLException() throws SQLException {
    // Overrides the lenient setUp stub so that preparing fails; the exception must reach the
    // caller unchanged.
    when(mockConnection.prepareStatement(anyString())).thenThrow(new SQLException("Database error"));

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveType("ERROR_TYPE"));
  }

  @Test
  public void testResolveTypeWithCache() throws SQLException {
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    typeCache.put("CACHED_TYPE", "CACHED_RESULT");

    // A name already present in the supplied map is returned from it without any query.
    String result = arrayTypeResolver.resolveType("CACHED_TYPE", typeCache);

    assertEquals("CACHED_RESULT", result);
    verify(mockConnection, never()).prepareStatement(anyString());
  }

  @Test
  public void testResolveTypeWithCacheMiss() throws SQLException {
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    when(mockResultSet.next()).thenReturn(true, false);
    when(mockResultSet.getString("ELEM_TYPE_NAME")).thenReturn("NEW_RESULT");

    String result = arrayTypeResolver.resolveType("NEW_TYPE", typeCache);

    assertEquals("NEW_RESULT", result);
    // On a miss, the resolved value is stored in the caller's map under the original, unsplit
    // name.
    assertEquals("NEW_RESULT", typeCache.get("NEW_TYPE"));
    verify(mockConnection).prepareStatement(eq("SELECT * FROM SYS.ALL_COLL_TYPES WHERE TYPE_NAME = ?"));
  }

  @Test
  public void testResolveLobsWithStructElements() throws SQLException {
    Object[] elements = { mockStruct, mockStruct };

    arrayTypeResolver.resolveLobs(elements, 1, "STRUCT_TYPE");

    // Struct elements are left as they are and trigger no LOB call.
    verify(mockConnection, never()).doResolveLobIn(any(), anyInt(), anyString());
  }

  @Test
  public void testResolveLobsWithCollectionElements() throws SQLException {
    List<String> list1 = Arrays.asList("item1", "item2");
    List<String> list2 = Arrays.asList("item3", "item4");
    Object[] elements = { list1, list2 };

    arrayTypeResolver.resolveLobs(elements, 1, "COLLECTION_TYPE");

    // One call per list element, each with the same index and type name passed through unchanged.
    verify(mockConnection, times(2)).doResolveLobIn(any(Object[].class), eq(1), eq("COLLECTION_TYPE"));
    // Each list is replaced in place inside the caller's array by an Object[], so callers see the
    // converted form afterwards.
    assertTrue(elements[0] instanceof Object[]);
    assertTrue(elements[1] instanceof Object[]);
  }

  @Test
  public void testResolveLobsWithIterableElements() throws SQLException {
    Iterable<String> iterable1 = Arrays.asList("item1", "item2");
    Iterable<String> iterable2 = Arrays.asList("item3", "item4");
    Object[] elements = { iterable1, iterable2 };

    // Any Iterable that is a List takes the same path; the index 2 is forwarded as given.
    arrayTypeResolver.resolveLobs(elements, 2, "ITERABLE_TYPE");

    verify(mockConnection, times(2)).doResolveLobIn(any(Object[].class), eq(2), eq("ITERABLE_TYPE"));
    assertTrue(elements[0] instanceof Object[]);
    assertTrue(elements[1] instanceof Object[]);
  }

  @Test
  public void testResolveLobsWithObjectArrayElements() throws SQLException {
    Object[] array1 = { "item1", "item2" };
    Object[] array2 = { "item3", "item4" };
    Object[] elements = { array1, array2 };

    arrayTypeResolver.resolveLobs(elements, 3, "ARRAY_TYPE");

    // Elements that are already Object[] are passed on directly; no replacement is asserted here.
    verify(mockConnection, times(2)).doResolveLobIn(any(Object[].class), eq(3), eq("ARRAY_TYPE"));
  }

  @Test
  public void testResolveLobsWithUnsupportedElementType() {
    // None of these element kinds is a Struct, collection or array, so the call is expected to
    // fail with an unchecked exception.
    Object[] elements = { "string", 123, new Object() };

    assertThrows(RuntimeException.class,
                 () -> arrayTypeResolver.resolveLobs(elements, 1, "UNSUPPORTED_TYPE"));
  }

  @Test
  public void testResolveLobsWithEmptyArray() throws SQLException {
    Object[] elements = new Object[0];

    arrayTypeResolver.resolveLobs(elements, 1, "EMPTY_TYPE");

    // With empty array, no LOBs should be resolved
    verify(mockConnection, never()).doResolveLobIn(any(), anyInt(), anyString());
  }

  @Test
  public void testResolveLobIn() throws SQLException {
    // Each nested array in the attributes produces one four-argument call, which also carries the
    // type's id and name from the mocked ResolvedDbType.
    Object[] attributes = { new Object[] { "attr1", "attr2" }, new Object[] { "attr3", "attr4" } };

    arrayTypeResolver.resolveLobIn(attributes, 1, mockResolvedDbType);

    // Two nested arrays give two calls, each with index 1, id 1 and name TEST_TYPE.
    verify(mockConnection, times(2)).doResolveLobIn(any(Object[].class), eq(1), eq(1), eq("TEST_TYPE"));
  }

  @Test
  public void testResolveLobInWithEmptyAttributes() throws SQLException {
    Object[] attributes = new Object[0];

    arrayTypeResolver.resolveLobIn(attributes, 1, mockResolvedDbType);

    // With empty array, there should be no calls to doResolveLobIn
    verify(mockConnection, never()).doResolveLobIn(any(), anyInt(), anyInt(), anyString());
  }

  @Test
  public void testResolveLobInWithSQLException() throws SQLException {
    Object[] attributes = { new Object[] { "attr1" } };
    // A failure inside the connection's LOB handling is expected to surface as the same
    // SQLException type.
    doThrow(new SQLException("Database error")).when(mockConnection).doResolveLobIn(any(), anyInt(), anyInt(), anyString());

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveLobIn(attributes, 1, mockResolvedDbType));
  }

  @Test
  public void testGetOwnerFromWithOwner() {
    String typeName = "SCHEMA.TABLE_NAME";
    // The owner is the text before the first dot: SCHEMA.
    Optional<String> result = ArrayTypeResolver.getOwnerFrom(typeName);

    assertTrue(result.isPresent());
    assertEquals("SCHEMA", result.get());
  }

  @Test
  public void testGetOwnerFromWithoutOwner() {
    String typeName = "TABLE_NAME";
    Optional<String> result = ArrayTypeResolver.getOwnerFrom(typeName);

    assertFalse(result.isPresent());
  }

  @Test
  public void testGetOwnerFromWithMultipleDots() {
    // Only the first dot splits, so SCHEMA.TABLE.COLUMN still yields SCHEMA and not SCHEMA.TABLE.
    String typeName = "SCHEMA.TABLE.COLUMN";
    Optional<String> result = ArrayTypeResolver.getOwnerFrom(typeName);

    assertTrue(result.isPresent());
    assertEquals("SCHEMA", result.get());
  }

  @Test
  public void testGetOwnerFromWithEmptyString() {
    String typeName = "";
    Optional<String> result = ArrayTypeResolver.getOwnerFrom(typeName);

    // An empty name has no dot, so no owner is reported.
    assertFalse(result.isPresent());
  }

  @Test
  public void testGetTypeSimpleNameWithOwner() {
    String typeName = "SCHEMA.TABLE_NAME";
    String result = ArrayTypeResolver.getTypeSimpleName(typeName);

    assertEquals("TABLE_NAME", result);
  }

  @Test
  public void testGetTypeSimpleNameWithoutOwner() {
    String typeName = "TABLE_NAME";
    String result = ArrayTypeResolver.getTypeSimpleName(typeName);

    assertEquals("TABLE_NAME", result);
  }

  @Test
  public void testGetTypeSimpleNameWithMultipleDots() {
    String typeName = "SCHEMA.TABLE.COLUMN";
    // Everything after the first dot is kept, dots included: TABLE.COLUMN.
    String result = ArrayTypeResolver.getTypeSimpleName(typeName);

    assertEquals("TABLE.COLUMN", result);
  }

  @Test
  public void testGetTypeSimpleNameWithEmptyString() {
    String typeName = "";
    String result = ArrayTypeResolver.getTypeSimpleName(typeName);

    // With no dot the name is returned as it is, which for the empty string is the empty string.
    assertEquals("", result);
  }

  @Test
  public void testGetTypeSimpleNameWithOnlyDot() {
    String typeName = ".";
    // A lone dot leaves nothing after it, so the result is empty.
    String result = ArrayTypeResolver.getTypeSimpleName(typeName);

    assertEquals("", result);
  }

  @Test
  public void testResolveLobsWithMixedElementTypes() throws SQLException {
    List<String> list = Arrays.asList("item1", "item2");
    Object[] array = { "item3", "item4" };
    // One element of each accepted kind; the Struct at index 0 is skipped and the other two are
    // handled.
    Object[] elements = { mockStruct, list, array };

    arrayTypeResolver.resolveLobs(elements, 1, "MIXED_TYPE");

    // Only Collection and Object[] should be processed
    verify(mockConnection, times(2)).doResolveLobIn(any(Object[].class), eq(1), eq("MIXED_TYPE"));
    // The list at index 1 has become an Object[]; the array at index 2 stays an Object[].
    assertTrue(elements[1] instanceof Object[]);
    assertTrue(elements[2] instanceof Object[]);
  }

  @Test
  public void testResolveLobsWithNullElements() throws SQLException {
    // A null element is not skipped: with null first, the call is expected to end in an unchecked
    // exception.
    Object[] elements = { null, "string", null };

    assertThrows(RuntimeException.class, () -> arrayTypeResolver.resolveLobs(elements, 1, "NULL_TYPE"));
  }

  @Test
  public void testResolveLobInWithNullAttributes() throws SQLException {
    // A null attributes array is expected to fail with NullPointerException before any connection
    // call.
    assertThrows(NullPointerException.class, () -> arrayTypeResolver.resolveLobIn(null, 1, mockResolvedDbType));
  }

  @Test
  public void testResolveLobInWithNullResolvedDbType() throws SQLException {
    // One element is supplied so that the method reaches the point where it reads from the null
    // type.
    Object[] attributes = { new Object[] { "attr1" } };

    assertThrows(NullPointerException.class, () -> arrayTypeResolver.resolveLobIn(attributes, 1, null));
  }

  @Test
  public void testResolveLobsWithSQLExceptionInConnection() throws SQLException {
    Object[] elements = { new Object[] { "item1" } };
    // Stubbed on the three-argument overload, the one resolveLobs uses.
    doThrow(new SQLException("Connection error")).when(mockConnection).doResolveLobIn(any(), anyInt(), anyString());

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveLobs(elements, 1, "ERROR_TYPE"));
  }

  @Test
  public void testResolveTypeWithDatabaseConnectionError() throws SQLException {
    // Failure when running the query after a successful prepare must also propagate.
    when(mockPreparedStatement.executeQuery()).thenThrow(new SQLException("Connection error"));

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveType("ERROR_TYPE"));
  }

  @Test
  public void testResolveTypeWithResultSetError() throws SQLException {
    // Failure while stepping through rows must also propagate.
    when(mockResultSet.next()).thenThrow(new SQLException("ResultSet error"));

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveType("ERROR_TYPE"));
  }

  @Test
  public void testResolveTypeWithPreparedStatementError() throws SQLException {
    // Failure while binding a parameter must also propagate.
    doThrow(new SQLException("PreparedStatement error")).when(mockPreparedStatement).setString(anyInt(), anyString());

    assertThrows(SQLException.class, () -> arrayTypeResolver.resolveType("ERROR_TYPE"));
  }

  @Test
  public void testResolveLobsWithComplexCollection() throws SQLException {
    // Only the outer list is an element, so one call is expected; the inner lists stay inside the
    // converted array and are not handled separately here.
    List<List<String>> nestedList =
        Arrays.asList(Arrays.asList("nested1", "nested2"),
                      Arrays.asList("nested3", "nested4"));
    Object[] elements = { nestedList };

    arrayTypeResolver.resolveLobs(elements, 1, "NESTED_TYPE");

    // verify without times() means exactly one call with these arguments.
    verify(mockConnection).doResolveLobIn(any(Object[].class), eq(1), eq("NESTED_TYPE"));
    assertTrue(elements[0] instanceof Object[]);
  }

  @Test
  public void testResolveLobsWithArrayList() throws SQLException {
    ArrayList<String> arrayList = new ArrayList<>();
    arrayList.add("item1");
    arrayList.add("item2");
    Object[] elements = { arrayList };

    arrayTypeResolver.resolveLobs(elements, 1, "ARRAYLIST_TYPE");

    verify(mockConnection).doResolveLobIn(any(Object[].class), eq(1), eq("ARRAYLIST_TYPE"));
    // A mutable ArrayList is converted the same way as the fixed-size lists above.
    assertTrue(elements[0] instanceof Object[]);
  }

  @Test
  public void testResolveLobsWithEmptyCollection() throws SQLException {
    List<String> emptyList = new ArrayList<>();
    Object[] elements = { emptyList };

    arrayTypeResolver.resolveLobs(elements, 1, "EMPTY_COLLECTION_TYPE");

    // An empty collection is still converted and handed to the connection, unlike an empty outer
    // array, which yields no calls.
    verify(mockConnection).doResolveLobIn(any(Object[].class), eq(1), eq("EMPTY_COLLECTION_TYPE"));
    assertTrue(elements[0] instanceof Object[]);
    // The converted array keeps the collection's size of 0.
    assertEquals(0, ((Object[]) elements[0]).length);
  }

  @Test
  public void testResolveLobsWithEmptyObjectArray() throws SQLException {
    Object[] emptyArray = new Object[0];
    Object[] elements = { emptyArray };

    arrayTypeResolver.resolveLobs(elements, 1, "EMPTY_ARRAY_TYPE");

    // An empty Object[] element is still passed on once, so emptiness of an element does not skip
    // it.
    verify(mockConnection).doResolveLobIn(any(Object[].class), eq(1), eq("EMPTY_ARRAY_TYPE"));
  }

}
