/*
 * Sends one HTTP request per run for a route and reports the result as Facade notifications. A
 * caller invokes send, which records the method and sync mode and asks for a network check; when a
 * NETWORK_ENABLE notification reaches the instance, process builds the Unirest request and
 * syncProcess runs it, either on the calling thread or on a new one. Success goes to the
 * notifiable given at construction as WS_SUCCESS, errors go through onFailed, and onFinish ends
 * every run by clearing inProgress. GET replies are passed to offline support, and when the
 * network is down a stored reply can be replayed through handleNotification.
 */
package com.ralsabex.core.webservice.abstracts;

import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.ApiHostException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.network.HostApiResolver;
import com.ralsabex.core.network.NetWorkObserver;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.ProxyImplementation;
import com.ralsabex.core.webservice.common.WebServiceOfflineSupport;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IWebService;
import com.mashape.unirest.http.HttpMethod;
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;
import com.mashape.unirest.request.BaseRequest;
import com.mashape.unirest.request.HttpRequest;
import com.mashape.unirest.request.HttpRequestWithBody;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.NoHttpResponseException;
import org.json.JSONObject;

public abstract class WebService implements INotifiable, IWebService {

    /**
     * Method markers compared in process and syncProcess; any value that matches none of the cases
     * is sent as a GET.
     */
    public static final String POST = "post";
    public static final String POST_BODY = "post_body";
    public static final String GET = "get";
    public static final String DELETE = "delete";
    public static final String PATCH = "patch";
    /**
     * send only compares its second argument with SYNC, so any other string leaves the request
     * asynchronous.
     */
    public static final String ASYNC = "ASYNC";
    public static final String SYNC = "SYNC";
    /**
     * Marker set only by ping; process sends it as a GET with headers only, and syncProcess
     * replaces the body with a success flag.
     */
    private static final String HEAD = "head";
    public static String USER_AGENT = "Agent GED";

    /**
     * Receiver of every WS_SUCCESS and WS_FAIL notification this instance sends.
     */
    final INotifiable iNotifiable;
    final Route route;
    private final HashSet<Notify> listNotification = new HashSet<>();
    /**
     * Set by syncProcess from the latest response, so it stays 0 until a response has been
     * received.
     */
    int httpStatusCode;
    private String method;
    private Boolean async = true;
    /**
     * Guards against overlapping runs: send and ping start work only while it is false, and
     * onFinish sets it back.
     */
    private boolean inProgress = false;
    private String url;
    /**
     * Lazily built cache used in log lines and as the offline-support key; it is built once and
     * never rebuilt, even if method changes later.
     */
    private StringBuilder urlWithParams;

    static {
        // Unirest's limits of 800 connections in total and 250 per route apply to every request
        // made through Unirest, not just to this class.
        Unirest.setConcurrency(800, 250);
        // The prefix depends on the application type and is followed by the settings version, e.g.
        // "GED " plus the version number.
        USER_AGENT = ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION) ? "RESOPOST " : "GED ";
        USER_AGENT = USER_AGENT.concat(String.valueOf(Settings.getInstance().getVersion()));
    }


    protected WebService(INotifiable iNotifiable, Route route) {
        AppLogger.getInstance().log(this, "construct");
        // The instance registers itself before its fields are set, so a notification arriving
        // during construction would see a null route and url.
        register();
        initProxy();
        this.iNotifiable = iNotifiable;
        this.route = route;
        // The three external route types already carry a full URL, while every other route is
        // appended to the base URL from the subclass resolver.
        if (route instanceof com.ralsabex.core.webservice.external.file.Route
                || route instanceof com.ralsabex.core.webservice.external.json.Route
                || route instanceof com.ralsabex.core.webservice.external.simpleCall.Route) {
            this.url = route.getUrl();
        } else {
            try {
                url = getHostApiResolver().getApiUrl().concat(route.getUrl());
                // A token key that is present but null or the literal text "null" fails the
                // request with UNKNOW_AGENT at once, before send is ever called.
                if (this.route.getParameters().containsKey("Auth-Token") && (this.route.getParameters().get("Auth-Token") == null || this.route.getParameters().get("Auth-Token").equals("null"))) {
                    WebServiceException webServiceException = new WebServiceException(this, I18n.getInstance().getString(I18n.getInstance().getString("Unknown Agent")));
                    webServiceException.setException(WebServiceException.Exception.UNKNOW_AGENT);
                    this.onFailed(webServiceException);
                    onFinish();
                }

            } catch (ApiHostException e) {
                AppLogger.getInstance().logException(this, e);
                url = route.getUrl();
                this.onFailed(new WebServiceException(this, e.getMessage()));
                onFinish();
            }
        }
    }

    @Override
    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    /**
     * Every construction sets Unirest's global HTTP client again from the proxy singleton, which
     * affects all instances.
     */
    private void initProxy() {
        Unirest.setHttpClient(ProxyImplementation.getInstance().getHttpClient());
    }

    @Override
    public Route getRoute() {
        return route;
    }

    /**
     * Subclasses supply the base URL for routes that are not external.
     */
    protected abstract HostApiResolver getHostApiResolver();

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    private void asyncProcess(BaseRequest httpRequest) {
        // Runs the same syncProcess on a new thread; inProgress stays true until that thread
        // reaches onFinish.
        Facade.getInstance().execute(() -> syncProcess(httpRequest), Observable.THREAD_TYPE.NEW_THREAD);
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case NETWORK_ENABLE:
                // Network confirmed: the request built from the stored method and parameters is
                // sent now.
                process();
                break;
            case NETWORK_DISABLE:
                Facade.getInstance().notifyNetWorkDisable();
                // With no network, a stored reply is asked for from offline support; the
                // notification type tells the later OFFLINE_SUPPORT_SEND reply which case it
                // answers.
                if (async) {
                    Facade.getInstance().sendNotification(new Notification(Notify.OFFLINE_SUPPORT_RETREIVE_ASYNC, this, Notify.TYPE.OFFLINE_SUPPORT_RETREIVE_NETWORK_DISABLE), WebServiceOfflineSupport.getInstance());
                } else {
                    Facade.getInstance().sendNotification(new Notification(Notify.OFFLINE_SUPPORT_RETREIVE_SYNC, this, Notify.TYPE.OFFLINE_SUPPORT_RETREIVE_NETWORK_DISABLE), WebServiceOfflineSupport.getInstance());
                }
                break;
            case OFFLINE_SUPPORT_SEND:
                // The body is the cached response text, or null or empty when nothing was stored
                // for this request.
                String response = (String) note.getBody();
                // Only replies to the network-disabled lookup are handled; other types are ignored
                // and onFinish is not called for them.
                switch (note.getType()) {
                    case OFFLINE_SUPPORT_RETREIVE_NETWORK_DISABLE:
                        if (response != null && response.length() > 0) {
                            try {
                                // A stored reply is parsed like a live one and completes the
                                // request, so receivers see an ordinary WS_SUCCESS.
                                JsonNode jsonNode = new JsonNode(response);
                                AppLogger.getInstance().highlight(this, "OFFLINE RECOVERY " + getUrlWithParams().toString());
                                onComplete(new WebServiceResponse(this, jsonNode));
                            } catch (Exception e) {
                                AppLogger.getInstance().logException(this, e);
                                onFailed(e);
                            } catch (Throwable e) {
                                AppLogger.getInstance().logThrowable(this, e);
                                onFailed(new Exception(e.getMessage()));
                            } finally {
                                onFinish();
                            }
                        } else {
                            // Without a stored reply the request fails as NETWORK_DISABLE, which
                            // onFailed also reports as a network outage.
                            WebServiceException webServiceException = new WebServiceException(this, Settings.getInstance().getGedName() + " : " + "Vérifiez votre connexion");
                            webServiceException.setException(WebServiceException.Exception.NETWORK_DISABLE);
                            onFailed(webServiceException);
                            onFinish();
                        }
                        break;
                }
        }
    }

    @Override
    public void setListNotificationInterests() {
        // These three notifications are the only ones handleNotification reacts to.
        listNotification.addAll(new HashSet<>(Arrays.asList(Notify.NETWORK_ENABLE, Notify.NETWORK_DISABLE, Notify.OFFLINE_SUPPORT_SEND)));
    }

    void onComplete(WebServiceResponse webServiceResponse) {
        Facade.getInstance().sendNotification(new Notification(Notify.WS_SUCCESS, webServiceResponse), iNotifiable);
    }

    @Override
    public StringBuilder getUrlWithParams() {
        // Example: url /items, method get and a parameter id=5 give /items?method=get&id=5&, with
        // the trailing ampersand kept; parameters follow the map's iteration order.
        if (urlWithParams == null) {
            urlWithParams = new StringBuilder();
            urlWithParams.append(url);
            // A URL that already has a query string is continued with & so that the added pairs
            // stay in the same query.
            if (url.contains("?")) {
                urlWithParams.append("&");
            } else {
                urlWithParams.append("?");
            }
            urlWithParams.append("method=").append(method).append("&");
            for (String key : route.getParameters().keySet()) {
                urlWithParams.append(key).append("=").append(String.valueOf(route.getParameters().get(key))).append("&");
            }
        }
        urlWithParams.trimToSize();
        return urlWithParams;
    }

    protected void onFailed(Exception e) {
        if (e instanceof WebServiceException) {
            AppLogger.getInstance().logError(this, "The request " + getUrlWithParams().toString() + " has failed httpStatusCode " + ((WebServiceException) e).getHttpStatusCode());
        } else {
            AppLogger.getInstance().logError(this, "The request " + getUrlWithParams().toString() + " has failed");
        }
        AppLogger.getInstance().logException(this, e);
        // Timeouts, Unirest errors, a missing HTTP response or a NETWORK_DISABLE exception are
        // treated as loss of network rather than as server errors.
        if (e instanceof SocketTimeoutException
                || e instanceof UnirestException
                || e instanceof NoHttpResponseException
                || (e instanceof WebServiceException && ((WebServiceException) e).getException().equals(WebServiceException.Exception.NETWORK_DISABLE))) {
            Facade.getInstance().notifyNetWorkDisable();
        } else if (I18n.getInstance().isTranslated(e.getLocalizedMessage())) {
            Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), I18n.getInstance().getString(e.getLocalizedMessage()))));
        }

        if (e instanceof WebServiceException) {
            // Each known WebServiceException kind is sent as WS_FAIL with a matching type so the
            // notifiable can react; an unknown agent also invalidates agents and returns to the
            // main view.
            switch (((WebServiceException) e).getException()) {
                case UNKNOW_AGENT: {
                    Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e, Notify.TYPE.WS_FAIL_UNKNOW_AGENT), iNotifiable);
                    Facade.getInstance().sendNotification(new Notification(Notify.INVALIDE_AGENTS));
                    Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
                    break;
                }
                case NOT_LOGGED_IN: {
                    Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e, Notify.TYPE.WS_FAIL_NOT_LOGGED_IN), iNotifiable);
                    break;
                }
                case NETWORK_DISABLE: {
                    Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e, Notify.TYPE.WS_FAIL_NETWORK_DISABLE), iNotifiable);
                    break;
                }
                case ERROR_404: {
                    Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e, Notify.TYPE.WS_FAIL_ERROR_404), iNotifiable);
                    break;
                }
                default: {
                    Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, e), iNotifiable);
                    break;
                }
            }
            if (I18n.getInstance().isTranslated(e.getLocalizedMessage())) {
                Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), I18n.getInstance().getString(e.getMessage()))));
            }
        } else {
            // Plain exceptions are wrapped so the notifiable always receives a WebServiceException
            // as the WS_FAIL body.
            Facade.getInstance().sendNotification(new Notification(Notify.WS_FAIL, new WebServiceException(this, e.getMessage())), iNotifiable);
        }
    }

    void onFinish() {
        // Clearing the flag allows this instance to run send or ping again.
        inProgress = false;
        Facade.getInstance().sendNotification(new Notification(Notify.SET_CURSOR_DEFAULT));
    }

    private void process() {
        Facade.getInstance().sendNotification(new Notification(Notify.WS_PROCESS));
        HttpRequest httpRequest;
        // Throws NullPointerException if method is still null, which happens when process runs
        // before send or ping has set it.
        switch (method) {
            case HEAD:
                httpRequest = new HttpRequest(HttpMethod.GET, url);
                httpRequest
                        .header("accept", "application/json")
                        .header("User-Agent", USER_AGENT);
                break;
            case "post":
                // Form POST: the route parameters become form fields.
                httpRequest = new HttpRequestWithBody(HttpMethod.POST, url);
                ((HttpRequestWithBody) httpRequest)
                        .header("accept", "application/json")
                        .header("User-Agent", USER_AGENT)
                        .fields(route.getParameters());
                break;
            case "post_body":
                // JSON POST: only the JSONObject stored under the "body" parameter is sent; the
                // other parameters are not.
                httpRequest = new HttpRequestWithBody(HttpMethod.POST, url);
                ((HttpRequestWithBody) httpRequest)
                        .header("Content-Type", "application/json")
                        .header("User-Agent", USER_AGENT)
                        .body(((JSONObject) route.getParameters().get("body")));
                break;
            case "delete":
                httpRequest = new HttpRequest(HttpMethod.DELETE, url);
                httpRequest
                        .header("accept", "application/json")
                        .header("User-Agent", USER_AGENT)
                        .queryString(route.getParameters());
                break;
            case "patch":
                httpRequest = new HttpRequestWithBody(HttpMethod.PATCH, url);
                ((HttpRequestWithBody) httpRequest)
                        .header("accept", "application/json")
                        .header("User-Agent", USER_AGENT)
                        .fields(route.getParameters());
                break;
            case "get":
            default:
                httpRequest = new HttpRequest(HttpMethod.GET, url);
                httpRequest
                        .header("accept", "application/json")
                        .header("User-Agent", USER_AGENT)
                        .queryString(route.getParameters());
        }

        // Applied after the method-specific setup so that the proxy settings are added to the
        // fully built request.
        ProxyImplementation.getInstance().updateHttpRequestWithBasicProxy(httpRequest);

        // The token stays in the parameter map as well, so for query and form methods it is also
        // sent as a parameter, besides this header.
        if (route.getParameters().containsKey("Auth-Token"))
            httpRequest.header("Auth-Token", (String) route.getParameters().get("Auth-Token"));

        if (async) {
            AppLogger.getInstance().log(this, "ASYNC Send " + getUrlWithParams());
            asyncProcess(httpRequest);
        } else {
            AppLogger.getInstance().log(this, "SYNC Send " + getUrlWithParams());
            syncProcess(httpRequest);
        }
    }

    /**
     * A call made while a run is in progress is ignored entirely, including its method. Once SYNC
     * has set async to false, nothing here sets it back, so later calls on the same instance also
     * run synchronously.
     */
    public void send(String method, String sync) {
        if (!inProgress) {
            inProgress = true;
            this.method = method;
            if (sync.equals(SYNC))
                async = false;
            // No request is made here; process runs only when a NETWORK_ENABLE notification
            // arrives.
            Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_CHECK, this));
        }
    }

    public void ping() {
        // method is overwritten even when a run is already in progress, so the running request
        // sees HEAD from then on.
        method = HEAD;
        if (!inProgress) {
            inProgress = true;
            async = false;
            // Skips the network check and runs on the calling thread, since async is forced to
            // false.
            process();
        }
    }

    void updateNetWorkStatus() {
        try {
            // Called after each successful reply; a failure here is only logged and does not
            // affect the result already sent.
            NetWorkObserver.getInstance().setUpdated();
        } catch (ApiHostException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    void syncProcess(BaseRequest httpRequest) {
        // Starts empty so that the log line in the Exception branch has a value when the failure
        // happens before a body arrives.
        String response = "";
        try {
            JsonNode jsonNode;
            HttpResponse<String> asString = httpRequest.asString();
            this.httpStatusCode = asString.getStatus();
            response = asString.getBody();
            // For normal methods the body must be valid JSON; a parse error lands in the Exception
            // branch, which logs the raw text.
            if (!method.equals(HEAD)) {
                AppLogger.getInstance().log(this, "Url " + getUrlWithParams() + " : Response \n ---> " + response);
                jsonNode = new JsonNode(response);
            } else {
                AppLogger.getInstance().log(this, "Url " + getUrlWithParams() + " : HEAD " + asString.getStatus());
                // For a ping, the status alone decides the result: 200 gives success true, while
                // 404 or 503 give false, since success means a status below 400.
                jsonNode = new JsonNode(new JSONObject(new HashMap<String, Boolean>() {{
                    put("success", asString.getStatus() < 400);
                }}).toString());
            }
            WebServiceResponse webServiceResponse = new WebServiceResponse(this, jsonNode);
            onComplete(webServiceResponse);
            // The network status is updated only after the success notification has been sent.
            updateNetWorkStatus();
            // Only GET replies are stored, keyed by the cached URL with parameters, which lets the
            // same request be replayed offline later.
            if (method.equals(GET))
                Facade.getInstance().sendNotification(new Notification(Notify.OFFLINE_SUPPORT_REGISTER, WebServiceOfflineSupport.getInstance().getBundle(getUrlWithParams().toString(), response)), WebServiceOfflineSupport.getInstance());
        } catch (UnirestException e) {
            onFailed(e);
        } catch (Exception e) {
            AppLogger.getInstance().logException(this, new Exception(response + "\n" + e.getMessage()));
            onFailed(e);
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
            // Errors that are not exceptions are converted so that onFailed always receives an
            // Exception.
            onFailed(new Exception(e.getMessage()));
        } finally {
            // Runs on success and on every failure path, so inProgress is always cleared and the
            // cursor reset.
            onFinish();
        }

    }
}
