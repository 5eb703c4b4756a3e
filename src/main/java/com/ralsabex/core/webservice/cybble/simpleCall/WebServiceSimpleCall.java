/*
 * Ties the shared simple-call base to the Cybble host by returning the Cybble HostApiResolver
 * singleton from getHostApiResolver; the constructor only forwards the caller and route.
 */
package com.ralsabex.core.webservice.cybble.simpleCall;

import com.ralsabex.core.webservice.cybble.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;

public class WebServiceSimpleCall extends com.ralsabex.core.webservice.abstracts.WebServiceSimpleCall
{

    public WebServiceSimpleCall(INotifiable caller, com.ralsabex.core.webservice.abstracts.Route route) {
        super(caller, route);
    }

    @Override
    protected HostApiResolver getHostApiResolver() {
        return HostApiResolver.getInstance();
    }

}
