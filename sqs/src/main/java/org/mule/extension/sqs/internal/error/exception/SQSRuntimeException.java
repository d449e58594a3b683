package org.mule.extension.sqs.internal.error.exception;

import org.mule.runtime.extension.api.error.MuleErrors;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * A failure that no {@link org.mule.extension.sqs.internal.error.SQSErrorType} describes. It is
 * raised as an unknown error.
 */
public class SQSRuntimeException extends ModuleException {

    public SQSRuntimeException(String message) {
        super(message, MuleErrors.UNKNOWN);
    }

    public SQSRuntimeException(Throwable cause) {
        super(MuleErrors.UNKNOWN, cause);
    }
}
