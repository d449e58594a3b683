/* Stand-in for the API of the Mule runtime, the connector's host, which is not rebuilt here. */
package org.mule.runtime.extension.api.values;

import org.mule.runtime.api.value.Value;

public final class ValueBuilder {

  private final String id;
  private String displayName;

  private ValueBuilder(String id) {
    this.id = id;
    this.displayName = id;
  }

  public static ValueBuilder newValue(String id) {
    return new ValueBuilder(id);
  }

  public ValueBuilder withDisplayName(String displayName) {
    this.displayName = displayName;
    return this;
  }

  public Value build() {
    final String builtDisplayName = displayName;
    return new Value() {

      @Override
      public String getId() {
        return id;
      }

      @Override
      public String getDisplayName() {
        return builtDisplayName;
      }
    };
  }
}
