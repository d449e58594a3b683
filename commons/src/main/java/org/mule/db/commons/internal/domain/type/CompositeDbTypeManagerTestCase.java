/*
 * Unit tests pin down how CompositeDbTypeManager resolves a type by delegating to other
 * DbTypeManager instances, using Mockito mocks for every delegate, the connection and the returned
 * type. Each test builds its own composite from a vendor list and a general list. It stubs some
 * delegates to throw UnknownDbTypeException and one to return mockDbType, then checks the result
 * and which delegates were called. Taken together, the tests expect vendor delegates to be tried
 * before general ones, each list in its given order, the first returned type to win, and the
 * exception to surface when every delegate fails. Odd argument values such as 0, -1, null, empty
 * or very long names are expected to reach the delegate unchanged.
 */
package org.mule.db.commons.internal.domain.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.junit.MockitoJUnitRunner;
import org.mule.db.commons.internal.domain.connection.DbConnection;

@RunWith(MockitoJUnitRunner.class)
public class CompositeDbTypeManagerTestCase {

  /**
   * Vendor-side delegates, passed as the first constructor argument. The lookup tests expect these
   * to be consulted before anything in the second list.
   */
  @Mock
  private DbTypeManager mockVendorTypeManager1;
  
  @Mock
  private DbTypeManager mockVendorTypeManager2;
  
  /**
   * General delegates, passed as the second list. The tests expect them to be asked only after
   * every vendor delegate has thrown.
   */
  @Mock
  private DbTypeManager mockTypeManager1;
  
  @Mock
  private DbTypeManager mockTypeManager2;
  
  /**
   * Handed to the composite and expected to arrive at the delegates as the same instance, which
   * the verify calls check by equality.
   */
  @Mock
  private DbConnection mockConnection;
  
  /**
   * Sentinel result. assertEquals against it proves that the value returned came from the stubbed
   * delegate rather than being built by the composite.
   */
  @Mock
  private DbType mockDbType;

  /**
   * Reassigned inside each test because every case needs its own pair of delegate lists; nothing
   * is meant to carry over between tests.
   */
  private CompositeDbTypeManager compositeManager;

  /**
   * Left empty because the delegate lists differ per test, so construction happens in each test
   * body instead of here.
   */
  @Before
  public void setUp() {
    // Setup will be done in each test method
  }

  /**
   * The constructor tests only check that construction completes without throwing; they make no
   * claim about how the resulting composite looks types up.
   */
  @Test
  public void testConstructorWithVendorAndTypeManagers() {
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1, mockVendorTypeManager2);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1, mockTypeManager2);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    assertNotNull(compositeManager);
  }

  @Test
  public void testConstructorWithTypeManagersOnly() {
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1, mockTypeManager2);
    
    // The single-argument constructor receives only the general list, so this composite has no
    // vendor delegates supplied by the caller.
    compositeManager = new CompositeDbTypeManager(typeManagers);
    
    assertNotNull(compositeManager);
  }

  @Test
  public void testConstructorWithEmptyLists() {
    List<DbTypeManager> vendorManagers = Collections.emptyList();
    List<DbTypeManager> typeManagers = Collections.emptyList();
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    assertNotNull(compositeManager);
  }

  /**
   * Both lists are null and construction is still expected to succeed. No lookup is made
   * afterwards, so lookup behaviour on such a composite is left open.
   */
  @Test
  public void testConstructorWithNullLists() {
    List<DbTypeManager> vendorManagers = null;
    List<DbTypeManager> typeManagers = null;
    
    CompositeDbTypeManager manager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    assertNotNull(manager);
  }

  /**
   * The vendor delegate returns at once. The general delegate is left unstubbed and must not be
   * needed.
   */
  @Test
  public void testLookupWithIdAndNameSuccessInVendorManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    // An unstubbed Mockito method returns null. If the composite asked mockTypeManager1 first, it
    // would get null rather than mockDbType, so these asserts tie the result to the vendor list
    // being searched first.
    assertEquals(mockDbType, result);
    // verify with no mode means exactly one call with these arguments. The composite must
    // therefore forward connection, id 1 and name unchanged and must not call the delegate twice.
    verify(mockVendorTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
  }

  @Test
  public void testLookupWithIdAndNameSuccessInTypeManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, type manager to succeed
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // The vendor delegate throws, so the general delegate's stub is the only source of mockDbType.
    // The test passes only if the exception is caught and the search continues.
    when(mockTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    // The two verifications together trace the fallback: vendor delegate called once and throws,
    // then general delegate called once with identical arguments and returns.
    verify(mockVendorTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
    verify(mockTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
  }

  @Test
  public void testLookupWithIdAndNameSuccessInSecondVendorManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1, mockVendorTypeManager2);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, second to succeed
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // With two vendor delegates, the first throws and the second returns. The composite must move
    // along the vendor list before touching the general list, leaving mockTypeManager1 unstubbed
    // and unused.
    when(mockVendorTypeManager2.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
    // Both vendor delegates are called once each, in list order. mockTypeManager1 is not verified,
    // but its null default would have broken the equality assert had it been asked first.
    verify(mockVendorTypeManager2).lookup(mockConnection, 1, "TEST_TYPE");
  }

  @Test
  public void testLookupWithIdAndNameSuccessInSecondTypeManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1, mockTypeManager2);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, first type manager to fail, second type manager to succeed
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // Now both the vendor delegate and the first general delegate throw. Only the second general
    // delegate can return, so the whole chain must be walked.
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // Trace: mockVendorTypeManager1 throws, mockTypeManager1 throws, mockTypeManager2 returns
    // mockDbType, and that value is returned.
    when(mockTypeManager2.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    // Each of the three delegates on the path is expected to be called exactly once with the same
    // id and name.
    verify(mockVendorTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
    verify(mockTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
    verify(mockTypeManager2).lookup(mockConnection, 1, "TEST_TYPE");
  }

  @Test
  public void testLookupWithIdAndNameFailure() {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock all managers to fail
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // Every delegate the composite holds is stubbed to throw, so no path can return a type.
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // Execute and verify exception
    assertThrows(UnknownDbTypeException.class, () -> {
      // assertThrows checks only the exception type, so a subclass would pass. The composite may
      // rethrow a delegate's exception or raise its own, but must not return null or throw an
      // unrelated type.
      compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    });
  }

  /**
   * The name-only overload is exercised with the same four cases as the id-and-name overload,
   * using the two-argument stubs and the single-argument UnknownDbTypeException constructor.
   */
  @Test
  public void testLookupWithNameSuccessInVendorManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    // Only the two-argument lookup is verified. The composite must not route a name-only lookup
    // through the three-argument overload of the delegate.
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE");
  }

  @Test
  public void testLookupWithNameSuccessInTypeManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, type manager to succeed
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // The vendor delegate throws on the name-only overload, so this stub is reached only if the
    // composite falls back to the general list.
    when(mockTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE");
    // Verified calls show the same order as the id case: vendor delegate first, then general
    // delegate, each once.
    verify(mockTypeManager1).lookup(mockConnection, "TEST_TYPE");
  }

  @Test
  public void testLookupWithNameSuccessInSecondVendorManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1, mockVendorTypeManager2);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, second to succeed
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // The second vendor delegate supplies the result after the first throws; the general delegate
    // stays untouched.
    when(mockVendorTypeManager2.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE");
    // Both vendor delegates are expected to have been asked once each with the same name.
    verify(mockVendorTypeManager2).lookup(mockConnection, "TEST_TYPE");
  }

  @Test
  public void testLookupWithNameSuccessInSecondTypeManager() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1, mockTypeManager2);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to fail, first type manager to fail, second type manager to succeed
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // The first general delegate also throws, so the result must come from the last delegate in
    // the chain.
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // Trace: vendor throws, first general throws, mockTypeManager2 returns mockDbType.
    when(mockTypeManager2.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE");
    verify(mockTypeManager1).lookup(mockConnection, "TEST_TYPE");
    // All three delegates on the path must have been called once each with "TEST_TYPE".
    verify(mockTypeManager2).lookup(mockConnection, "TEST_TYPE");
  }

  @Test
  public void testLookupWithNameFailure() {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock all managers to fail
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // Both delegates throw on the name-only overload; none returns a value.
    doThrow(new UnknownDbTypeException("TEST_TYPE"))
        .when(mockTypeManager1).lookup(any(DbConnection.class), anyString());
    
    // Execute and verify exception
    assertThrows(UnknownDbTypeException.class, () -> {
      // The name-only overload must also end in an UnknownDbTypeException when nothing resolves
      // the name.
      compositeManager.lookup(mockConnection, "TEST_TYPE");
    });
  }

  /**
   * An empty vendor list must not stop the search; the general list alone supplies the result.
   */
  @Test
  public void testLookupWithEmptyVendorManagers() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Collections.emptyList();
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock type manager to succeed
    when(mockTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    // The general delegate is asked once. With no vendor delegates, nothing else could have
    // produced mockDbType.
    verify(mockTypeManager1).lookup(mockConnection, 1, "TEST_TYPE");
  }

  /**
   * The general list is empty, so the single vendor failure is the whole search.
   */
  @Test
  public void testLookupWithEmptyTypeManagers() {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Collections.emptyList();
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock vendor manager to fail
    doThrow(new UnknownDbTypeException(1, "TEST_TYPE"))
        .when(mockVendorTypeManager1).lookup(any(DbConnection.class), anyInt(), anyString());
    
    // Execute and verify exception
    assertThrows(UnknownDbTypeException.class, () -> {
      // With no fallback left, the vendor delegate's failure must surface as an
      // UnknownDbTypeException instead of a null result.
      compositeManager.lookup(mockConnection, 1, "TEST_TYPE");
    });
  }

  /**
   * Mockito's any(DbConnection.class) does not match null, so this stub uses eq(null). Because one
   * matcher forces every argument to be a matcher, id and name are wrapped in eq as well. The
   * composite must pass the null connection through instead of rejecting it.
   */
  @Test
  public void testLookupWithNullConnection() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(eq(null), eq(1), eq("TEST_TYPE")))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(null, 1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(null, 1, "TEST_TYPE");
  }

  /**
   * anyString() does not match null, so the stub uses eq with a String cast, fixing the matcher's
   * type to the name parameter. A null name must be forwarded to the delegate, not treated as a
   * failure.
   */
  @Test
  public void testLookupWithNullName() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(eq(mockConnection), eq((String) null)))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, null);
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, null);
  }

  /**
   * anyString() accepts "" because it is a non-null String. The verify then confirms that the
   * empty name reached the delegate unchanged.
   */
  @Test
  public void testLookupWithEmptyName() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "");
  }

  /**
   * A negative id is expected to pass straight through; the composite performs no range check
   * before delegating.
   */
  @Test
  public void testLookupWithNegativeId() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, -1, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, -1, "TEST_TYPE");
  }

  /**
   * Zero is forwarded as-is, so the composite must not treat it as a missing id.
   */
  @Test
  public void testLookupWithZeroId() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 0, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, 0, "TEST_TYPE");
  }

  /**
   * A large id is forwarded unchanged; only the delegate decides whether it is known.
   */
  @Test
  public void testLookupWithLargeId() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyInt(), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, 999999, "TEST_TYPE");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, 999999, "TEST_TYPE");
  }

  /**
   * Punctuation in the name must not be escaped or trimmed on its way to the delegate; verify
   * compares the exact string.
   */
  @Test
  public void testLookupWithSpecialCharactersInName() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE_WITH_SPECIAL_CHARS_!@#$%^&*()");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE_WITH_SPECIAL_CHARS_!@#$%^&*()");
  }

  /**
   * Non-ASCII characters in the name must reach the delegate intact, which verify checks by String
   * equality.
   */
  @Test
  public void testLookupWithUnicodeName() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, "TEST_TYPE_WITH_UNICODE_你好世界");
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    verify(mockVendorTypeManager1).lookup(mockConnection, "TEST_TYPE_WITH_UNICODE_你好世界");
  }

  /**
   * The name length is not limited by the composite; a 1000-character name is passed through
   * unchanged.
   */
  @Test
  public void testLookupWithVeryLongName() throws UnknownDbTypeException {
    // Setup
    List<DbTypeManager> vendorManagers = Arrays.asList(mockVendorTypeManager1);
    List<DbTypeManager> typeManagers = Arrays.asList(mockTypeManager1);
    
    compositeManager = new CompositeDbTypeManager(vendorManagers, typeManagers);
    
    // Mock first vendor manager to succeed
    when(mockVendorTypeManager1.lookup(any(DbConnection.class), anyString()))
        .thenReturn(mockDbType);
    
    // Create a very long name
    StringBuilder longName = new StringBuilder();
    // Appends "A" on each of 1000 iterations, i = 0 through 999, giving a name of exactly 1000
    // characters.
    for (int i = 0; i < 1000; i++) {
      longName.append("A");
    }
    
    // Execute
    DbType result = compositeManager.lookup(mockConnection, longName.toString());
    
    // Verify
    assertNotNull(result);
    assertEquals(mockDbType, result);
    // toString() builds a new String here, but Mockito compares arguments with equals, so it
    // matches the one passed to lookup.
    verify(mockVendorTypeManager1).lookup(mockConnection, longName.toString());
  }
}
