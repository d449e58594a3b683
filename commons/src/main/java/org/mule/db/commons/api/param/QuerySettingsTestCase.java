/*
 * Exercises the column-number flag on QuerySettings in four ways: the default constructor, the
 * setter, the five-argument constructor, and copyInto onto a fresh instance.
 */
package org.mule.db.commons.api.param;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Tests for QuerySettings class, focusing on the useColumnNumbers functionality.
 */
public class QuerySettingsTestCase {

  @Test
  public void testDefaultUseColumnNumbers() {
    QuerySettings settings = new QuerySettings();
    assertFalse("Default value should be false", settings.isUseColumnNumbers());
  }

  @Test
  public void testSetUseColumnNumbers() {
    QuerySettings settings = new QuerySettings();
    settings.setUseColumnNumbers(true);
    assertTrue("Should be true after setting", settings.isUseColumnNumbers());
    // Switching back to false proves the setter assigns the given value instead of only turning
    // the flag on.
    settings.setUseColumnNumbers(false);
    assertFalse("Should be false after setting", settings.isUseColumnNumbers());
  }

  @Test
  public void testConstructorWithUseColumnNumbers() {
    // Argument order is timeout, unit, fetch size, max rows, then the flag.
    QuerySettings settings = new QuerySettings(30, TimeUnit.SECONDS, 100, 1000, true);

    assertTrue("Should be true when set in constructor", settings.isUseColumnNumbers());
    // The cast picks the long overload of assertEquals, so the timeout is compared as a number.
    assertEquals("Query timeout should be 30", 30L, (long) settings.getQueryTimeout());
    assertEquals("Query timeout unit should be SECONDS", TimeUnit.SECONDS, settings.getQueryTimeoutUnit());
    assertEquals("Fetch size should be 100", Integer.valueOf(100), settings.getFetchSize());
    assertEquals("Max rows should be 1000", Integer.valueOf(1000), settings.getMaxRows());
  }

  @Test
  public void testCopyIntoPreservesUseColumnNumbers() {
    QuerySettings original = new QuerySettings();
    original.setUseColumnNumbers(true);

    QuerySettings copy = new QuerySettings();
    // copyInto writes into its argument. The target starts at the false default, so a true result
    // shows the flag was carried over.
    original.copyInto(copy);

    assertTrue("Copy should preserve useColumnNumbers flag", copy.isUseColumnNumbers());
  }
}
