/*
 * Checked ApplicationException that always carries the same fixed host error message.
 */
package com.ralsabex.core.exception;

public class ApiHostException extends ApplicationException {
    public ApiHostException() {
        super("Api host error");
    }
}
