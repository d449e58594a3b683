/*
 * Carries a caller-supplied message under S3_BUCKET_ACCESS_DENIED, a child of ACCESS_DENIED and so
 * of SECURITY.
 */
package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;

public class S3BucketAccessDeniedException extends SQSException {

    public S3BucketAccessDeniedException(String errorMessage) {
        super(errorMessage,
              SQSErrorType.S3_BUCKET_ACCESS_DENIED);
    }
}
