/*
 * Web service for the JSON package that keeps the abstract WebService behaviour and only supplies
 * the HostApiResolver returned by HostApiResolver.getInstance() as its host resolver.
 */
package com.ralsabex.core.webservice.ged.json;

import com.ralsabex.core.webservice.ged.HostApiResolver;
import com.ralsabex.interfaces.INotifiable;

public class WebService extends com.ralsabex.core.webservice.abstracts.WebService {


	public WebService(INotifiable _controller, com.ralsabex.core.webservice.abstracts.Route route) {
		super(_controller, route);
	};


	@Override
	protected HostApiResolver getHostApiResolver() {
		return HostApiResolver.getInstance();
	}

}
