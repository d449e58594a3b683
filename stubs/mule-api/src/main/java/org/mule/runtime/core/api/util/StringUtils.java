/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.core.api.util;

public final class StringUtils {

  private StringUtils() {}

  /**
   * True for null, the empty string and a string of white space only.
   */
  public static boolean isBlank(String value) {
    return value == null || value.isBlank();
  }
}
