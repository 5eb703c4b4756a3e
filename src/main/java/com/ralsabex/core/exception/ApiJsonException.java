/*
 * Checked ApplicationException that wraps a cause through the parent's package-private
 * constructor.
 */
package com.ralsabex.core.exception;

public class ApiJsonException extends ApplicationException {
    public ApiJsonException(Throwable throwable) {
        super(throwable);
    }
}
