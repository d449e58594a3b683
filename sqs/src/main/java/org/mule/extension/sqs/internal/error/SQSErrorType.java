/*
 * Defines the connector's error types, each with an optional parent and a set of extra codes.
 * SQSExceptionHandler turns an AWS error code into upper snake case and picks any type whose name
 * equals it or whose code set contains it, so a code set is only needed where the service code
 * differs from the constant name. Parents group types under Mule's CONNECTIVITY or SECURITY, or
 * under another type here.
 */
package org.mule.extension.sqs.internal.error;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

/**
 * SQS error types
 */
public enum SQSErrorType implements ErrorTypeDefinition<SQSErrorType> {

    CONNECTIVITY(MuleErrors.CONNECTIVITY),
    SECURITY(MuleErrors.SECURITY),
    INVALID_DATA(InvalidDataErrorCodes.getErrorCodes()),
    /**
     * A parent constant from this enum must be declared above its children, since naming a later
     * constant in these arguments is an illegal forward reference.
     */
    ACCESS_DENIED(SECURITY, AccessDeniedErrorCodes.getErrorCodes()),
    INTERNAL_FAILURE,
    INVALID_CREDENTIALS(SECURITY, InvalidCredentials.getErrorCodes()),
    OPT_IN_REQUIRED(SECURITY),
    REQUEST_EXPIRED(SECURITY),
    SERVICE_UNAVAILABLE,
    THROTTLING_EXCEPTION,
    MESSAGE_NOT_IN_FLIGHT(Collections.singleton("AWS_SIMPLE_QUEUE_SERVICE_MESSAGE_NOT_IN_FLIGHT")),
    PURGE_QUEUE_IN_PROGRESS(Collections.singleton("AWS_SIMPLE_QUEUE_SERVICE_PURGE_QUEUE_IN_PROGRESS")),
    QUEUE_DELETED_RECENTLY(Collections.singleton("AWS_SIMPLE_QUEUE_SERVICE_QUEUE_DELETED_RECENTLY")),
    OVER_LIMIT,
    /**
     * For example, a service code QueueNameExists becomes QUEUE_NAME_EXISTS, which matches only
     * through this set.
     */
    QUEUE_ALREADY_EXISTS(Collections.singleton("QUEUE_NAME_EXISTS")),
    MESSAGE_SIZE_THRESHOLD_OUT_OF_RANGE(INVALID_DATA),
    PARAMETER_OUT_OF_RANGE(INVALID_DATA),
    S3_BUCKET_ACCESS_DENIED(ACCESS_DENIED),
    S3_BUCKET_NOT_FOUND;

    private final Set<String> errorCodes;
    private final ErrorTypeDefinition<? extends Enum<?>> parent;

    SQSErrorType() {
        this.errorCodes = Collections.emptySet();
        this.parent = null;
    }

    SQSErrorType(ErrorTypeDefinition<? extends Enum<?>> parent) {
        this.errorCodes = Collections.emptySet();
        this.parent = parent;
    }

    SQSErrorType(Set<String> errorCodes) {
        this.errorCodes = errorCodes;
        this.parent = null;
    }

    SQSErrorType(ErrorTypeDefinition<? extends Enum<?>> parent, Set<String> errorCodes) {
        this.parent = parent;
        this.errorCodes = errorCodes;
    }

    @Override
    public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
        return Optional.ofNullable(parent);
    }

    public Set<String> getErrorCodes() {
        return errorCodes;
    }
}
