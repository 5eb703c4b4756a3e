/*
 * Builds the Cybble API base URL from the CYBBLE_HOST setting, which is parsed into a URI once
 * when the shared instance is created. getApiUrl runs checkValidity, then returns the host with
 * its scheme through the inherited getHostWithScheme. The inherited validity flag keeps a passed
 * check until update clears it. Hosts shaped like an IP address must also pass
 * InetAddressValidator; any other host is accepted once the URI has one.
 */
package com.ralsabex.core.webservice.cybble;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.ApiHostException;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.validator.routines.InetAddressValidator;

public class HostApiResolver extends com.ralsabex.core.network.HostApiResolver
{

    private static HostApiResolver INSTANCE = new HostApiResolver();

    private HostApiResolver()
    {
        try {
            // A parse or check failure is only printed, so the instance is still created and later
            // getApiUrl calls throw for as long as the URI stays bad.
            update(Settings.getInstance().getString("CYBBLE_HOST", ""));
        } catch (ApiHostException e) {
            e.printStackTrace();
        }

    }

    public static HostApiResolver getInstance()
    {
        if(INSTANCE == null)
            INSTANCE = new HostApiResolver();

        return INSTANCE;
    }

    private void update(String value) throws ApiHostException
    {
        // The flag is cleared first so the new URI is checked instead of reusing the old result.
        validity = false;
        AppLogger.getInstance().log(this, "update value "+value);

        try {
            uri = new URI(value);
            checkValidity();
        } catch (URISyntaxException e) {
            throw new ApiHostException();
        }

    }

    @Override
    public String getApiUrl() throws ApiHostException
    {
        checkValidity();
        return getHostWithScheme();
    }

    @Override
    protected void checkValidity() throws ApiHostException {

        if(!validity)
        {
            // A URI that parses but has no host, such as a bare path, is rejected here.
            if(uri == null || uri.getHost() == null) {
                AppLogger.getInstance().log(this, "uri null");
                throw new ApiHostException();
            }

            AppLogger.getInstance().log(this, "check domain " + uri.getHost());

            String potentialIpAddress = uri.getHost();

            if(Util.getInstance().isIpAddress(potentialIpAddress))
            {
                if(!InetAddressValidator.getInstance().isValid(uri.getHost())){
                    AppLogger.getInstance().log(this, "ip invalide");
                    throw new ApiHostException();
                }
            }


            validity = true;
        }

    }

}
