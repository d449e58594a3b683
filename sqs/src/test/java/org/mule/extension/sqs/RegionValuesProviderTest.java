/*
 * Checks that the values provider named by `@OfValues` on `CommonParameters.region` can be
 * instantiated by its no-argument constructor and resolved without a connection. It also checks
 * that its values include the id "eu-west-1" and the display name "EU (Ireland)".
 */
package org.mule.extension.sqs;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItem;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.mule.extension.sqs.internal.connection.provider.group.CommonParameters;
import org.mule.runtime.api.value.Value;
import org.mule.runtime.extension.api.annotation.values.OfValues;

public class RegionValuesProviderTest {

  @Test
  public void theRegionParameterOffersTheAwsRegions() throws Exception {
    OfValues ofValues = CommonParameters.class.getDeclaredField("region").getAnnotation(OfValues.class);
    Set<Value> values = ofValues.value().getDeclaredConstructor().newInstance().resolve();

    // Ids and display names are collected into separate sets, so the pairing of an id with its
    // name is not checked.
    assertThat(values.stream().map(Value::getId).collect(Collectors.toSet()), hasItem("eu-west-1"));
    assertThat(values.stream().map(Value::getDisplayName).collect(Collectors.toSet()), hasItem("EU (Ireland)"));
  }
}
