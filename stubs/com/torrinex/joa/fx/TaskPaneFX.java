// Stand-in for the Outlook add-in framework (com.torrinex.joa.fx), which can't be had here: a task pane showing a JavaFX scene, here in its own Stage.
package com.torrinex.joa.fx;

import com.torrinex.com.AsyncResult;
import com.torrinex.com.ComException;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.stage.Stage;

public abstract class TaskPaneFX {
    private volatile Stage stage;
    private volatile boolean visible;

    public abstract Scene createScene() throws ComException;

    public boolean hasWindow() { return stage != null; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) {
        this.visible = visible;
        Stage s = stage;
        if (s != null) onFx(() -> { if (visible) s.show(); else s.hide(); });
    }

    /** Creates the pane's window from createScene() on the FX thread, then reports to result. */
    public void _createWindow(String title, AsyncResult<Boolean> result) {
        onFx(() -> {
            try {
                Stage s = new Stage();
                s.setTitle(title);
                s.setScene(createScene());
                s.setWidth(420); // the size Outlook gives a docked pane
                s.setHeight(700);
                s.setOnHidden(e -> visible = false);
                stage = s;
            } catch (Throwable t) {
                result.setAsyncResult(false, t);
                return;
            }
            result.setAsyncResult(true, null);
        });
    }

    private static void onFx(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
            return;
        }
        try {
            Platform.runLater(r);
        } catch (IllegalStateException notStarted) {
            Platform.startup(r);
        }
    }
}
