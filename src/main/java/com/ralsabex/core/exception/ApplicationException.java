/*
 * Base checked exception for the application, built from a message or a cause.
 */
package com.ralsabex.core.exception;

public class ApplicationException extends Exception {
    public ApplicationException(String message) {
        super(message);
    }

    /**
     * This constructor is package-private, so only subclasses in this package can wrap a cause.
     */
    ApplicationException(Throwable throwable) {
        super(throwable);
    }
}
