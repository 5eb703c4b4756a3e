/*
 * WebService variant that ignores the reply body: a status below 400 gives an empty success
 * response, and any other status fails with a WebServiceException naming the status.
 */
package com.ralsabex.core.webservice.abstracts;

import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.request.BaseRequest;

public abstract class WebServiceSimpleCall extends WebService {

    protected WebServiceSimpleCall(INotifiable iNotifiable, Route route) {
        super(iNotifiable, route);
    }

    @Override
    protected void syncProcess(BaseRequest httpRequest) {
        try {
            HttpResponse<String> asString = httpRequest.asString();
            this.httpStatusCode = asString.getStatus();
            // For example, 302 counts as success, while 404 fails with the message
            // "httpStatusCode:  404".
            if (httpStatusCode < 400) {
                onComplete(new WebServiceResponse(this));
                updateNetWorkStatus();
            } else {
                onFailed(new WebServiceException(this, "httpStatusCode:  " + httpStatusCode));
            }
        } catch (Exception e) {
            onFailed(e);
        } finally {
            onFinish();
        }
    }
}
