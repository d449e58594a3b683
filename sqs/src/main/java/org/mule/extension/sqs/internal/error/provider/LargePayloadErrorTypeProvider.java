package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.S3_BUCKET_ACCESS_DENIED;
import static org.mule.extension.sqs.internal.error.SQSErrorType.S3_BUCKET_NOT_FOUND;

import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The common error types, and the S3 bucket failures of operations that may store large payloads.
 */
public class LargePayloadErrorTypeProvider extends CommonErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        Set<ErrorTypeDefinition> errorTypes = super.getErrorTypes();
        errorTypes.addAll(List.of(S3_BUCKET_ACCESS_DENIED, S3_BUCKET_NOT_FOUND));
        return errorTypes;
    }
}
