/*
 * Simple-call web service that keeps the behaviour of the abstract WebServiceSimpleCall and only
 * supplies the HostApiResolver returned by HostApiResolver.getInstance() as its host resolver.
 */
package com.ralsabex.core.webservice.ged.simpleCall;

import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;

public class WebServiceSimpleCall extends com.ralsabex.core.webservice.abstracts.WebServiceSimpleCall {


	public WebServiceSimpleCall(INotifiable _controller, com.ralsabex.core.webservice.abstracts.Route route) {
		super(_controller, route);
	}


	@Override
	protected HostApiResolver getHostApiResolver() {
		return HostApiResolver.getInstance();
	}
}
