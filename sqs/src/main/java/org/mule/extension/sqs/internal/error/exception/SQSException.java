package org.mule.extension.sqs.internal.error.exception;

import org.mule.extension.sqs.internal.error.SQSErrorType;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Base of the connector's own failures: each is raised as the {@link SQSErrorType} it names.
 */
public class SQSException extends ModuleException {

    public SQSException(String message, SQSErrorType type) {
        super(message, type);
    }
}
