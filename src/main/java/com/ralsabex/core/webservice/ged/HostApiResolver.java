/*
 * Resolves, checks and stores the GED API base URL, which is the host with its scheme and port
 * followed by "/api". The shared instance loads the WS setting through update. update parses a
 * value, validates it, and writes the resulting URL to WS_HOST only when it differs from the
 * stored value. checkValidity accepts an IP-shaped host only if it is a valid address, and any
 * other host only if it is a valid domain as given or after sanitizeHost. It then requires the
 * rebuilt URL to pass UrlValidator and caches success until update clears the flag.
 */
package com.ralsabex.core.webservice.ged;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.ApiHostException;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.validator.routines.DomainValidator;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.apache.commons.validator.routines.UrlValidator;

public class HostApiResolver extends com.ralsabex.core.network.HostApiResolver
{

    private static HostApiResolver INSTANCE = new HostApiResolver();

    private HostApiResolver()
    {
        try {
            // A failure is only printed, so the instance still exists and getApiUrl keeps throwing
            // until update gets a valid value.
            update(Settings.getInstance().getWS());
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

    public void update(String value) throws ApiHostException
    {
        // Clearing the flag makes checkValidity test the new URI instead of reusing the last
        // result.
        validity = false;

        try {
            // The URI is replaced before validation, so a rejected value stays in place with
            // validity false and later getApiUrl calls throw.
            uri = new URI(value);
            checkValidity();
            String oldValue = Settings.getInstance().getWS();
            // Nothing is logged or saved when the computed URL matches the stored setting, so
            // re-applying the current host has no effect.
            if(!getApiUrl().equals(oldValue))
            {
                AppLogger.getInstance().log(this, "update value "+value);
                // The stored value is the computed URL ending in "/api", not the raw input.
                Settings.getInstance().setString("WS_HOST", getApiUrl());
            }
        } catch (URISyntaxException e) {
            throw new ApiHostException();
        }

    }

    @Override
    public String getApiUrl() throws ApiHostException
    {
        checkValidity();
        // Validation runs on each call but only does work the first time after update.
        return getHostWithScheme().concat("/api");
    }

    @Override
    public void checkValidity() throws ApiHostException
    {

        if(!validity)
        {
            if(uri == null || uri.getHost() == null) {
                AppLogger.getInstance().log(this, "uri null");
                throw new ApiHostException();
            }

            AppLogger.getInstance().log(this, "check domain " + uri.getHost());

            String potentialIpAddress = uri.getHost();

            if(Util.getInstance().isIpAddress(potentialIpAddress))
            {
                if(!InetAddressValidator.getInstance().isValid(uri.getHost())){
                    //this ip address is not correct
                    AppLogger.getInstance().log(this, "ip invalide");
                    throw new ApiHostException();
                }
            }
            else {
                //The host is not an ip address.

                String incomingValue = uri.getHost().trim();
                // The domain check tries both the trimmed host and the sanitized host; either one
                // passing is enough.
                String sanitizeValue = Util.getInstance().sanitizeHost(uri.getHost());

                if(!DomainValidator.getInstance().isValid(incomingValue) && !DomainValidator.getInstance().isValid(sanitizeValue)){
                    AppLogger.getInstance().log(this, "domain invalide");
                    throw new ApiHostException();
                }
            }

            // The full URL is built twice, once with the sanitized host and once with the trimmed
            // host, both with port and "/api", and either one passing UrlValidator is enough.
            String incomingValue = uri.getScheme().concat("://").concat(Util.getInstance().sanitizeHost(uri.getHost())).concat(getPort()).concat("/api");
            String sanitizeValue = uri.getScheme().concat("://").concat(uri.getHost().trim()).concat(getPort()).concat("/api");

            boolean isValid = UrlValidator.getInstance().isValid(incomingValue) || UrlValidator.getInstance().isValid(sanitizeValue) ;

            if (!isValid) {
                //this host is not correct
                AppLogger.getInstance().log(this, "UrlValidator invalide incomingValue " + incomingValue);
                AppLogger.getInstance().log(this, " OR UrlValidator invalide sanitizeValue " + sanitizeValue);
                throw new ApiHostException();
            }

            // Validity is set only after every check above passes, so any thrown exception leaves
            // it false.
            validity = true;
        }

    }

}
