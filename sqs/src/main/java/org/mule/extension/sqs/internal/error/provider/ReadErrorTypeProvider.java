package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.PARAMETER_OUT_OF_RANGE;
import static org.mule.extension.sqs.internal.error.SQSErrorType.OVER_LIMIT;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The large payload error types, a wait time out of range, and the limit on messages in flight.
 */
public class ReadErrorTypeProvider extends LargePayloadErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        errorTypes.addAll(List.of(PARAMETER_OUT_OF_RANGE, OVER_LIMIT));
        return errorTypes;
    }
}
