/*
 * Builds the Cybble settings screen for one profile's agent on top of a shared depose base class.
 * initialize wires the activation, display, verbose, directories and bottom-button groups, and the
 * groups shown here look up FXML nodes with getChild and bind them to localized labels, Settings
 * values or actions. The display group reads and writes the ALWAYS_ON_TOP setting directly through
 * its toggle, while the save button goes through save, which checks the agent before persisting.
 * The return button and a finished save both switch to a fresh dashboard PanelsController by
 * posting CHANGE_VIEW through the Facade.
 */
package com.ralsabex.controllers.views.cybble;

import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.ui.ExpandButton;
import com.ralsabex.core.ui.ToggleOnOffBootstrap;
import com.ralsabex.core.ui.ToggleView;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.models.Profile;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

public class DeposeController extends com.ralsabex.controllers.views.abstracts.DeposeController {

	public DeposeController(Profile profile) {
		// Hands the outer layout FXML, the Cybble depose view FXML and the profile to the base
		// class.
		super("configLayout.fxml", "deposeViewCybble.fxml", profile);
	}

	@Override
	public void initialize(Parent parent) {
		// The base initialization runs first, and the group methods below then look up nodes by id
		// with getChild.
		super.initialize(parent);
		activationGroup();
		DisplayGroup();
		verboseGroup();
		directoriesGroup();
		bottomButtonGroup();
	}

	@Override
	protected void bottomButtonGroup() {
		final Button saveButton = (Button) getChild("saveButton");
		saveButton.setText(I18n.getInstance().getString('S' + "auvegarder"));
		// As the default button, it also fires when the user presses Enter in this view.
		saveButton.setDefaultButton(true);
		addActionEventListener(saveButton, ActionEvent.ACTION, (ActionEvent event) -> {
			save();
		});

		final Button viewClose = (Button) getChild("viewClose");

		viewClose.setText(I18n.getInstance().getString('R' + "etour"));
		// Goes back to the dashboard for the same agent without calling save.
		addMouseEventListener(viewClose, MouseEvent.MOUSE_CLICKED, (MouseEvent event) -> {
			PanelsController panelsController = new PanelsController(agent);
			panelsController.setBundle("PANEL_DASHBOARD");
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
		});
	}

	private void DisplayGroup() {
		final GridPane gridPaneDisplay = (GridPane) getChild("gridPaneDisplay");
		final Label labelDisplay = (Label) getChild("labelDisplay");
		labelDisplay.setText(I18n.getInstance().getString("Affichage"));

		final ExpandButton expandDisplay = (ExpandButton) getChild("expandDisplay");
		// Lets the expand button show or hide the display grid, with the label passed alongside
		// it.
		expandDisplay.setContentToExpand(gridPaneDisplay, labelDisplay, false);

		final Label labelAlwaysOnTop = (Label) getChild("labelAlwaysOnTop");
		labelAlwaysOnTop
				.setText(I18n.getInstance().getString("Toujours" + " au dessus des autres applications"));
		final ToggleOnOffBootstrap toggleAlwaysOnTop = (ToggleOnOffBootstrap) getChild("toggleAlwaysOnTop");
		// The first argument is the stored ALWAYS_ON_TOP value, read with true as the fallback.
		// The two callbacks write true or false back as the toggle is switched on or off, so this
		// setting changes at once and not on save.
		toggleAlwaysOnTop.addEventListener(
				Settings.getInstance().getBoolean("ALWAYS_ON_TOP", true),
				() -> Settings.getInstance().setBoolean("ALWAYS_ON_TOP", true),
				() -> Settings.getInstance().setBoolean("ALWAYS_ON_TOP", false));
		final ToggleView indicatorAlwaysOnTop = (ToggleView) getChild("indicatorAlwaysOnTop");
		// Links the indicator view to the toggle it reflects.
		indicatorAlwaysOnTop.setToggle(toggleAlwaysOnTop);
	}

	@Override
	public void setListNotificationInterests() {
		// Only the base notification interests are registered, so this view reacts to no extra
		// notifications.
		super.setBaseListNotificationInterests();
	}

	@Override
	protected void initGrids() {
		final ColumnConstraints col1 = new ColumnConstraints();
		// Each listed grid gets a 60/40 column split. For example, an 800 px wide grid gives 480
		// px to the first column and 320 px to the second.
		col1.setPercentWidth(60);
		final ColumnConstraints col2 = new ColumnConstraints();
		col2.setPercentWidth(40);

		final GridPane gridPaneCopiesFolders = (GridPane) getChild("gridPaneCopiesFolders");
		gridPaneCopiesFolders.getColumnConstraints().addAll(col1, col2);
		final GridPane gridPaneSurveillance = (GridPane) getChild("gridPaneSurveillance");
		gridPaneSurveillance.getColumnConstraints().addAll(col1, col2);
		final GridPane gridPaneNotifications = (GridPane) getChild("gridPaneNotifications");
		gridPaneNotifications.getColumnConstraints().addAll(col1, col2);
		final GridPane gridPaneDisplay = (GridPane) getChild("gridPaneDisplay");
		gridPaneDisplay.getColumnConstraints().addAll(col1, col2);
	}

	@Override
	protected void save() {
		// When the agent fails validation, nothing happens and the view stays open.
		if (agent.isValid()) {
			// The first callback runs on success: it shows a systray confirmation, then opens the
			// dashboard. The second callback runs on failure and only opens the dashboard, with no
			// message.
			agent.save(() -> {
				Facade.getInstance().sendNotification(
						new Notification(Notify.SYSTRAY_NOTIFICATION, new UINotification(UINotificationLevel.INFO,
								I18n.getInstance().getString("Sauvegarde"), I18n.getInstance().getString("Votre configuration a été sauvegardée"))));
				PanelsController panelsController = new PanelsController(agent);
				panelsController.setBundle("PANEL_DASHBOARD");
				Facade.getInstance().sendNotification(
						new Notification(Notify.CHANGE_VIEW, panelsController));
			}, () -> {
				PanelsController panelsController = new PanelsController(agent);
				panelsController.setBundle("PANEL_DASHBOARD");
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
			});
		}
	}
}
