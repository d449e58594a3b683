/*
 * Raised when a connection test needs the test queue ARN but it is not set, reported as
 * INVALID_DATA.
 */
package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;

public class MissingTestQueueArnException extends SQSException{

    public MissingTestQueueArnException() {
        super("Test connection cannot be performed because the test queue arn parameter is not set.",
              SQSErrorType.INVALID_DATA);
    }
}
