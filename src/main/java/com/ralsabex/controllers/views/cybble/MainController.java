/*
 * Runs the Cybble main window, which shows agents in a radial menu inside a transparent,
 * always-on-top, draggable window. The agents come either directly from AgentPeer or from a
 * profile. With a profile, initialize asks AgentPeer for the matching agent, creates and saves a
 * new one when none exists, and falls back to the auth view if that still fails. onInitialized
 * marks each agent as past its first login, registers it and builds the menu, and onDestroy tears
 * the menu down. At runtime it reacts to an invalid token, to idle periods by collecting garbage
 * and possibly restarting, and to files arriving on the virtual printer.
 */
package com.ralsabex.controllers.views.cybble;

import com.ralsabex.controllers.components.ui.RadialMenuAgentsListCybble;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.interfaces.IDragEventInterceptor;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.PrintUploadBundle;
import com.ralsabex.models.Profile;
import com.ralsabex.peer.AgentPeer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.layout.StackPane;
import javafx.stage.StageStyle;

public class MainController extends ViewController implements IDragEventInterceptor {

	/**
	 * Read once, when the controller is constructed, from the name held in Settings.
	 */
	private String title = Settings.getInstance().getGedName();
	private Profile profile;
	private Set<Agent> agents;
	private RadialMenuAgentsListCybble radialMenuAgentsListCybble;

	public MainController() {
		super("cybbleLayout.fxml", "mainViewCybble.fxml");
		// The no-profile path loads agents here, so initialize only has to check whether the set
		// is empty.
		agents = AgentPeer.getInstance().getList();
	}

	public MainController(Profile profile) {
		super("cybbleLayout.fxml", "mainViewCybble.fxml");
		// agents stays null until initialize resolves the profile.
		this.profile = profile;
	}

	private void delete() {
		Facade.getInstance().sendNotification(
				new Notification(Notify.SYSTRAY_NOTIFICATION,
						new UINotification(UINotificationLevel.INFO, I18n.getInstance().getString("Suppression"),
								I18n.getInstance().getString("Ce compte a été déconnecté"))));
	}

	@Override
	public boolean isAlwaysOnTop() {
		return true;
	}

	@Override
	public Double getHeight() {
		return null;
	}

	@Override
	public StageStyle getStageStyle() {
		return StageStyle.TRANSPARENT;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Double getWidth() {
		return null;
	}

	@Override
	public void handleNotification(INotification note) {
		super.handleNotification(note);
		switch (note.getName()) {
		case INVALIDE_TOKEN:
			// Shows the disconnect message before returning to the main view.
			delete();
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
			break;
		case APPLICATION_IDLE:
			// The task is queued for idle execution, keyed by this controller, instead of being
			// run inline.
			Facade.getInstance().enqueueIdleExecutionList(this, new Runnable() {
				@Override
				public void run() {
					Facade.getInstance().doGarbarge();
					Runtime runtime = Runtime.getRuntime();
					// Used heap is total minus free, converted at 1048576 bytes per MB. For
					// example, 524,288,000 bytes used gives 500 MB, which is above the 400 MB
					// limit, so a restart is requested.
					long used = runtime.totalMemory() - runtime.freeMemory();
					double mb = 1048576.00;
					AppLogger.getInstance().log(this, "Used Memory after GC: " + (used / mb) + " MB");

					if ((used / mb) > 400) {
						AppLogger.getInstance().log(this, "Automatic restart: " + (used / mb) + " MB");
						Facade.getInstance().sendNotification(new Notification(Notify.RESTART_APPLICATION));
					}
				}
			});
			break;
		case FILE_ON_VIRTUALPRINTCYBBLE: {
			Facade.getInstance().sendNotification(new Notification(Notify.FOREGROUND_APPLICATION));
			// The body must be a PrintUploadBundle. Its agent decides whose panels open, starting
			// on the virtual print panel.
			PrintUploadBundle printUploadBundle = (PrintUploadBundle) note.getBody();
			PanelsController panelsController = new PanelsController(
					printUploadBundle.getFileUploadBundle().getAgent());
			panelsController.setBundle("PANEL_VIRTUAL_PRINT");
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void initialize(Parent parent) {
		super.initialize(parent);
		// Profile path: looks up the agent for the profile's user id, client id and session type.
		if (profile != null) {
			try {
				AgentPeer.getInstance().retreiveAgent(profile.getUserId(), profile.getClientId(),
						profile.getSessionType().getType());
				agents = AgentPeer.getInstance().getList();
				onInitialized();
			} catch (NullAgentPointerException e) {
				// No agent exists yet, so one is created and saved, and the lookup is retried in
				// the success callback. A second lookup failure or a failed save both send the
				// user to the auth view.
				Agent agent = new Agent(profile, 3);
				agent.save(() -> {
					try {
						AgentPeer.getInstance().retreiveAgent(profile.getUserId(), profile.getClientId(),
								profile.getSessionType().getType());
						agents = AgentPeer.getInstance().getList();
						onInitialized();
					} catch (NullAgentPointerException ignored) {
						Facade.getInstance()
								.sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
					}
				}, () -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
			}
		} else {
			// Without a profile, a missing or empty agent set sends the user to the auth view
			// instead of building the menu.
			if (agents == null || agents.size() <= 0) {
				Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
			} else {
				onInitialized();
			}
		}
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
		// Each of these names must be registered here, or handleNotification never receives it.
		super.getListNotificationInterests().addAll(
				new HashSet<>(Arrays.asList(Notify.INVALIDE_TOKEN, Notify.APPLICATION_IDLE, Notify.FILE_ON_VIRTUALPRINTCYBBLE)));
	}


	private void onInitialized(){
		// This loop runs for every agent before the active-agent check, so FIRST_LOGIN is cleared
		// even when that check fails below.
		for (Agent agent: agents
			 ) {
			Settings.getInstance().setBooleanBySerializable(agent, "FIRST_LOGIN", false);
			agent.registerCybbleAgent();
		}

		try {
			// Only the exception matters here: with no active Cybble agent, the menu is not built
			// and the main view is requested instead.
			AgentPeer.getInstance().getCybbleAgentActive();
			setDraggable(container, null);
			setContextMenu();
			StackPane subPaneCybble = (StackPane)getChildByID("subPaneCybble");
			subPaneCybble.setAlignment(Pos.CENTER);
			// The menu receives the same agent set and this controller, which implements the drag
			// interceptor interface.
			radialMenuAgentsListCybble = new RadialMenuAgentsListCybble(agents, this);
			subPaneCybble.getChildren().setAll(radialMenuAgentsListCybble);
		} catch (NullAgentPointerException  ignored2) {
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN));
		}
	}

	@Override
	public void onDestroy() {
		// purge and unregister release the menu before the reference is dropped and the base
		// cleanup runs.
		if (radialMenuAgentsListCybble != null) {
			radialMenuAgentsListCybble.purge();
			radialMenuAgentsListCybble.unregister();
		}
		radialMenuAgentsListCybble = null;
		super.onDestroy();
	}

	@Override
	public boolean isStatusEmpty() {
		return false;
	}
}
