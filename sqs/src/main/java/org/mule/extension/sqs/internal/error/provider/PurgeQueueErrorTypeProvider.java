package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.PURGE_QUEUE_IN_PROGRESS;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The common error types, and a purge of the queue still in progress.
 */
public class PurgeQueueErrorTypeProvider extends CommonErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        errorTypes.addAll(List.of(PURGE_QUEUE_IN_PROGRESS));
        return errorTypes;
    }
}
