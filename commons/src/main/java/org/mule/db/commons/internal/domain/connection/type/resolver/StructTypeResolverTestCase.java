/*
 * Unit tests pin down how StructTypeResolver behaves around a mocked DefaultDbConnection.
 * resolveType, with or without a cache map, is expected to return the given name unchanged.
 * resolveLobs and resolveLobIn are expected to pass their arguments on to the connection's
 * doResolveLobIn overloads, which Mockito verify checks. A fresh resolver is built in setUp before
 * every test over mocks the runner recreates per test, so call counts never carry over between
 * tests. A last group of reflective checks fixes the public shape: package, name, modifiers,
 * constructor, method signatures, the declared SQLException, and the private connection field.
 */
package org.mule.db.commons.internal.domain.connection.type.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DefaultDbConnection;
import org.mule.db.commons.internal.domain.type.ResolvedDbType;

/**
 * Test case for {@link StructTypeResolver}
 */
@RunWith(MockitoJUnitRunner.class)
public class StructTypeResolverTestCase {

  /**
   * Recreated for each test; unstubbed calls on it do nothing and return defaults, so these tests
   * only verify what the resolver sent to it and never depend on what it returns.
   */
  @Mock
  private DefaultDbConnection mockConnection;

  /**
   * Used only by the resolveLobIn tests, which stub both its id and its name. The default
   * MockitoJUnitRunner reports stubs a test never uses, so resolveLobIn must read both getId and
   * getName or those tests fail.
   */
  @Mock
  private ResolvedDbType mockResolvedDbType;

  /**
   * Rebuilt in setUp before each test, so every verify count below starts from zero for the
   * current test.
   */
  private StructTypeResolver structTypeResolver;

  @Before
  public void setUp() {
    structTypeResolver = new StructTypeResolver(mockConnection);
  }

  @Test
  public void testConstructor() {
    StructTypeResolver resolver = new StructTypeResolver(mockConnection);
    // Only checks that construction over a mock succeeds; nothing is verified on the connection
    // here.
    assertNotNull(resolver);
  }

  @Test
  public void testConstructorWithNullConnection() {
    // Passing null must not throw, so the constructor may neither dereference nor reject its
    // argument.
    StructTypeResolver resolver = new StructTypeResolver(null);
    assertNotNull(resolver);
  }

  @Test
  public void testResolveTypeWithSimpleTypeName() {
    String typeName = "VARCHAR";
    // With no connection stubbing at all, VARCHAR in must give VARCHAR out, so the single-argument
    // overload echoes its input.
    String result = structTypeResolver.resolveType(typeName);
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveTypeWithNullTypeName() {
    // A null name yields null rather than an exception, so anything done with the name must allow
    // for null first.
    String result = structTypeResolver.resolveType(null);
    assertNull(result);
  }

  @Test
  public void testResolveTypeWithEmptyTypeName() {
    // The empty string comes back as the empty string, not null.
    String result = structTypeResolver.resolveType("");
    assertEquals("", result);
  }

  @Test
  public void testResolveTypeWithWhitespaceTypeName() {
    // Three spaces come back as three spaces, so the name is neither trimmed nor normalised.
    String result = structTypeResolver.resolveType("   ");
    assertEquals("   ", result);
  }

  @Test
  public void testResolveTypeWithSpecialCharacters() {
    String typeName = "CUSTOM_TYPE_123";
    String result = structTypeResolver.resolveType(typeName);
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveTypeWithUnicodeCharacters() {
    // Non-ASCII letters must survive as given, so no case folding or character filtering happens.
    String typeName = "TYPÉ_ÑAME";
    String result = structTypeResolver.resolveType(typeName);
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveTypeWithVeryLongTypeName() {
    // A new char array is filled with NUL characters; replace turns each of the 1000 into 'A',
    // giving a 1000-character name that must come back whole, so no length limit applies.
    String longTypeName = new String(new char[1000]).replace('\0', 'A');
    String result = structTypeResolver.resolveType(longTypeName);
    assertEquals(longTypeName, result);
  }

  @Test
  public void testResolveTypeWithTypeCache() throws SQLException {
    String typeName = "INTEGER";
    // Starts empty; only the returned name is asserted, not what the map holds afterwards.
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    
    // Even with an unstubbed connection the expected result is the name itself.
    String result = structTypeResolver.resolveType(typeName, typeCache);
    
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveTypeWithTypeCacheAndNullTypeName() throws SQLException {
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    // A null name with a real cache still gives null back, matching the single-argument overload.
    String result = structTypeResolver.resolveType(null, typeCache);
    assertNull(result);
  }

  @Test
  public void testResolveTypeWithTypeCacheAndEmptyTypeName() throws SQLException {
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    // An empty name with a cache is returned as the empty string.
    String result = structTypeResolver.resolveType("", typeCache);
    assertEquals("", result);
  }

  @Test
  public void testResolveTypeWithNullTypeCache() throws SQLException {
    String typeName = "VARCHAR";
    // A null cache must be tolerated: VARCHAR still comes back, so the method cannot read or write
    // the map without first allowing for null.
    String result = structTypeResolver.resolveType(typeName, null);
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveTypeWithTypeCacheAndSpecialCharacters() throws SQLException {
    String typeName = "CUSTOM_TYPE_@#$%";
    ConcurrentHashMap<String, String> typeCache = new ConcurrentHashMap<>();
    // Symbols in the name pass through unchanged when a cache is supplied.
    String result = structTypeResolver.resolveType(typeName, typeCache);
    assertEquals(typeName, result);
  }

  @Test
  public void testResolveLobs() throws SQLException {
    Object[] elements = {"value1", "value2", "value3"};
    Integer index = 1;
    String dataTypeName = "CLOB";
    
    // resolveLobs must hand the same array, index and type name to the connection's three-argument
    // doResolveLobIn.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    
    // verify with no mode means exactly one call with arguments equal to these; a second call or
    // changed arguments fail the test.
    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithNullElements() throws SQLException {
    Integer index = 0;
    String dataTypeName = "BLOB";
    // Null elements are forwarded rather than rejected, so the resolver does no null check of its
    // own.
    structTypeResolver.resolveLobs(null, index, dataTypeName);
    verify(mockConnection).doResolveLobIn(null, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithEmptyElements() throws SQLException {
    Object[] elements = new Object[0];
    Integer index = 0;
    String dataTypeName = "CLOB";
    
    // An empty array is forwarded too, with index 0 pointing past its end.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    
    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithNullDataTypeName() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = 1;
    // A null type name reaches the connection as null.
    structTypeResolver.resolveLobs(elements, index, null);
    verify(mockConnection).doResolveLobIn(elements, index, null);
  }

  @Test
  public void testResolveLobsWithNegativeIndex() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = -1;
    String dataTypeName = "CLOB";
    
    // An index of -1 is passed straight through, so the resolver does no bounds check against the
    // elements.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    
    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithLargeIndex() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = Integer.MAX_VALUE;
    String dataTypeName = "BLOB";
    
    // Integer.MAX_VALUE with only two elements is still forwarded unchanged, again showing no
    // range check.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    
    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithEmptyDataTypeName() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = 1;
    String dataTypeName = "";
    // An empty type name is forwarded as given.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobsWithWhitespaceDataTypeName() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = 1;
    String dataTypeName = "   ";

    // Whitespace in the type name is not trimmed before delegation.
    structTypeResolver.resolveLobs(elements, index, dataTypeName);

    verify(mockConnection).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testResolveLobIn() throws SQLException {
    Object[] attributes = {"attr1", "attr2", "attr3"};
    Integer index = 2;
    // Both stubs must be consumed; the call expected below shows id 1 and name TEST_TYPE taken out
    // of the ResolvedDbType and passed to the four-argument overload.
    when(mockResolvedDbType.getId()).thenReturn(1);
    when(mockResolvedDbType.getName()).thenReturn("TEST_TYPE");
    
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    
    // Same array, index 2, then the stubbed id and name in that order; swapping the order or
    // calling the three-argument overload fails.
    verify(mockConnection).doResolveLobIn(attributes, index, 1, "TEST_TYPE");
  }

  @Test
  public void testResolveLobInWithNullAttributes() throws SQLException {
    Integer index = 0;
    when(mockResolvedDbType.getId()).thenReturn(2);
    when(mockResolvedDbType.getName()).thenReturn("NULL_TYPE");
    // Null attributes are forwarded while the id 2 and name NULL_TYPE are still read from the
    // type.
    structTypeResolver.resolveLobIn(null, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(null, index, 2, "NULL_TYPE");
  }

  @Test
  public void testResolveLobInWithEmptyAttributes() throws SQLException {
    Object[] attributes = new Object[0];
    Integer index = 0;
    when(mockResolvedDbType.getId()).thenReturn(3);
    when(mockResolvedDbType.getName()).thenReturn("EMPTY_TYPE");
    // An empty attribute array is forwarded as is, with index 0.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 3, "EMPTY_TYPE");
  }

  @Test
  public void testResolveLobInWithNegativeIndex() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = -1;
    when(mockResolvedDbType.getId()).thenReturn(5);
    when(mockResolvedDbType.getName()).thenReturn("NEGATIVE_INDEX_TYPE");
    // A negative index passes through to the connection unchanged.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 5, "NEGATIVE_INDEX_TYPE");
  }

  @Test
  public void testResolveLobInWithLargeIndex() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = Integer.MAX_VALUE;
    when(mockResolvedDbType.getId()).thenReturn(6);
    when(mockResolvedDbType.getName()).thenReturn("LARGE_INDEX_TYPE");
    // Integer.MAX_VALUE as index is forwarded without any check against the two attributes.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 6, "LARGE_INDEX_TYPE");
  }

  @Test
  public void testResolveLobInWithZeroId() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(0);
    when(mockResolvedDbType.getName()).thenReturn("ZERO_ID_TYPE");
    // Id 0 is passed through as given, so the resolver does not treat zero as a missing id.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 0, "ZERO_ID_TYPE");
  }

  @Test
  public void testResolveLobInWithNegativeId() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(-1);
    when(mockResolvedDbType.getName()).thenReturn("NEGATIVE_ID_TYPE");
    // A negative id of -1 is forwarded unchanged.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, -1, "NEGATIVE_ID_TYPE");
  }

  @Test
  public void testResolveLobInWithNullName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(7);
    when(mockResolvedDbType.getName()).thenReturn(null);
    // A null name from the type reaches the connection as null, so the resolver calls nothing on
    // the name itself.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 7, null);
  }

  @Test
  public void testResolveLobInWithEmptyName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(8);
    when(mockResolvedDbType.getName()).thenReturn("");
    // An empty name is forwarded as the empty string.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 8, "");
  }

  @Test
  public void testResolveLobInWithWhitespaceName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(9);
    when(mockResolvedDbType.getName()).thenReturn("   ");
    // Whitespace in the name is passed through untrimmed.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 9, "   ");
  }

  @Test
  public void testResolveLobInWithSpecialCharactersInName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(10);
    when(mockResolvedDbType.getName()).thenReturn("SPECIAL@#$%_TYPE");
    // Symbols in the name are forwarded unchanged.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 10, "SPECIAL@#$%_TYPE");
  }

  @Test
  public void testResolveLobInWithUnicodeCharactersInName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    when(mockResolvedDbType.getId()).thenReturn(11);
    when(mockResolvedDbType.getName()).thenReturn("UNICODE_ÑAME_TYPE");
    // Non-ASCII letters in the name are forwarded unchanged.
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 11, "UNICODE_ÑAME_TYPE");
  }

  @Test
  public void testResolveLobInWithVeryLongName() throws SQLException {
    Object[] attributes = {"attr1", "attr2"};
    Integer index = 1;
    // Same construction as above: 1000 NUL characters replaced by 'A', forwarded in full.
    String longName = new String(new char[1000]).replace('\0', 'A');
    when(mockResolvedDbType.getId()).thenReturn(12);
    when(mockResolvedDbType.getName()).thenReturn(longName);
    structTypeResolver.resolveLobIn(attributes, index, mockResolvedDbType);
    verify(mockConnection).doResolveLobIn(attributes, index, 12, longName);
  }

  @Test
  public void testMultipleInstancesAreIndependent() {
    StructTypeResolver resolver1 = new StructTypeResolver(mockConnection);
    StructTypeResolver resolver2 = new StructTypeResolver(mockConnection);
    
    assertNotNull(resolver1);
    assertNotNull(resolver2);
    // Two constructions give two distinct objects even though both wrap the same mock connection.
    assertNotSame(resolver1, resolver2);
  }

  @Test
  public void testInstanceCanBeReused() throws SQLException {
    Object[] elements = {"value1", "value2"};
    Integer index = 1;
    String dataTypeName = "CLOB";

    structTypeResolver.resolveLobs(elements, index, dataTypeName);
    structTypeResolver.resolveLobs(elements, index, dataTypeName);

    // Two identical calls must give two delegations, so resolveLobs must not cache or skip
    // repeated requests.
    verify(mockConnection, times(2)).doResolveLobIn(elements, index, dataTypeName);
  }

  @Test
  public void testClassHasCorrectPackage() {
    // Compared against a string literal, so moving the class to another package fails this test.
    assertEquals("org.mule.db.commons.internal.domain.connection.type.resolver", 
                 StructTypeResolver.class.getPackage().getName());
  }

  @Test
  public void testClassHasCorrectName() {
    assertEquals("StructTypeResolver", 
                 StructTypeResolver.class.getSimpleName());
  }

  @Test
  public void testClassImplementsStructAndArrayTypeResolver() {
    // isAssignableFrom holds whether StructTypeResolver implements the interface directly or
    // through a supertype.
    assertTrue(StructAndArrayTypeResolver.class.isAssignableFrom(StructTypeResolver.class));
  }

  @Test
  public void testClassIsPublic() {
    assertTrue(java.lang.reflect.Modifier.isPublic(StructTypeResolver.class.getModifiers()));
  }

  @Test
  public void testClassIsNotAbstract() {
    assertFalse(java.lang.reflect.Modifier.isAbstract(StructTypeResolver.class.getModifiers()));
  }

  @Test
  public void testClassIsNotFinal() {
    // Declaring the class final fails this test.
    assertFalse(java.lang.reflect.Modifier.isFinal(StructTypeResolver.class.getModifiers()));
  }

  @Test
  public void testConstructorIsPublic() throws Exception {
    // getDeclaredConstructor throws NoSuchMethodException unless a constructor takes exactly one
    // DefaultDbConnection, failing the test before the assertion runs.
    Constructor<StructTypeResolver> constructor = StructTypeResolver.class
        .getDeclaredConstructor(DefaultDbConnection.class);
    assertTrue(java.lang.reflect.Modifier.isPublic(constructor.getModifiers()));
  }

  @Test
  public void testConstructorTakesOneParameter() throws Exception {
    Constructor<StructTypeResolver> constructor = StructTypeResolver.class
        .getDeclaredConstructor(DefaultDbConnection.class);
    
    // The lookup already fixes the parameter list, so this count of 1 holds whenever the lookup
    // succeeds.
    assertEquals(1, constructor.getParameterCount());
  }

  @Test
  public void testConstructorParameterType() throws Exception {
    Constructor<StructTypeResolver> constructor = StructTypeResolver.class
        .getDeclaredConstructor(DefaultDbConnection.class);
    
    // The first parameter type must be DefaultDbConnection itself.
    assertEquals(DefaultDbConnection.class, constructor.getParameterTypes()[0]);
  }

  @Test
  public void testResolveTypeMethodIsPublic() throws Exception {
    // getDeclaredMethod only finds methods declared on StructTypeResolver itself, so this overload
    // must be declared there, not merely inherited.
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveType", String.class);
    assertTrue(java.lang.reflect.Modifier.isPublic(method.getModifiers()));
  }

  @Test
  public void testResolveTypeMethodReturnsString() throws Exception {
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveType", String.class);
    // The return type must be exactly String.
    assertEquals(String.class, method.getReturnType());
  }

  @Test
  public void testResolveTypeWithCacheMethodIsPublic() throws Exception {
    // The second parameter must be declared as ConcurrentHashMap exactly; declaring it as a wider
    // map type would make this lookup throw NoSuchMethodException.
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveType", String.class, ConcurrentHashMap.class);
    assertTrue(java.lang.reflect.Modifier.isPublic(method.getModifiers()));
  }

  @Test
  public void testResolveTypeWithCacheMethodReturnsString() throws Exception {
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveType", String.class, ConcurrentHashMap.class);
    assertEquals(String.class, method.getReturnType());
  }

  @Test
  public void testResolveLobsMethodIsPublic() throws Exception {
    // resolveLobs must be declared public with exactly the parameters Object[], Integer and
    // String.
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveLobs", Object[].class, Integer.class, String.class);
    assertTrue(java.lang.reflect.Modifier.isPublic(method.getModifiers()));
  }

  @Test
  public void testResolveLobsMethodThrowsSQLException() throws Exception {
    // The loop below compares with equals, so the throws clause must name SQLException itself;
    // declaring only Exception or a subclass would leave the flag false.
    java.lang.reflect.Method method = StructTypeResolver.class.getDeclaredMethod("resolveLobs", Object[].class, Integer.class, String.class);
    Class<?>[] exceptionTypes = method.getExceptionTypes();
    
    boolean throwsSQLException = false;
    for (Class<?> exceptionType : exceptionTypes) {
      if (exceptionType.equals(java.sql.SQLException.class)) {
        throwsSQLException = true;
        break;
      }
    }
    assertTrue("resolveLobs method should throw SQLException", throwsSQLException);
  }

  @Test
  public void testResolveLobInMethodIsPublic() throws Exception {
    java.lang.reflect.Method method = StructTypeResolver.class
        .getDeclaredMethod("resolveLobIn", Object[].class, Integer.class, ResolvedDbType.class);
    assertTrue(java.lang.reflect.Modifier.isPublic(method.getModifiers()));
  }

  @Test
  public void testResolveLobInMethodThrowsSQLException() throws Exception {
    // Same throws-clause check as for resolveLobs, applied to resolveLobIn.
    java.lang.reflect.Method method = StructTypeResolver.class.getDeclaredMethod("resolveLobIn", Object[].class, Integer.class, ResolvedDbType.class);
    Class<?>[] exceptionTypes = method.getExceptionTypes();
    
    boolean throwsSQLException = false;
    for (Class<?> exceptionType : exceptionTypes) {
      if (exceptionType.equals(java.sql.SQLException.class)) {
        throwsSQLException = true;
        break;
      }
    }
    assertTrue("resolveLobIn method should throw SQLException", throwsSQLException);
  }

  @Test
  public void testResolveTypeWithCacheMethodThrowsSQLException() throws Exception {
    // Same throws-clause check, applied to the cache overload of resolveType.
    java.lang.reflect.Method method = StructTypeResolver.class.getDeclaredMethod("resolveType", String.class, ConcurrentHashMap.class);
    Class<?>[] exceptionTypes = method.getExceptionTypes();
    
    boolean throwsSQLException = false;
    for (Class<?> exceptionType : exceptionTypes) {
      if (exceptionType.equals(java.sql.SQLException.class)) {
        throwsSQLException = true;
        break;
      }
    }
    assertTrue("resolveType with cache method should throw SQLException", throwsSQLException);
  }

  @Test
  public void testConnectionFieldIsPrivate() throws Exception {
    // getDeclaredField looks the field up by the exact name connection, so renaming it throws
    // NoSuchFieldException here.
    java.lang.reflect.Field connectionField = StructTypeResolver.class.getDeclaredField("connection");
    assertTrue(java.lang.reflect.Modifier.isPrivate(connectionField.getModifiers()));
  }

  @Test
  public void testConnectionFieldType() throws Exception {
    java.lang.reflect.Field connectionField = StructTypeResolver.class.getDeclaredField("connection");
    // The field must be declared as DefaultDbConnection exactly, not as a supertype.
    assertEquals(DefaultDbConnection.class, connectionField.getType());
  }
}
