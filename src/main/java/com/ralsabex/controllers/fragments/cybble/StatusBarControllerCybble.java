/*
 * Shows the agent's account on the left of the status bar: a plain label, or a choice box of the
 * user's profiles when the agent has a profile list; double-clicking the bar opens the agent's
 * main directory. Picking a profile reloads the views with a stored agent for it, or, when none is
 * stored, posts an auth-with-profile request. The reply comes back through handleNotification,
 * which matches it to that request by route identity. On success it builds, saves and switches to
 * a new agent; on failure it falls back to the single label. A notification history grid can also
 * be pushed as a systray notification.
 */
package com.ralsabex.controllers.fragments.cybble;

import com.ralsabex.controllers.fragments.abstracts.FragmentController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.controllers.views.common.AuthController;
import com.ralsabex.controllers.views.cybble.LoaderController;
import com.ralsabex.controllers.views.cybble.PanelsController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Util;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.exception.NullAgentPointerException;
import com.ralsabex.core.exception.RoutingException;
import com.ralsabex.core.exception.WebServiceException;
import com.ralsabex.core.nodejs.NodeJSConnector;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.WebServiceFactory;
import com.ralsabex.core.webservice.abstracts.Route;
import com.ralsabex.core.webservice.common.Routing;
import com.ralsabex.core.webservice.common.WebServiceResponse;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.models.Agent;
import com.ralsabex.models.NotificationHistory;
import com.ralsabex.models.Profile;
import com.ralsabex.peer.AgentPeer;
import com.ralsabex.peer.NotificationHistoryPeer;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.controlsfx.glyphfont.FontAwesome;
import org.controlsfx.glyphfont.Glyph;

public class StatusBarControllerCybble extends FragmentController {

	/**
	 * Agent whose profile is shown; switching profile reloads the views with another Agent instead
	 * of changing this one.
	 */
	private final Agent agent;
	private ChoiceBox<Profile> choiceBoxAccount;
	private BorderPane statusBar;
	private Glyph glyph;

	/**
	 * Compared with == in handleNotification, so only replies to the request this instance sent
	 * are handled; each new auth request overwrites it.
	 */
	private Route	authWSRoute;
	// addChoiceBoxAccount runs again on each profile list update: its listeners are added once
	private boolean	statusBarListened;
	private boolean	choiceBoxAccountListened;

	public StatusBarControllerCybble(
			ViewController viewController,
			Parent container,
			Agent agent
	) {
		super(viewController, container, "statusBar.fxml");
		this.agent = agent;
		// Created once here so that every later run of addChoiceBoxAccount refills the same
		// control instead of building a new one.
		this.choiceBoxAccount = new ChoiceBox<>();
	}

	@Override
	public void initialize() {
		super.initialize();
		// statusBar and glyph must be set before addChoiceBoxAccount runs, because both of its
		// branches place nodes into statusBar and reuse glyph.
		this.statusBar = (BorderPane) getChildByID("statusBar");
		// One glyph node serves both the choice box row and the single-account label; a JavaFX
		// node has a single parent, so the latest placement takes it.
		this.glyph = IconFactory.geticon(FontAwesome.Glyph.CIRCLE_THIN, 28.0, "#FFFFFF", FontAwesome.Glyph.USER, 12.0, "#FFFFFF");
		this.glyph.setTranslateY(-2);

		addChoiceBoxAccount();
	}

	@SuppressWarnings("unused")
	private void addHistoryButton(){
		final Glyph notificationHistoryGlyph = IconFactory.geticon(FontAwesome.Glyph.INFO_CIRCLE, 28.0, "#FFFFFF", FontAwesome.Glyph.USER, 12.0, "#FFFFFF");
		statusBar.setCenter(notificationHistoryGlyph);

		// Opens the history with five entries; the "More" label then grows this number.
		addMouseEventListener(notificationHistoryGlyph, MouseEvent.MOUSE_CLICKED, mouseEvent -> displayHistory(5));
	}

	/**
	 * Builds the history grid with the list the peer returns for itemHistoryCount. When the total
	 * count is higher, a "More" label reopens the history with five more entries, e.g. count 12
	 * with 5 shown asks for 10.
	 */
	private void setHistoriesContent(final UINotification uiNotification, final int count, final int itemHistoryCount) {
		final LinkedList<NotificationHistory> list = NotificationHistoryPeer.getInstance().getList(agent, itemHistoryCount);

		final GridPane gridpane = new GridPane();

		int rows = 0;

		if(count > itemHistoryCount){
			final Label more = new Label("More");
			addMouseEventListener(more, MouseEvent.MOUSE_CLICKED, mouseEvent -> displayHistory(itemHistoryCount + 5));
			rows = rows + 1 ;
			gridpane.add(more, 1, rows);
		}

		// Walks the list from its last element back to its first.
		final Iterator<NotificationHistory> itr = list.descendingIterator();
		while (itr.hasNext()){
			final NotificationHistory notificationHistory = itr.next();
			// Info icon is the default for any type matching none of the compared ListenType
			// strings.
			Node type = IconFactory.geticon(FontAwesome.Glyph.INFO_CIRCLE, 32.0, "#FFFFFF");
			if(notificationHistory.getType().equals(NodeJSConnector.ListenType.DOCUMENT_RECEIVED.toString())){
				type = IconFactory.geticon(FontAwesome.Glyph.ENVELOPE, 32.0, "#FFFFFF");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.DOCUMENT_DOWNLOADED.toString())){
				type = IconFactory.geticon(FontAwesome.Glyph.SEND, 32.0, "#FFFFFF");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.DOCUMENT_SUCCESSFULLY_SENT.toString())){
				type = IconFactory.geticon(FontAwesome.Glyph.SEND, 32.0, "#FFFFFF");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.DOCUMENT_TOSEND.toString())){
				type = IconFactory.geticon(FontAwesome.Glyph.SEND_ALT, 32.0, "#FFFFFF");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.DOCUMENT_CUT_DONE.toString())){
				type = IconFactory.geticon(FontAwesome.Glyph.FILE_PDF_ALT, 32.0, "#FFFFFF");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.NEW_POST_SIGN_DOCUMENT_TO_SIGN.toString())){
				type = new ImageViewCached("graphics/sign.png");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED.toString())){
				type = new ImageViewCached("graphics/sign.png");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT.toString())){
				type = new ImageViewCached("graphics/sign.png");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_INIT_DONE.toString())){
				type = new ImageViewCached("graphics/sign.png");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_ENDED.toString())){
				type = new ImageViewCached("graphics/sign.png");
			} else if(notificationHistory.getType().equals(NodeJSConnector.ListenType.POSTSIGN_WORKFLOW_STATUS_CHANGED_DOCUMENT_SENT.toString())){
				type = new ImageViewCached("graphics/sign.png");
			}

			final Label message = new Label(notificationHistory.getMessage());
			final Label date = new Label(Util.getInstance().dateToString(notificationHistory.getDate()));


			// gridpane.add sets the final cell, so the row is bumped twice per entry: with the
			// "More" label on row 1, entries land on rows 3, 5, 7; without it, on rows 2, 4, 6.
			rows++;
			GridPane.setConstraints(type, 1, rows);
			GridPane.setConstraints(message, 2, rows);
			GridPane.setConstraints(date, 3, rows);

			rows++;
			gridpane.add(type, 1, rows);
			gridpane.add(message, 2, rows);
			gridpane.add(date, 3, rows);
		}

		uiNotification.setGraphic(gridpane);
	}

	/**
	 * With no stored history an INFO notification saying so is sent instead of an empty grid.
	 */
	private void displayHistory(int itemHistoryCount){
		int count = NotificationHistoryPeer.getInstance().count(agent);
		if(count > 0){

			final UINotification uiNotification = new UINotification(UINotificationLevel.HISTORY, I18n.getInstance().getString("Dernières notifications"), null);
			setHistoriesContent(uiNotification, count, itemHistoryCount);

			Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION, uiNotification));
		} else {
			Facade.getInstance().sendNotification(new Notification(Notify.SYSTRAY_NOTIFICATION,
					new UINotification(UINotificationLevel.INFO,
							I18n.getInstance().getString("Dernières notifications"),
							I18n.getInstance().getString("Aucune notification récente")
					)
			));
		}
	}

	private void addChoiceBoxAccount() {

		if (!statusBarListened) {
			statusBarListened = true;
			// Only a primary-button double click opens the directory; any error is logged and not
			// rethrown, so the click handler never fails.
			addMouseEventListener(statusBar, MouseEvent.MOUSE_CLICKED, mouseEvent -> {
				if(mouseEvent.getButton().equals(MouseButton.PRIMARY) && mouseEvent.getClickCount() == 2){
					try {
						Util.getInstance().openDirectory(new File(agent.getMainDir()).getCanonicalFile());
					} catch (final Throwable e) {
						AppLogger.getInstance().logThrowable(this, e);
					}
				}
			});
		}

		// Chooses between the profile choice box and the single-account label.
		if(agent.hasProfileList()) {

			// A fresh list is built on each call, so a profile list update replaces the items
			// instead of adding to them; the selected value is the profile equal to the agent's
			// current one.
			final ObservableList<Profile> accounts = FXCollections.observableArrayList();
			choiceBoxAccount.getStyleClass().add("segoe");

			for (final Profile account : agent.getUser().getProfiles()) {
				accounts.add(account);
				if (account.equals(agent.getProfile()))
					choiceBoxAccount.setValue(account);
			}
			choiceBoxAccount.setItems(accounts);

			if (!choiceBoxAccountListened) {
				choiceBoxAccountListened = true;
				// On a new selection the change is sent to analytics, then a stored agent for the
				// profile's user, client and session type is looked up. NullAgentPointerException
				// means none is stored, so an auth request carrying clientId and status is posted
				// and its reply is handled in handleNotification.
				addPropertyEventListener(choiceBoxAccount.getSelectionModel().selectedItemProperty(), (change) -> {
					final Profile profile = (Profile) change.getNewValue();
					final HashMap<String, Object> params = new HashMap<>();
					params.put("clientId", profile.getClientId());
					params.put("status", profile.getSessionType().getType());

					Facade.getInstance().sendNotification(new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker("CHANGE_PROFILE_REQUEST", profile.toString())));

					try {
						final Agent newAgent = AgentPeer.getInstance().retreiveAgent(profile.getUserId(), profile.getClientId(), profile.getSessionType().getType());
						reloadWithAgent(newAgent);
					} catch (final NullAgentPointerException e) {
						try {
							AppLogger.getInstance().log(this, "CREATION");
							authWSRoute = Routing.getRoute("AUTH_WITH_PROFILE", agent,params);
							WebServiceFactory.getInstance().getWebService(this, authWSRoute).send("post", "SYNC");
						} catch (final RoutingException e1) {
							AppLogger.getInstance().logException(this, e1);
							// Without a route the profile cannot be authenticated, so the user is
							// sent back to the auth view.
							Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController()));
						}
					}
				});
			}

			// setLeft replaces the previous left node, so repeated calls never stack rows.
			final HBox hBox = new HBox(5);
			hBox.getChildren().setAll(glyph, choiceBoxAccount);
			statusBar.setLeft(hBox);
			// The choice box's inner label is found by lookup, which the null check allows to
			// fail, so the suffix is added in a delayed task keyed by this instance's hashCode and
			// a name.
			Facade.getInstance().scheduleDelayableOnFXThread(hashCode(), "CHOICE_BOX_TEXT_ADAPTATION", () -> {
				if (choiceBoxAccount != null && choiceBoxAccount.lookup(".label") != null) {
					((Label)choiceBoxAccount.lookup(".label")).setText(((Label)choiceBoxAccount.lookup(".label")).getText() + " | " + I18n.getInstance().getString("Changer de compte"));
				}
			}, 2);

		} else {
			addSingleAccount();
		}
	}

	/**
	 * statusBar is nulled by onDestroy, and a WS_FAIL can still arrive afterwards, hence the
	 * check.
	 */
	private void addSingleAccount() {
		if(statusBar != null) {
			final Label label = new Label();
			label.setGraphic(glyph);
			label.getStyleClass().addAll("statusBarName", "textColor", "segoe");
			label.setText(agent.getProfile().toString());
			// Tooltip is the profile name followed by the company address.
			label.setTooltip(Util.getInstance().tooltip(label.getText().concat(" ").concat(agent.getCompany().getAddress())));
			statusBar.setLeft(label);
		}
	}

	@Override
	public void handleNotification(final INotification note) {
		super.handleNotification(note);
		switch (note.getName()) {
			// Profiles changed, so the choice box is refilled; its listeners are not added again.
			case AGENT_PROFILES_LIST_UPDATED:
				addChoiceBoxAccount();
				break;
			case WS_SUCCESS:
				final WebServiceResponse webServiceResponse = (WebServiceResponse) note.getBody();
				if(webServiceResponse.getWebService().getRoute() == authWSRoute) {
					// The user is updated from the auth reply before its active profile is read.
					agent.getUser().update(webServiceResponse.getJsonParser());
					if (agent.getUser().getProfileActive() != null) {
						final Profile profile = agent.getUser().getProfileActive();
						try {
							final Agent newAgent =  new Agent(profile, 3);
							// Snapshot of stored agents taken before saving, so onSave can tell
							// whether newAgent already existed.
							final Set<Agent> listBeforeSave = new HashSet<>();
							listBeforeSave.addAll(AgentPeer.getInstance().getList());
							// The current agent is deleted only when the new agent did not exist before
							// and differs from it by its session type alone
							final Runnable onSave = () -> {
								boolean mustDeleted = true;
								for (final Agent _agent : listBeforeSave) {
									if (_agent.equals(newAgent)) {
										mustDeleted = false;
										break;
									}
								}
								if (mustDeleted && (newAgent.getProfile().getSessionType() == agent.getProfile().getSessionType() || newAgent.getProfile().getClientId() != agent.getProfile().getClientId() || newAgent.getProfile().getUserId() != agent.getProfile().getUserId())) {
									mustDeleted = false;
								}

								if (mustDeleted) {
									agent.delete();
								}
							};

							// On success the delete check runs before the reload, which needs the
							// old agent; on failure the auth view is shown.
							newAgent.save(() -> {
										onSave.run();
										reloadWithAgent(newAgent);
									},
									() -> Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new AuthController())));
						} catch (final Throwable throwable) {
							// Any error while building or saving is shown as an ERROR notification
							// and logged.
							Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION,
									new UINotification(UINotificationLevel.ERROR, "error", throwable.getMessage())));
							AppLogger.getInstance().logThrowable(this, throwable);
						}
					}
				}
				break;
			case WS_FAIL:
				final WebServiceException webServiceException = (WebServiceException) note.getBody();
				// Only a failure of this instance's auth request falls back to the single-account
				// label.
				if(webServiceException.getWebService().getRoute() == authWSRoute) {
					addSingleAccount();
				}
				break;
			default:
				break;
		}
	}

	private void reloadWithAgent(final Agent agent) {
		// Drops AGENT_PROFILES_LIST_UPDATED from the inherited listNotification before switching
		// agents.
		listNotification.remove(Notify.AGENT_PROFILES_LIST_UPDATED);

		agent.registerCybbleAgent();

		// The loader view is shown at once; the panels view for the new agent opens later on the
		// unread inbox bundle, through a delayed task keyed by this instance.
		Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, new LoaderController()));
		Facade.getInstance().scheduleDelayableOnFXThread(hashCode(), "CHANGE_PANEL", () -> {
			final PanelsController panelsController = new PanelsController(agent);
			panelsController.setBundle("PANEL_INBOX_NOTREAD");
			Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW, panelsController));
		}, 1);
	}

	@Override
	public void setListNotificationInterests() {
		// Base interests plus the three names that handleNotification acts on.
		super.setBaseListNotificationInterests();
		getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(
				Notify.WS_SUCCESS,
				Notify.WS_FAIL,
				Notify.AGENT_PROFILES_LIST_UPDATED
		)));
	}

	@Override
	public void onDestroy() {
		this.choiceBoxAccount = null;
		// The children are cleared while statusBar is still set; the fields are then nulled and
		// super.onDestroy runs last.
		statusBar.getChildren().clear();
		this.statusBar = null;
		this.glyph = null;
		super.onDestroy();
	}
}
