/*
 * Ties the shared file-download base to the GED resolver singleton, so downloads use its base URL
 * ending in "/api". The constructors only forward their arguments.
 */
package com.ralsabex.core.webservice.ged.file;

import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;

import java.io.File;

public class WebServiceFileDownload extends com.ralsabex.core.webservice.abstracts.WebServiceFileDownload
{

    public WebServiceFileDownload(INotifiable caller, com.ralsabex.core.webservice.abstracts.Route route, File dstFile) {
        // Starts with a try count of zero; the four-argument constructor lets the caller give
        // another count.
        super(caller, route, dstFile, 0);
    }

    public WebServiceFileDownload(INotifiable caller, com.ralsabex.core.webservice.abstracts.Route route, File dstFile, int nbrTry) {
        super(caller, route, dstFile, nbrTry);
    }

    @Override
    protected HostApiResolver getHostApiResolver() {
        return HostApiResolver.getInstance();
    }
}
