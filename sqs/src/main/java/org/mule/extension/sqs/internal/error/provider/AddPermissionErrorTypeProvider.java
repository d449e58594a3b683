package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.OVER_LIMIT;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The common error types, and the limit on permissions that addPermission can reach.
 */
public class AddPermissionErrorTypeProvider extends CommonErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        errorTypes.addAll(List.of(OVER_LIMIT));
        return errorTypes;
    }
}
