/*
 * Contract exposing a web service's route, parameterised URL and HTTP status code.
 */
package com.ralsabex.interfaces;

import com.ralsabex.core.webservice.abstracts.Route;

public interface IWebService {

    Route getRoute();

    StringBuilder getUrlWithParams();
    int getHttpStatusCode();
}
