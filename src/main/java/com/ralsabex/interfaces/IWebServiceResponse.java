/*
 * Gives access to the web service that produced a response.
 */
package com.ralsabex.interfaces;

public interface IWebServiceResponse {
	public IWebService getWebService();
}
