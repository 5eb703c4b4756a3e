package com.ralsabex.core;

import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.JsonParser;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.scene.image.Image;

/**
 * Modèles d'impression virtuelle (Cybble) de la société de l'agent.
 * VIRTUAL_PRINT_WORKFLOWS rend data[] = {id, name, before[], on[], after[]}, les tableaux (facultatifs) listant les ids
 * des pages ajoutées avant le document, posées sur ses pages (fond de page) et ajoutées après. GET_THUMB/{id} rend
 * l'aperçu d'un modèle (id du modèle) ou d'une de ces pages (id de la page).
 * La liste est diffusée par VIRTUAL_PRINT_CONFIGURATION_LOADED (LinkedHashSet de VirtualPrintWorkflow).
 */
public class VirtualPrintWorflowManager implements INotifiable {

    private final Agent agent;
    private final HashSet<Notify> listNotification = new HashSet<>();
    private final Set<Route> listRoutes = Collections.synchronizedSet(new HashSet<>());
    private LinkedHashSet<VirtualPrintWorkflow> virtualPrintWorkflows;

    public VirtualPrintWorflowManager(Agent agent) {
        this.agent = agent;
        register();
    }

    /**
     * Demande la liste des modèles ; la réponse est diffusée par VIRTUAL_PRINT_CONFIGURATION_LOADED
     */
    public void getVirtualPrintWorkFlows() {
        try {
            Route route = Routing.getRoute(Routing.VIRTUAL_PRINT_WORKFLOWS, agent, new HashMap<>());
            listRoutes.add(route);
            WebServiceFactory.getInstance().getWebService(this, route).send("get", "ASYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Télécharge (de manière synchrone) les aperçus manquants du modèle et de ses pages
     */
    public void downloadVirtualPrintWorflowElements(VirtualPrintWorkflow virtualPrintWorkflow) {
        downloadThumb(virtualPrintWorkflow.id, virtualPrintWorkflow.getPreviewFile());
        for (List<Integer> fileIds : Arrays.asList(virtualPrintWorkflow.before, virtualPrintWorkflow.on, virtualPrintWorkflow.after)) {
            for (Integer fileId : fileIds) {
                downloadThumb(fileId, getThumbFile("file_" + fileId));
            }
        }
    }

    private void downloadThumb(int id, File thumb) {
        if (thumb.length() > 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        try {
            WebServiceFactory.getInstance().getWebService(this, Routing.getRoute(Routing.GET_THUMB, agent, params), thumb).send("get", "SYNC");
        } catch (RoutingException e) {
            AppLogger.getInstance().logException(this, e);
        }
    }

    private static File getThumbFile(String key) {
        return new File(Facade.getInstance().getTempDirPDFPreview(), "virtual_print_" + key + ".png");
    }

    @Override
    public void handleNotification(INotification note) {
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                if (listRoutes.remove(webServiceResponse.getWebService().getRoute())) {
                    LinkedHashSet<VirtualPrintWorkflow> workflows = new LinkedHashSet<>();
                    LinkedHashSet<JsonParser> data = webServiceResponse.getJsonParser().getJsonParserArray("data");
                    if (data != null) {
                        for (JsonParser jsonParser : data) {
                            if (jsonParser.getInt("id") != null) {
                                VirtualPrintWorkflow virtualPrintWorkflow = new VirtualPrintWorkflow(jsonParser);
                                downloadVirtualPrintWorflowElements(virtualPrintWorkflow);
                                workflows.add(virtualPrintWorkflow);
                            }
                        }
                    }
                    virtualPrintWorkflows = workflows;
                    Facade.getInstance().sendNotification(new Notification(Notify.VIRTUAL_PRINT_CONFIGURATION_LOADED, virtualPrintWorkflows));
                }
                break;
            case WS_FAIL:
                if (note.getBody() instanceof WebServiceException
                        && listRoutes.remove(((WebServiceException) note.getBody()).getWebService().getRoute())
                        && virtualPrintWorkflows != null) {
                    // liste précédente si le serveur ne répond pas
                    Facade.getInstance().sendNotification(new Notification(Notify.VIRTUAL_PRINT_CONFIGURATION_LOADED, virtualPrintWorkflows));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        listNotification.addAll(Arrays.asList(Notify.WS_SUCCESS, Notify.WS_FAIL));
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    /**
     * Modèle d'impression virtuelle
     */
    public static class VirtualPrintWorkflow {

        private final int id;
        private final String name;
        private final List<Integer> before;
        private final List<Integer> on;
        private final List<Integer> after;

        VirtualPrintWorkflow(JsonParser jsonParser) {
            id = jsonParser.getInt("id");
            name = jsonParser.getString("name") != null ? jsonParser.getString("name") : String.valueOf(id);
            before = Objects.requireNonNullElseGet(jsonParser.getArrayListInt("before"), ArrayList::new);
            on = Objects.requireNonNullElseGet(jsonParser.getArrayListInt("on"), ArrayList::new);
            after = Objects.requireNonNullElseGet(jsonParser.getArrayListInt("after"), ArrayList::new);
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public File[] getPdfPreviewsBefore() {
            return getPreviews(before);
        }

        public File[] getPdfPreviewsOn() {
            return getPreviews(on);
        }

        public File[] getPdfPreviewsAfter() {
            return getPreviews(after);
        }

        /**
         * @return l'aperçu du modèle (à défaut, l'aperçu générique d'une page imprimée)
         */
        public Image getPdfPreview() {
            return new ImageCache(getPreviewFile().length() > 0 ? getPreviewFile().toURI().toString() : "graphics/virtual_print_worflow_preview.png").getImage();
        }

        private File getPreviewFile() {
            return getThumbFile("model_" + id);
        }

        private static File[] getPreviews(List<Integer> fileIds) {
            List<File> files = new ArrayList<>();
            for (Integer fileId : fileIds) {
                File thumb = getThumbFile("file_" + fileId);
                if (thumb.length() > 0) {
                    files.add(thumb);
                }
            }
            return files.toArray(new File[0]);
        }
    }
}
