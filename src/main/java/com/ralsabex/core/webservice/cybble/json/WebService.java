/*
 * Ties the shared JSON web-service base to the Cybble host by returning the Cybble HostApiResolver
 * singleton; the constructor only forwards the caller and route.
 */
package com.ralsabex.core.webservice.cybble.json;

import com.ralsabex.core.webservice.cybble.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;

public class WebService extends com.ralsabex.core.webservice.abstracts.WebService
{


    public WebService(INotifiable caller, com.ralsabex.core.webservice.abstracts.Route route) {
        super(caller, route);
    }

    @Override
    protected HostApiResolver getHostApiResolver() {
        return HostApiResolver.getInstance();
    }

}
