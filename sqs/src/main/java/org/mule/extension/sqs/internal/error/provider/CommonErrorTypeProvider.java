/*
 * Declares the eight error types that every operation may raise. Subclasses call
 * super.getErrorTypes() and add their own types to the set it returns.
 */
package org.mule.extension.sqs.internal.error.provider;

import static org.mule.extension.sqs.internal.error.SQSErrorType.ACCESS_DENIED;
import static org.mule.extension.sqs.internal.error.SQSErrorType.INTERNAL_FAILURE;
import static org.mule.extension.sqs.internal.error.SQSErrorType.INVALID_CREDENTIALS;
import static org.mule.extension.sqs.internal.error.SQSErrorType.INVALID_DATA;
import static org.mule.extension.sqs.internal.error.SQSErrorType.OPT_IN_REQUIRED;
import static org.mule.extension.sqs.internal.error.SQSErrorType.REQUEST_EXPIRED;
import static org.mule.extension.sqs.internal.error.SQSErrorType.SERVICE_UNAVAILABLE;
import static org.mule.extension.sqs.internal.error.SQSErrorType.THROTTLING_EXCEPTION;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * The error types that any SQS operation can raise. The other providers add their operations' own
 * to these.
 */
public class CommonErrorTypeProvider implements ErrorTypeProvider {

    @Override
    public Set<ErrorTypeDefinition> getErrorTypes() {
        // A new HashSet is built on every call so that subclasses can addAll to it. A set from
        // List.of or Set.of would throw UnsupportedOperationException on those additions. A type
        // that a subclass adds twice is kept only once.
        return new HashSet<>(List.of(INTERNAL_FAILURE, INVALID_DATA, ACCESS_DENIED, INVALID_CREDENTIALS,
                OPT_IN_REQUIRED, REQUEST_EXPIRED, SERVICE_UNAVAILABLE, THROTTLING_EXCEPTION));
    }
}
