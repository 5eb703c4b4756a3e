// Stand-in for the Outlook add-in framework (com.torrinex.joa.outlook), which can't be had here: base of an Outlook add-in; the host hands in the Application.
package com.torrinex.joa.outlook;

import com.torrinex.com.AsyncResult;
import com.torrinex.joa.fx.TaskPaneFX;
import com.torrinex.mslib.outlook.Application;

public abstract class OutlookAddin {
    private volatile Application application;

    public Application getApplication() { return application; }

    /** Host API: the Outlook Application this add-in is connected to (OnConnection). */
    public void _connect(Application application) { this.application = application; }

    public void createTaskPaneWindowAsync(TaskPaneFX taskPane, String title, Object explorerOrInspector, AsyncResult<Boolean> result) {
        taskPane._createWindow(title, result);
    }
}
