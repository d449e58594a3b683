/*
 * Adds the two queue-creation error types to the common ones.
 */
package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.QUEUE_DELETED_RECENTLY;
import static org.mule.extension.sqs.internal.error.SQSErrorType.QUEUE_ALREADY_EXISTS;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The common error types, and the queue names that createQueue cannot take.
 */
public class CreateQueueErrorTypeProvider extends CommonErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        // Changing the parent's result is sound only because the parent hands out a new mutable
        // set on each call, so no shared set is altered.
        errorTypes.addAll(List.of(QUEUE_DELETED_RECENTLY, QUEUE_ALREADY_EXISTS));
        return errorTypes;
    }
}
