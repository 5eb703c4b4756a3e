package com.ralsabex.controllers.views.common;

import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.I18n;
import com.ralsabex.core.Notify;
import com.ralsabex.core.Settings;
import com.ralsabex.core.ui.IconFactory;
import com.ralsabex.interfaces.INotification;

import java.util.Collections;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import org.controlsfx.glyphfont.FontAwesome;

/**
 * Classe mediator qui gere les elements graphiques de la vue updaterView
 */
public class UpdaterController extends ViewController {

	//data
	private final String title = Settings.getInstance().getGedName();
	/**
	 * This is assigned in initialize. An UPDATE_TEXT_UPDATER_VIEW received before that would hit a
	 * null label.
	 */
	private Label configure;

	@Override
	public String getTitle() { return title; }

	public UpdaterController()
	{
		super("defaultLayout.fxml", "updaterView.fxml");
	}

	@Override
	public void handleNotification(INotification note)
	{
		// On execute la methode parente
		super.handleNotification(note);

		// On determine l'id de la notification
		switch (note.getName())
		{
			case UPDATE_TEXT_UPDATER_VIEW:
				// The notification body must be a String, or the cast throws ClassCastException.
				configure.setText((String) note.getBody());
				break;
			default:
				break;
		}
	}

	@Override
	public void initialize(Parent root)
	{
		// On initlialise la vue stockée dans le ViewController
		super.initialize(root);

		BorderPane borderPane = (BorderPane) getChildByID("borderpane");
		this.fillNodeHeight(borderPane);
		this.fillNodeWidth(borderPane);

		//GET LABEL WITH ICON
		 configure = (Label) getChildByID("infoUpdate");
        configure.setText(I18n.getInstance().getString("Mise à jour en cours"));
        // The spinner is 24 units high, coloured from PRIMARY_COLOR_PICTO, and falls back to
        // #FFFFFF when that setting is absent.
        configure.setGraphic(IconFactory.geticon(FontAwesome.Glyph.SPINNER, 24.0, Settings.getInstance().getString("PRIMARY_COLOR_PICTO", "#FFFFFF")));
	}

	@Override
	public void setListNotificationInterests()
	{
		//On recupere les evenements dans la class du dessus
		super.setBaseListNotificationInterests();
		// On y ajoute ce que l'on a besoin
		super.getListNotificationInterests().addAll(new HashSet<>(Collections.singletonList(Notify.UPDATE_TEXT_UPDATER_VIEW)));
	}





}
