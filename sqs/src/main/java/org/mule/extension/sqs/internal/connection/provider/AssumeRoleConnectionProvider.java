/*
 * Gets credentials by assuming a role through STS. Base credentials, either the default provider
 * chain or the static access and secret keys, authenticate an STS client. That client uses the
 * same proxy, timeout and TLS settings as the SQS client, and the same region or custom-endpoint
 * rule. The returned STSAssumeRoleSessionCredentialsProvider uses it to fetch session credentials
 * for roleARN. connect() calls this method for the SQS client and, when large payloads are on,
 * again for the S3 client.
 */
package org.mule.extension.sqs.internal.connection.provider;

import static org.mule.runtime.extension.api.annotation.param.display.Placement.ADVANCED_TAB;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.mule.extension.sqs.internal.connection.provider.group.CommonParameters;
import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.connectivity.ExcludeFromConnectivitySchema;

/**
 * Authenticates by assuming the role given by its ARN through STS.
 */
@Alias("role")
public class AssumeRoleConnectionProvider extends AbstractConnectionProvider {

  /**
   * Identifies the role that STS is asked to assume with the base credentials.
   */
  @Parameter
  @DisplayName("Role ARN")
  @Summary("The Role ARN unique identifies role to assume in order to gain cross account access.")
  @Placement(order = 1)
  private String roleARN;

  /**
   * When null, the STS client is built for the formatted region instead.
   */
  @Parameter
  @DisplayName("Custom STS Endpoint")
  @Optional
  @Placement(tab = ADVANCED_TAB, order = 1)
  @Summary("Sets a custom STS endpoint. Useful when a non-standard service endpoint is required, such as a VPC endpoint.")
  @ExcludeFromConnectivitySchema
  private String customStsEndpoint;

  @Override
  protected AWSCredentialsProvider getAWSCredentialsProvider(CommonParameters commonParameters) throws ConnectionException {

    try {
      // Uses the shared default-chain instance; unlike the basic provider, a session token is
      // never taken into account for the base credentials.
      AWSCredentialsProvider credentialsProvider = commonParameters.isTryDefaultAWSCredentialsProviderChain()
          ? DefaultAWSCredentialsProviderChain.getInstance()
          : new AWSStaticCredentialsProvider(new BasicAWSCredentials(
          commonParameters.getAccessKey(),
          commonParameters.getSecretKey())
      );

      // Calling getClientConfiguration here can throw the TLS exceptions caught below.
      AWSSecurityTokenServiceClientBuilder awsSecurityTokenServiceClientBuilder = AWSSecurityTokenServiceClientBuilder.standard()
          .withClientConfiguration(this.getClientConfiguration())
          .withCredentials(credentialsProvider);

      // Format region name the same way we do with AWS SQS
      final String formattedRegion = commonParameters.getRegion().toLowerCase().replace('_', '-');

      // We use customStsEndpoint to send requests to the endpoint specified
      // Otherwise, we set the region directly
      if (this.customStsEndpoint != null) {
        awsSecurityTokenServiceClientBuilder.withEndpointConfiguration(
            new EndpointConfiguration(this.customStsEndpoint, formattedRegion));
      } else {
        awsSecurityTokenServiceClientBuilder.withRegion(formattedRegion);
      }

      // Every assumed-role session uses the fixed session name "WithRoleARN"; credentials are
      // requested from STS through the client built above.
      return new STSAssumeRoleSessionCredentialsProvider
          .Builder(this.roleARN, "WithRoleARN")
          .withStsClient(awsSecurityTokenServiceClientBuilder.build())
          .build();
    } catch (NoSuchAlgorithmException | KeyManagementException e) {
      // Surfaces TLS setup failures the same way connect() does.
      throw new ConnectionException(e.getMessage(), e);
    }
  }

}
