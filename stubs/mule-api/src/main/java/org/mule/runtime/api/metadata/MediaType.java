/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.api.metadata;

public final class MediaType {

  public static final MediaType TEXT = new MediaType("text/plain");

  private final String value;

  private MediaType(String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
