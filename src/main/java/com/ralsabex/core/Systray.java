/*
 * Owns the application's system-tray icon as a lazily created singleton driven by notifications.
 * The constructor only loads and scales the icons and prepares a looping JavaFX Timeline. The tray
 * icon itself is created by start() when a START_* application notification arrives and the
 * platform supports a tray. After that, notifications swap the icon for network state, set the
 * tooltip, rebuild the popup menu from ActionMenuItemsManager, and start or stop a progress
 * animation that cycles through faded copies of the icon cached by opacity. Each tray-touching
 * case checks systemTray and trayIcon first, so those notifications are ignored before start().
 */
package com.ralsabex.core;

import com.ralsabex.Main;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.util.Duration;

import javax.imageio.ImageIO;

public class Systray implements IObserver {

	private static Systray INSTANCE;

	/**
	 * Static; start() also uses it as the marker that the tray was already set up.
	 */
	private static PopupMenu popupMenu = null;
	private final Timeline progressIconTimeline = new Timeline();
	/**
	 * Faded icons keyed by the rounded opacity value, so modAlpha renders each distinct frame only
	 * once.
	 */
	private final HashMap<Double, Image> iconHashMap = new HashMap<Double, Image>();
	private final HashSet<Notify> listNotification = new HashSet<Notify>();
	private Image iconImage;
	private Image icon_disableImage;
	private BufferedImage icon;
	private SystemTray systemTray = null;
	private TrayIcon trayIcon = null;
	/**
	 * Current frame of the progress animation, advanced by the Timeline handler.
	 */
	private Double iconOpacity = 0.0;

	private Systray() {
		AppLogger.getInstance().log(this, "construct");
		Util.EnumOS os = Util.getInstance().getOs();
		try {
			BufferedImage icon_disable;

			// The Cybble application uses the same image for both states. Otherwise Windows gets
			// the icon.png pair, and every other OS gets the mac_icon pair.
			if (ApplicationInstanceManager.getApplicationType().equals(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)) {
				this.icon = ImageIO.read(Main.getResource("graphics/cybble_setup64.png"));
				icon_disable = ImageIO.read(Main.getResource("graphics/cybble_setup64.png"));
			} else {
				if (os.isWindows()) {
					this.icon = ImageIO.read(Main.getResource("graphics/icon.png"));
					icon_disable = ImageIO.read(Main.getResource("graphics/icon-disable.png"));
				} else {
					this.icon = ImageIO.read(Main.getResource("graphics/mac_icon.png"));
					icon_disable = ImageIO.read(Main.getResource("graphics/mac_icon-disable.png"));
				}
			}
			// A throwaway TrayIcon is built only to read its width. Both images are scaled to that
			// width with height -1, which keeps the aspect ratio.
			int trayIconWidth = new TrayIcon(this.icon).getSize().width;

			this.iconImage = this.icon.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH);
			this.icon_disableImage = icon_disable.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH);

			// The single key frame fires every 100 ms and the cycle count is indefinite, so once
			// played the animation runs until stop() is called.
			this.progressIconTimeline.setCycleCount(Timeline.INDEFINITE);
			this.progressIconTimeline.getKeyFrames().add(new KeyFrame(
					Duration.millis(100),
					new EventHandler<ActionEvent>() {
						// KeyFrame event handler
						@Override
						public void handle(ActionEvent event) {
							// Opacity steps by 0.1 per frame and wraps to 0.0 once it passes 1.
							// The floor to two decimals trims double rounding noise from the map
							// keys, and because the sequence restarts from 0.0 after each wrap,
							// the same keys recur every cycle.
							iconOpacity = iconOpacity + 0.1;
							if (iconOpacity > 1) {
								iconOpacity = 0.0;
							}
							// Convert to 2 decimals
							iconOpacity = Math.floor(iconOpacity * 100) / 100;
							try {
								if (!iconHashMap.containsKey(iconOpacity)) {
									iconHashMap.put(iconOpacity, Toolkit.getDefaultToolkit().createImage(modAlpha(icon, iconOpacity).getSource()));
								}
								// trayIcon is non-null here because the timeline is only played
								// from the SYSTRAY_PROGRESS_ICON case after that case checked
								// trayIcon. Errors are caught and logged inside the handler.
								trayIcon.setImage(iconHashMap.get(iconOpacity));
							}
							catch (Throwable e) {
								AppLogger.getInstance().logThrowable(this,e);
							}
						}
					}
			));
		}
		catch (Throwable e) {
			AppLogger.getInstance().logThrowable(this,e);
		}
	}

	public static Systray getInstance()
    {
        if (INSTANCE == null) INSTANCE = new Systray();
        return INSTANCE;
    }



	public static boolean isSupported() {
		try {
			// Loading the class by name first lets a runtime without java.awt.SystemTray answer
			// false instead of failing; any Throwable yields false.
			Class.forName("java.awt.SystemTray");
			return SystemTray.isSupported();
		} catch (Throwable e) {
			return false;
        }
	}

	private static BufferedImage modAlpha(BufferedImage modMe, double modAmount) {
		// Drawing onto a fresh ARGB image leaves the shared source icon untouched and guarantees
		// an alpha channel to edit.
		BufferedImage copy = new BufferedImage(modMe.getWidth(), modMe.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = copy.createGraphics();
		g.drawImage(modMe, 0, 0, null);
		g.dispose();
		modMe = copy;
		// Only columns from delta rightwards are faded; columns left of it keep their alpha. For a
		// 64-pixel-high icon and modAmount 0.5, delta is 32, and an opaque pixel in column 32 or
		// beyond gets alpha 255 × 0.5 = 127.5, which the compound assignment truncates to 127.
		int delta = (int) (modAmount * modMe.getHeight());
		for( int x = delta; x < modMe.getWidth(); x++ ) {
			for( int y = 0; y < modMe.getHeight(); y++ ) {
				// Scale the pixel's alpha channel
				int argb = modMe.getRGB( x, y );
				// >> binds tighter than &, so this extracts the top byte. The next lines clear the
				// old alpha and put the scaled one back, keeping the RGB bits.
				int alpha = argb >> 24 & 0xff;
				alpha *= modAmount;
				alpha &= 0xff;
				argb &= 0xffffff;
				argb |= alpha << 24;
				modMe.setRGB( x, y, argb );
			}
		}
		return modMe;
	}

	@Override
	public HashSet<Notify> getListNotificationInterests() {

		return this.listNotification;
	}


	@Override
	public void handleNotification(INotification note) {

		switch (note.getName()) {
            case ACTION_MENU_ITEM_UPDATED:
                if (this.systemTray != null && this.trayIcon != null) {
                    this.updatePopupMenu();
                }
				break;
            case NETWORK_CHANGE:
                if (this.systemTray != null && this.trayIcon != null) {
					// The body must be an Integer: 1 shows the normal icon, and any other value
					// shows the disabled one.
					if(((int)note.getBody()) == 1){
						this.trayIcon.setImage(this.iconImage);
					}else {
						this.trayIcon.setImage(this.icon_disableImage);
					}
				}
				break;
            case SYSTRAY_UPDATE_TITLE:
				if(this.systemTray != null && this.trayIcon != null) {
					// A null or empty title falls back to the configured GED name as tooltip.
					if (note.getBody() == null) {
						this.trayIcon.setToolTip(Settings.getInstance().getGedName());
					} else {
						String title = (String) note.getBody();
						if (title.length() != 0) {
							this.trayIcon.setToolTip(title);
						} else {
							this.trayIcon.setToolTip(Settings.getInstance().getGedName());
						}
					}
				}
				break;
            case SYSTRAY_PROGRESS_ICON:
            	if (this.systemTray != null && this.trayIcon != null) {
	            	boolean status = (boolean) note.getBody();
					// true starts the animation only if it is not already running. false stops it
					// and puts back the normal icon, since the last frame shown may be a faded
					// one.
					if (status) {
						if (this.progressIconTimeline != null && this.progressIconTimeline.getStatus() != Animation.Status.RUNNING) {
							this.progressIconTimeline.play();
						}

					} else {
						if (this.progressIconTimeline != null && this.progressIconTimeline.getStatus() == Animation.Status.RUNNING) {
							this.progressIconTimeline.stop();
						}
						this.trayIcon.setImage(this.iconImage);
					}
				}
				break;
            case START_CYBBLE_APPLICATION:
            case START_GED_APPLICATION:
            case START_OUTLOOK_APPLICATION:
				// Any of the three start notifications creates the tray once; later ones find
				// systemTray set and do nothing.
				if(this.systemTray == null && isSupported()){
					this.start();
				}
				break;
		}

	}

	@Override
	public void setListNotificationInterests() {
		this.listNotification.addAll(new HashSet<Notify>(Arrays.asList(
						Notify.START_GED_APPLICATION,
						Notify.START_CYBBLE_APPLICATION,
						Notify.START_OUTLOOK_APPLICATION,
						Notify.ACTION_MENU_ITEM_UPDATED,
						Notify.SYSTRAY_UPDATE_TITLE,
						Notify.NETWORK_CHANGE,
						Notify.SYSTRAY_PROGRESS_ICON
				))
		);
	}

	private void start() {
		// The static popup menu doubles as an already-started guard.
		if (Systray.popupMenu != null) {
			return;
		}

		try {
			if (Runtime.version().feature() >= 5) {
				System.setProperty("javax.swing.adjustPopupLocationToFit", "false");
			}
			Systray.popupMenu = new PopupMenu();
			this.systemTray = SystemTray.getSystemTray();
			// The tray icon starts with the scaled normal image and the GED name as tooltip. The
			// popup menu stays empty until an ACTION_MENU_ITEM_UPDATED notification fills it.
			this.trayIcon = new TrayIcon(this.iconImage, Settings.getInstance().getGedName());
			try {
				// setPopupMenu throws IllegalArgumentException when the menu already has a parent;
				// that exception is ignored and setup continues.
				this.trayIcon.setPopupMenu(Systray.popupMenu);
			}
			catch (java.lang.IllegalArgumentException e) {}

			this.trayIcon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					super.mouseClicked(e);
					// A left click shows the application when a GED or Cybble instance exists.
					// With only an Outlook instance, it asks for the GED application to be started
					// instead.
					if (e.getButton() == MouseEvent.BUTTON1) {
						if (
								ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.GED_APPLICATION)
										||ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.CYBBLE_APPLICATION)
								) {
							Facade.getInstance().sendNotification(
									new Notification(Notify.SHOW_APPLICATION)
							);
						} else if (ApplicationInstanceManager.has(ApplicationInstanceManager.TYPE.OUTLOOK_APPLICATION)) {
							Facade.getInstance().sendNotification(
									new Notification(Notify.START_GED_APPLICATION_REQUEST)
							);
						}
					}
				}
			});
			try {
				// A failure to add the icon to the tray is swallowed without logging. systemTray
				// and trayIcon are already set by then, so later notifications still act on the
				// icon.
				this.systemTray.add(this.trayIcon);
			}
			catch (Throwable e) {

			}
		}
		catch (Throwable e) {
			AppLogger.getInstance().logThrowable(this,e);
		}

	}

	private void updatePopupMenu() {
		// The menu is rebuilt from scratch on each update, so items no longer returned by
		// ActionMenuItemsManager disappear. This is reached only after start() has created
		// popupMenu.
		Systray.popupMenu.removeAll();
		for (MenuItem menuItem : ActionMenuItemsManager.getInstance().getMenuItemsAwt()) {
			Systray.popupMenu.add(menuItem);
		}
	}
}
