/*
 * Shows a wrapped text value in a table cell as a label, and on a primary double-click swaps a
 * text area in over the label's content until the area loses focus. Instances come from
 * TableViewComponentsManager, one new cell per request, and each update call restyles and refills
 * the same label. The overload that takes a Pt makes the area editable and, on focus loss,
 * validates the edited text through a PtCandidate and saves the resulting e-mails on that Pt. The
 * other overloads only show the text read-only.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.exception.PartnerImportException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.ITableViewComponentMultiple;
import com.ralsabex.models.Pt;
import com.ralsabex.models.PtCandidate;
import com.ralsabex.models.factories.PtCandidateFactory;

import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class CellText extends Label implements ITableViewComponentMultiple {

    /**
     * Read by TableViewComponentsManager, which purges a component on a view change only while
     * this is still false.
     */
    private boolean isGarbaged = false;

    /**
     * update may run many times on a reused cell, but listeners are added only on the first call,
     * so they must read changing state such as pt from fields rather than from parameters.
     */
    private boolean initialized = false;

    /**
     * Created lazily by getTextArea and then kept; its editable flag is fixed at creation, so
     * whichever update overload runs first decides whether this cell can be edited.
     */
    private TextArea textArea;

    /**
     * Replaced on every Pt update; the listeners registered once read this field, so they always
     * act on the partner shown last.
     */
    private Pt pt;

    /**
     * Label graphic and content display captured when the text area is created, and put back when
     * the area loses focus.
     */
    private Node graphic = null;
    private ContentDisplay contentDisplay = null;

    CellText() {
        super();
        setWrapText(true);
        setMaxHeight(46);
    }

    /**
     * The cell is requested with a null id, and the manager answers that with a fresh, weakly
     * tracked instance rather than a cached one.
     */
    public static CellText getInstance(final TableView tableView) {
        return (CellText) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellText.class, null);
    }

    @Override
    public void setGarbaged() {
        this.isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }


    /**
     * Editable variant: args are extra style classes added after the two base classes.
     */
    public void update(final BaseController controller, final String value, final Pt shownPt, final String... args) {

        this.pt = shownPt;
        // getTextArea runs before this listener is added, so the area's own graphic-restoring
        // focus listener is registered ahead of this save listener.
        if (!this.initialized) {
            this.initialized = true;
            // On focus loss, validate the edited e-mails and save them on the partner the cell shows
            controller.addPropertyEventListener(getTextArea(controller, true).focusedProperty(), focus -> {
                // Acts only on focus loss and only when the area's text differs from the label's,
                // so leaving the area unchanged saves nothing.
                if (!focus.getNewValue() && !getTextArea(controller, true).getText().equals(getText())) {
                    PtCandidate ptCandidate = null;

                    try {
                        ptCandidate = PtCandidateFactory.getInstance(pt.getAgent()).getPtCandidate(pt.getIdentifier(), getTextArea(controller,true).getText().trim());
                        // When the candidate is not allowable nothing is saved and the label keeps
                        // its old text, while the area keeps the edited text.
                        if (ptCandidate.isAllowable(pt)) {
                            setText(ptCandidate.getEmailAsConcatString());
                            pt.setEmailOnEmailsList(ptCandidate.getEmailsList());
                            pt.save(0);
                        }
                    } catch (PartnerImportException e) {
                        // On a failed import the area is reset to the e-mails currently stored on
                        // the partner, and the error message is shown as a system-tray
                        // notification.
                        getTextArea(controller,true).setText(pt.getEmailAsConcatString());
                        Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, I18n.getInstance().getString("Erreur"), e.getMessage())));
                    } finally {
                        // The candidate is released whether it was saved, refused or rejected; it
                        // stays null only if the factory call itself threw.
                        if (ptCandidate != null) {
                            ptCandidate.remove();
                        }
                    }

                }
            });
            controller.addMouseEventListener(this, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                // The editor opens only while the partner is not processing.
                if (!pt.isProcessing() && mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    if (mouseEvent.getClickCount() == 2) {
                        setGraphic(getTextArea(controller,true));
                        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        getTextArea(controller,true).requestFocus();
                    }
                }
            });
        }

        // setAll drops classes left by an earlier update, so classes passed in args never pile up
        // on a reused cell.
        getStyleClass().setAll("textCell", "segoe");
        if (args.length > 0) {
            getStyleClass().addAll(args);
        }

        setText(value);
        // Copies the shown text into the area, so an edit starts from the current value and the
        // focus-loss check compares against it.
        getTextArea(controller,true).setText(getText());
    }

    /**
     * Read-only variant: no partner and no save listener; if this is the first call, the area is
     * created non-editable.
     */
    public void update(final BaseController controller, final String value, final String... args) {

        if (!this.initialized) {
            this.initialized = true;
            controller.addMouseEventListener(this, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
                if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
                    if (mouseEvent.getClickCount() == 2) {
                        TextArea textArea = getTextArea(controller);
                        setGraphic(textArea);
                        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
                        textArea.requestFocus();
                    }
                }
            });
        }

        getStyleClass().setAll("textCell", "segoe");
        if (args.length > 0) {
            getStyleClass().addAll(args);
        }

        setText(value);

        getTextArea(controller).setText(getText());
    }

    private TextArea getTextArea(final BaseController controller) {
        return this.getTextArea(controller, false);
    }

    /**
     * editable applies only when the area is first built; later calls return that same area
     * whatever the flag.
     */
    private TextArea getTextArea(final BaseController controller, boolean editable) {

        if (textArea == null) {
            textArea = new TextArea();
            textArea.setStyle("-fx-background-color:transparent;-fx-background-insets:0px;");
            textArea.setEditable(editable);
            // Uses the label's height at creation time, which is 0 if the cell has not been laid
            // out yet.
            textArea.setPrefHeight(this.getHeight());

            this.graphic = this.getGraphic();
            this.contentDisplay = this.getContentDisplay();

            // Restore the label's original graphic once the text area loses focus
            controller.addPropertyEventListener(textArea.focusedProperty(), focus -> {
                if (!focus.getNewValue()) {
                    setGraphic(this.graphic);
                    setContentDisplay(this.contentDisplay);
                }
            });
        }
        return textArea;
    }


    public void setProgressing(boolean isProcessing) {
        // Dims the cell to 20% opacity while processing and restores full opacity otherwise.
        setOpacity(isProcessing ? 0.2 : 1);
    }

    public void update(final BaseController controller, final String value) {
        // An empty array selects the varargs overload without a partner.
        this.update(controller, value, new String[]{});
    }

}
