package org.mule.extension.sqs.api;

import java.util.Objects;

import org.mule.runtime.api.util.DataUnit;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Example;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;

/**
 * Supports storing large payloads in AWS S3.
 */
public class LargePayloadSupport {

  /**
   * The name of the AWS S3 bucket in which to store large payload messages. The AWS S3 bucket must already be created and
   * configured in AWS S3. 
   *
   * Enabling this feature incurs additional charges for using AWS S3.
   */
  @Parameter
  @Example("large-payload-bucket")
  @DisplayName("Bucket")
  @Placement(order = 1)
  @Summary("Name of the AWS S3 bucket in which to store large payload messages. The AWS S3 bucket must already be created and configured in AWS S3. "
      + "Enabling this feature incurs additional charges for using AWS S3.")
  private String bucket;

  /**
   * The message size threshold for storing message payloads in the AWS S3 bucket. The maximum message size is 2 GB.
   */
  @Parameter
  @DisplayName("Message Size Threshold")
  @Optional(defaultValue = "256")
  @Placement(order = 2)
  @Summary("The message size threshold value for storing message payloads in the AWS S3 bucket. The default value for the message size threshold is 256 KB and the maximum threshold size value is 256 KB. The maximum message size is 2 GB.")
  private int messageSizeThreshold;

  /**
   * The data unit being used for the message size threshold. 
   *
   */
  @Parameter
  @DisplayName("Message Size Threshold Unit")
  @Optional(defaultValue = "KB")
  @Placement(order = 3)
  @Summary("Sets the data unit for the message size threshold.")
  private DataUnit messageSizeThresholdUnit;

  /**
   * Configuration of a custom Endpoint
   */
  @Parameter
  @DisplayName("Custom S3 Endpoint")
  @Optional
  @Placement(order = 4)
  @Summary("Sets a custom S3 endpoint. Useful when a non-standard service endpoint is required, such as a VPC endpoint.")
  private String customS3Endpoint;

  /**
   * Required bucket name. The bucket is not created here and must already exist.
   */
  public String getBucket() {
    return bucket;
  }

  /**
   * Read together with the unit: with the defaults, 256 and KB mean a threshold of 256 kilobytes.
   */
  public int getMessageSizeThreshold() {
    return messageSizeThreshold;
  }

  /**
   * Unit for the threshold. It defaults to KB when not configured.
   */
  public DataUnit getMessageSizeThresholdUnit() {
    return messageSizeThresholdUnit;
  }

  public String getCustomS3Endpoint() {
    return customS3Endpoint;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LargePayloadSupport that = (LargePayloadSupport) o;
    // The unit is an enum and is compared with ==, so two null units also compare equal.
    return messageSizeThreshold == that.messageSizeThreshold &&
        Objects.equals(bucket, that.bucket) &&
        messageSizeThresholdUnit == that.messageSizeThresholdUnit &&
        Objects.equals(customS3Endpoint, that.customS3Endpoint);
  }

  @Override
  public int hashCode() {
    return Objects.hash(bucket, messageSizeThreshold, messageSizeThresholdUnit, customS3Endpoint);
  }
}
