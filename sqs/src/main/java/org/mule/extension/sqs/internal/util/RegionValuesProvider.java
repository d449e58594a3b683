/*
 * Offers every region in the AWS SDK's Regions enum as a selectable value, keyed by region name
 * and labelled with its description.
 */
package org.mule.extension.sqs.internal.util;

import com.amazonaws.regions.Regions;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.values.ValueBuilder;
import org.mule.runtime.extension.api.values.ValueProvider;

public class RegionValuesProvider implements ValueProvider {

  @Override
  public Set<Value> resolve() {
    // Collecting into a Set leaves the order of the offered values unspecified.
    return Stream.of(Regions.values())
        .map(region -> ValueBuilder.newValue(region.getName()).withDisplayName(region.getDescription()).build())
        .collect(Collectors.toSet());
  }
}
