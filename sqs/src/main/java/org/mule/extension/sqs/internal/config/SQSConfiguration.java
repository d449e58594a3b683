package org.mule.extension.sqs.internal.config;

import org.mule.extension.sqs.internal.connection.provider.AssumeRoleConnectionProvider;
import org.mule.extension.sqs.internal.connection.provider.BasicConnectionProvider;
import org.mule.extension.sqs.internal.operation.SQSOperations;
import org.mule.extension.sqs.internal.source.ReceiveMessagesSource;
import org.mule.runtime.extension.api.annotation.Configuration;
import org.mule.runtime.extension.api.annotation.Operations;
import org.mule.runtime.extension.api.annotation.Sources;
import org.mule.runtime.extension.api.annotation.connectivity.ConnectionProviders;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * The connector's configuration. It registers the operations, the source and the connection
 * providers, and holds the values that the operations and the source fall back to.
 */
@Configuration(name = "config")
@Operations(SQSOperations.class)
@Sources(ReceiveMessagesSource.class)
@ConnectionProviders({BasicConnectionProvider.class, AssumeRoleConnectionProvider.class})
public class SQSConfiguration {

  @Parameter
  @Optional
  @DisplayName("Default Global Queue URL")
  @Summary("The queue URL used by every operation and source that is given no queue URL of its own.")
  private String defaultGlobalQueueUrl;

  @Parameter
  @Optional(defaultValue = "20")
  @DisplayName("Wait time")
  @Placement(tab = Placement.ADVANCED_TAB, order = 1)
  @Summary("Maximum duration of a single poll, in seconds. Valid values are from 0 to 20. Use 0 for short polling.")
  private int waitTime;

  /**
   * The given queue URL, or the Default Global Queue URL when none is given.
   */
  public String getUrl(String queueUrl) {
    return queueUrl != null ? queueUrl : defaultGlobalQueueUrl;
  }
}
