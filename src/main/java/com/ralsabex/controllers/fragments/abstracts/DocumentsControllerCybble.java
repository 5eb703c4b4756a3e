/*
 * Builds the document list view with breadcrumb navigation, a filter, pagination and a bulk-action
 * bar for selected documents. When a document's selection changes, the controller walks the
 * complete document list and sorts each selected document into action sets according to the
 * agent's modules and the document's trash state, type and behavior. It then rebuilds the bar with
 * one button per non-empty set, and each button deselects its documents, runs its action and sends
 * a counters notification. Pane switching and breadcrumb setup run as tasks on the FX application
 * thread, and the page's all, partial or none selection state is reported to the table view. The
 * selectionHbox is shared state that is rebuilt on every selection change and set to null in
 * onDestroy, so selection notifications must not reach this controller after it is destroyed.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.controllers.components.tableView.DocumentTableView;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Behavior;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.Util;
import com.ralsabex.core.WorkFlowPostSignStatus;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IFilterable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.tree.abstracts.DocumentFactory;
import com.ralsabex.models.tree.common.Document;
import com.ralsabex.models.tree.common.Folder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.BoundingBox;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Abstract base for document views that use the filesGed layout and a bulk-action bar; subclasses
 * supply the view controller, container and agent.
 */
public abstract class DocumentsControllerCybble extends DocumentsController {

    /**
     * Holds the selection label and the bulk-action buttons, with 8 pixels between children; it is
     * created here and only emptied and refilled afterwards, until onDestroy sets it to null.
     */
    private HBox selectionHbox = new HBox(8d);

    protected DocumentsControllerCybble(ViewController viewController, Parent container, Agent agent) {
        // The layout name is fixed here, so every subclass shares the same FXML and only the other
        // arguments vary.
        super(viewController, "filesGed.fxml", container, agent);
    }

    @Override
    protected void insertBreadcrumbBarAndFilter() {
        // The filter is emptied each time the bar is inserted, so the view starts unfiltered.
        filter.setText("");
        borderPaneBreadcrumbBarAndFilter.setLeft(breadcrumbBar);
        borderPaneBreadcrumbBarAndFilter.setRight(filter);
        selectionHbox.setAlignment(Pos.CENTER_LEFT);
        selectionHbox.setPadding(new Insets(7));
        // An unmanaged node is ignored by the parent's layout, so the bottom slot takes no height
        // while the bar is empty; handleNotification switches it to managed once buttons exist.
        selectionHbox.setManaged(false);
        borderPaneBreadcrumbBarAndFilter.setBottom(selectionHbox);
        // The bar is attached to the documents pane only after its left, right and bottom slots
        // are filled.
        documentsPane.setTop(borderPaneBreadcrumbBarAndFilter);
    }

    @Override
    protected void setSpecificCrumbFactory() {
        // The two images give the crumb icons for the open and the closed folder.
        setCrumbFactory("graphics/cybble-folder-open.png", "graphics/cybble-folder.png");
    }

    @Override
    protected void breadcrumbTrailInit(final Folder _folder) {
        // The task touches scene nodes, so it runs on the FX application thread; with no current
        // folder it returns and the breadcrumb is left as it was.
        Facade.getInstance().execute(() -> {
            if(getCurrentFolder() == null) {
                return;
            }
            // With auto navigation off, a click on a crumb does not change the bar's selected
            // crumb by itself.
            breadcrumbBar.setAutoNavigationEnabled(false);
            ObservableValue<Bounds> propertyBreadcrumb = breadcrumbBar.boundsInParentProperty();
            // On each bounds change the bar is pinned to the new width, with a maximum 40 pixels
            // smaller; for example, a width of 300 gives pref 300, min 300 and max 260.
            addPropertyEventListener(propertyBreadcrumb, change -> {
                // The cast assumes the new bounds value is a BoundingBox.
                BoundingBox boundingBox = (BoundingBox) change.getNewValue();
                breadcrumbBar.setPrefWidth(boundingBox.getWidth());
                breadcrumbBar.setMinWidth(boundingBox.getWidth());
                breadcrumbBar.setMaxWidth(boundingBox.getWidth() - 40);
            });
            // The crumb factory is set before the crumbs are built, so the new crumbs get the
            // folder icons.
            this.setSpecificCrumbFactory();
            this.breadcrumbPopulate(_folder);
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    @Override
    public void onDestroy() {
        // Emptying the bar drops the buttons and the listeners they carry; after the field is
        // nulled, any later selection notification would hit a null bar.
        selectionHbox.getChildren().clear();
        selectionHbox = null;
        super.onDestroy();
    }

    @Override
    protected boolean hasValidSessionProfile() {
        // This variant accepts every session profile.
        return true;
    }

    @Override
    protected void changeState(int state) {

        // The state check and its update run inside the FX-thread task, so they are ordered with
        // the pane changes they guard.
        Facade.getInstance().execute(() -> {

            // A repeated state or an uninitialized controller is a no-op; previousState is
            // recorded only when the switch below actually runs.
            if(this.previousState == state || !isInitialized()) {
                return;
            }

            this.previousState = state;

            // State 0 shows the list and empties the preview, 1 hides the list without clearing it
            // and shows the preview, and 2 hides and empties both. Other values only update
            // previousState; for example, going from 1 to 0 discards the preview nodes.
            switch (state) {
                case 0:
                    documentsPane.setVisible(true);
                    previewPane.setVisible(false);
                    previewPane.getChildren().clear();
                    break;
                case 1:
                    documentsPane.setVisible(false);
                    previewPane.setVisible(true);
                    break;
                case 2:
                    documentsPane.setVisible(false);
                    documentsPane.getChildren().clear();
                    previewPane.setVisible(false);
                    previewPane.getChildren().clear();
                    break;
                default:
                    break;

           }
        }, Observable.THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    @Override
    @SuppressWarnings({"ConstantConditions", "unused"})
    public void handleNotification(INotification note) {
        // The parent handles the notification first, then the two selection cases below.
        super.handleNotification(note);
        switch (note.getName()) {
            case CHECKBOX_SELECTION_CHANGE:
                // The body must be a Boolean; a null body would fail on unboxing.
                boolean checked = (boolean) note.getBody();
                // Applies the header checkbox value to every document of the current folder
                // through the factory.
                getDocumentFactory().setSelectedAll(checked, currentFolder);
                break;
            case DOCUMENT_SELECTED_PROPERTY_CHANGE:

                // The bar is emptied and hidden first, so it stays hidden when the scan finds
                // nothing selected.
                selectionHbox.getChildren().clear();
                selectionHbox.setManaged(false);
                Set<Document> toUndelete = new HashSet<>();
                Set<Document> toDelete = new HashSet<>();
                Set<Document> toPrint = new HashSet<>();
                Set<Document> toDownloadToPrint = new HashSet<>();
                Set<Document> toConcatAndSave = new HashSet<>();
                Set<Document> toMarkAsPrinted = new HashSet<>();
                Set<Document> toSendToPrint = new HashSet<>();

                // The scan covers the factory's complete document list, not only the rows on the
                // current page.
                for (Document document : DocumentFactory.completeDocumentsList.getDocumentsList()) {
                    if (!document.isSelected()) {
                        continue;
                    }

                    // Needs the trash writer module. An untrashed document can be deleted unless
                    // it is a post-sign document whose workflow status is not finished, and a
                    // trashed document goes to restore only if it is restorable.
                    if (agent.hasModuleTrashWriter()) {
                        if (!document.isTrashed()) {
                            if (document.getType() != Document.TYPE_POSTSIGN || document.getWorkFlowPostSignStatus().equals(WorkFlowPostSignStatus.STATUS.STATUS_FINISH)) {
                                toDelete.add(document);
                            }
                        } else {
                            if (document.isRestorable()) {
                                toUndelete.add(document);
                            }
                        }
                    }

                    // Every selected document joins the print and download sets, whatever the
                    // agent's modules, so those two buttons appear whenever anything is selected.
                    toPrint.add(document);
                    toConcatAndSave.add(document);

                    // Needs the print module and an untrashed document. A document with PRINT
                    // behavior goes to download-for-print and mark-as-printed.
                    if (agent.hasModulePrint() && !document.isTrashed()) {
                        if (document.getBehavior().hasBehavior(Behavior.BehaviorValue.PRINT)) {
                            toDownloadToPrint.add(document);
                            toMarkAsPrinted.add(document);
                        }

                        // A send-type document without PRINT or POST_SIGN behavior goes to
                        // send-to-print only if its cut code is at least -1; a code of -2 excludes
                        // it.
                        if (document.getType() == Document.TYPE_SEND_DOCUMENT && !document.getBehavior().hasBehavior(Behavior.BehaviorValue.PRINT) && document.getCutPdf().getCode() >= -1 && !document.getBehavior().hasBehavior(Behavior.BehaviorValue.POST_SIGN)) {
                            toSendToPrint.add(document);
                        }
                    }
                }

                // The sum only serves the test that follows, so a document counted in several sets
                // does no harm; because toPrint holds every selected document, it is positive
                // exactly when something is selected.
                int countSelected = toUndelete.size() + toDelete.size() + toPrint.size() + toDownloadToPrint.size() + toMarkAsPrinted.size() + toSendToPrint.size() + toConcatAndSave.size();

                if (countSelected > 0) {

                    Label selectionLabel = new Label(I18n.getInstance().getString("Pour la sélection :"));
                    selectionLabel.getStyleClass().add("segoe");
                    // setAll makes the label the first child, ahead of the buttons added below.
                    selectionHbox.getChildren().setAll(selectionLabel);
                    selectionHbox.setManaged(true);

                    javafx.scene.control.Button unselect = new Button();
                    unselect.setText(I18n.getInstance().getString("Tout désélectionner"));
                    unselect.setGraphic(IconFactory.geticon(FontAwesome.Glyph.EXTERNAL_LINK, 22d, "#FFFFFF"));
                    unselect.setGraphicTextGap(12d);
                    unselect.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                    // Deselects every document in the complete list, not just the ones in the
                    // sets, then hides the bar and sends the counters notification.
                    addActionEventListener(unselect, ActionEvent.ACTION, event -> {
                        for (Document document : DocumentFactory.completeDocumentsList.getDocumentsList()) {
                           document.setSelected(false);
                        }
                        selectionHbox.getChildren().clear();
                        selectionHbox.setManaged(false);
                        Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                    });

                    selectionHbox.getChildren().addAll(unselect);

                    // Each handler captures the set built during this scan; the next rebuild makes
                    // new sets instead of changing these.
                    if(toUndelete.size() > 0) {
                        javafx.scene.control.Button undelete = new Button();
                        undelete.setText(I18n.getInstance().getString("Restaurer (%d)", toUndelete.size()));
                        undelete.setGraphic(IconFactory.geticon(FontAwesome.Glyph.REFRESH, 22d, "#FFFFFF"));
                        undelete.setGraphicTextGap(12d);
                        undelete.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        // Each document is deselected before it is restored, and one counters
                        // notification is sent after the whole loop.
                        addActionEventListener(undelete, ActionEvent.ACTION, event -> {
                            for (Document document : toUndelete) {
                                document.setSelected(false);
                                document.undelete();
                            }
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(undelete);
                    }

                    if(toDelete.size() > 0) {
                        javafx.scene.control.Button remove = new Button();
                        remove.setText(I18n.getInstance().getString("Supprimer (%d)", toDelete.size()));

                        remove.setGraphic(IconFactory.geticon(FontAwesome.Glyph.TIMES_CIRCLE, 22d, "#FFFFFF"));
                        remove.setGraphicTextGap(12d);
                        remove.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        // Deletion follows the same pattern: deselect, delete, then a single
                        // counters notification.
                        addActionEventListener(remove, ActionEvent.ACTION, event -> {
                            for (Document document : toDelete) {
                                document.setSelected(false);
                                document.delete();
                            }
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(remove);
                    }

                    if(toPrint.size() > 0) {
                        javafx.scene.control.Button print = new Button();
                        print.setText(I18n.getInstance().getString("Imprimer (%d)", toPrint.size()));
                        print.setGraphic(IconFactory.geticon(FontAwesome.Glyph.PRINT, 22d, "#FFFFFF"));
                        print.setGraphicTextGap(12d);

                        // The print handler is wired only when a default print service exists.
                        // Otherwise the button is drawn at half opacity, without the hover class
                        // and with no handler, so clicking it does nothing.
                        if(Util.getInstance().getDefaultPrintService() != null) {
                            print.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");
                            addActionEventListener(print, ActionEvent.ACTION, event -> {
                                for (Document document : toPrint) {
                                    document.setSelected(false);
                                    // Each document is printed separately, with argument 1.
                                    document.print(1);
                                }
                                Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));

                            });
                        } else {
                            print.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault");
                            print.setOpacity(.5);
                        }

                        selectionHbox.getChildren().addAll(print);
                    }

                    if(toSendToPrint.size() > 0) {
                        javafx.scene.control.Button sendToprint = new Button();
                        sendToprint.setText(I18n.getInstance().getString("Placer dans \"Courrier à imprimer\" (%d)", toSendToPrint.size()));
                        sendToprint.setGraphic(IconFactory.geticon(FontAwesome.Glyph.STACK_OVERFLOW, 22d, "#FFFFFF"));
                        sendToprint.setGraphicTextGap(12d);
                        sendToprint.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        // Send-to-print runs once per document, unlike the download actions, which
                        // pass the whole set in one call.
                        addActionEventListener(sendToprint, ActionEvent.ACTION, event -> {
                            for (Document document : toSendToPrint) {
                                document.setSelected(false);
                                document.sendToPrint();
                            }
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(sendToprint);
                    }

                    if(toDownloadToPrint.size() > 0) {
                        javafx.scene.control.Button downloadToPrint = new Button();
                        downloadToPrint.setText(I18n.getInstance().getString("Télécharger pour l'impression (%d)", toDownloadToPrint.size()));
                        downloadToPrint.setGraphic(IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 22d, "#FFFFFF"));
                        downloadToPrint.setGraphicTextGap(12d);
                        downloadToPrint.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        addActionEventListener(downloadToPrint, ActionEvent.ACTION, event -> {
                            for (Document document : toDownloadToPrint) {
                                document.setSelected(false);
                            }
                            // The whole set goes to the factory in one call, after every document
                            // in it has been deselected.
                            getDocumentFactory().downloadMultiplePrintableForSave(toDownloadToPrint);
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(downloadToPrint);
                    }

                    if(toConcatAndSave.size() > 0) {
                        javafx.scene.control.Button downloadToConcatAndSave = new Button();
                        downloadToConcatAndSave.setText(I18n.getInstance().getString("Télécharger (%d)", toConcatAndSave.size()));
                        downloadToConcatAndSave.setGraphic(IconFactory.geticon(FontAwesome.Glyph.DOWNLOAD, 22d, "#FFFFFF"));
                        downloadToConcatAndSave.setGraphicTextGap(12d);
                        downloadToConcatAndSave.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        addActionEventListener(downloadToConcatAndSave, ActionEvent.ACTION, event -> {
                            for (Document document : toConcatAndSave) {
                                document.setSelected(false);
                            }
                            // A single document is saved directly as a regular file; two or more
                            // go to downloadMultiple as one batch.
                            if(toConcatAndSave.size() ==  1) {
                                toConcatAndSave.iterator().next().saveFile(Document.REGULAR_FILE);
                            } else {
                                getDocumentFactory().downloadMultiple(toConcatAndSave);
                            }
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(downloadToConcatAndSave);
                    }

                    if(toMarkAsPrinted.size() > 0) {
                        javafx.scene.control.Button markAsPrinted = new Button();
                        markAsPrinted.setText(I18n.getInstance().getString("Marquer comme imprimé (%d)", toMarkAsPrinted.size()));
                        markAsPrinted.setGraphic(IconFactory.geticon(FontAwesome.Glyph.CHECK_CIRCLE, 22d, "#FFFFFF"));
                        markAsPrinted.setGraphicTextGap(12d);
                        markAsPrinted.getStyleClass().addAll("buttonTextColorDefault", "segoe", "buttonBackgroundColorDefault", "hover");

                        addActionEventListener(markAsPrinted, ActionEvent.ACTION, event -> {
                            for (Document document : toMarkAsPrinted) {
                                document.setSelected(false);
                            }
                            // The documents are marked as printed together through one factory
                            // call.
                            getDocumentFactory().setDocumentsAsPrinted(toMarkAsPrinted);
                            Facade.getInstance().sendNotification(new Notification(Notify.NODE_NOTIFICATION_SEND_FOR_COUNTERS));
                        });

                        selectionHbox.getChildren().addAll(markAsPrinted);
                    }

                    // After the rebuild, the header checkbox is brought in line with the current
                    // page.
                    updateSelectedCheckbox();

                } else if(tableView != null && getCurrentFolder() != null) {
                    // With nothing selected, the table view is told to show its header checkbox as
                    // unselected.
                    Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW, "ALL_UNSELECTED_IN_TABLEVIEW"), getTableView());
                }

                break;

        }

    }

    @Override
    protected DocumentTableView createPage(int pageIndex) {
        // The checkbox state is sent before the parent builds the page.
        updateSelectedCheckbox();
        return super.createPage(pageIndex);
    }

    /**
     * Counts the selected entries in data and sends the table one of three states. With 25
     * entries, 25 selected gives all, 0 gives none and 10 gives partial. An empty list counts 0
     * selected and reports none, since the all case requires at least one entry.
     */
    private void updateSelectedCheckbox() {
        // Nothing is sent until a table view and a current folder both exist.
        if(tableView != null && getCurrentFolder() != null) {
            int selected = 0;
            for (IFilterable doc : data) {
                if(doc.isSelected()) {
                    selected++;
                }
            }

            if(data.size() > 0 && data.size() == selected) {
                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW, "ALL_SELECTED_IN_TABLEVIEW"), tableView);
            } else if (selected == 0) {
                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW, "ALL_UNSELECTED_IN_TABLEVIEW"), tableView);
            } else {
                Facade.getInstance().sendNotification(new Notification(Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE_FOR_TABLEVIEW, "PARTIAL_SELECTED_IN_TABLEVIEW"), tableView);
            }
        }
    }

    @Override
    public void setBaseListNotificationInterests() {
        super.setBaseListNotificationInterests();
        // Adds the two selection notifications to the parent's interests, so handleNotification
        // receives them.
        super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
                Notify.CHECKBOX_SELECTION_CHANGE,
                Notify.DOCUMENT_SELECTED_PROPERTY_CHANGE
        )));
    }

    @Override
    public int rowsPerPage() {
        // Reads the rows per page from the settings, falling back to 25 when no value is stored.
        return Settings.getInstance().getInteger(PAGINATION_PER_PAGE_DOCUMENTS, 25);
    }
}
