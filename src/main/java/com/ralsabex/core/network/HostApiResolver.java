/*
 * Abstract base that exposes parts of the API URI held in uri, leaving subclasses to supply the
 * API URL and the validity check. Each public accessor calls checkValidity before reading uri, so
 * an unusable host surfaces as ApiHostException.
 */
package com.ralsabex.core.network;

import com.ralsabex.core.exception.ApiHostException;

import java.net.URI;

public abstract class HostApiResolver {
    public static final String SCHEME_EXAMPLE = "https://xxx.xxx.xxx.xxx";

    protected URI uri;
    protected boolean validity = false;

    public boolean isHttps() throws ApiHostException {
        return getScheme().equals("https");
    }

    public String getHostWithScheme() throws ApiHostException {
        checkValidity();
        return uri.getScheme().concat("://").concat(uri.getHost()).concat(getPort());
    }

    public abstract String getApiUrl() throws ApiHostException;

    protected abstract void checkValidity() throws ApiHostException;

    public String getDomain() throws ApiHostException {
        checkValidity();
        return uri.getHost();
    }

    private String getScheme() throws ApiHostException {
        checkValidity();
        return uri.getScheme();
    }

    protected String getPort(){
        // Empty when there is no URI, no host or no explicit port (-1), so a default port is never
        // written out.
        if (uri == null || uri.getHost() == null || uri.getPort() == -1) return "";
        return ":".concat(String.valueOf(uri.getPort()));
    }
}
