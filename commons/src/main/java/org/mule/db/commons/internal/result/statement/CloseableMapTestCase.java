/*
 * Exercises CloseableMap both as an ordinary String-keyed map and as a holder of resources to
 * release. The map tests check that put, get, remove, clear, putAll and the key, value and entry
 * views behave like a standard Map, including the empty cases. The close tests check that close
 * calls close on every value that implements the Mule Closeable interface and leaves other values
 * alone. They also check that a MuleException thrown by one value never reaches the caller and
 * does not stop the other values from being closed. Each test starts from the fresh map and mocks
 * built in setUp.
 */
package org.mule.db.commons.internal.result.statement;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.notNullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.core.api.Closeable;
import org.mule.tck.junit4.AbstractMuleTestCase;

public class CloseableMapTestCase extends AbstractMuleTestCase {

  /**
   * Rebuilt before every test, so no entry carries over from one test into the next.
   */
  private CloseableMap<String, Object> closeableMap;
  private Closeable mockCloseable1;
  private Closeable mockCloseable2;
  /**
   * A plain Object rather than a mock, so it cannot implement Closeable and must be passed over by
   * close.
   */
  private Object mockNonCloseable;

  @Before
  public void setUp() {
    closeableMap = new CloseableMap<>();
    mockCloseable1 = mock(Closeable.class);
    mockCloseable2 = mock(Closeable.class);
    mockNonCloseable = new Object();
  }

  @Test
  public void testConstructor() {
    assertThat(closeableMap, is(notNullValue()));
    assertTrue(closeableMap.isEmpty());
    assertEquals(0, closeableMap.size());
  }

  @Test
  public void testPutAndGet() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    assertEquals("value1", closeableMap.get("key1"));
    assertEquals("value2", closeableMap.get("key2"));
    assertEquals(2, closeableMap.size());
    assertFalse(closeableMap.isEmpty());
  }

  @Test
  public void testPutReturnsPreviousValue() {
    closeableMap.put("key1", "value1");
    // Overwriting an existing key must hand back the replaced value, as the Map contract requires;
    // the new-key case, which yields null, is checked separately.
    Object previousValue = closeableMap.put("key1", "newValue");

    assertEquals("value1", previousValue);
    assertEquals("newValue", closeableMap.get("key1"));
  }

  @Test
  public void testPutReturnsNullForNewKey() {
    Object previousValue = closeableMap.put("key1", "value1");
    assertNull(previousValue);
  }

  @Test
  public void testRemove() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    Object removedValue = closeableMap.remove("key1");

    assertEquals("value1", removedValue);
    // After removal the key reads as absent, while the other entry stays and the size drops from 2
    // to 1.
    assertNull(closeableMap.get("key1"));
    assertEquals("value2", closeableMap.get("key2"));
    assertEquals(1, closeableMap.size());
  }

  @Test
  public void testRemoveReturnsNullForNonExistentKey() {
    Object removedValue = closeableMap.remove("nonExistent");
    assertNull(removedValue);
  }

  @Test
  public void testContainsKey() {
    closeableMap.put("key1", "value1");

    assertTrue(closeableMap.containsKey("key1"));
    assertFalse(closeableMap.containsKey("nonExistent"));
  }

  @Test
  public void testContainsValue() {
    closeableMap.put("key1", "value1");

    assertTrue(closeableMap.containsValue("value1"));
    assertFalse(closeableMap.containsValue("nonExistent"));
  }

  @Test
  public void testClear() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    assertEquals(2, closeableMap.size());

    closeableMap.clear();

    assertEquals(0, closeableMap.size());
    assertTrue(closeableMap.isEmpty());
    assertNull(closeableMap.get("key1"));
    assertNull(closeableMap.get("key2"));
  }

  @Test
  public void testPutAll() {
    Map<String, Object> sourceMap = new HashMap<>();
    sourceMap.put("key1", "value1");
    sourceMap.put("key2", "value2");

    // putAll copies each entry of the source, so two source entries give a size of 2 and both
    // values become readable by key.
    closeableMap.putAll(sourceMap);

    assertEquals(2, closeableMap.size());
    assertEquals("value1", closeableMap.get("key1"));
    assertEquals("value2", closeableMap.get("key2"));
  }

  @Test
  public void testKeySet() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    Set<String> keySet = closeableMap.keySet();

    assertEquals(2, keySet.size());
    assertTrue(keySet.contains("key1"));
    assertTrue(keySet.contains("key2"));
  }

  @Test
  public void testValues() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    Collection<Object> values = closeableMap.values();

    assertEquals(2, values.size());
    assertTrue(values.contains("value1"));
    assertTrue(values.contains("value2"));
  }

  @Test
  public void testEntrySet() {
    closeableMap.put("key1", "value1");
    closeableMap.put("key2", "value2");

    Set<Map.Entry<String, Object>> entrySet = closeableMap.entrySet();

    assertEquals(2, entrySet.size());

    boolean foundKey1 = false;
    boolean foundKey2 = false;

    // Each entry is matched on key and value together, so a view that paired a key with the wrong
    // value would fail.
    for (Map.Entry<String, Object> entry : entrySet) {
      if ("key1".equals(entry.getKey()) && "value1".equals(entry.getValue())) {
        foundKey1 = true;
      }
      if ("key2".equals(entry.getKey()) && "value2".equals(entry.getValue())) {
        foundKey2 = true;
      }
    }

    assertTrue(foundKey1);
    assertTrue(foundKey2);
  }

  @Test
  public void testCloseWithCloseableValues() throws MuleException {
    closeableMap.put("closeable1", mockCloseable1);
    closeableMap.put("closeable2", mockCloseable2);
    // The non-closeable entry shows that close walks past values it cannot close; only the two
    // mocks are verified.
    closeableMap.put("nonCloseable", mockNonCloseable);

    closeableMap.close();

    verify(mockCloseable1).close();
    verify(mockCloseable2).close();
  }

  @Test
  public void testCloseWithNoCloseableValues() throws MuleException {
    // A plain Object and a String give close nothing to release, so the test passes as long as
    // close returns without throwing.
    closeableMap.put("nonCloseable1", mockNonCloseable);
    closeableMap.put("nonCloseable2", "stringValue");

    // Should not throw any exception
    closeableMap.close();
  }

  /**
   * An empty map must close without error; there is no assertion beyond close returning normally.
   */
  @Test
  public void testCloseWithEmptyMap() throws MuleException {
    // Should not throw any exception
    closeableMap.close();
  }

  @Test
  public void testCloseWithCloseableThrowingException() throws MuleException {
    closeableMap.put("closeable1", mockCloseable1);
    closeableMap.put("closeable2", mockCloseable2);

    // MuleException is mocked so that an instance can be thrown from the mocked close without
    // building a real one.
    MuleException exception = mock(MuleException.class);
    // doThrow is used because close returns void, so the when(...).thenReturn style cannot be
    // applied to it.
    doThrow(exception).when(mockCloseable1).close();

    // Should not throw any exception
    closeableMap.close();

    // Both mocks must still see close even though one throws, which shows the failure is absorbed
    // per value; the check holds whichever order the map visits them in.
    verify(mockCloseable1).close();
    verify(mockCloseable2).close();
  }

  @Test
  public void testCloseWithMultipleCloseablesThrowingExceptions() throws MuleException {
    closeableMap.put("closeable1", mockCloseable1);
    closeableMap.put("closeable2", mockCloseable2);

    MuleException exception1 = mock(MuleException.class);
    MuleException exception2 = mock(MuleException.class);

    // Here every close call fails, yet close must still reach each one and return normally, so no
    // collected or last exception may be rethrown.
    doThrow(exception1).when(mockCloseable1).close();
    doThrow(exception2).when(mockCloseable2).close();

    // Should not throw any exception
    closeableMap.close();

    verify(mockCloseable1).close();
    verify(mockCloseable2).close();
  }

  @Test
  public void testCloseWithMixedValues() throws MuleException {
    // Closeables are interleaved with a plain Object and a String to show that close filters
    // values by type rather than stopping at the first non-closeable value.
    closeableMap.put("closeable1", mockCloseable1);
    closeableMap.put("nonCloseable", mockNonCloseable);
    closeableMap.put("closeable2", mockCloseable2);
    closeableMap.put("stringValue", "test");

    closeableMap.close();

    verify(mockCloseable1).close();
    verify(mockCloseable2).close();
  }

  @Test
  public void testSizeAfterOperations() {
    // Size is traced through 0, then 1 after one put, 2 after a second, 1 after removing key1 and
    // 0 after clear.
    assertEquals(0, closeableMap.size());

    closeableMap.put("key1", "value1");
    assertEquals(1, closeableMap.size());

    closeableMap.put("key2", "value2");
    assertEquals(2, closeableMap.size());

    closeableMap.remove("key1");
    assertEquals(1, closeableMap.size());

    closeableMap.clear();
    assertEquals(0, closeableMap.size());
  }

  @Test
  public void testIsEmptyAfterOperations() {
    assertTrue(closeableMap.isEmpty());

    closeableMap.put("key1", "value1");
    assertFalse(closeableMap.isEmpty());

    // Removing the only entry must make the map report empty again, not just shrink its size.
    closeableMap.remove("key1");
    assertTrue(closeableMap.isEmpty());
  }

  @Test
  public void testGetNonExistentKey() {
    assertNull(closeableMap.get("nonExistent"));
  }

  @Test
  public void testPutAllWithEmptyMap() {
    Map<String, Object> emptyMap = new HashMap<>();
    // An empty source adds nothing, leaving the map at size 0.
    closeableMap.putAll(emptyMap);

    assertEquals(0, closeableMap.size());
    assertTrue(closeableMap.isEmpty());
  }

  @Test
  public void testKeySetIsEmpty() {
    // The views of a map that has never held an entry are expected to be empty collections rather
    // than null.
    Set<String> keySet = closeableMap.keySet();
    assertTrue(keySet.isEmpty());
    assertEquals(0, keySet.size());
  }

  @Test
  public void testValuesIsEmpty() {
    Collection<Object> values = closeableMap.values();
    assertTrue(values.isEmpty());
    assertEquals(0, values.size());
  }

  @Test
  public void testEntrySetIsEmpty() {
    Set<Map.Entry<String, Object>> entrySet = closeableMap.entrySet();
    assertTrue(entrySet.isEmpty());
    assertEquals(0, entrySet.size());
  }
}
