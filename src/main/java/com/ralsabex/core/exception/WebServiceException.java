/*
 * Checked exception bound to a web service that also serves as a web-service response. At
 * construction it translates the message key through I18n and copies the service's HTTP status
 * code, so later status changes on the service do not affect it.
 */
package com.ralsabex.core.exception;

import com.ralsabex.core.I18n;
import com.ralsabex.interfaces.IWebService;
import com.ralsabex.interfaces.IWebServiceResponse;

public class WebServiceException extends ApplicationException implements IWebServiceResponse {
    private final IWebService webService;
    private final String message;
    private final int httpStatusCode;
    /**
     * Holds UNDEFINED until setException assigns a category.
     */
    private Exception exception = Exception.UNDEFINED;

    public WebServiceException(IWebService webService, String message) {
        super(message);
        this.message = I18n.getInstance().getString(message);
        this.webService = webService;
        this.httpStatusCode = webService.getHttpStatusCode();
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    @Override
    public String getMessage() {
        // Returns the translated text when I18n produced one, otherwise the untranslated key kept
        // by the superclass.
        if (message != null)
            return message;
        return super.getMessage();
    }

    @Override
    public IWebService getWebService() {
        return webService;
    }

    /**
     * This nested enum shadows java.lang.Exception inside this class, so the field and accessors
     * above use it.
     */
    public enum Exception {
        UNDEFINED,
        UNKNOW_AGENT,
        NOT_LOGGED_IN,
        NETWORK_DISABLE,
        ERROR_404,
        SENT_NOT_ALLOWED,
        NOT_ALLOWED_TO_CREATE_DOCUMENT,
        UNAUTHORIZED,
        BAD_REQUEST,
        FORBIDDEN,
        METHOD_NOT_ALLOWED,
        INTERNAL_SERVER_ERROR
    }
}
