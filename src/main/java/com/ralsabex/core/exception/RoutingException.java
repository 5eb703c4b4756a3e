/*
 * Checked ApplicationException with a caller-supplied message, thrown by route lookups such as
 * Routing.getRoute.
 */
package com.ralsabex.core.exception;

public class RoutingException extends ApplicationException {
    public RoutingException(String message) {
        super(message);
    }
}
