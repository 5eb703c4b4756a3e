/*
 * Base for controllers that load an FXML fragment from the fragments folder into a container and
 * register with their view controller. initialize calls onCreate, which loads the fragment and
 * adds this controller to the view controller. onDestroy unregisters it, drops the fragment and
 * clears the initialized flag.
 */
package com.ralsabex.controllers.fragments.abstracts;

import com.ralsabex.Main;
import com.ralsabex.controllers.abstracts.BaseController;
import com.ralsabex.controllers.views.abstracts.ViewController;
import com.ralsabex.core.AppLogger;
import com.ralsabex.interfaces.IGarbageAllowable;
import com.ralsabex.interfaces.INotification;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;

public abstract class FragmentController extends BaseController implements IGarbageAllowable
{
    protected final ViewController viewController;
    private boolean initialized = false;
    private String fxmlFragment = null;
    private Parent fragment;
    private boolean isGarbaged = false;

    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    protected FragmentController(ViewController viewController, Parent container, String fxmlFragment)
    {
        AppLogger.getInstance().log(this, "FragmentController CREATED  " + this.getClass().getSimpleName());
        this.viewController = viewController;
        this.container = container;
        if (fxmlFragment != null)
        {
            // A null name means onCreate loads no FXML and only registers with the view
            // controller.
            this.fxmlFragment = "fragments/" + fxmlFragment;
        }
    }

    protected FragmentController(Parent container, String fxmlFragment)
    {
        // Uses whichever view controller Main holds as current at construction time.
        this(Main.getCurrentViewController(), container, fxmlFragment);
    }

    @Override
    public void setGarbaged()
    {
        isGarbaged = true;
    }

    @Override
    public boolean isGarbaged()
    {
        return isGarbaged;
    }

    public final boolean isInitialized()
    {
        return initialized;
    }

    public final void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void handleNotification(INotification note)
    {
    }

    public void initialize()
    {
        this.onCreate();
    }

    protected void setBaseListNotificationInterests()
    {

    }

    @Override
    protected void onCreate()
    {
        super.onCreate();
        try
        {
            if (fxmlFragment != null)
            {
                // Main.loader is a shared static field, so after this line it points at the loader
                // of the fragment created most recently.
                Main.loader = new FXMLLoader(Main.getResource(fxmlFragment));
                fragment = Main.loader.load();
                setContent(fragment);
            }
            if (viewController != null)
            {
                viewController.addFragment(this);
            }
        }
        catch (Throwable e)
        {
            // Any failure, even an Error, is logged and swallowed; when loading fails the view
            // controller registration is skipped too, since it sits in the same try.
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    @Override
    public void onDestroy()
    {
        AppLogger.getInstance().log(this, "ONDESTROY");
        setInitialized(false);
        fragment = null;
        if (viewController != null)
        {
            viewController.removeFragment(this);
        }
        super.onDestroy();
    }
}
