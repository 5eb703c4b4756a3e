/*
 * Wraps an email address with a validation state, which starts as pending, or as invalid when Util
 * rejects the address; setState can change it later.
 */
package com.ralsabex.models;

import com.ralsabex.core.Util;

public class Email {
    public static final int STATE_VALID = 1;
    public static final int STATE_PENDING_VALIDATION = 2;
    public static final int STATE_INVALID = 3;

    private String value;
    private int state = Email.STATE_PENDING_VALIDATION;

    public Email(String email) {
        this.value = email.trim();
        // The untrimmed input is what gets validated, while the trimmed value is what gets stored.
        if(!Util.getInstance().isValidEmailAddress(email)){
            this.state = Email.STATE_INVALID;
        }
    }

    public String getValue() {
        return value;
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        this.state = value;
    }
}
