package org.mule.extension.sqs.internal.error;

import java.util.Set;

/**
 * AWS error codes, in the snake form that SQSExceptionHandler derives, that mean the credentials
 * or the signature made with them were refused.
 */
public final class InvalidCredentials {

    private static final Set<String> ERROR_CODES = Set.of(
            "INVALID_CLIENT_TOKEN_ID",
            "INVALID_ACCESS_KEY_ID",
            "INCOMPLETE_SIGNATURE",
            "MISSING_AUTHENTICATION_TOKEN",
            "SIGNATURE_DOES_NOT_MATCH",
            "UNRECOGNIZED_CLIENT_EXCEPTION",
            "EXPIRED_TOKEN");

    private InvalidCredentials() {}

    public static Set<String> getErrorCodes() {
        return ERROR_CODES;
    }
}
