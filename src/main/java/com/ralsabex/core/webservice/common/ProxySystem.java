package com.ralsabex.core.webservice.common;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Settings;
import com.ralsabex.core.webservice.ged.HostApiResolver;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;

/**
 * ProxySystem analyse et détermine s'il y'a besoin d'utiliser ou non un proxy du système.
 */
public class ProxySystem {

    private static ProxySystem INSTANCE;

    /**
     * Constructeur privé SINGLETON
     */
    private ProxySystem() {
    }

    /**
     * Accès à la class implémentant le pattern SINGLETON
     *
     * @return Instance de la class
     */
    public static ProxySystem getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ProxySystem();
        }
        return INSTANCE;
    }

    /**
     * Rechercher s'il existe un proxy du système
     */
    public void enable() {
        boolean proxySystemEnable = false;
        // Set before the default selector is queried so that it reports the platform proxy for the
        // API address.
        System.setProperty("java.net.useSystemProxies", "true");
        Proxy proxy = getProxy();
        if (proxy != null) {
            InetSocketAddress addr = (InetSocketAddress) proxy.address();
            // select gives at least one entry, and a direct connection comes back as
            // Proxy.NO_PROXY, whose address is null.
            if (addr != null) {
                // Credentials are cleared because a platform proxy found here carries none.
                Settings.getInstance().setString("PROXY_USER", "");
                Settings.getInstance().setString("PROXY_PASSWORD", "");
                Settings.getInstance().setString("PROXY_HOST", addr.getHostName());
                Settings.getInstance().setInteger("PROXY_PORT", addr.getPort());
                Settings.getInstance().setBoolean("PROXY_SYSTEM_ENABLE", true);
                AppLogger.getInstance().log(this, "Set proxy default : " + addr.getHostName() + ":" + addr.getPort());

            } else {
                AppLogger.getInstance().log(this, "No InetSocketAddress addr");
            }
        } else {
            AppLogger.getInstance().log(this, "No default proxy");
        }

        // proxySystemEnable is never changed, so the property always ends up false and the proxy
        // survives only in Settings.
        System.setProperty("java.net.useSystemProxies", String.valueOf(proxySystemEnable));
    }

    /**
     * Désactiver l'utilisation d'un proxy du système
     */
    public void disable() {
        Settings.getInstance().setBoolean("PROXY_SYSTEM_ENABLE", false);
    }

    /**
     * Rechercher l'existence d'un proxy du système
     * @return Proxy
     */
    private Proxy getProxy() {
        Proxy p = null;
        try {
            final ProxySelector def = ProxySelector.getDefault();
            final List<Proxy> proxies = def.select(new URI(HostApiResolver.getInstance().getApiUrl().concat(Routing.getRoute("HELLO").getUrl())));
            // From here on the JVM-wide default selector is null, so a later call fails inside the
            // try and returns null.
            ProxySelector.setDefault(null);
            if (proxies == null) {
                return null;
            }
            p = proxies.iterator().next();
        } catch (Throwable t) {
            p = null;
        }
        return p;
    }

}
