/*
 * Shows the agent's shared agencies as drop targets, so that in-app documents or desktop files can
 * be sent to a chosen company. initialize requests the agency list asynchronously and keeps the
 * route. handleNotification matches the reply to that route and keeps only companies with a SIRET.
 * It then builds the rows on the FX application thread and tells the view controller whether any
 * exist. Each row reacts to drag events through DragEventStatusResolver, which classifies the
 * dragged content. On a drop, the row queues uploads through FileUploadBundle with a recipient
 * company id and an overriding route name.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.SharedControllerCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.CompanyIdentifier;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Util;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.tree.common.Document;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TreeSet;

import javafx.animation.ScaleTransition;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.input.DragEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.glyphfont.FontAwesome;
import org.json.JSONArray;
import org.json.JSONException;

public class CompaniesSharedControllerCybble extends SharedControllerCybble implements IDragEventInterceptor {
    /**
     * The agent whose agencies are listed and on whose behalf dropped files are uploaded.
     */
    private final Agent agent;
    /**
     * Route of the agency list request, compared by reference to pick out its responses from other
     * web service notifications.
     */
    private Route getSharedList;
    /**
     * Resolved in initialize from the node with id companiesSharedContainer; one row per company
     * is appended to it.
     */
    private VBox companiesSharedContainer;

    public CompaniesSharedControllerCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "companiesShared.fxml");
        this.agent = agent;
    }

    @Override
    public void initialize() {
        super.initialize();
        ((TitledPane) this.container).setText(I18n.getInstance().getString("Mes agences"));
        try {
            companiesSharedContainer = (VBox) getChildByID("companiesSharedContainer");
            this.getSharedList = Routing.getRoute("AGENCES_LIST", this.agent);
            // Sent in ASYNC mode, so results arrive later through WS_SUCCESS or WS_FAIL
            // notifications handled below.
            WebServiceFactory.getInstance().getWebService(this, getSharedList).send("get", "ASYNC");
        } catch (RoutingException e) {
            // A routing failure is only logged, and neither COMPANY_SHARED_EXIST nor
            // COMPANY_SHARED_EMPTY is sent.
            AppLogger.getInstance().logException(this, e);
        }
    }

    /**
     * Builds one drag-target row per company; it touches live nodes, so handleNotification calls
     * it on the FX application thread.
     */
    private void onListCompaniesSuccess(TreeSet<CompanyIdentifier> companiesShared) {
        // Recreates the inherited scaleTransition as one 800 ms cycle scaling to 0.4 on both axes;
        // with a cycle count of 1 the auto-reverse setting never takes effect.
        scaleTransition = new ScaleTransition(Duration.millis(800));
        scaleTransition.setToX(0.4);
        scaleTransition.setToY(0.4);
        scaleTransition.setCycleCount(1);
        scaleTransition.setAutoReverse(true);

        for (CompanyIdentifier company : companiesShared) {
            HBox hbox = new HBox();
            hbox.setPadding(new Insets(12));
            hbox.setSpacing(8);
            // Rows start in the non-highlighted style, and DRAG_EXITED restores that style.
            deunhance(hbox);

            Label name = new Label();
            name.setGraphic(IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, 35.0, "#3C3C3C"));
            name.setStyle("-fx-content-display: bottom");
            // The graphic is displayed below the text, then shifted up 19 while the label moves
            // down 8, so the initials and the icon overlap.
            name.getGraphic().setTranslateY(-19);
            name.setTranslateY(8);

            // Initials are the uppercased first letter of at most the first two space-separated
            // words; for "alpha beta gamma" the loop adds "A", then "B", then stops, giving "AB".
            String firstsLetters = "";
            String[] splitname = company.getName().split(" ");
            int countLetter = 0;
            for (String aSplitname : splitname) {
                // The counter reaches 2 after two words, and this check ends the loop at the
                // third.
                if (countLetter > 1)
                    break;
                countLetter++;
                firstsLetters = firstsLetters.concat(Util.getInstance().truncate(aSplitname, 0, 1).toUpperCase());
            }
            name.setText(firstsLetters);
            name.getStyleClass().addAll("segoe", "folderLetterUserShared");

            Label labelForFolder;
            // With a SIRET, the label shows the name plus only the last address line; for the
            // address "1 Main St\n75001 City" it shows "75001 City", while the tooltips carry the
            // full address and the SIRET.
            if (company.getSiret() != null) {
                labelForFolder = getLabelForFolder(company.getName().concat("\n").concat(company.getAddress().split("\n")[company.getAddress().split("\n").length - 1]));
                labelForFolder.setTooltip(Util.getInstance().tooltip(company.getName() + "\n" + company.getAddress() + "\n" + company.getSiret()));
                name.setTooltip(Util.getInstance().tooltip(company.getName() + "\n" + company.getAddress() + "\n" + company.getSiret()));
            } else {
                labelForFolder = getLabelForFolder(company.getName());
                labelForFolder.setTooltip(Util.getInstance().tooltip(company.getName() + "\n" + company.getAddress()));
                name.setTooltip(Util.getInstance().tooltip(company.getName() + "\n" + company.getAddress()));
            }

            addDragEventListener(hbox, DragEvent.DRAG_ENTERED, event -> {
                // The resolver status is reset on entry, so classification starts fresh for this
                // row; only DOCUMENT and FILES drags highlight it.
                DragEventStatusResolver.getInstance().resetStatus();
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    case DragEventStatusResolver.DOCUMENT:
                    case DragEventStatusResolver.FILES:
                        unhanceMain(hbox);
                        break;
                }
                event.consume();
            });

            addDragEventListener(hbox, DragEvent.DRAG_OVER, event -> {
                // COPY is accepted only for documents or files, so no other drag is accepted here
                // and a drop cannot complete with other content.
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    case DragEventStatusResolver.DOCUMENT:
                    case DragEventStatusResolver.FILES:
                        event.acceptTransferModes(TransferMode.COPY);
                        break;
                }
                event.consume();
            });

            addDragEventListener(hbox, DragEvent.DRAG_DROPPED, event -> {
                switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                    // a document dragged from within the application
                    case DragEventStatusResolver.DOCUMENT:
                        // For DOCUMENT status, the resolver's dragged object is read as a
                        // Document.
                        Document document = (Document) DragEventStatusResolver.getInstance().getDraggableObject();
                        if (document != null) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("recipientCybbleCompanyId", company.getId());
                            hashMap.put("overridedRoute", "CYBBLE_POST_FILE_TO_COMPANY");
                            hashMap.put("id", document.getId());
                            // The regular file is downloaded in SYNC mode; only if a cache file
                            // exists afterwards is it bundled and copied with the company
                            // parameters, otherwise the upload is skipped without notice.
                            document.downloadFile(Document.REGULAR_FILE, "SYNC",() -> {
                                if (document.hasCacheFile(Document.REGULAR_FILE)) {
                                    FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(document.getFile(), this.agent);
                                    fileUploadBundle.copyToMainDir(hashMap);
                                }
                            });
                            // The drop is reported complete once the download call returns,
                            // whether or not the callback queued an upload.
                            event.setDropCompleted(true);
                            // animate is posted to the FX application thread to give visual
                            // feedback on this row's initials label.
                            Facade.getInstance().execute(()-> animate(name), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                        } else {
                            event.setDropCompleted(false);
                        }
                        break;
                    // files dragged from the desktop
                    case DragEventStatusResolver.FILES:
                        DragEventStatusResolver.ListFiles listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                        // A null list or one whose contentFiles check fails rejects the drop;
                        // otherwise each file gets its own fresh map with the same recipient and
                        // route.
                        if (listFiles != null && listFiles.contentFiles()) {
                            for (File file : listFiles.getFiles()) {
                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("recipientCybbleCompanyId", company.getId());
                                hashMap.put("overridedRoute", "CYBBLE_POST_FILE_TO_COMPANY");
                                FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, this.agent);
                                fileUploadBundle.copyToMainDir(hashMap);
                            }
                            event.setDropCompleted(true);
                            Facade.getInstance().execute(()-> animate(name), Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                        } else {
                            event.setDropCompleted(false);
                        }
                        break;
                }
                // Consumed in every case, so the drop does not propagate to parent nodes.
                event.consume();
            });

            addDragEventListener(hbox, DragEvent.DRAG_EXITED, event -> {
                // Leaving the row resets the resolver and removes the highlight, whatever the drag
                // content was.
                DragEventStatusResolver.getInstance().resetStatus();
                deunhance(hbox);
                event.consume();
            });

            // The initials label comes first, then the name and address label.
            hbox.getChildren().addAll(name, labelForFolder);
            companiesSharedContainer.getChildren().add(hbox);
        }
    }

    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        switch (note.getName()) {
            case WS_SUCCESS:
                WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
                if (webServiceResponse.getWebService().getRoute() == this.getSharedList) {
                    try {
                        // Reads the data array; a missing key or a malformed entry throws
                        // JSONException, which is reported as an empty list.
                        JSONArray data = webServiceResponse.getJSONObject().getJSONArray("data");
                        TreeSet<CompanyIdentifier> companies = new TreeSet<CompanyIdentifier>();
                        for (int i = 0; i < data.length(); i++) {
                            CompanyIdentifier companyIdentifier = new CompanyIdentifier();
                            companyIdentifier.hydrate(data.getJSONObject(i));
                            // Companies without a SIRET are dropped; as a TreeSet, the rest follow
                            // CompanyIdentifier's ordering, and entries that compare equal are
                            // kept once.
                            if (companyIdentifier.getSiret() != null) {
                                companies.add(companyIdentifier);
                            }
                        }

                        // Row building and COMPANY_SHARED_EXIST are posted together to the FX
                        // thread, so the notification follows the rows; an empty result sends
                        // COMPANY_SHARED_EMPTY to the view controller directly.
                        if (companies.size() > 0) {
                            Facade.getInstance().execute(()->{
                                onListCompaniesSuccess(companies);
                                Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_SHARED_EXIST), this.viewController);
                            }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                        } else {
                            Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_SHARED_EMPTY), this.viewController);
                        }
                    } catch (JSONException e) {
                        AppLogger.getInstance().logException(this, e);
                        Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_SHARED_EMPTY), this.viewController);
                    }
                }
                break;
            case WS_FAIL:
                WebServiceException webServiceException = (WebServiceException) note.getBody();
                // Only a failure of this controller's own list request reports an empty agency
                // list.
                if (webServiceException.getWebService().getRoute() == this.getSharedList) {
                    Facade.getInstance().sendNotification(new Notification(Notify.COMPANY_SHARED_EMPTY), this.viewController);
                }
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();

        super.getListNotificationInterests().addAll(
                new HashSet<Notify>(Arrays.asList(
                        Notify.WS_SUCCESS,
                        Notify.WS_FAIL
                ))
        );
    }

    @Override
    public boolean isStatusEmpty() {
        return false;
    }
}
