/*
 * Reports a wait time outside 0 to 20 inclusive, naming the rejected value, under
 * PARAMETER_OUT_OF_RANGE; the bound 20 is written into the text.
 */
package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;

public class WaitTimeOutOfRangeException extends SQSException {

    public WaitTimeOutOfRangeException(int actual) {
        super(String.format("The wait time value should be equal or more than 0 and less or equal than %d but was %d.",
                                        20, actual),
              SQSErrorType.PARAMETER_OUT_OF_RANGE);
    }
}
