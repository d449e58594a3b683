/*
 * Tests that InputStreamWithEOFCallbackWrapper passes each InputStream call through to a delegate
 * stream and runs a CheckedRunnable when a read returns -1. In these tests the callback runs once
 * even when later reads of any kind return -1 again. setUp builds fresh mocks and a fresh wrapper
 * before every test, so the once-only state never carries over. The tests also check that
 * data-returning reads, delegate IOExceptions and the non-read methods never fire the callback,
 * and that an exception thrown by the callback reaches the caller. Two tests use real
 * ByteArrayInputStreams, and the last two show that a null delegate or a null callback fails with
 * NullPointerException on read rather than at construction.
 */
package org.mule.db.commons.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.anyInt;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;
import org.mule.runtime.core.api.util.func.CheckedRunnable;

/**
 * Test class for {@link InputStreamWithEOFCallbackWrapper}
 */
public class InputStreamWithEOFCallbackWrapperTestCase {

  /**
   * Replaced before every test, so verify counts on it only cover calls made within one test.
   */
  private InputStream mockDelegate;
  private CheckedRunnable mockCallback;
  /**
   * Wraps the two mocks; each test's once-only callback state starts unset because setUp rebuilds
   * it.
   */
  private InputStreamWithEOFCallbackWrapper wrapper;

  @Before
  public void setUp() {
    mockDelegate = Mockito.mock(InputStream.class);
    mockCallback = Mockito.mock(CheckedRunnable.class);
    wrapper = new InputStreamWithEOFCallbackWrapper(mockDelegate, mockCallback);
  }

  @Test
  public void testConstructor() {
    assertNotNull(wrapper);
  }

  @Test
  public void testReadSingleByteNotEOF() throws IOException {
    // Any value other than -1 means a byte was read, so this must not count as end of stream.
    when(mockDelegate.read()).thenReturn(65); // 'A'

    int result = wrapper.read();

    assertEquals(65, result);
    verify(mockDelegate).read();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReadSingleByteEOF() throws IOException {
    when(mockDelegate.read()).thenReturn(-1);

    int result = wrapper.read();

    assertEquals(-1, result);
    verify(mockDelegate).read();
    verify(mockCallback).run();
  }

  @Test
  public void testReadSingleByteEOFCallbackCalledOnce() throws IOException {
    // Three consecutive -1 results: the delegate is still called every time, but the callback must
    // fire only on the first.
    when(mockDelegate.read()).thenReturn(-1, -1, -1);

    wrapper.read();
    wrapper.read();
    wrapper.read();

    verify(mockDelegate, times(3)).read();
    verify(mockCallback, times(1)).run();
  }

  @Test
  public void testReadByteArrayNotEOF() throws IOException {
    byte[] buffer = new byte[10];
    // The stub is tied to this buffer instance, which is the same one passed to the wrapper below.
    when(mockDelegate.read(buffer)).thenReturn(5);

    int result = wrapper.read(buffer);

    assertEquals(5, result);
    verify(mockDelegate).read(buffer);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReadByteArrayEOF() throws IOException {
    byte[] buffer = new byte[10];
    when(mockDelegate.read(buffer)).thenReturn(-1);

    int result = wrapper.read(buffer);

    assertEquals(-1, result);
    verify(mockDelegate).read(buffer);
    verify(mockCallback).run();
  }

  @Test
  public void testReadByteArrayWithOffsetNotEOF() throws IOException {
    byte[] buffer = new byte[10];
    // Offset 2 and length 5 fit inside the 10-byte buffer; returning 3 is a short read, which is
    // still not end of stream.
    when(mockDelegate.read(buffer, 2, 5)).thenReturn(3);

    int result = wrapper.read(buffer, 2, 5);

    assertEquals(3, result);
    verify(mockDelegate).read(buffer, 2, 5);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReadByteArrayWithOffsetEOF() throws IOException {
    byte[] buffer = new byte[10];
    when(mockDelegate.read(buffer, 2, 5)).thenReturn(-1);

    int result = wrapper.read(buffer, 2, 5);

    assertEquals(-1, result);
    verify(mockDelegate).read(buffer, 2, 5);
    verify(mockCallback).run();
  }

  @Test
  public void testReadByteArrayWithOffsetEOFCallbackCalledOnce() throws IOException {
    byte[] buffer = new byte[10];
    // The same once-only rule, checked for the three-argument read.
    when(mockDelegate.read(buffer, 2, 5)).thenReturn(-1, -1, -1);

    wrapper.read(buffer, 2, 5);
    wrapper.read(buffer, 2, 5);
    wrapper.read(buffer, 2, 5);

    verify(mockDelegate, times(3)).read(buffer, 2, 5);
    verify(mockCallback, times(1)).run();
  }

  @Test
  public void testSkip() throws IOException {
    // Asking to skip 10 but getting 5 is a partial skip; the callback is tied to read results, so
    // skip never fires it.
    when(mockDelegate.skip(10)).thenReturn(5L);

    long result = wrapper.skip(10);

    assertEquals(5L, result);
    verify(mockDelegate).skip(10);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testAvailable() throws IOException {
    when(mockDelegate.available()).thenReturn(100);

    int result = wrapper.available();

    assertEquals(100, result);
    verify(mockDelegate).available();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testClose() throws IOException {
    // Closing is not treated as reaching end of stream.
    wrapper.close();

    verify(mockDelegate).close();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testMark() {
    wrapper.mark(100);

    verify(mockDelegate).mark(100);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReset() throws IOException {
    // reset is called with no prior mark; the mock accepts it, so only the forwarding is checked.
    wrapper.reset();

    verify(mockDelegate).reset();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testMarkSupported() {
    when(mockDelegate.markSupported()).thenReturn(true);

    boolean result = wrapper.markSupported();

    assertTrue(result);
    verify(mockDelegate).markSupported();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testMarkSupportedFalse() {
    when(mockDelegate.markSupported()).thenReturn(false);

    boolean result = wrapper.markSupported();

    assertFalse(result);
    verify(mockDelegate).markSupported();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testCallbackThrowsException() throws IOException {
    CheckedRunnable exceptionCallback = Mockito.mock(CheckedRunnable.class);
    // doThrow is needed because run returns void and cannot be stubbed with when.
    doThrow(new RuntimeException("Callback exception")).when(exceptionCallback).run();
    InputStreamWithEOFCallbackWrapper exceptionWrapper =
        new InputStreamWithEOFCallbackWrapper(mockDelegate, exceptionCallback);

    when(mockDelegate.read()).thenReturn(-1);

    // The fail call is only reached if read returns normally, so the test fails when the
    // callback's exception is swallowed.
    try {
      exceptionWrapper.read();
      fail("Expected RuntimeException to be thrown");
    } catch (RuntimeException e) {
      assertEquals("Callback exception", e.getMessage());
    }

    // The delegate read happens first and its -1 result is what triggers the failing callback.
    verify(mockDelegate).read();
    verify(exceptionCallback).run();
  }

  @Test
  public void testDelegateThrowsIOException() throws IOException {
    // The delegate throws before returning any value, so the wrapper never sees -1 and must not
    // run the callback.
    when(mockDelegate.read()).thenThrow(new IOException("Delegate exception"));

    try {
      wrapper.read();
      fail("Expected IOException to be thrown");
    } catch (IOException e) {
      assertEquals("Delegate exception", e.getMessage());
    }

    verify(mockDelegate).read();
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReadByteArrayDelegateThrowsIOException() throws IOException {
    byte[] buffer = new byte[10];
    when(mockDelegate.read(buffer)).thenThrow(new IOException("Delegate exception"));

    try {
      wrapper.read(buffer);
      fail("Expected IOException to be thrown");
    } catch (IOException e) {
      assertEquals("Delegate exception", e.getMessage());
    }

    verify(mockDelegate).read(buffer);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testReadByteArrayWithOffsetDelegateThrowsIOException() throws IOException {
    byte[] buffer = new byte[10];
    when(mockDelegate.read(buffer, 2, 5)).thenThrow(new IOException("Delegate exception"));

    try {
      wrapper.read(buffer, 2, 5);
      fail("Expected IOException to be thrown");
    } catch (IOException e) {
      assertEquals("Delegate exception", e.getMessage());
    }

    verify(mockDelegate).read(buffer, 2, 5);
    verify(mockCallback, never()).run();
  }

  @Test
  public void testIntegrationWithRealInputStream() throws IOException {
    String testData = "Hello, World!";
    // The text is plain ASCII, so getBytes yields 13 bytes under any common default charset.
    ByteArrayInputStream realInputStream = new ByteArrayInputStream(testData.getBytes());
    CheckedRunnable realCallback = Mockito.mock(CheckedRunnable.class);
    InputStreamWithEOFCallbackWrapper realWrapper = new InputStreamWithEOFCallbackWrapper(realInputStream, realCallback);

    byte[] buffer = new byte[1024];
    // The 1024-byte buffer is larger than the 13 bytes of data, so one call drains the stream and
    // returns 13 rather than -1.
    int bytesRead = realWrapper.read(buffer);

    assertEquals(testData.length(), bytesRead);
    verify(realCallback, never()).run();

    // Read again to trigger EOF
    int eofResult = realWrapper.read();
    // A different read variant from the first call is used here, showing that EOF is detected
    // whichever read method reaches it.
    assertEquals(-1, eofResult);
    verify(realCallback).run();
  }

  @Test
  public void testIntegrationWithEmptyInputStream() throws IOException {
    // Zero-length data makes the very first read hit end of stream.
    ByteArrayInputStream emptyInputStream = new ByteArrayInputStream(new byte[0]);
    CheckedRunnable realCallback = Mockito.mock(CheckedRunnable.class);
    InputStreamWithEOFCallbackWrapper realWrapper = new InputStreamWithEOFCallbackWrapper(emptyInputStream, realCallback);

    int result = realWrapper.read();

    assertEquals(-1, result);
    verify(realCallback).run();
  }

  @Test
  public void testMultipleReadMethodsEOFCallbackCalledOnce() throws IOException {
    // Every read variant is stubbed to report end of stream immediately.
    when(mockDelegate.read()).thenReturn(-1);
    when(mockDelegate.read(any(byte[].class))).thenReturn(-1);
    when(mockDelegate.read(any(byte[].class), anyInt(), anyInt())).thenReturn(-1);

    wrapper.read(); // single byte
    wrapper.read(new byte[10]); // byte array
    wrapper.read(new byte[10], 0, 5); // byte array with offset

    verify(mockDelegate).read();
    verify(mockDelegate).read(any(byte[].class));
    verify(mockDelegate).read(any(byte[].class), anyInt(), anyInt());
    // Only one callback in total across the three variants, so the once-only state is shared by
    // all read methods, not kept per method.
    verify(mockCallback, times(1)).run();
  }

  @Test
  public void testNullDelegate() throws IOException {
    // Construction with a null delegate does not throw; the failure only shows up on the first
    // read.
    InputStreamWithEOFCallbackWrapper nullDelegateWrapper =
        new InputStreamWithEOFCallbackWrapper(null, mockCallback);

    try {
      nullDelegateWrapper.read();
      fail("Expected NullPointerException");
    } catch (NullPointerException e) {
      // Expected
    }
  }

  @Test
  public void testNullCallback() throws IOException {
    InputStreamWithEOFCallbackWrapper nullCallbackWrapper =
        new InputStreamWithEOFCallbackWrapper(mockDelegate, null);

    // The delegate reports end of stream, so the wrapper reaches the null callback and the
    // NullPointerException comes from invoking it.
    when(mockDelegate.read()).thenReturn(-1);

    try {
      nullCallbackWrapper.read();
      fail("Expected NullPointerException");
    } catch (NullPointerException e) {
      // Expected
    }
  }
}
