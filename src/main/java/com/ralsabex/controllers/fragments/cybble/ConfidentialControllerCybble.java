/*
 * Drives a three-step flow for sending files to one chosen user: pick a company, pick a recipient,
 * then drop or browse files. initialize wires the nodes loaded from confidentialCybble.fxml,
 * builds the drop zone and browse button, and places a partner list controller in the side scroll
 * pane, announcing it with a CHANGE_FRAGMENT notification. Selection notifications then update the
 * shared step and userCybbleSelected fields, dim or reveal the upload area and rebuild the
 * breadcrumb. sendFiles reads userCybbleSelected and does nothing until a recipient is set, so
 * uploads depend on a USER_CYBBLE_SELECTED notification arriving first.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.DragEventStatusResolver;
import com.ralsabex.core.Facade;
import com.ralsabex.core.FileSelector;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.ui.FlashTransition;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.FileUploadBundle;
import com.ralsabex.models.UserCybble;

import org.controlsfx.control.BreadCrumbBar;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javafx.animation.ScaleTransition;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

import org.controlsfx.control.BreadCrumbBar;
import org.controlsfx.glyphfont.FontAwesome;

public class ConfidentialControllerCybble extends FragmentController implements IDragEventInterceptor {

    private final Agent agent;
    /**
     * Shared by the drop zone label, the flash transition and the scale transition; it is put back
     * as the label's graphic after the check icon has been shown.
     */
    private ImageViewCached dropZoneGraphic = new ImageViewCached("graphics/cybble_setup256.png");
    private PartnersListControllerCybble partnersListControllerCybble;

    private BorderPane confidentialMain;
    private BorderPane upload;
    /**
     * Current step of the flow, only ever set to 1, 2 or 3; breadCrumbarCreate dims each crumb
     * whose number is above it.
     */
    private int step = 1;
    /**
     * Recipient of uploads; null until USER_CYBBLE_SELECTED, and reset to null on unselect or by
     * the back button, which also makes isStatusEmpty return true.
     */
    private UserCybble userCybbleSelected;
    private FlashTransition dragOverTransition;
    private ScaleTransition dragFilesTransition;
    private Label labelRecipient;

    public ConfidentialControllerCybble(ViewController viewController, Parent container, Agent agent) {
        super(viewController, container, "confidentialCybble.fxml");
        this.agent = agent;
    }

    @Override
    public void handleNotification(INotification note) {
        super.handleNotification(note);
        // The switch acts only on the three names added in setListNotificationInterests; any other
        // name falls through without effect here.
        switch (note.getName()) {

            // A chosen company moves to step 2 without touching the recipient or the upload area.
            case COMPANY_CYBBLE_SELECTED:
                step = 2;
                breadCrumbarCreate();
                break;
            case USER_CYBBLE_SELECTED:

                userCybbleSelected = (UserCybble) note.getBody();
                // The label is the user's toString followed by the company name, for example "User
                // A" at "Company B" gives "User A, Company B".
                String recipientLabel = userCybbleSelected.toString().concat(", ").concat(userCybbleSelected.getPt().getName());
                labelRecipient.setText(I18n.getInstance().getString("À : %s", recipientLabel));
                // Full opacity marks the upload area as usable; 0.2 is used whenever no recipient
                // is set.
                upload.setOpacity(1);
                step = 3;
                breadCrumbarCreate();

                break;
            case USER_CYBBLE_UNSELECTED:
                userCybbleSelected = null;
                labelRecipient.setText("");
                upload.setOpacity(0.2);
                step = 2;
                breadCrumbarCreate();
                break;
        }
    }

    /**
     * Builds a fresh BreadCrumbBar on each call and replaces the top of confidentialMain, so the
     * crumbs always reflect the current step instead of being patched in place.
     */
    private void breadCrumbarCreate() {

        BreadCrumbBar<String> breadcrumbBar = new BreadCrumbBar<>();
        // With auto navigation off, clicking a crumb does not change the selected crumb.
        breadcrumbBar.setAutoNavigationEnabled(false);
        breadcrumbBar.setCrumbFactory(crumb -> {
            final Button button = new BreadCrumbBar.BreadCrumbButton(crumb.getValue() );
            // Each crumb's value selects its label, and a crumb whose number exceeds step is drawn
            // at half opacity: with step 2 only crumb "3" is dimmed. Since step never goes below
            // 1, crumb "1" is never dimmed.
            switch (crumb.getValue()) {


                case "1":
                    button.setText(I18n.getInstance().getString("1. Sélectionner une entreprise"));
                    if(step<1)button.setOpacity(0.5);
                    break;
                case "2":
                    button.setText(I18n.getInstance().getString("2. Sélectionner un destinataire"));
                    if(step<2)button.setOpacity(0.5);
                    break;
                case "3":
                    button.setText(I18n.getInstance().getString("3. Envoyer le document"));
                    if(step<3) button.setOpacity(0.5);
                    break;
            }
            button.getStyleClass().add("segoe");
            return button;
        });


        LinkedList<String> list = new LinkedList<>();
        list.add(I18n.getInstance().getString("1"));
        list.add(I18n.getInstance().getString("2"));
        list.add(I18n.getInstance().getString("3"));

        // Chains the three values into one path: the first becomes the root via buildTreeModel,
        // and each later one is added as a child of the selected crumb and then selected, so the
        // bar ends on "3" and shows 1 > 2 > 3.
        Iterator<String> itr = list.iterator();
        String next;
        int count = 0;
        while (itr.hasNext()) {
            next = itr.next();
            TreeItem<String> leaf;
            if (count == 0) {
                leaf = BreadCrumbBar.buildTreeModel(next);
                breadcrumbBar.setSelectedCrumb(leaf);
            } else {
                leaf = new TreeItem<>(next);
                breadcrumbBar.getSelectedCrumb().getChildren().add(leaf);
                breadcrumbBar.setSelectedCrumb(leaf);
            }
            count++;
        }

        confidentialMain.setTop(breadcrumbBar);


    }

    @Override
    public void initialize() {
        super.initialize();


        SplitPane splitPaneConfidential = (SplitPane) getChildByID("splitPaneConfidential");
        // Gives the first pane 70% of the split.
        splitPaneConfidential.setDividerPosition(0, 0.7);


        confidentialMain = (BorderPane) getChildByID("confidentialMain");


        ScrollPane partners = (ScrollPane) getChildByID("partners");

        upload = (BorderPane) getChildByID("upload");
        // Starts dimmed because no recipient is chosen yet.
        upload.setOpacity(0.2);

        labelRecipient = (Label) getChildByID("labelRecipient");

        enableDropZone();

        Button uploadButton = (Button) getChildByID("uploadButton");
        uploadButton.setText(I18n.getInstance().getString("Parcourir"));
        // On press a file chooser opens; a null or empty selection sends nothing, and sendFiles
        // still ignores the files while no recipient is set.
        addMouseEventListener(uploadButton, MouseEvent.MOUSE_PRESSED, event -> {

            List<File> targetFiles;
            FileSelector fileSelector = new FileSelector();
            targetFiles = fileSelector.getFiles();
            if (targetFiles != null && targetFiles.size() > 0) {
                sendFiles(targetFiles);
            }
        });


        // First breadcrumb is built with step 1, so crumbs 2 and 3 start dimmed.
        breadCrumbarCreate();

        fillNodeHeight((Pane) container, this.confidentialMain);


        // init partners //

        VBox contentPartnersControllerCybble = new VBox();
        partners.setContent(contentPartnersControllerCybble);
        partnersListControllerCybble = new PartnersListControllerCybble(viewController, contentPartnersControllerCybble, agent);
        // The new partner list is handed over in a CHANGE_FRAGMENT notification rather than being
        // attached directly.
        Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, partnersListControllerCybble));

        Button back = (Button) getChildByID("back");
        back.setText(I18n.getInstance().getString("Retour"));
        // Back discards the current partner list, builds a new one in the same VBox, and resets
        // recipient, label, upload opacity and step to the step-1 state, one step further back
        // than USER_CYBBLE_UNSELECTED goes.
        addMouseEventListener(back, MouseEvent.MOUSE_PRESSED, event -> {
            partnersListControllerCybble.onDestroy();


            partnersListControllerCybble = new PartnersListControllerCybble(viewController, contentPartnersControllerCybble, agent);
            Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_FRAGMENT, partnersListControllerCybble));

            userCybbleSelected = null;
            labelRecipient.setText("");
            upload.setOpacity(0.2);
            step = 1;
            breadCrumbarCreate();
        });
    }

    /**
     * Restarts the flash from its beginning on each qualifying drag entry.
     */
    private void unhanceDropZone() {
        dragOverTransition.playFromStart();
    }

    /**
     * After stopping the flash, the graphic is set back to the idle opacity 0.6 also used in
     * enableDropZone.
     */
    private void deUnhanceDropZone() {
        dragOverTransition.stop();
        dropZoneGraphic.setOpacity(0.6);
    }

    private void animateDropZone() {
    }

    /**
     * Sets up the drop target label, its four drag handlers and the post-upload scale animation;
     * each handler asks DragEventStatusResolver to classify the event.
     */
    private void enableDropZone() {
        Label dropZone = (Label) getChildByID("dropZone");
        dropZoneGraphic.setOpacity(0.6);
        dropZone.setGraphic(dropZoneGraphic);
        dropZone.setContentDisplay(ContentDisplay.CENTER);
        dragOverTransition = new FlashTransition(dropZoneGraphic, viewController);

        dropZone.setText(I18n.getInstance().getString("Déposez ici votre courrier à envoyer"));


        addDragEventListener(dropZone, DragEvent.DRAG_ENTERED, event -> {

            // The resolver status is reset on entry so this drag is classified afresh; only a
            // FILES drag starts the flash.
            DragEventStatusResolver.getInstance().resetStatus();
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                case DragEventStatusResolver.FILES:
                    unhanceDropZone();
                    break;
            }

            event.consume();
        });

        // Accepting COPY for DOCUMENT and FILES is what lets a drop reach DRAG_DROPPED; for other
        // kinds no mode is accepted and JavaFX refuses the drop.
        addDragEventListener(dropZone, DragEvent.DRAG_OVER, event -> {
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {
                case DragEventStatusResolver.DOCUMENT:
                case DragEventStatusResolver.FILES:
                    event.acceptTransferModes(TransferMode.COPY);
                    break;
            }
            event.consume();

        });

        addDragEventListener(dropZone, DragEvent.DRAG_DROPPED, event -> {

            // Only FILES drops are handled: the dragged list is sent and the drop marked complete,
            // while a null list, or one for which contentFiles is false, marks the drop failed.
            switch (DragEventStatusResolver.getInstance().getStatus(event, this)) {

                case DragEventStatusResolver.FILES:

                    DragEventStatusResolver.ListFiles listFiles;
                    listFiles = (DragEventStatusResolver.ListFiles) DragEventStatusResolver.getInstance().getDraggableObject();
                    if (listFiles != null && listFiles.contentFiles()) {
                        sendFiles(listFiles.getFiles());
                        event.setDropCompleted(true);
                        Facade.getInstance().execute(this::animateDropZone, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
                    } else {
                        event.setDropCompleted(false);
                    }
                    break;
            }
            event.consume();
        });

        addDragEventListener(dropZone, DragEvent.DRAG_EXITED, event -> {

            // Resets the resolver and restores the idle graphic whether or not a drop happened.
            DragEventStatusResolver.getInstance().resetStatus();
            deUnhanceDropZone();
            event.consume();
        });

        // Shrinks the graphic to 40% over 800 ms, played by sendFiles; when it ends the scale goes
        // back to 1, a check icon is shown, and the original graphic is restored after a delay of
        // 3 through scheduleOnFXThread.
        dragFilesTransition = new ScaleTransition(Duration.millis(800));
        dragFilesTransition.setNode(dropZone.getGraphic());
        dragFilesTransition.setToX(0.4);
        dragFilesTransition.setToY(0.4);
        dragFilesTransition.setCycleCount(1);
        dragFilesTransition.setAutoReverse(true);
        dragFilesTransition.setOnFinished(event -> {
            dropZone.getGraphic().setScaleX(1);
            dropZone.getGraphic().setScaleY(1);
            dropZone.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CHECK, 96.0, "#2c55a2"));
            Facade.getInstance().scheduleOnFXThread(() -> {
                dropZone.setGraphic(dropZoneGraphic);
            }, 3);
        });

        VBox uploadArea = (VBox) getChildByID("uploadArea");
        fillNodeWidth(uploadArea, dropZone);
    }


    /**
     * Sends each file to the selected recipient; returns with no effect when no recipient is set
     * or the list is null or empty.
     */
    private void sendFiles(List<File> files) {

        if (userCybbleSelected == null || files == null || files.size() <= 0) {
            return;
        }

        // Jumping to 0 before play restarts the shrink even if an earlier run is still going or
        // has finished.
        dragFilesTransition.jumpTo(Duration.millis(0));
        dragFilesTransition.play();

        for (File file : files) {

            // A new map per file gives each bundle its own parameters: the recipient's company id,
            // user id and an upload route override.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("recipientCybbleCompanyId", userCybbleSelected.getPt().getCompanyId());
            hashMap.put("recipientCybbleUserId", userCybbleSelected.getId());
            hashMap.put("overridedRoute", "CYBBLE_POST_FILE_CONFIDENTIAL_TO_USER");

            // Each file becomes its own upload bundle for the agent, so three files yield three
            // bundles with the same recipient.
            FileUploadBundle fileUploadBundle = FileUploadBundle.createFileUploadBundle(file, agent);
            fileUploadBundle.copyToMainDir(hashMap);
        }
    }

    @Override
    public void setListNotificationInterests() {
        super.setBaseListNotificationInterests();
        // Adds the three selection notifications handled in handleNotification to the base
        // interests.
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.USER_CYBBLE_SELECTED,
                Notify.USER_CYBBLE_UNSELECTED,
                Notify.COMPANY_CYBBLE_SELECTED
        )));
    }

    @Override
    public void onDestroy() {

        // Clears and drops the panes and label before super.onDestroy; afterwards these fields are
        // null.
        if (confidentialMain != null) {
            confidentialMain.getChildren().clear();
            confidentialMain = null;
        }

        if (upload != null) {
            upload.getChildren().clear();
            upload = null;
        }

        if (labelRecipient != null) {
            labelRecipient = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean isStatusEmpty() {
        return userCybbleSelected == null;
    }
}
