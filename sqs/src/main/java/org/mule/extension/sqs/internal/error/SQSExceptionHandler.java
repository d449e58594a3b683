package org.mule.extension.sqs.internal.error;

import com.amazonaws.AmazonServiceException;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.extension.sqs.internal.error.exception.SQSRuntimeException;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.exception.ExceptionHandler;

/**
 * Exception handler for the {@link SQSErrorType sqs error types}
 */
public class SQSExceptionHandler extends ExceptionHandler {

    /**
     * This holds every constant. A lookup may match any of them, so no two types should share a
     * name or code.
     */
    private static final Set<SQSErrorType> SQS_ERROR_TYPES = Stream.of(SQSErrorType.values()).collect(Collectors.toSet());

    /**
     * Wraps the exception unless it already is a Mule exception
     *
     * @param e An exception to enrich
     */
    @Override
    public Exception enrichException(Exception e) {
        // Mule exceptions pass through untouched so the error type they already carry is kept.
        return (e instanceof MuleException || e instanceof MuleRuntimeException) ? e : wrapException(e);
    }

    /**
     * Wraps an exception on an enum available on the {@link SQSErrorType }
     *
     * @param e An exception to enrich
     * @return a ModuleException with a single error type, or an SQSRuntimeException if no error type matches
     */
    public static MuleRuntimeException wrapException(Exception e) {
        // Only an AmazonServiceException whose code maps to a type becomes a ModuleException. A
        // null code, an unmatched code or any other exception falls through to
        // SQSRuntimeException.
        return Optional.of(e)
                .filter(AmazonServiceException.class::isInstance)
                .map(AmazonServiceException.class::cast)
                .map(AmazonServiceException::getErrorCode)
                .map(code -> code.replace('.', '_'))
                .map(SQSExceptionHandler::camelToSnake)
                .map(sqsErrorCode ->
                        SQS_ERROR_TYPES.stream()
                                .filter(errorType -> sqsErrorCode.equals(errorType.name()) || errorType.getErrorCodes()
                                        .contains(sqsErrorCode))
                                .findAny())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map((SQSErrorType errorType) -> new ModuleException(errorType, e))
                .orElseGet(() -> new SQSRuntimeException(e));
    }

    /**
     * Examples: "AccessDenied" becomes "ACCESS_DENIED". A run of capitals stays together, so
     * "InvalidURLValue" becomes "INVALID_URLVALUE". Leading capitals with no lowercase letter
     * before them are not split.
     */
    private static String camelToSnake(String camelCaseString) {
        return camelCaseString.replaceAll("([a-z])([A-Z]+)", "$1_$2").toUpperCase();
    }

}
