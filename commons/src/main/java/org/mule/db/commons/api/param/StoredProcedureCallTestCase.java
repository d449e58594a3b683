/*
 * Checks that StoredProcedureCall starts with the column-number flag off, that its setter changes
 * it both ways, and that copy carries it over.
 */
package org.mule.db.commons.api.param;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Tests for StoredProcedureCall class, focusing on the useColumnNumbers functionality.
 */
public class StoredProcedureCallTestCase {

  @Test
  public void testDefaultUseColumnNumbers() {
    StoredProcedureCall call = new StoredProcedureCall();
    assertFalse("Default value should be false", call.isUseColumnNumbers());
  }

  @Test
  public void testSetUseColumnNumbers() {
    StoredProcedureCall call = new StoredProcedureCall();
    call.setUseColumnNumbers(true);
    assertTrue("Should be true after setting", call.isUseColumnNumbers());
    call.setUseColumnNumbers(false);
    assertFalse("Should be false after setting", call.isUseColumnNumbers());
  }

  @Test
  public void testCopyPreservesUseColumnNumbers() {
    StoredProcedureCall original = new StoredProcedureCall();
    original.setUseColumnNumbers(true);

    // Unlike QuerySettings.copyInto, copy returns its result instead of filling a given target. A
    // freshly built call reads false, so true here means the flag was copied.
    StoredProcedureCall copy = original.copy();
    assertTrue("Copy should preserve useColumnNumbers flag", copy.isUseColumnNumbers());
  }
}
