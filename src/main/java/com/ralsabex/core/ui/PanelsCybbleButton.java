/*
 * Builds a side-panel menu button from an optional icon region and a label, styled by its TYPE
 * name, with a hover pseudo-class driven by mouse listeners. A button can own sub-buttons: the
 * first one added wraps this button in a submenu VBox. unhance() shows the sub-buttons, marks the
 * entries after the selected one and sends the title, while deUnhance() hides them again.
 * setCounter() shows a number badge beside the label text.
 */
package com.ralsabex.core.ui;

import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;

import java.util.LinkedHashSet;

import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

public class PanelsCybbleButton extends HBox {
	private final Label label;
	private String text;
	private PseudoClass hoverCssClass = PseudoClass
			.getPseudoClass("hover");
	private Region node;
	/**
	 * Last value given to setCounter. Because -1 starts here, the first call updates the badge
	 * unless it also passes -1, so a first call with 0 still clears it.
	 */
	private int registeredValue = -1;
	/**
	 * Created on the first addSubPanelsCybbleButton call; until then unhance() and deUnhance()
	 * have no sub-buttons to move.
	 */
	private VBox subMenu;
	private LinkedHashSet<PanelsCybbleButton> subButtons = new LinkedHashSet<>();
	private Label count = new Label();

	public PanelsCybbleButton(BaseController controller, Region node,
							  Label label, TYPE type) {
		this.setSpacing(10);
		this.setFocusTraversable(false);

		// The icon gets a 12-pixel left inset; without an icon the label stands alone.
		if (node != null) {
			this.node = node;
			this.node
					.setPadding(new Insets(0, 0, 0, 12));
		}

		this.getStyleClass().addAll("cybblePanelsButton", type.name());
		this.setAlignment(Pos.CENTER_LEFT);

		// The text is also kept in its own field so setCounter can build its tooltip from it.
		this.text = label.getText();
		this.label = label;
		this.label.setContentDisplay(ContentDisplay.RIGHT);
		this.label.setGraphicTextGap(6);
		this.label.getStyleClass().addAll("buttonTextColor",
				"segoe");
		if (node != null) {
			this.getChildren().setAll(this.node, this.label);
		} else {
			this.getChildren().setAll(this.label);
		}
		controller.addMouseEventListener(this, MouseEvent.MOUSE_ENTERED, (v) -> {

			// The hover pseudo-class is switched by hand from the enter and exit events.
			pseudoClassStateChanged(hoverCssClass, true);

		});
		controller.addMouseEventListener(this, MouseEvent.MOUSE_EXITED, (v) -> {
			pseudoClassStateChanged(hoverCssClass, false);
		});

	}

	public PanelsCybbleButton(BaseController controller, Region node, String text,
							  TYPE type) {
		this(controller, node, new Label(text), type);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		label.setText(text);
	}

	public void addSubPanelsCybbleButton(
			PanelsCybbleButton subButton) {
		// The parent must already be a VBox. Adding this button to the new submenu takes it out of
		// that parent, since a JavaFX node has a single parent. The button then ends up first in
		// the submenu, which sits at the end of the parent's children.
		if (subMenu == null) {
			subMenu = new VBox();
			subMenu.getStyleClass().setAll("submenuContent");
			((VBox) this.getParent()).getChildren().add(
					subMenu);
			subMenu.getChildren().addAll(this);

		}
		// Sub-buttons swap the main style class for the sub-button class but are not shown until
		// unhance() runs.
		subButton.getStyleClass().remove("cybblePanelsButton");
		subButton.getStyleClass().addAll("subCybblePanelsButton");
		subButtons.add(subButton);

	}

	public void unhance() {
		boolean hasSubmenu = false;
		// hasSubmenu turns true only when at least one sub-button exists; only then is the counter
		// hidden while the sub-buttons are on show.
		for (PanelsCybbleButton subButton : subButtons) {
			hasSubmenu = true;
			subMenu.getChildren().addAll(subButton);
		}
		if (hasSubmenu) {
			count.setVisible(false);
		}
		this.getStyleClass().add("enhanced");
		// Inside a submenu, every sibling after this button gets afterMe and every earlier one
		// loses it. For children [P, A, B, C] with this button as B, only C is marked.
		if (this.getParent().getStyleClass().contains("submenuContent")) {
			boolean beforeMe = true;
			for (Node panelsCybbleButton : ((VBox) this.getParent())
					.getChildren()) {

				panelsCybbleButton.getStyleClass().remove("afterMe");
				if (panelsCybbleButton != this && !beforeMe) {
					panelsCybbleButton.getStyleClass().addAll("afterMe");
				} else if (panelsCybbleButton == this) {
					beforeMe = false;
				}
			}
		}
		// The button's text is sent as the new application title.
		Facade.getInstance().sendNotification(
				new Notification(Notify.CHANGE_TITLE_APPLICATION, text));

	}

	public void deUnhance() {
		for (PanelsCybbleButton subButton : subButtons) {
			subMenu.getChildren().remove(subButton);
		}
		// The counter is shown again even on buttons without sub-buttons, where unhance() never
		// hid it.
		count.setVisible(true);
		this.getStyleClass().remove("enhanced");
	}

	public void setCounter(int value) {
		// Repeated values are ignored. For value 3 on a button whose text is Inbox, the badge
		// reads 3 with tooltip Inbox (3); 0 or less removes the badge.
		if (value != registeredValue) {
			registeredValue = value;
			String _value = String.valueOf(value);
			if (value > 0) {
				count.setText(_value);
				count
						.setTooltip(Util.getInstance().tooltip(text.concat(" (").concat(
								String.valueOf(value)).concat(")")));

				count.getStyleClass().addAll("resopostSmallCounter",
						"segoe");

				label.setGraphic(count);
				// The label's inner text node exists only once its skin is built; when found, it
				// is measured by its visual bounds.
				if(label.lookup(".text")!=null){
					((Text) label.lookup(".text")).setBoundsType(TextBoundsType.VISUAL);
				}
			} else {
				label.setGraphic(null);
			}
		}
	}

	/**
	 * Each constant name is added as a style class on the button.
	 */
	public enum TYPE {
		inbox, inboxAll, inboxNotRead, inboxConfidential, outbox, outboxAll, outboxNotRead, outboxConfidential, toSend, inError, shared, settings, write, postal, virtualPrint, confidential, partners, account, trash, disconnect, advancedSettings, print, help, postSign, postSignNew, postSignToSign, postSignIn, postSignOut, paysPost
	}

}
