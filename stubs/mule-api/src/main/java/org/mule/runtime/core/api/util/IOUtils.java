/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.core.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

public final class IOUtils {

  private IOUtils() {}

  public static byte[] toByteArray(InputStream input) {
    try {
      return input.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
