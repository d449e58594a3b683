/*
 * Holds one immutable set of error code strings that callers test by membership. Set.of rejects
 * duplicate and null elements when the class is initialised, so adding a code that is already
 * listed makes class loading fail with IllegalArgumentException. Several codes appear twice: once
 * plain and once with the AWS_SIMPLE_QUEUE_SERVICE_ prefix, so that either spelling matches.
 */
package org.mule.extension.sqs.internal.error;

import java.util.Set;

/**
 * AWS error codes, in the snake form that SQSExceptionHandler derives, that mean the request
 * carried invalid data.
 */
public final class InvalidDataErrorCodes {

    private static final Set<String> ERROR_CODES = Set.of(
            "INVALID_ACTION",
            "INVALID_PARAMETER_COMBINATION",
            "INVALID_PARAMETER_VALUE",
            "INVALID_QUERY_PARAMETER",
            "MALFORMED_QUERY_STRING",
            "MISSING_ACTION",
            "MISSING_PARAMETER",
            "VALIDATION_ERROR",
            "INVALID_ADDRESS",
            "INVALID_ATTRIBUTE_NAME",
            "INVALID_ATTRIBUTE_VALUE",
            "INVALID_ID_FORMAT",
            "INVALID_MESSAGE_CONTENTS",
            "RECEIPT_HANDLE_IS_INVALID",
            "QUEUE_DOES_NOT_EXIST",
            "BATCH_ENTRY_IDS_NOT_DISTINCT",
            "BATCH_REQUEST_TOO_LONG",
            "EMPTY_BATCH_REQUEST",
            "INVALID_BATCH_ENTRY_ID",
            "TOO_MANY_ENTRIES_IN_BATCH_REQUEST",
            "UNSUPPORTED_OPERATION",
            "AWS_SIMPLE_QUEUE_SERVICE_NON_EXISTENT_QUEUE",
            "AWS_SIMPLE_QUEUE_SERVICE_BATCH_ENTRY_IDS_NOT_DISTINCT",
            "AWS_SIMPLE_QUEUE_SERVICE_BATCH_REQUEST_TOO_LONG",
            "AWS_SIMPLE_QUEUE_SERVICE_EMPTY_BATCH_REQUEST",
            "AWS_SIMPLE_QUEUE_SERVICE_INVALID_BATCH_ENTRY_ID",
            "AWS_SIMPLE_QUEUE_SERVICE_TOO_MANY_ENTRIES_IN_BATCH_REQUEST",
            "AWS_SIMPLE_QUEUE_SERVICE_UNSUPPORTED_OPERATION");

    private InvalidDataErrorCodes() {}

    /**
     * Returns the same unmodifiable set on every call, so add or remove on it throws
     * UnsupportedOperationException. contains(null) on a Set.of set throws NullPointerException,
     * so a caller must not pass a null code.
     */
    public static Set<String> getErrorCodes() {
        return ERROR_CODES;
    }
}
