/*
 * Route type for Cybble JSON calls; both constructors pass their arguments unchanged to the
 * abstract Route.
 */
package com.ralsabex.core.webservice.cybble.json;

import java.util.HashMap;

public class Route extends com.ralsabex.core.webservice.abstracts.Route
{

    public Route(String url, HashMap<String, Object> parameters) {
        super(url, parameters);
    }

    public Route(String _route) {
        super(_route);
    }


}
