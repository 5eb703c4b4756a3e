/*
 * Renders a table cell as a horizontal row of status icons for a pt: registration, email state and
 * identifier validity. Each update clears the row and adds icons in that order, choosing each one
 * from the pt's current state. Every icon is built lazily on first need and cached in its field,
 * so switching states reuses the same nodes. Instances are fetched per table and id from
 * TableViewComponentsManager, and the garbaged flag is exposed through the
 * ITableViewComponentSingle methods.
 */
package com.ralsabex.controllers.components.tableView.cellComponents;

import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Util;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.IIdentifier;
import com.ralsabex.interfaces.ITableViewComponentSingle;
import com.ralsabex.models.Email;
import com.ralsabex.models.Pt;

import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class CellPtStatus extends HBox implements ITableViewComponentSingle {

    private Label registeredGlyph;
    private Label unregisteredGlyph;
    private Glyph emailGlyphOk;
    private Glyph emailGlyphPending;
    private Glyph emailGlyphKo;
    private Glyph identifierGlyphOk;
    private Glyph identifierGlyphKo;
    private boolean isGarbaged = false;

    CellPtStatus() {
        setSpacing(10);
        setFillHeight(true);
        setAlignment(Pos.CENTER);
    }

    public static CellPtStatus getInstance(TableView tableView, Integer id) {
        return (CellPtStatus) TableViewComponentsManager.getInstance(tableView).getTableViewComponent(CellPtStatus.class, id);
    }

    @Override
    public void setGarbaged() {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged() {
        return isGarbaged;
    }

    /**
     * The registration icon is set with setAll, which also drops the icons left by the previous
     * update. The email icon is chosen from three known states; any other status value adds no
     * email icon, so the row then shows two icons instead of three. For example, a registered pt
     * with a pending email and a valid identifier gets the registered image, the half-transparent
     * at sign and the blue university glyph.
     */
    public void update(Pt pt) {
        if (pt.isRegistered()) {
            getChildren().setAll(getRegisteredGlyph());
        } else {
            getChildren().setAll(getUnregisteredGlyph());
        }
        int stateEmail = pt.getEmailStatus();
        if (stateEmail == Email.STATE_VALID) {
            getChildren().add(getEmailGlyphOk());
        } else if (stateEmail == Email.STATE_PENDING_VALIDATION) {
            getChildren().add(getEmailGlyphPending());
        } else if (stateEmail == Email.STATE_INVALID) {
            getChildren().add(getEmailGlyphKo());
        }

        // Anything other than STATE_VALID, including states not named here, shows the invalid
        // identifier icon.
        if (pt.getIdentifier().getState() == IIdentifier.STATE_VALID) {
            getChildren().add(getIdentifierGlyphOk());
        } else {
            getChildren().add(getIdentifierGlyphKo());
        }
    }


    /**
     * Label in graphic-only mode so just the cached 32-pixel image shows, and its tooltip text
     * comes from I18n.
     */
    private Label getRegisteredGlyph() {
        if (registeredGlyph == null) {
            registeredGlyph = new Label();
            registeredGlyph.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            registeredGlyph.setGraphic(new ImageViewCached("graphics/cybble_setup32.png"));
            registeredGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'entreprise utilise RESOPOST")));
        }
        return registeredGlyph;
    }

    /**
     * Same layout as the registered label but with a red image and an I18n tooltip for the
     * not-yet-registered case.
     */
    private Label getUnregisteredGlyph() {
        if (unregisteredGlyph == null) {
            unregisteredGlyph = new Label();
            unregisteredGlyph.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            unregisteredGlyph.setGraphic(new ImageViewCached("graphics/rouge32.png"));
            unregisteredGlyph.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'entreprise n'utilise pas encore RESOPOST")));
        }
        return unregisteredGlyph;
    }

    /**
     * Blue at-sign glyph at 32 pixels. The pending variant below uses the same glyph and color and
     * differs only in opacity and tooltip.
     */
    private Glyph getEmailGlyphOk() {
        if (emailGlyphOk == null) {
            emailGlyphOk = IconFactory.geticon(FontAwesome.Glyph.AT, 32.0, "#2c55a2");
            emailGlyphOk.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'email saisi est valide")));
        }
        return emailGlyphOk;
    }

    /**
     * Half opacity separates "pending validation" from "valid" while keeping the same icon and
     * color.
     */
    private Glyph getEmailGlyphPending() {
        if (emailGlyphPending == null) {
            emailGlyphPending = IconFactory.geticon(FontAwesome.Glyph.AT, 32.0, "#2c55a2");
            emailGlyphPending.setOpacity(0.5);
            emailGlyphPending.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'email saisi est en attente de validation")));
        }
        return emailGlyphPending;
    }

    /**
     * Red version of the at-sign glyph for an invalid email.
     */
    private Glyph getEmailGlyphKo() {
        if (emailGlyphKo == null) {
            emailGlyphKo = IconFactory.geticon(FontAwesome.Glyph.AT, 32.0, "#E55A5B");
            emailGlyphKo.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'email saisi est invalide")));
        }
        return emailGlyphKo;
    }



    /**
     * The university glyph is drawn at 28 pixels, slightly smaller than the 32-pixel email and
     * registration icons. Blue marks a valid identifier and red an invalid one.
     */
    private Glyph getIdentifierGlyphOk() {
        if (identifierGlyphOk == null) {
            identifierGlyphOk = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, 28.0, "#2c55a2");
            identifierGlyphOk.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'identifiant saisi est valide")));
        }
        return identifierGlyphOk;
    }

    private Glyph getIdentifierGlyphKo() {
        if (identifierGlyphKo == null) {
            identifierGlyphKo = IconFactory.geticon(FontAwesome.Glyph.UNIVERSITY, 28.0, "#E55A5B");
            identifierGlyphKo.setTooltip(Util.getInstance().tooltip(I18n.getInstance().getString("L'identifiant est invalide")));
        }
        return identifierGlyphKo;
    }

    /**
     * Same dimming as the other cells: 0.2 opacity while processing, 1 otherwise.
     */
    public void setProgressing(boolean isProcessing) {
        setOpacity(isProcessing ? 0.2 : 1);
    }
}
