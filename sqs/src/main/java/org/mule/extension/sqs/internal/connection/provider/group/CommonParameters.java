/*
 * Gathers the connection settings that every provider reads through getters. The values are plain
 * strings, a flag, a TLS factory and integers. The two timeout getters combine each amount with
 * its unit into an int number of milliseconds.
 */
package org.mule.extension.sqs.internal.connection.provider.group;

import static org.mule.runtime.extension.api.annotation.param.display.Placement.ADVANCED_TAB;

import java.util.concurrent.TimeUnit;

import org.mule.extension.sqs.internal.util.RegionValuesProvider;
import org.mule.runtime.api.tls.TlsContextFactory;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.annotation.values.OfValues;

/**
 * The "Connection" parameters shared by every connection provider.
 */
public class CommonParameters {

  /**
   * Optional here, but ConnectionTest expects a blank access key or a blank secret key to make
   * connect throw ConnectionException.
   */
  @Parameter
  @Optional
  @DisplayName("Access Key")
  @Placement(order = 1)
  @Summary("The access key provided by Amazon.")
  private String accessKey;

  @Parameter
  @Optional
  @DisplayName("Secret Key")
  @Placement(order = 2)
  @Summary("The secret key provided by Amazon.")
  private String secretKey;

  /**
   * The choices offered come from RegionValuesProvider. When nothing is chosen, the value is
   * us-east-1.
   */
  @Parameter
  @Optional(defaultValue = "us-east-1")
  @OfValues(RegionValuesProvider.class)
  @DisplayName("Region Endpoint")
  @Placement(order = 4)
  @Summary("The region of the queues, such as us-east-1.")
  private String region;

  @Parameter
  @Optional
  @DisplayName("Custom SQS Endpoint")
  @Placement(tab = ADVANCED_TAB, order = 2)
  @Summary("Sets a custom SQS endpoint. Useful when a non-standard service endpoint is required, such as a VPC endpoint.")
  private String customSqsEndpoint;

  /**
   * ConnectionTest sets this to true, removes both keys from the settings, and supplies them
   * through the aws.accessKeyId and aws.secretKey system properties instead.
   */
  @Parameter
  @Optional(defaultValue = "false")
  @DisplayName("Try Default AWS Credentials Provider Chain")
  @Placement(tab = ADVANCED_TAB, order = 3)
  @Summary("Uses the credentials of the AWS default credentials provider chain instead of the keys given here.")
  private boolean tryDefaultAWSCredentialsProviderChain;

  @Parameter
  @Optional
  @DisplayName("TLS Context")
  @Placement(tab = "Security")
  private TlsContextFactory tlsContext;

  @Parameter
  @Optional(defaultValue = "50")
  @DisplayName("Socket Timeout")
  @Placement(tab = ADVANCED_TAB, order = 4)
  @Summary("How long to wait for data on an open connection before giving up. 0 waits forever.")
  private int socketTimeout;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Socket Timeout Unit")
  @Placement(tab = ADVANCED_TAB, order = 5)
  private TimeUnit socketTimeoutUnit;

  @Parameter
  @Optional(defaultValue = "10")
  @DisplayName("Connection Timeout")
  @Placement(tab = ADVANCED_TAB, order = 6)
  @Summary("How long to wait for a connection to be established before giving up. 0 waits forever.")
  private int connectionTimeout;

  @Parameter
  @Optional(defaultValue = "SECONDS")
  @DisplayName("Connection Timeout Unit")
  @Placement(tab = ADVANCED_TAB, order = 7)
  private TimeUnit connectionTimeoutUnit;

  /**
   * Defaults to -1. The getter passes the value through unchanged, without any range check.
   */
  @Parameter
  @Optional(defaultValue = "-1")
  @DisplayName("Max Connections")
  @Placement(tab = ADVANCED_TAB, order = 8)
  @Summary("The maximum number of open HTTP connections. Zero or a negative value keeps the AWS SDK's default.")
  private int maxConnections;

  public String getAccessKey() {
    return accessKey;
  }

  public String getSecretKey() {
    return secretKey;
  }

  public String getRegion() {
    return region;
  }

  public String getCustomSqsEndpoint() {
    return customSqsEndpoint;
  }

  public boolean isTryDefaultAWSCredentialsProviderChain() {
    return tryDefaultAWSCredentialsProviderChain;
  }

  public TlsContextFactory getTlsContext() {
    return tlsContext;
  }

  public int getSocketTimeoutInMillis() {
    // The unit is never null under the annotation default of SECONDS. With the defaults, 50
    // SECONDS gives 50000. toMillis stops at Long.MAX_VALUE instead of wrapping, and toIntExact
    // then throws ArithmeticException for anything above Integer.MAX_VALUE. For example, 25 DAYS
    // is 2,160,000,000 ms and throws.
    return Math.toIntExact(socketTimeoutUnit.toMillis(socketTimeout));
  }

  public int getConnectionTimeoutInMillis() {
    // Converts the same way as the socket timeout. The default of 10 SECONDS gives 10000, and 0
    // stays 0.
    return Math.toIntExact(connectionTimeoutUnit.toMillis(connectionTimeout));
  }

  public int getMaxConnections() {
    return maxConnections;
  }
}
