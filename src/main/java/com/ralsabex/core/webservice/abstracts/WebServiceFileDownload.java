/*
 * Download variant of WebService that streams the binary reply into a temporary file. The file is
 * moved onto dstFile only when the status is below 400 and the body is non-empty, and success then
 * carries the file. Empty successful replies are retried through a new factory instance up to a
 * fixed count, while error statuses are handed to the parent's JSON handling.
 */
package com.ralsabex.core.webservice.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.request.BaseRequest;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public abstract class WebServiceFileDownload extends WebService {

    private final File dstFile;
    /**
     * Attempt number, carried into each new instance created for a retry.
     */
    private int retry = 0;

    protected WebServiceFileDownload(INotifiable iNotifiable, Route route, File dstFile, int retry) {
        super(iNotifiable, route);
        this.dstFile = dstFile;
        this.retry = retry;
    }

    /**
     * Unlike the parent, this sends a plain WS_FAIL, with no network-down signal, systray message
     * or failure type.
     */
    @Override
    protected void onFailed(Exception e) {
        AppLogger.getInstance().logError(this, "The request " + getUrlWithParams().toString() + " has failed");
        AppLogger.getInstance().logException(this, e);
        if (e instanceof WebServiceException)
            Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e), iNotifiable);
        else
            Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, new WebServiceException(this, e.getMessage())), iNotifiable);
    }

    @Override
    protected void syncProcess(BaseRequest httpRequest) {
        try {

            HttpResponse<InputStream> asFile = httpRequest.asBinary();
            // Writing to a temporary file first leaves dstFile untouched when the reply is empty
            // or an error.
            File body = File.createTempFile("download", ".tmp");
            if (asFile.getBody() != null) Files.copy(asFile.getBody(), body.toPath(), StandardCopyOption.REPLACE_EXISTING);
            httpStatusCode = asFile.getStatus();
            if (asFile.getStatus() < 400 && body.length() > 0) {
                Files.move(body.toPath(), dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                onComplete(new WebServiceResponse(this, dstFile));
                updateNetWorkStatus();
            } else {
                Files.deleteIfExists(body.toPath());
                // Measures the existing dstFile, not the reply, which is already deleted at this
                // point.
                long responseSize = dstFile.length();
                if (responseSize < 1 && asFile.getStatus() < 400) {
                    if (retry < 6) {
                        AppLogger.getInstance().log(this, "Response size 0 retry : " + String.valueOf(retry));
                        // The delay is computed before the lambda runs, so it uses the current
                        // count: retry 0 gives 0 and retry 3 gives 6. Counts 0 to 5 reschedule,
                        // and count 6 fails as "Empty Document".
                        Facade.getInstance().scheduleOnSameThread(() -> WebServiceFactory.getInstance().getWebService(iNotifiable, route, dstFile, ++retry).send(GET, ASYNC), (retry) * 2);
                    } else {
                        throw new WebServiceException(this, "Empty Document");
                    }
                } else if (asFile.getStatus() >= 400) {
                    // Reissues the request as text through the parent, whose own finally also
                    // calls onFinish.
                    super.syncProcess(httpRequest);
                }
            }
        } catch (Exception e) {
            onFailed(e);
        } finally {
            onFinish();
        }
    }
}
