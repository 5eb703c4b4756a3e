/*
 * Checked exception outside the ApplicationException hierarchy, whose type string is just the
 * message it was given.
 */
package com.ralsabex.core.exception;

public class PartnerImportException extends Exception {
    final String type;

    public PartnerImportException(String message) {
        super(message);
        this.type = message;
    }

    public String getType() {
        return type;
    }
}
