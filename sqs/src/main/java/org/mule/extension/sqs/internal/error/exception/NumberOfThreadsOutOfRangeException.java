/*
 * Reports a thread count that is not above zero, with the rejected value in the message, under
 * PARAMETER_OUT_OF_RANGE.
 */
package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;

public class NumberOfThreadsOutOfRangeException extends SQSException {

    public NumberOfThreadsOutOfRangeException(int actual) {
        super(String.format("The integer value for number of threads must be more than 0 but was %d.", actual),
              SQSErrorType.PARAMETER_OUT_OF_RANGE);
    }
}
