/*
 * Checked ApplicationException whose fixed message reports a null agent.
 */
package com.ralsabex.core.exception;

public class NullAgentPointerException extends ApplicationException {
    public NullAgentPointerException() {
        super("Agent null");
    }
}
