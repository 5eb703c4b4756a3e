/*
 * Builds the proxy settings screen. initialize finds the nodes by id, translates their labels,
 * fills the host, port, user and password fields from the IProxy getters, and wires two toggles.
 * On submit, the manual values are stored only when automatic mode is off, the enable flag is
 * always saved, and PROXY_CHANGED and NETWORK_RESET are broadcast before NETWORK_CHECK goes out on
 * a new thread. The check's outcome comes back as NETWORK_ENABLE or NETWORK_DISABLE.
 * handleNotification turns that into a message in notificationArea and, on success, a delayed jump
 * to the main view.
 */
package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Observable;
import com.ralsabex.core.Settings;
import com.ralsabex.core.ui.ToggleOnOff;
import com.ralsabex.core.uinotification.UINotification;
import com.ralsabex.core.uinotification.UINotificationLevel;
import com.ralsabex.core.webservice.common.ProxySystem;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IProxy;

import java.util.Arrays;
import java.util.HashSet;

import javafx.event.ActionEvent;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomPasswordField;
import org.controlsfx.control.textfield.CustomTextField;

/**
 * Classe de gestion mediator de la vue proxySelection
 */
public class ProxySelectionController extends ViewController implements IProxy {

	//data
	private final double WINDOW_HEIGHT = 600;
	private final double WINDOW_WIDTH = 500;
	/**
	 * Translated once, when the controller is constructed, through I18n.
	 */
	private final String title = I18n.getInstance().getString("Paramètres Proxy");
	/**
	 * These widget fields stay null until initialize has run; the submit handler reads them when
	 * the button is clicked.
	 */
	private CustomPasswordField pass;
	private CustomTextField user;
	private CustomTextField proxyHostInput;
	private CustomTextField proxyport;
	private ToggleOnOff toggleProxy;
	private ToggleOnOff toggleProxyAuto;
	/**
	 * Target container for every UINotification this screen sends. It is set in initialize, so a
	 * network notification handled earlier would carry a null area.
	 */
	private HBox notificationArea;

	@Override
	public String getTitle() { return title; }

	/**
	 * The current and initial sizes return the same constants, so the window is 600 high and 500
	 * wide with no separate starting size.
	 */
	@Override
	public Double getHeight()
	{
		return WINDOW_HEIGHT;
	}

	@Override
	public Double getInitialHeight()
	{
		return WINDOW_HEIGHT;
	}

	@Override
	public Double getWidth()
	{
		return WINDOW_WIDTH;
	}

	@Override
	public Double getInitialWidth()
	{
		return WINDOW_WIDTH;
	}

	/*
	CONSTRUCTEURS
	 */

	/**
	 * Constructeur par défaut
	 */
	public ProxySelectionController()
	{
		// Passes the shared layout FXML and this screen's content FXML to ViewController.
		super("defaultLayout.fxml", "proxySelection.fxml");

	}

	/**
	 * Traite les notifications attachées
	 *
	 * @param note INotification qui est transmise par le médiator, a pour but d'être traitée
	 */
	@Override
	public void handleNotification(INotification note)
	{
		// On execute la methode parente
		super.handleNotification(note);
		// On determine l'id de la notification
		switch (note.getName())
		{
			// Success shows an INFO message, then schedules the move to the main view with a delay
			// argument of 2 through scheduleOnSameThread, so the message is displayed before the
			// view changes.
			case NETWORK_ENABLE:
				Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.INFO, "error", Settings.getInstance().getGedName() + " : " + "Connexion réussie", notificationArea)));
				Facade.getInstance().scheduleOnSameThread(() ->  Facade.getInstance().sendNotification(new Notification(Notify.CHANGE_VIEW_GOTO_MAIN)), 2);

				break;
			// Failure keeps the user on this screen with an ERROR message and no navigation, so
			// the settings can be corrected and submitted again.
			case NETWORK_DISABLE:
				Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.ERROR, "error", Settings.getInstance().getGedName() + " : " + "Vérifiez vos paramètres de connexion", notificationArea)));
				break;
			default:
				break;
		}

	}

	/**
	 * Cette méthode est déclenchée quand il faut initialiser le controller rattaché à la view
	 * L'initialisation consste à grffer les evenements sur les composants graphiques et à charger des
	 * données statiques dans les champs graphiques
	 *
	 * @param root Parent qui est attaché à la vue et aux composants graphiques
	 */
	@Override
	public void initialize(Parent root)
	{
		// On initlialise la vue stockée dans le ViewController
		super.initialize(root);

		notificationArea = (HBox) getChildByID("notificationArea");
		setMaxWidth(notificationArea);

		//LOAD DATA
		//enableProxy
		toggleProxy  = (ToggleOnOff) getChildByID("toggleProxy");
		Label labelToggleProxy  = (Label)getChildByID("labelToggleProxy");
		toggleProxy.setLabel(labelToggleProxy, I18n.getInstance().getString("Proxy activé") , I18n.getInstance().getString("Proxy désactivé") );
		// No callbacks are registered on this toggle; its state is only read at submit time, when
		// it becomes the saved enable flag.
		toggleProxy.addEventListener(hasProxy());

		//ProxyAuto
		VBox settingManuel = (VBox) getChildByID("settingManuel");
		VBox authManuel = (VBox) getChildByID("authManuel");

		toggleProxyAuto  = (ToggleOnOff) getChildByID("toggleProxyAuto");
		Label labelToggleProxyAuto  = (Label)getChildByID("labelToggleProxyAuto");
		toggleProxyAuto.setLabel(labelToggleProxyAuto, I18n.getInstance().getString("Mode automatique") , I18n.getInstance().getString("Mode manuel") );
		// The first callback, for automatic mode, enables ProxySystem and hides both manual boxes.
		// The second disables ProxySystem and shows the boxes again, so host and authentication
		// fields are editable only in manual mode.
		toggleProxyAuto.addEventListener(hasSystemProxy(), ()-> {
			ProxySystem.getInstance().enable();
			settingManuel.setVisible(false);
			authManuel.setVisible(false);
		}, ()-> {
			ProxySystem.getInstance().disable();
			settingManuel.setVisible(true);
			authManuel.setVisible(true);
		});


		proxyHostInput = (CustomTextField) getChildByID("proxyhost");
		proxyHostInput.setPromptText( "192.168.1.174");
		// The same literal serves as the prompt and as the fallback passed to getProxyHost.
		proxyHostInput.setText(getProxyHost("192.168.1.174"));

		proxyport = (CustomTextField) getChildByID("proxyport");
		// The prompt shows PROXY_PORT_DEFAULT, while the text holds the stored port, so an emptied
		// field still hints at the default.
		proxyport.setPromptText(String.valueOf(PROXY_PORT_DEFAULT));
		proxyport.setText(String.valueOf(getProxyPort()));

		Label activeLabel = (Label) getChildByID("activeLabel");
		activeLabel.setText(I18n.getInstance().getString("Activation :"));

		Label autoLabel = (Label) getChildByID("autoLabel");
		autoLabel.setText(I18n.getInstance().getString("Mode :"));

		Label authLabel = (Label) getChildByID("authLabel");
		authLabel.setText(I18n.getInstance().getString("Paramètres d'authentification :"));

		Label authProxyHost = (Label) getChildByID("authProxyHost");
		authProxyHost.setText(I18n.getInstance().getString("Adresse et port de connexion :"));

		Label proxyHostLabel = (Label) getChildByID("proxyHostLabel");
		proxyHostLabel.setText(I18n.getInstance().getString("Adresse :"));

		Label proxyPortLabel = (Label) getChildByID("proxyPortLabel");
		proxyPortLabel.setText(I18n.getInstance().getString("Port :"));

		user = (CustomTextField) getChildByID("user");
		user.setText(getProxyUser());
		user.setPromptText(I18n.getInstance().getString("Identification proxy"));
		setupClearLoginField(user);

		pass = (CustomPasswordField) getChildByID("pass");
		pass.setText(getProxyPassword());
		pass.setPromptText(I18n.getInstance().getString("Mot de passe proxy"));
		setupClearPasswordField(pass);

		Label setting = (Label) getChildByID("setting");
		setting.setText(I18n.getInstance().getString("Paramètres Proxy"));

		Button settingSubmit = (Button) getChildByID("settingSubmit");
		// Focus plus default-button status lets Enter trigger the submit handler from anywhere on
		// the form.
		settingSubmit.requestFocus();
		settingSubmit.setText(I18n.getInstance().getString("Valider"));
		settingSubmit.setDefaultButton(true);
		settingSubmit.setOnAction((ActionEvent event) -> {

			// In automatic mode the manual fields are not written, so the previously stored user,
			// password, host and port stay as they were.
			if (!toggleProxyAuto.selectedProperty().get()) {
				setProxyUser(user.getText());
				setProxyPassword(pass.getText());

				setProxyHost(proxyHostInput.getText());
				// The port is handed over as the field's raw text; no parsing is done here.
				setProxyPort(proxyport.getText());
			}

			setProxyEnable(toggleProxy.selectedProperty().get());

			// Order matters: listeners learn of the new proxy and reset the network before the
			// test message appears and the check starts.
			Facade.getInstance().sendNotification(new Notification(Notify.PROXY_CHANGED));
			Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_RESET));
			Facade.getInstance().sendNotification(new Notification(Notify.UI_NOTIFICATION, new UINotification(UINotificationLevel.WARNING, "error", Settings.getInstance().getGedName() + " : " + "Test de vos paramètres de connexion", notificationArea)));

			// The check runs on a new thread so the click handler returns at once. this travels as
			// the body, and the result returns as NETWORK_ENABLE or NETWORK_DISABLE.
			Facade.getInstance().execute(()-> {
				Facade.getInstance().sendNotification(new Notification(Notify.NETWORK_CHECK, this));
			}, Observable.THREAD_TYPE.NEW_THREAD);

		});

	}

	@Override
	public void setListNotificationInterests()
	{
		// The base interests are set first, then the two network results are added so that the
		// cases in handleNotification can be reached.
		super.setBaseListNotificationInterests();

		super.getListNotificationInterests()
				.addAll(new HashSet<>(Arrays.asList(Notify.NETWORK_ENABLE, Notify.NETWORK_DISABLE)));
	}
}
