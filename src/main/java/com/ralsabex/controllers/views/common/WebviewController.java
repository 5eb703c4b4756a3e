/*
 * Shows a web page inside a fragment. initialize reads "url" and an optional "Auth-Token" from the
 * bundle, sets the user agent, puts a title bar and the shared progress bar in place, and stores
 * an i18next=fr cookie for the URI. It then loads the page and swaps the browser into the centre.
 * REFRESH_WEBVIEW reloads the current page, and onDestroy drops the browser before the base
 * cleanup.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.components.ui.EtoolProgressBar;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.webservice.abstracts.WebService;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IProxy;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

/**
 * Classe de gestion mediator de la vue webview
 */
public class WebviewController extends FragmentController implements IProxy {

    /**
     * One WebView per controller, created at construction and reused by every reload.
     */
    private WebView browser = new WebView();

    public WebviewController(ViewController viewController, Parent container)
    {
        super(viewController, container, "webview.fxml");
    }


    /**
     * Header bar: a centred "Tableau de bord" label in dark grey, a 1px white solid border and a
     * minimum height of 42.
     */
    private HBox titleHbox()
    {
        HBox hboxTop = new HBox();
        hboxTop.setAlignment(Pos.CENTER);
        hboxTop.setMinHeight(42);
        hboxTop.setStyle("-fx-border-color:#ffffff;" +
                "-fx-border-width:1px 1px;" +
                "-fx-border-style: solid;");

        Label label = new Label(I18n.getInstance().getString("Tableau de bord"));
        label.getStyleClass().addAll("segoe", "itemTextHighest");
        label.setStyle("-fx-text-fill: " + "#3C3C3C" + ";");


        hboxTop.getChildren().addAll(label);

        return hboxTop;
    }

    /**
     * Traite les notifications attachées
     *
     * @param note INotification qui est transmise par le médiator, a pour but d'être traitée
     */
    @Override
    public void handleNotification(INotification note)
    {
        // On execute la methode parente
        super.handleNotification(note);

        // On determine l'id de la notification
        switch (note.getName())
        {
            // Reload keeps the engine's current URL and user agent.
            case REFRESH_WEBVIEW:
                this.browser.getEngine().reload();
                break;

        }

    }

    @Override
    public void initialize()
    {
        // On initlialise la vue stockée dans le FragmentController
        super.initialize();

        BorderPane webviewMain = (BorderPane) getChildByID("webviewMain");

        WebEngine webEngine = this.browser.getEngine();

        // The bundle must be a HashMap or the cast fails. When a token is present, it is appended
        // to the user agent after a newline as "Auth-Token: value"; otherwise the plain agent
        // string is used.
        if((((HashMap) getBundle()).get("Auth-Token")) != null) {
            String useragent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36 " + WebService.USER_AGENT;
            webEngine.setUserAgent(useragent.concat("\nAuth-Token: " + ((HashMap) getBundle()).get("Auth-Token")));
        }
        else {
            webEngine.setUserAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.82 Safari/537.36 " + WebService.USER_AGENT);
        }

        webviewMain.setTop(titleHbox());

        // The progress bar fills the centre until the load call succeeds and the browser replaces
        // it.
        webviewMain.setCenter(EtoolProgressBar.getInstance().getProgressBar());

        String url = (String) ((HashMap) getBundle()).get("url");

        webEngine.setJavaScriptEnabled(true);

        URI uri;
        // A missing url makes URI.create throw NullPointerException, and bad syntax throws
        // IllegalArgumentException; neither is caught by the IOException block below.
        uri = URI.create(url);

        Map<String, List<String>> headers = new LinkedHashMap<>();

        // The cookie is stored before load, so the first request for this URI can already carry
        // the language setting.
        headers.put("Set-Cookie", Collections.singletonList("i18next=fr"));

        try {
            CookieHandler.getDefault().put(uri, headers);
            webEngine.load(url);
            webviewMain.setCenter(this.browser);
        } catch (IOException e) {
            e.printStackTrace();
        }

        fillNodeHeight((Pane) getContainer(), webviewMain);
    }

    @Override
    public void setListNotificationInterests()
    {
        // On recupere les evenements dans la class du dessus
        super.setBaseListNotificationInterests();
        // On y ajoute ce que l'on a besoin
        super.getListNotificationInterests().addAll(new HashSet<>(Collections.singletonList(Notify.REFRESH_WEBVIEW)));
    }

    @Override
    public void onDestroy() {
        // The reference is cleared before the base teardown runs.
        this.browser = null;
        super.onDestroy();
    }
}
