/*
 * Drives a panel that takes the first pending print bundle, shows its first page, lists the
 * agent's virtual print workflows as radio buttons and then posts or deletes the bundle. Setup,
 * each post and each delete all call onInitialisationRequest, which reloads
 * PrintUploadBundle.getFirst(); when nothing is left the fragment is destroyed and the view
 * switches panels. Loaded data comes back as notifications: VIRTUAL_PRINT_CONFIGURATION_LOADED
 * builds the workflow list, and PDF_TO_IMG_CONVERTION_READY fills the page shelf. The current
 * bundle and the chosen workflow id are shared by the button handlers and the radio listeners, and
 * id 0 means no workflow.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.components.ui.EtoolProgressBar;
import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.VirtualPrintWorflowManager;
import com.ralsabex.core.ui.AlertPromptDialog;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.ui.displayShelf.DisplayShelf;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.PrintUploadBundle;
import com.ralsabex.peer.AgentPeer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.TreeMap;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.controlsfx.glyphfont.FontAwesome;

/**
 * Cybble - Virtual Print Configuration Panel Controller
 *
 */
public class VirtualPrintConfigController extends FragmentController {

    /**
     * Agent whose workflow manager lists the workflows and downloads their elements.
     */
    private Agent           agent;
    private VBox            contentProgressBar;
    private ImageViewCached screenshot;
    private Label           titleDocument;
    private VBox            virtualPrintConfigList;
    private HBox            contentPreviews;
    /**
     * Built with 282 by 400, the same width cap given to the screenshot pane and the fit height
     * given to the screenshot.
     */
    private DisplayShelf    displayShelf = new DisplayShelf(this, 282, 400);

    /**
     * Bundle on screen, fetched again from PrintUploadBundle.getFirst() at setup, on each
     * re-initialisation and on each VIRTUAL_PRINT_CONFIGURATION_LOADED notification.
     */
    private PrintUploadBundle printUploadBundle;

    /**
     * Id of the chosen workflow, where 0 means none; the post handler adds routing entries only
     * when it is nonzero.
     */
    private int virtualPrintWorkflowSelected;

    private Label titlePreviewCount;

    /**
     * VirtualPrintConfigController Constructor
     *
     * @param viewController
     * @param container
     * @param agent
     */
    public VirtualPrintConfigController(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "virtualPrintConfig.fxml");
        this.agent = agent;
    }

    /**
     * Initialize - OVERRIDED FROM FRAGMENT CONTROLLER
     */
    @Override
    public void initialize() {

        // The bundle check comes before super.initialize, so with nothing pending the panel is
        // torn down and none of the setup below runs.
        printUploadBundle = PrintUploadBundle.getFirst();

        if (printUploadBundle == null) {
            onPrintUploadBundle();
            return;
        }

        super.initialize();

        // Starts with no workflow; the "Aucun modèle" radio also sets this back to 0 when its
        // listener fires.
        virtualPrintWorkflowSelected = 0;

        ScrollPane scrollPaneVirtualPrint = (ScrollPane) getChildByID("scrollPaneVirtualPrint");

        this.contentProgressBar = (VBox) getChildByID("contentProgressBar");
        // The shared progress bar is moved into this panel; it stays visible until the workflow
        // list has been built.
        contentProgressBar.getChildren().setAll(EtoolProgressBar.getInstance().getProgressBar());

        this.screenshot = (ImageViewCached) getChildByID("screenshot");
        screenshot.setSmooth(true);
        screenshot.setPreserveRatio(true);
        // With preserveRatio on, a fit height of 400 and the 282 width cap on the parent stack
        // pane keep the screenshot at the shelf's size.
        screenshot.setFitHeight(400);

        StackPane screenshotVirtualPrint = (StackPane) getChildByID("screenshotVirtualPrint");
        screenshotVirtualPrint.setMaxWidth(282);

        this.titleDocument = (Label) getChildByID("titleDocument");

        this.virtualPrintConfigList = (VBox) getChildByID("virtualPrintConfigList");

        this.contentPreviews = (HBox) getChildByID("contentPreviews");

        Label titlePreview = (Label) getChildByID("titlePreview");
        titlePreview.setText(I18n.getInstance().getString("Aperçu de votre document"));

        this.titlePreviewCount = (Label) getChildByID("titlePreviewCount");

        Label titleChoice = (Label) getChildByID("titleChoice");
        titleChoice.setText(I18n.getInstance().getString("Choisir votre modèle"));

        Label titleCheck = (Label) getChildByID("titleCheck");
        titleCheck.setText(I18n.getInstance().getString("Vérifier avant envoi"));


        Button postButton = (Button) getChildByID("postButton");
        postButton.setGraphic(IconFactory.geticon(FontAwesome.Glyph.SEND_ALT, 18.0, "#FFFFFF"));
        postButton.setGraphicTextGap(10);
        postButton.setText(I18n.getInstance().getString("Resoposter"));

        Button deleteButton = (Button) getChildByID("deleteButton");
        deleteButton.setText(I18n.getInstance().getString("Supprimer"));

        addMouseEventListener(deleteButton, MouseEvent.MOUSE_CLICKED, mouseEvent -> {

            // A nonzero answer from the confirm dialog moves the upload file to the error
            // directory, then re-initialises to show the next bundle or close the panel.
            if (AlertPromptDialog.confirm(I18n.getInstance().getString("Supprimer le fichier issu de l'impression"), I18n.getInstance().getString("Êtes-vous sûr de vouloir supprimer le fichier %s ?", printUploadBundle.getName())) != 0) {
                printUploadBundle.getFileUploadBundle().moveToErrorDir();
                onInitialisationRequest();
            }
        });

        addMouseEventListener(postButton, MouseEvent.MOUSE_CLICKED, mouseEvent -> {

            if (printUploadBundle != null) {

                HashMap<String, Object> hashMap = new HashMap<>();

                // For example, with workflow 7 chosen the map holds virtualPrintWorFlowId=7 and
                // the overridden route; with 0 it stays empty, so moveToMainDir gets no overrides.
                if (virtualPrintWorkflowSelected != 0) {
                    hashMap.put("virtualPrintWorFlowId", virtualPrintWorkflowSelected);
                    hashMap.put("overridedRoute", "CYBBLE_POST_FILE_WITH_VIRTUAL_PRINT_WORKFLOW");
                }

                // Everything below runs only if the move succeeds; when it returns false the same
                // bundle stays on screen.
                if (printUploadBundle.getFileUploadBundle().moveToMainDir(hashMap)) {

                    printUploadBundle.setConfigurationRequest(false);

                    String title = I18n.getInstance().getString("Envoi du document");

                    // The client and profile name are added only when more than one agent peer
                    // exists, so the user can tell which account is sending.
                    if (AgentPeer.getInstance().count() > 1) {
                        title = title.concat(" (" + printUploadBundle.getFileUploadBundle().getAgent().getProfile().getClientName() + " " + printUploadBundle.getFileUploadBundle().getAgent().getProfile().getName() + ")");
                    }

                    Facade.getInstance().sendNotification(
                            new com.ralsabex.core.Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
                                    UINotificationLevel.INFO,
                                    title,
                                    I18n.getInstance().getString("Le document %s est en cours de préparation", printUploadBundle
                                            .getFileUploadBundle().getName())
                            ))
                    );

                    // The bundle is removed before re-initialising, so getFirst() returns the next
                    // pending bundle instead of this one.
                    PrintUploadBundle.delete(printUploadBundle);

                    onInitialisationRequest();
                }
            }

        });

        // Stretches the scroll pane to the container's height.
        fillNodeHeight((Pane) container, scrollPaneVirtualPrint);

        onInitialisationRequest();
    }

    /**
     * Runs when no bundle is left: it destroys the fragment, shows a systray message, then posts
     * CYBBLE_PANEL_CHANGE with the PANEL_INBOX_NOTREAD target to switch panels.
     */
    private void onPrintUploadBundle() {

        onDestroy();

        Facade.getInstance().sendNotification(
                new com.ralsabex.core.Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
                        UINotificationLevel.INFO,
                        I18n.getInstance().getString("Imprimante virtuelle"),
                        I18n.getInstance().getString("Vous n\'avez plus aucun document à traiter")
                ))
        );

        Facade.getInstance().sendNotification(new com.ralsabex.core.Notification(Notify.CYBBLE_PANEL_CHANGE, "PANEL_INBOX_NOTREAD"));

    }

    /**
     * Cybble Panel Initialisation Request
     */
    private void onInitialisationRequest() {

        // Fetched again because a post or delete may just have removed the previous bundle.
        printUploadBundle = PrintUploadBundle.getFirst();

        if (printUploadBundle == null) {
            onPrintUploadBundle();
            return;
        }

        // Hidden again only once the VIRTUAL_PRINT_CONFIGURATION_LOADED handler has built the
        // list.
        contentProgressBar.setVisible(true);

        // Kept outside the try so the finally block can close whatever was loaded.
        PDDocument doc = null;
        try {

            try {

                doc = PDDocument.load(printUploadBundle.getFile());

            } catch (NoClassDefFoundError ev) {

                // If a PDF library class cannot be loaded, the user is told no preview can be
                // made, and the steps below still run.
                Facade.getInstance().sendNotification(
                        new com.ralsabex.core.Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(
                                UINotificationLevel.ERROR,
                                I18n.getInstance().getString("Aperçu"),
                                I18n.getInstance().getString("Impossible de générer un aperçu pour le document %s", printUploadBundle.getFileUploadBundle().getName())
                        ))
                );
            }

            // GENERATE PREVIEW IMAGE
            TreeMap<Integer, File> asImg = Util.getInstance().pdfToImg(printUploadBundle.getDoc(), 1);

            // Entry 1 of the map that pdfToImg returns becomes the large first-page screenshot.
            this.screenshot.setImage(asImg.get(1).toURI().toString());
            this.screenshot.setPickOnBounds(true);

            this.titleDocument.setText(printUploadBundle.getName());

            // RETRIEVE VIRTUAL PRINT WORKFLOWS
            agent.getVirtualPrintWorflowManager().getVirtualPrintWorkFlows();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {

            // Closed only if loading worked; an error while closing is printed and not thrown.
            if (doc != null) {
                try {

                    doc.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * The base handling runs first, then the two notifications registered in
     * setListNotificationInterests are handled here.
     */
    @Override
    public void handleNotification(INotification note) {

        super.handleNotification(note);

        switch (note.getName()) {

            case PDF_TO_IMG_CONVERTION_READY:

                // OPEN GALLERY
                LinkedHashSet<Image> imgs = new LinkedHashSet<>();
                // The body maps page numbers to image files; the TreeMap gives them in page order,
                // and the LinkedHashSet keeps that order.
                TreeMap<Integer, File> previews = (TreeMap<Integer, File>) note.getBody();

                for (File preview : previews.values()) {

                    imgs.add(new ImageCache(preview.toURI().toString()).getImage());

                }

                // The shelf opens on the first page.
                displayShelf.init(imgs.toArray(new Image[imgs.size()]), 0);

                break;

            case VIRTUAL_PRINT_CONFIGURATION_LOADED:

                // Checked again because the bundle may have been posted or deleted while the
                // workflows were loading.
                printUploadBundle = PrintUploadBundle.getFirst();

                if (printUploadBundle == null) {
                    onPrintUploadBundle();
                    return;
                }

                this.titlePreviewCount.setText(I18n.getInstance().getString("Aperçu de la première page de votre courrier : page 1 sur %s", printUploadBundle.getNumberOfPages()));

                // Cleared here and filled again by whichever radio gets selected below.
                contentPreviews.getChildren().clear();

                LinkedHashSet<VirtualPrintWorflowManager.VirtualPrintWorkflow> virtualPrintWorkflows = (LinkedHashSet<VirtualPrintWorflowManager.VirtualPrintWorkflow>) note.getBody();

                this.virtualPrintConfigList.getChildren().clear();

                // All radios share one group, so picking a workflow deselects "Aucun modèle" and
                // the others.
                final ToggleGroup group = new ToggleGroup();

                HBox emptyHBox = new HBox();
                emptyHBox.setStyle("-fx-background-color:#DDDDDD;-fx-padding:14px 7px");
                RadioButton radioEmptyWorflow = new RadioButton(I18n.getInstance().getString("Aucun modèle"));
                radioEmptyWorflow.getStyleClass().addAll("segoe", "itemText");
                radioEmptyWorflow.setToggleGroup(group);

                // The listener is attached before setSelected(true), so the initial selection
                // fires it and the plain document preview loads at once.
                addPropertyEventListener(radioEmptyWorflow.selectedProperty(), change -> {
                    if ((Boolean) change.getNewValue()) onVirtualPrintWorflowSelectedNull();
                });

                radioEmptyWorflow.setSelected(true);
                emptyHBox.getChildren().add(radioEmptyWorflow);
                this.virtualPrintConfigList.getChildren().add(emptyHBox);

                int count = 0;
                for (VirtualPrintWorflowManager.VirtualPrintWorkflow virtualPrintWorkflow : virtualPrintWorkflows) {

                    HBox hBox = new HBox();

                    // Odd counts get the grey background. The "none" row is grey, so the rows
                    // alternate grey, plain, grey, plain from the top.
                    if (count % 2 != 0) {
                        hBox.setStyle("-fx-background-color:#DDDDDD;-fx-padding:14px 7px;");
                    } else {
                        hBox.setStyle("-fx-padding:14px 7px;");
                    }

                    RadioButton radioWorflow = new RadioButton(virtualPrintWorkflow.getName());
                    radioWorflow.getStyleClass().addAll("segoe", "itemText");
                    radioWorflow.setToggleGroup(group);

                    addPropertyEventListener(radioWorflow.selectedProperty(), change -> {
                        if ((Boolean) change.getNewValue()) onVirtualPrintWorflowSelected(virtualPrintWorkflow);
                    });

                    hBox.getChildren().add(radioWorflow);
                    this.virtualPrintConfigList.getChildren().add(hBox);

                    count++;
                }


                // The list is ready, so the loading indicator goes away.
                contentProgressBar.setVisible(false);

                break;
        }
    }

    /**
     * Sets the id to 0, puts the width-filled shelf in the preview box and asks the bundle for
     * page previews; they arrive through PDF_TO_IMG_CONVERTION_READY.
     */
    private void onVirtualPrintWorflowSelectedNull() {

        virtualPrintWorkflowSelected = 0;

        fillNodeWidth(contentPreviews, displayShelf);
        contentPreviews.getChildren().setAll(displayShelf);

        printUploadBundle.generatePdfPreviews(this);

    }

    /**
     * Stores the workflow's id for posting and builds a shelf of before pages, the page the
     * workflow applies to, and after pages.
     */
    private void onVirtualPrintWorflowSelected(VirtualPrintWorflowManager.VirtualPrintWorkflow virtualPrintWorkflow) {

        virtualPrintWorkflowSelected = virtualPrintWorkflow.getId();

        // DOWNLOAD VIRTUAL PRINT WORKFLOW ELEMENTS
        agent.getVirtualPrintWorflowManager().downloadVirtualPrintWorflowElements(virtualPrintWorkflow);

        File[] previewsBefore = virtualPrintWorkflow.getPdfPreviewsBefore();
        File[] previewsOn = virtualPrintWorkflow.getPdfPreviewsOn();
        File[] previewsAfter = virtualPrintWorkflow.getPdfPreviewsAfter();

        // With no preview files at all this falls back to the plain document preview, which also
        // sets the chosen id back to 0.
        if ((previewsBefore.length + previewsOn.length + previewsAfter.length) == 0) {
            onVirtualPrintWorflowSelectedNull();
            return;
        }

        ArrayList<Image> imgs = new ArrayList<>();

        for (File aPreviewsBefore : previewsBefore) {
            imgs.add(new ImageCache(aPreviewsBefore.toURI().toString()).getImage());
        }

        // Only the first "on" preview is merged with the bundled overlay graphic; if that fails
        // the error is logged and no image is added for it. With no "on" files, the workflow's own
        // PDF preview takes its place.
        if (previewsOn.length > 0) {

            try {
                imgs.add(
                        Util.getInstance().combinedImage(
                                previewsOn[0],
                                "graphics/virtual_print_worflow_preview.png",
                                Facade.getInstance().getTempDirPDFPreview(),
                                "png"
                        )
                );
            } catch (Throwable throwable) {
                AppLogger.getInstance().logThrowable(this, throwable);
            }


        } else {
            imgs.add(virtualPrintWorkflow.getPdfPreview());
        }

        for (File aPreviewsAfter : previewsAfter) {
            imgs.add(new ImageCache(aPreviewsAfter.toURI().toString()).getImage());
        }

        // Opens on the image after the before pages; for example, with 2 before pages the shelf
        // starts at index 2.
        displayShelf.init(imgs.toArray(new Image[imgs.size()]), previewsBefore.length);

        // Unlike the no-workflow path, the shelf is not stretched to the preview box's width here.
        contentPreviews.getChildren().setAll(displayShelf);

    }

    /**
     * Base interests first, then the two notifications handled in handleNotification.
     */
    @Override
    public void setListNotificationInterests() {

        super.setBaseListNotificationInterests();

        super.getListNotificationInterests().addAll(new HashSet<Notify>(Arrays.asList(
                Notify.VIRTUAL_PRINT_CONFIGURATION_LOADED,
                Notify.PDF_TO_IMG_CONVERTION_READY
        )));

    }

}
