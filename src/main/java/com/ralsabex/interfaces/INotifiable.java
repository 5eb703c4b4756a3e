package com.ralsabex.interfaces;

import com.ralsabex.core.Notify;

import java.util.HashSet;

/**
 * Overwrite this interface to get the right data from notification,
 * example:
 * <pre>{@code
 *	public void handleNotification( INotification note ) {
 *		switch( note.getName() ) {
 *  			case UPDATED_PROXY_DATA :
 *  				this.proxy = ((Facade.Proxy)note.getBody()).mainWindow;
 *  				break;
 *  	  }
 *  }
 *  }</pre>  
 *
 *
 */
public interface INotifiable {

    /**
     * By default, registering only fills the interest list, and unregister does nothing unless it
     * is overridden.
     */
    default void register() {
        setListNotificationInterests();
    }

    void handleNotification( INotification note );

    default void unregister() {
    }

    void setListNotificationInterests();
    HashSet<Notify> getListNotificationInterests();
}
