package com.teltalia.whitelabel.api;

/**
 * Exception for errors that occur during an API request or processing of a response.
 */
public class ApiException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare it. The message may be null when only a cause is
     * given.
     */
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(String message) {
        super(message);
    }
}
