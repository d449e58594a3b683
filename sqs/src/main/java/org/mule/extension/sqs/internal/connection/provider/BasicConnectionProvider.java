/*
 * Chooses the credentials for basic authentication. The default provider chain wins when
 * requested; otherwise the configured keys are used, with the session token added when one is
 * given.
 */
package org.mule.extension.sqs.internal.connection.provider;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;

import org.mule.extension.sqs.internal.connection.provider.group.CommonParameters;
import org.mule.runtime.core.api.util.StringUtils;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.sdk.api.annotation.semantics.security.SecurityToken;

/**
 * A {@link AbstractConnectionProvider} which produces SQS Client connections authenticated using basic credentials.
 * If the default credentials provider chain is requested, a {@link DefaultAWSCredentialsProviderChain} is used instead.
 */
@Alias("basic")
public class BasicConnectionProvider extends AbstractConnectionProvider {

  /**
   * When blank, the access and secret keys are used alone; when set, they are used together with
   * this token as session credentials.
   */
  @Parameter
  @DisplayName("Session Token")
  @Placement(order = 1)
  @Optional
  @Summary("The session token provided by Amazon STS.")
  @SecurityToken
  private String sessionToken;


  @Override
  protected AWSCredentialsProvider getAWSCredentialsProvider(CommonParameters commonParameters) {

    // The default chain takes precedence even if keys or a session token are configured; a new
    // chain instance is created on each call.
    if (commonParameters.isTryDefaultAWSCredentialsProviderChain()) {
      return new DefaultAWSCredentialsProviderChain();
    } else if (StringUtils.isBlank(sessionToken)) {
      return new AWSStaticCredentialsProvider(new BasicAWSCredentials(commonParameters.getAccessKey(), commonParameters.getSecretKey()));
    } else {
      return new AWSStaticCredentialsProvider(new BasicSessionCredentials(commonParameters.getAccessKey(), commonParameters.getSecretKey(), sessionToken));
    }
  }
}
