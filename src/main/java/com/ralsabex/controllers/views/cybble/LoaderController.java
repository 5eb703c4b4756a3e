/*
 * Shows a transparent, always-on-top loading window with the application logo. Once the view
 * reports VIEW_LOADED, it asks the application to center itself on screen. The logo is loaded in
 * initialize from a bundled resource through ImageCache. The VIEW_LOADED handling depends on
 * setListNotificationInterests adding that notification to the base set.
 */
package com.ralsabex.controllers.views.cybble;

import com.ralsabex.Main;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.Facade;
import com.ralsabex.core.ImageCache;
import com.ralsabex.core.ImageViewCached;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.INotification;

import java.util.Arrays;
import java.util.HashSet;

import javafx.scene.Parent;
import javafx.stage.StageStyle;

public class LoaderController extends ViewController {

	private ImageViewCached cybblePanelsMainLogo;

	public LoaderController() {
		super("cybbleLayout.fxml", "loadersViewCybble.fxml");
	}

	@Override
	public void initialize(Parent parent) {
		super.initialize(parent);
		cybblePanelsMainLogo = (ImageViewCached)getChildByID("cybblePanelsMainLogo");
		this.cybblePanelsMainLogo.setImage(new ImageCache(Main.getResource("graphics/logo256.png").toExternalForm()).getImage());

	}

	@Override
	public void handleNotification(INotification note) {
		super.handleNotification(note);
		switch (note.getName()) {
		case VIEW_LOADED:
			Facade.getInstance().sendNotification(new Notification(Notify.MOVE_APPLICATION_CENTER_SCREEN));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean isAlwaysOnTop() {
		return true;
	}

	@Override
	public StageStyle getStageStyle() {
		return StageStyle.TRANSPARENT;
	}

	@Override
	public void setListNotificationInterests() {
		super.setBaseListNotificationInterests();
		// Without this registration, handleNotification never receives VIEW_LOADED and the
		// centering request is never sent.
		super.getListNotificationInterests().addAll(new HashSet<>(Arrays.asList(Notify.VIEW_LOADED)));
	}
}
