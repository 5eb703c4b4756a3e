/*
 * Resolver for external services, which have no configured host. checkValidity sets the flag
 * without checking anything, and getApiUrl returns null instead of a base URL.
 */
package com.ralsabex.core.webservice.external;

import com.ralsabex.core.exception.ApiHostException;

public class HostApiResolver extends com.ralsabex.core.network.HostApiResolver
{

    private static HostApiResolver INSTANCE = new HostApiResolver();

    private HostApiResolver()
    {

    }

    public static HostApiResolver getInstance()
    {
        if(INSTANCE == null)
            INSTANCE = new HostApiResolver();

        return INSTANCE;
    }

    @Override
    public String getApiUrl() throws ApiHostException {
        return null;
    }

    @Override
    protected void checkValidity() throws ApiHostException {
        validity = true;
    }
}
