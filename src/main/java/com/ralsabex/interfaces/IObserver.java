package com.ralsabex.interfaces;

import com.ralsabex.core.Facade;

/**
 * Notifiable that registers itself as an observer of the {@link Facade} on register
 * and removes itself on unregister.
 *
 */
public interface IObserver extends INotifiable {
    @Override
    default void register() {
        // Interests are set before joining the Facade, so they are already in place when the first
        // notification arrives.
        setListNotificationInterests();
        Facade.getInstance().addObservateur( this );
    }
    @Override
    default void unregister() {
        Facade.getInstance().delObservateur( this	 );
    }
}
