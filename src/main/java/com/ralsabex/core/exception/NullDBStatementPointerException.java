/*
 * Checked ApplicationException whose fixed message names a connection statement-creation call.
 */
package com.ralsabex.core.exception;

public class NullDBStatementPointerException extends ApplicationException {
    public NullDBStatementPointerException() {
        super("DB.getConnection().createStatement");
    }
}
