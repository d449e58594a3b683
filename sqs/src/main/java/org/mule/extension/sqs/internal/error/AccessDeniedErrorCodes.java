package org.mule.extension.sqs.internal.error;

import java.util.Set;

/**
 * AWS error codes, in the snake form that SQSExceptionHandler derives, that mean the caller may
 * not do what it asked.
 */
public final class AccessDeniedErrorCodes {

    private static final Set<String> ERROR_CODES = Set.of(
            "ACCESS_DENIED_EXCEPTION",
            "NOT_AUTHORIZED",
            "KMS_ACCESS_DENIED");

    private AccessDeniedErrorCodes() {}

    public static Set<String> getErrorCodes() {
        return ERROR_CODES;
    }
}
