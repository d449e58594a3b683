/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.runtime.operation;

import org.mule.runtime.api.metadata.MediaType;

/**
 * An operation's or a source's output, with its attributes and media type.
 */
public final class Result<T, A> {

  private T output;
  private A attributes;
  private MediaType mediaType;

  private Result() {}

  public static <T, A> Builder<T, A> builder() {
    return new Builder<>();
  }

  public T getOutput() {
    return output;
  }

  public A getAttributes() {
    return attributes;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public static final class Builder<T, A> {

    private final Result<T, A> result = new Result<>();

    public Builder<T, A> output(T output) {
      result.output = output;
      return this;
    }

    public Builder<T, A> attributes(A attributes) {
      result.attributes = attributes;
      return this;
    }

    public Builder<T, A> mediaType(MediaType mediaType) {
      result.mediaType = mediaType;
      return this;
    }

    public Result<T, A> build() {
      return result;
    }
  }
}
