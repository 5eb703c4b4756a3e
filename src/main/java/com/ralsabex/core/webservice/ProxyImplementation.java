/*
 * Builds and caches the HTTP clients and URL connections used for web service calls, choosing a
 * direct or proxied path on each request from the proxy settings read through the IProxy getters.
 * The direct path clears the JVM-wide proxy system properties and the Unirest proxy before
 * building a pooled client. The proxied path sets those properties and the Unirest proxy and, when
 * credentials exist, the default Authenticator. Built clients and proxy objects stay in fields and
 * are rebuilt lazily only after a PROXY_CHANGED notification nulls them, which needs
 * setListNotificationInterests to have registered that interest; because both paths write
 * process-wide state, the last one built decides the global proxy settings.
 */
package com.ralsabex.core.webservice;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Notify;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.interfaces.IProxy;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.HttpRequest;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthSchemeProvider;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.config.Lookup;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

import org.apache.http.impl.auth.BasicSchemeFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Classe Model Qui va permettre de créer l'HTTPClient ou l'URLConnection avec proxy ou non
 */
public class ProxyImplementation implements IObserver, IProxy {

    /**
     * Instance unique
     */
    private static final ProxyImplementation INSTANCE = new ProxyImplementation();

    /**
     * Attributs proxy lors de l'utilisation de proxy avec un ou client http
     */
    private Proxy proxy;
    private Authenticator authenticator;
    /**
     * Shared between updateHttpRequestWithBasicProxy and getProxyHttpClient: whichever runs first
     * creates it from the current host and port, and it is kept until PROXY_CHANGED resets it.
     */
    private HttpHost httpHostProxy;

    /**
     * Clients pour une connexion sans et avec proxy
     */
    private HttpClient defaultHttpClient;
    /**
     * Each client is built on first use and reused afterwards, so new proxy settings are only seen
     * once a PROXY_CHANGED notification has nulled these fields.
     */
    private HttpClient proxyHttpClient;

    /**
     * Liste des notifications écoutée par le Proxy
     */
    private final HashSet<Notify> listNotification = new HashSet<>();

    /**
     * Constructeur privé (pattern singleton)
     **/
    private ProxyImplementation() {
    }

    /**
     * Retourne l'instance unique de cette classe.
     *
     * @return instance unique
     */
    public static ProxyImplementation getInstance() {
        return INSTANCE;
    }

    /**
     * hasProxy() is checked on every call, so one caller can receive different clients as settings
     * change, and the first call on each path triggers that path's global side effects.
     */
    public HttpClient getHttpClient() {
        if (hasProxy()) {
            return getProxyHttpClient();
        } else {
            return getDefaultHttpClient();
        }
    }

    /**
     * Retourne le client Http par défaut
     *
     * @return client http
     */
    private HttpClient getDefaultHttpClient() {
        if (defaultHttpClient == null) {
            try {
                // Removes proxy host, port and credentials left in the JVM system properties by an
                // earlier proxied build, so other code in the process that reads them also goes
                // direct.
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
                System.clearProperty("http.proxyUser");
                System.clearProperty("http.proxyPassword");
                System.clearProperty("https.proxyUser");
                System.clearProperty("https.proxyPassword");

                // Unirest keeps its own global proxy setting, so it is reset here to keep Unirest
                // calls direct as well.
                Unirest.setProxy(null);
                // Utilise le magasin de certificats par défaut et vérifie le nom d'hôte
                SSLContextBuilder builder = new SSLContextBuilder();
                // A null KeyStore and a null trust strategy load the JVM default trust store, so
                // only certificates trusted by default are accepted.
                builder.loadTrustMaterial((KeyStore) null, null);
                SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build(),
                        SSLConnectionSocketFactory.getDefaultHostnameVerifier());
                // The registry maps each URL scheme to its socket factory; without the https entry
                // the pool could not open TLS connections.
                Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", new PlainConnectionSocketFactory())
                        .register("https", sslsf)
                        .build();
                PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(registry);
                // Raises the pool's overall connection cap to 2000; the per-route limit stays at
                // the pool default.
                cm.setMaxTotal(2000);
                // DefaultHttpRequestRetryHandler(3, true) retries a failed request up to 3 times,
                // even when the request had already been sent.
                defaultHttpClient = HttpClients.custom().setSSLSocketFactory(sslsf).
                        setConnectionManager(cm).setRetryHandler(new DefaultHttpRequestRetryHandler(3, true)).build();
            } catch (KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
                // On failure the field stays null, so this call returns null and the next call
                // attempts the build again.
                AppLogger.getInstance().logException(WebService.class, e);
            }
        }
        return defaultHttpClient;
    }

    /**
     * Ajoute l'authentification basique du proxy à la requête http
     *
     * @param httpRequest la requête http que l'on veut
     */
    public void updateHttpRequestWithBasicProxy(HttpRequest httpRequest) {
        if (hasProxyAuth()) {
            // Filled here as well so that a later getProxyHttpClient reuses the same HttpHost.
            if (httpHostProxy == null)
                httpHostProxy = new HttpHost(getProxyHost(), getProxyPort());
            // The value is "Basic " followed by Base64 of "user:password" in UTF-8; for user "a"
            // and password "b" the header reads "Basic YTpi".
            httpRequest.header("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString((getProxyUser() + ":" + getProxyPassword()).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
    }

    /**
     * Retourne l'httpClient avec proxy
     *
     * @return HttpClient proxy
     */
    private HttpClient getProxyHttpClient() {
        if (proxyHttpClient == null) {
            // These properties are JVM-wide, so they also affect URLConnection and any library
            // that reads them, not only this client.
            System.setProperty("http.proxyHost", getProxyHost());
            System.setProperty("http.proxyPort", String.valueOf(getProxyPort()));
            System.setProperty("https.proxyHost", getProxyHost());
            System.setProperty("https.proxyPort", String.valueOf(getProxyPort()));

            if (httpHostProxy == null)
                httpHostProxy = new HttpHost(getProxyHost(), getProxyPort());
            // Unirest is pointed at the same host so its requests go through the proxy too.
            Unirest.setProxy(httpHostProxy);

            HttpClientBuilder clientBuilder = HttpClientBuilder.create();
            CredentialsProvider credsProvider = new BasicCredentialsProvider();

            // With credentials, they are supplied three ways: system properties, the client's
            // credentials provider for any scope, and a default Authenticator for java.net
            // connections.
            if (hasProxyAuth()) {
                System.setProperty("http.proxyUser", getProxyUser());
                System.setProperty("http.proxyPassword", getProxyPassword());
                System.setProperty("https.proxyUser", getProxyUser());
                System.setProperty("https.proxyPassword", getProxyPassword());

                credsProvider.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(getProxyUser(), getProxyPassword()));
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        // The getters run when a challenge arrives, so the credentials current at
                        // that moment are used.
                        return new PasswordAuthentication(getProxyUser(), getProxyPassword().toCharArray());
                    }
                });
            } else {
                // Removes credentials left by an earlier authenticated proxy so they are not sent
                // to a proxy that needs none.
                System.clearProperty("http.proxyUser");
                System.clearProperty("http.proxyPassword");
                System.clearProperty("https.proxyUser");
                System.clearProperty("https.proxyPassword");
            }

            // Makes the builder read JVM settings such as the properties set above; the explicit
            // setProxy that follows fixes the proxy host either way.
            clientBuilder.useSystemProperties();//hérite les configurations sytèmes de Java
            clientBuilder.setProxy(new HttpHost(getProxyHost(), getProxyPort()));
            clientBuilder.setDefaultCredentialsProvider(credsProvider);
            clientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());

            // Only the Basic scheme is registered, so proxy challenges are answered with Basic
            // alone, using credsProvider, which holds nothing when no credentials are configured.
            Lookup<AuthSchemeProvider> authProviders = RegistryBuilder.<AuthSchemeProvider>create()
                    .register("Basic", new BasicSchemeFactory())
                    .build();

            clientBuilder.setDefaultAuthSchemeRegistry(authProviders);
            proxyHttpClient = clientBuilder.build();
        }
        return proxyHttpClient;
    }

    /**
     * Retourne une URLConnection
     *
     * @param url l'url de la connexion
     * @return l'urlconnection
     */
    public URLConnection getUrlConnection(URL url) throws IOException {
        // The Proxy object is cached, so its host and port come from the settings at its first
        // creation until PROXY_CHANGED clears it.
        if (hasProxy()) {
            if (proxy == null)
                proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
            if (hasProxyAuth()) {
                if (this.authenticator == null) {
                    Authenticator authenticator = new Authenticator() {
                        @Override
                        public PasswordAuthentication getPasswordAuthentication() {
                            return new PasswordAuthentication(getProxyUser(),
                                    getProxyPassword().toCharArray());
                        }
                    };
                    Authenticator.setDefault(authenticator);
                }
            } else {
                // The default Authenticator is process-wide, so clearing it stops earlier
                // credentials from answering challenges on any java.net connection.
                Authenticator.setDefault(null);
            }
            return url.openConnection(proxy);
        } else {
            // openConnection() without a Proxy falls back to the JVM default proxy selection,
            // which may still pick up properties set by getProxyHttpClient.
            return url.openConnection();
        }
    }

    @Override
    public void setListNotificationInterests() {
        // Registers interest in PROXY_CHANGED; since the target is a set, repeated calls add
        // nothing.
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.PROXY_CHANGED)));
    }

    @Override
    public void handleNotification(INotification note) {
        // Only PROXY_CHANGED is handled and other notifications are ignored; the system
        // properties, Unirest proxy and default Authenticator are not reset here and change only
        // when a client or connection is next built.
        switch (note.getName()) {
            case PROXY_CHANGED:
                defaultHttpClient = null;
                proxyHttpClient = null;
                httpHostProxy = null;
                proxy = null;
                authenticator = null;
                break;
        }
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        // Returns the field itself, so callers that modify the set change the interests directly.
        return listNotification;
    }
}
