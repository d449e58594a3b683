/*
 * Builds the SQS client that backs each connection. connect() first gets a ClientConfiguration
 * from getClientConfiguration (proxy, timeouts, optional TLS socket factory, connection cap) and
 * sets the endpoint or region. It then checks the credentials, asks the subclass for an
 * AWSCredentialsProvider and, when large payload support is set, adds an S3 client before wrapping
 * everything in an AmazonSQSExtendedClient. initialise() must run before connect() so the TLS
 * context is ready when createSslContext is called. Subclasses only decide how credentials are
 * obtained.
 */
package org.mule.extension.sqs.internal.connection.provider;

import static java.util.Optional.ofNullable;
import static java.util.function.Predicate.isEqual;
import static org.mule.runtime.extension.api.annotation.param.display.Placement.ADVANCED_TAB;

import com.amazon.sqs.javamessaging.AmazonSQSExtendedClient;
import com.amazon.sqs.javamessaging.ExtendedClientConfiguration;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.metrics.AwsSdkMetrics;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.sqs.AmazonSQSClientBuilder;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.mule.connectors.commons.template.connection.ConnectorConnectionProvider;
import org.mule.extension.sqs.api.LargePayloadSupport;
import org.mule.extension.sqs.internal.connection.SQSConnection;
import org.mule.extension.sqs.internal.connection.provider.group.CommonParameters;
import org.mule.extension.sqs.internal.connection.provider.group.ProxyParameterGroup;
import org.mule.extension.sqs.internal.error.exception.MessageThresholdOutOfRangeException;
import org.mule.extension.sqs.internal.error.exception.SQSRuntimeException;
import org.mule.runtime.api.connection.CachedConnectionProvider;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.lifecycle.Initialisable;
import org.mule.runtime.api.lifecycle.InitialisationException;
import org.mule.runtime.api.util.DataUnit;
import org.mule.runtime.core.api.lifecycle.LifecycleUtils;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * A {@link CachedConnectionProvider} which produces SQS Clients
 */
public abstract class AbstractConnectionProvider extends ConnectorConnectionProvider<SQSConnection>
    implements CachedConnectionProvider<SQSConnection>, Initialisable {

  /**
   * Only the text after the last colon of this ARN reaches SQSConnection, through
   * parseTestQueueName; when unset, the connection gets a null queue name.
   */
  @Parameter
  @DisplayName("Test Queue ARN")
  @Optional
  @Placement(order = 3)
  @Summary("This parameter is used to test connection to SQS connector."
      + " If you do not specify this parameter the test connection is not performed."
      + " A queue ARN is constructed in the following format: "
      + "arn:aws:{REGION}:{ACCOUNT_NUMBER}:{QUEUE_NAME}. Example: arn:aws:sqs:us-east-1:123456789101:test-queue")
  private String testQueueArn;

  /**
   * When null, connect() builds no S3 client and leaves the ExtendedClientConfiguration with its
   * defaults.
   */
  @Parameter
  @Optional
  @DisplayName("Large Payload Support")
  @Placement(order = 1, tab = ADVANCED_TAB)
  private LargePayloadSupport largePayloadSupport;

  @ParameterGroup(name = "Connection")
  @Placement(order = 1)
  private CommonParameters commonParameters;

  @ParameterGroup(name = "Proxy")
  @Placement(order = 1)
  private ProxyParameterGroup proxyParameterGroup;


  /**
   * Runs before connect(), so the TLS context is initialised before getClientConfiguration calls
   * createSslContext on it.
   */
  @Override
  public void initialise() throws InitialisationException {
    LifecycleUtils.initialiseIfNeeded(commonParameters.getTlsContext());
  }

  @Override
  public SQSConnection connect() throws ConnectionException {
    try {
      ClientConfiguration clientConfiguration = getClientConfiguration();

      AmazonSQSClientBuilder sqsClientBuilder = AmazonSQSClientBuilder.standard()
          .withClientConfiguration(clientConfiguration);

      // Turns an enum-style region into the SDK form, for example "US_EAST_1" becomes "us-east-1";
      // the same value is reused for the S3 client.
      final String formattedRegion = commonParameters.getRegion().toLowerCase().replace('_', '-');

      // A custom endpoint replaces the region lookup, but the formatted region is still passed as
      // the signing region.
      if (commonParameters.getCustomSqsEndpoint() != null) {
        sqsClientBuilder.withEndpointConfiguration(
            new EndpointConfiguration(commonParameters.getCustomSqsEndpoint(), formattedRegion));
      } else {
        sqsClientBuilder.withRegion(formattedRegion);
      }

      // Passes when the default provider chain is requested, or when both keys are non-null and
      // not "". For example, access key "AK" with secret "" fails, and so does a null access key.
      if (!(commonParameters.isTryDefaultAWSCredentialsProviderChain()
          || ofNullable(commonParameters.getAccessKey()).filter(isEqual("").negate()).isPresent()
          && ofNullable(commonParameters.getSecretKey()).filter(isEqual("").negate()).isPresent())) {
        // Thrown inside the try block, so the catch below rewraps it as a ConnectionException.
        throw new SQSRuntimeException("Access Key or Secret Key is blank");
      }

      sqsClientBuilder.withCredentials(getAWSCredentialsProvider(commonParameters));

      // Unregisters the SDK's metric admin MBean on every connect, before the clients are built.
      AwsSdkMetrics.unregisterMetricAdminMBean();

      ExtendedClientConfiguration extendedClientConfiguration = new ExtendedClientConfiguration();

      // The S3 client gets a fresh provider from the same subclass method and follows the same
      // region or custom endpoint rule as SQS.
      if (largePayloadSupport != null) {
        final AmazonS3ClientBuilder s3ClientBuilder = AmazonS3ClientBuilder.standard()
                .withCredentials(getAWSCredentialsProvider(commonParameters));

        if (largePayloadSupport.getCustomS3Endpoint() != null) {
          s3ClientBuilder.withEndpointConfiguration(
                  new EndpointConfiguration(largePayloadSupport.getCustomS3Endpoint(), formattedRegion));
        } else {
          s3ClientBuilder.withRegion(formattedRegion);
        }

        // Messages above the threshold are stored in the given bucket; the threshold is converted
        // and range-checked by getMessageSizeThresholdInBytes.
        extendedClientConfiguration.withPayloadSupportEnabled(s3ClientBuilder.build(), largePayloadSupport.getBucket())
                .withPayloadSizeThreshold(getMessageSizeThresholdInBytes(largePayloadSupport.getMessageSizeThresholdUnit(),
                        largePayloadSupport.getMessageSizeThreshold()));
      }

      // The SQS client is built only now, so every builder setting made above applies to it.
      return new SQSConnection(new AmazonSQSExtendedClient(sqsClientBuilder.build(), extendedClientConfiguration),
              parseTestQueueName(testQueueArn));

    } catch (SQSRuntimeException | NoSuchAlgorithmException | KeyManagementException e) {
      // Only these three types are rewrapped; a ConnectionException from getAWSCredentialsProvider
      // and any other runtime exception propagate as they are.
      throw new ConnectionException(e.getMessage(), e);
    }
  }

  /**
   * Returns an {@link AWSCredentialsProvider} instance which handles the authentication when creating clients.
   */
  protected abstract AWSCredentialsProvider getAWSCredentialsProvider(CommonParameters commonParameters)
          throws ConnectionException;

  /**
   * Returns the client configured.
   */
  protected ClientConfiguration getClientConfiguration() throws NoSuchAlgorithmException, KeyManagementException {
    // Proxy values are copied unchanged, so unset proxy parameters reach the SDK as whatever the
    // group returns.
    final ClientConfiguration clientConfiguration = new ClientConfiguration()
        .withProxyUsername(proxyParameterGroup.getProxyUsername())
        .withProxyPassword(proxyParameterGroup.getProxyPassword())
        .withProxyHost(proxyParameterGroup.getProxyHost())
        .withProxyDomain(proxyParameterGroup.getProxyDomain())
        .withProxyWorkstation(proxyParameterGroup.getProxyWorkstation())
        .withProxyPort(proxyParameterGroup.getProxyPort())
        .withSocketTimeout(commonParameters.getSocketTimeoutInMillis())
        .withConnectionTimeout(commonParameters.getConnectionTimeoutInMillis());

    // Without a TLS context the SDK's default socket factory is kept.
    if (this.commonParameters.getTlsContext() != null) {
      clientConfiguration.getApacheHttpClientConfig()
          .setSslSocketFactory(new SSLConnectionSocketFactory(this.commonParameters.getTlsContext().createSslContext()));
    }

    // Zero or a negative value leaves the SDK's default maximum number of connections.
    if (this.commonParameters.getMaxConnections() > 0) {
      clientConfiguration.setMaxConnections(this.commonParameters.getMaxConnections());
    }

    return clientConfiguration;
  }

  /**
   * Both limits equal 262144 bytes: 256 KB gives 256 * 1024 = 262144, while 257 KB or 262145 bytes
   * throw. Zero or negative values throw, and so does any unit other than KB or BYTE.
   */
  private int getMessageSizeThresholdInBytes(final DataUnit messageSizeThresholdUnit, final int messageSizeThreshold) {
    if (messageSizeThreshold <= 0) {
      throw new MessageThresholdOutOfRangeException();
    }

    switch (messageSizeThresholdUnit) {
      case KB:
        if (messageSizeThreshold <= 256) {
          return messageSizeThreshold * 1024;
        } else {
          throw new MessageThresholdOutOfRangeException();
        }
      case BYTE:
        if (messageSizeThreshold <= 262144) {
          return messageSizeThreshold;
        } else {
          throw new MessageThresholdOutOfRangeException();
        }
      default:
        throw new MessageThresholdOutOfRangeException();
    }
  }

  /**
   * Takes the text after the last colon, for example
   * "arn:aws:sqs:us-east-1:123456789101:test-queue" gives "test-queue". A null ARN or one without
   * a colon gives null.
   */
  public String parseTestQueueName(final String testQueueArn) {
    if (testQueueArn != null) {
      final int lastColon = testQueueArn.lastIndexOf(':');
      if (lastColon != -1) {
        return testQueueArn.substring(lastColon + 1);
      }
    }
    return null;
  }

}
