/*
 * Keeps one shared observer that hands out a JavaFX progress bar, building it on first request and
 * dropping it once the application reports idle, so the next getProgressBar call builds a fresh
 * bar. The drop is not done inline but queued on the facade's idle execution list.
 */
package com.ralsabex.controllers.components.ui;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notify;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.util.Collections;
import java.util.HashSet;

import javafx.geometry.Insets;
import javafx.scene.control.ProgressBar;

public class EtoolProgressBar implements IObserver {

    private static EtoolProgressBar INSTANCE;
    private final HashSet<Notify> listNotification = new HashSet<>();
    private ProgressBar progressBar;

    private EtoolProgressBar() {
        register();
    }

    public static EtoolProgressBar getInstance() {

        // Created on first call; the constructor registers the new instance as an observer at that
        // moment.
        if (INSTANCE == null) {
            INSTANCE = new EtoolProgressBar();
        }

        return INSTANCE;
    }

    private ProgressBar getNewProgressBar() {
        // Assigns the field as well as returning the bar, so the caller and the field share the
        // same instance.
        progressBar = new ProgressBar();
        progressBar.setPrefWidth(85);
        progressBar.setPadding(new Insets(2, 0, 2, 0));
        progressBar.setVisible(true);

        return progressBar;
    }

    public ProgressBar getProgressBar() {

        if (progressBar == null) {
            progressBar = getNewProgressBar();
        }

        return progressBar;
    }

    @Override
    public HashSet<Notify> getListNotificationInterests() {
        return listNotification;
    }

    @Override
    public void handleNotification(INotification note) {

        switch (note.getName()) {

            case APPLICATION_IDLE:
                // Clearing the field makes getProgressBar build a new bar on its next call, while
                // code already holding the old bar keeps it.
                Facade.getInstance().enqueueIdleExecutionList(this, () -> progressBar = null);
                break;
        }
    }

    @Override
    public void setListNotificationInterests() {
        // APPLICATION_IDLE is the only interest, matching the single case in handleNotification.
        listNotification.addAll(new HashSet<>(Collections.singletonList(Notify.APPLICATION_IDLE)));
    }
}
