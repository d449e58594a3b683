/*
 * Carries a caller-supplied message under S3_BUCKET_NOT_FOUND, a top-level error type with no
 * parent.
 */
package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;

public class S3BucketNotFoundException extends SQSException {

    public S3BucketNotFoundException(String errorMessage) {
        super(errorMessage,
              SQSErrorType.S3_BUCKET_NOT_FOUND);
    }
}
