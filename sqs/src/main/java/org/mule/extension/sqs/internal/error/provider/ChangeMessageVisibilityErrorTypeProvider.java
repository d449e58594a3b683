package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.MESSAGE_NOT_IN_FLIGHT;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The common error types, and the message that is no longer in flight.
 */
public class ChangeMessageVisibilityErrorTypeProvider extends CommonErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        errorTypes.addAll(List.of(MESSAGE_NOT_IN_FLIGHT));
        return errorTypes;
    }
}
