package com.ralsabex.core;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;
import com.ralsabex.models.FileUploadBundle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Envoi des fichiers (multipart, champs de FileUploadBundle.getUploadParams) sur la route demandée par le bundle
 * (overridedRoute), sinon POST_FILE en GED et CYBBLE_POST_FILE en Cybble ; rappelle onUploadSuccess / onUploadFail.
 */
public class Uploader implements IObserver {

    private static final Uploader INSTANCE = new Uploader();
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Map<Route, FileUploadBundle> uploads = new ConcurrentHashMap<>();

    private Uploader() {
        AppLogger.getInstance().log(this, "construct");
    }

    public static Uploader getInstance() {
        return INSTANCE;
    }

    /**
     * @return false si l'agent n'a pas de jeton ou si le fichier est déjà en cours d'envoi
     */
    public boolean isUploadable(FileUploadBundle fileUploadBundle) {
        return fileUploadBundle.getAgent().getToken() != null
                && uploads.values().stream().noneMatch(upload -> upload.getPath().equals(fileUploadBundle.getPath()));
    }

    public void upload(FileUploadBundle fileUploadBundle) {
        if (!isUploadable(fileUploadBundle)) {
            AppLogger.getInstance().log(this, "upload canceled " + fileUploadBundle.getPath());
            return;
        }
        HashMap<String, Object> params = fileUploadBundle.getUploadParams();
        String routeName = (String) params.remove(FileUploadBundle.OVERRIDED_ROUTE);
        if (routeName == null) {
            routeName = ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)
                    ? Routing.CYBBLE_POST_FILE : Routing.POST_FILE;
        }
        try {
            Route route = Routing.getRoute(routeName, fileUploadBundle.getAgent(), params);
            uploads.put(route, fileUploadBundle);
            fileUploadBundle.setHidden(true);
            AppLogger.getInstance().log(this, "upload " + fileUploadBundle.getPath() + " -> " + routeName);
            WebServiceFactory.getInstance().getWebService(this, route).send("post", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case DOCUMENT_SEND:
                upload((FileUploadBundle) note.getBody());
                break;
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                FileUploadBundle uploaded = uploads.remove(webServiceResponse.getWebService().getRoute());
                if (uploaded != null) {
                    uploaded.onUploadSuccess(webServiceResponse.getJsonParser());
                }
                break;
            case WS_FAIL:
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                FileUploadBundle failed = uploads.remove(webServiceException.getWebService().getRoute());
                if (failed != null) {
                    failed.onUploadFail(webServiceException);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(Arrays.asList(Notify.DOCUMENT_SEND, Notify.WS_SUCCESS, Notify.WS_FAIL));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }
}
