/*
 * Immutable event description read by Analytics.track: an action name, a label and a value, with
 * the constants giving the action names that get prefixed there by the GED name. The public
 * constructor always sets the value to 1.
 */
package com.ralsabex.core.analytics;

/**
 Classe contenant tous les evenements
 */

public class AnalyticsTracker {

    /**
     * Each constant's value equals its own name, so the reported action is the GED name, an
     * underscore and this name.
     */
    public static final String CHANGE_VIEW = "CHANGE_VIEW";

    public static final String CHANGE_FRAGMENT = "CHANGE_FRAGMENT";

    public static final String UPLOAD_SUCCESS = "UPLOAD_SUCCESS";

    public static final String UPLOAD_FAIL = "UPLOAD_FAIL";

    public static final String START = "START";

    public static final String START_REGISTERED = "START_REGISTERED";

    public static final String SENT_NOT_ALLOWED = "SENT_NOT_ALLOWED";

    public static final String INCOMING_VIRTUALPRINT_GED_PDF_FILE = "INCOMING_VIRTUALPRINT_GED_PDF_FILE";

    public static final String INCOMING_VIRTUALPRINT_CYBBLE_PDF_FILE = "INCOMING_VIRTUALPRINT_CYBBLE_PDF_FILE";

    public static final String INCOMING_VIRTUALPRINT_SCANNER_GED_PDF_FILE = "INCOMING_VIRTUALPRINT_SCANNER_GED_PDF_FILE";

    public static final String INCOMING_VIRTUALPRINT_SCANNER_RESOPOST_PDF_FILE = "INCOMING_VIRTUALPRINT_SCANNER_RESOPOST_PDF_FILE";

    public static final String INCOMING_VIRTUALPRINT_SCANNER_MAILEVA_PDF_FILE = "INCOMING_VIRTUALPRINT_SCANNER_MAILEVA_PDF_FILE";

    public static final String DOCUMENT_SHARED = "DOCUMENT_SHARED";

    public static final String OVERRIDED_ROUTE_POST_FILE = "OVERRIDED_ROUTE_POST_FILE";

    public static final String CHANGE_PROFILE_REQUEST = "CHANGE_PROFILE_REQUEST";

    public static final String PRINTED_DOCUMENT = "PRINTED_DOCUMENT";

    public static final String NO_DEFAULT_PRINT_SERVICE = "NO_DEFAULT_PRINT_SERVICE";

    public static final String SEARCH = "SEARCH";

    /**
     * A null action or label makes Analytics.track discard the event.
     */
    private final String action;

    private final String label;

    /**
     * Always 1 for instances created through the public constructor, because the three-argument
     * constructor is private.
     */
    private final int value;

    public AnalyticsTracker(String action, String label) {
        this(action, label, 1);
    }

    private AnalyticsTracker(String action, String label, int value) {
        this.action = action;
        this.label = label;
        this.value = value;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }

}
