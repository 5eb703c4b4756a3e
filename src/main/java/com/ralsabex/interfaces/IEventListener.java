package com.ralsabex.interfaces;

import com.ralsabex.core.Facade;
import com.ralsabex.core.Notification;
import com.ralsabex.core.Notify;
import com.ralsabex.core.analytics.AnalyticsTracker;
import com.ralsabex.core.ui.PanelsCybbleButton;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;

import org.reactfx.Change;
import org.reactfx.EventStreams;
import org.reactfx.Subscription;

/** This class is an abstraction for "JavaFX events".
 *	It is possible the get all subscriptions with the getSubscriptions method wich are added 
 *	by one of the other method, it is use for removing all subscriptions like :
 *
 *	{@link #removeAllEventListener()}
 * 
 * For track events use the method argument eventTracker (see below)
 * The track events use the method  {@link Facade#sendNotification(INotification)}
 * 
 *     <ul>
 *         <li> It is possible the use lambda for declarations : for example use the method {@link #addMouseEventListener(String, Node, EventType, Consumer)} and put like lambda the consumer argument </li>
 *     </ul>
 */
public interface IEventListener {


    /**
     * May be null; each add method then starts a new combined subscription instead of extending
     * one.
     */
    Subscription getSubscriptions();

    void setSubscription(Subscription subscription);

    /**
     * Called after unsubscribing everything, so later adds start from an empty combination rather
     * than the cancelled one.
     */
    void setSubscriptionsEmpty();

    /**
     * Event types on {@link javafx.scene.Node} that are never tracked
     */
    final HashSet<EventType> eventExcludeList = new HashSet<>(Arrays.asList(
            MouseEvent.MOUSE_ENTERED_TARGET
            ,MouseEvent.MOUSE_ENTERED
            ,MouseEvent.MOUSE_EXITED_TARGET
            ,MouseEvent.MOUSE_EXITED
            ,MouseEvent.MOUSE_MOVED
    		));

    /**
	 * Interface that implement actions for Mouse Listener. This method use the Reactfx tool
	 *
	 *
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addMouseEventListener(Node node, EventType<MouseEvent> eventType, Consumer<MouseEvent> consumer) {
		// A PanelsCybbleButton is tracked under its text; any other node gets a null tracker and
		// is never tracked. A null node or consumer adds nothing.
		if (node != null && consumer != null) {
			if( node instanceof PanelsCybbleButton )
        		addMouseEventListener(((PanelsCybbleButton)node).getText(), node, eventType, consumer);
        	else
        		addMouseEventListener(null, node, eventType, consumer);
		}
	}

    /**
	 * Interface that implement actions for Mouse Listener. This method use the Reactfx tool
	 *
	 *
	 * @param nodes List to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
    default void addMouseEventListener(List<Node> nodes, EventType<MouseEvent> eventType, Consumer<MouseEvent> consumer) {
        // A null list throws; null entries are skipped, and each node gets its own subscription,
        // tracked by the same rule as the single-node variant.
        for (Node node : nodes) {
            if (node != null && consumer != null) {
                if( node instanceof PanelsCybbleButton )
                    addMouseEventListener(((PanelsCybbleButton)node).getText(), node, eventType, consumer);
                else
                    addMouseEventListener(null, node, eventType, consumer);
            }
        }
    }

	/**
	 * Interface that implement actions for Mouse Listener. This method use the Reactfx tool
	 *
	 *
	 * @param eventTracker for track event
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addMouseEventListener(String eventTracker, Node node, EventType<MouseEvent> eventType, Consumer<MouseEvent> consumer) {
		if (node != null && consumer != null) {
			// Subscription.multi folds the new subscription into the existing one, so
			// removeAllEventListener can cancel everything with one call.
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(node, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(node, eventType).subscribe(consumer)
		    		));
        	// Tracking is a second, independent subscription on the same event stream, added after
        	// the consumer's, so analytics fire for every event the consumer receives. A null or
        	// empty tracker adds no tracking.
        	if( eventTracker != null && eventTracker.length() > 0) {
        		// Hover and move events fire constantly, and the exclude list keeps them out of
        		// analytics. The set is a static field shared by every implementer, so a change to
        		// it affects all of them.
        		if (!eventExcludeList.contains(eventType)) {
					setSubscription(Subscription.multi(
							getSubscriptions(),
							EventStreams.eventsOf(node, eventType)
									.subscribe((mouseEvent) -> Facade.getInstance().sendNotification(
											new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker(eventType.getName(), eventTracker))
									))
					));
				}
        	}
		}
	}

    /**
     * Interface that implement actions for Action Listener. This method use the Reactfx tool
     *
     * @param node to use with listener
     * @param eventType of event to use with listener
     * @param consumer: if contains null replay for action event
     */
    default void addActionEventListener(Node node, EventType<ActionEvent> eventType, Consumer<ActionEvent> consumer) {
		if (node != null && consumer != null) {
            // Passes a null tracker, so node actions added this way are never sent to analytics.
            addActionEventListener(null, node, eventType, consumer);
        }
	}

	/**
	 * Interface that implement actions for Action Listener. This method use the Reactfx tool
	 * 
	 * 
	 * @param eventTracker for track event
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addActionEventListener(String eventTracker, Node node, EventType<ActionEvent> eventType, Consumer<ActionEvent> consumer) {
		if( node != null && consumer != null) {
			// Same merge rule as the mouse variant: fold into the existing subscription, or start
			// a new one when none exists.
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(node, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(node, eventType).subscribe(consumer)
		    		));
        	if( eventTracker != null && eventTracker.length() > 0) {
        		if (!eventExcludeList.contains(eventType)) {
					setSubscription(Subscription.multi(
							getSubscriptions(),
							EventStreams.eventsOf(node, eventType)
									.subscribe((actionEvent) -> Facade.getInstance().sendNotification(
											new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker(eventType.getName(), eventTracker))
									))
					));
				}
        	}
		}
	}

    /**
	 * Interface that implement actions for Action Listener. This method use the Reactfx tool
	 * 
	 * @param menuItem can be a Menu or a MenuItem
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addActionEventListener(MenuItem menuItem, EventType<ActionEvent> eventType, Consumer<ActionEvent> consumer) {
		if( menuItem != null && consumer != null) {
            // The item's own text becomes the tracker, so an item with empty text is not tracked.
            addActionEventListener(menuItem.getText(), menuItem, eventType, consumer);
        }
	}

	/**
	 * Interface that implement actions for Action Listener. This method use the Reactfx tool
	 * 
	 * @param eventTracker for track event
	 * @param menuItem can be a Menu or a MenuItem
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addActionEventListener(String eventTracker, MenuItem menuItem, EventType<ActionEvent> eventType, Consumer<ActionEvent> consumer) {
		if( menuItem != null && consumer != null) {
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(menuItem, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(menuItem, eventType).subscribe(consumer)
		    		));
        	// Menu items do not consult the exclude list: any event type is tracked when the
        	// tracker is non-empty.
        	if( eventTracker != null && eventTracker.length() > 0)
        		setSubscription(Subscription.multi(
        		 			getSubscriptions(),
        		 			EventStreams.eventsOf(menuItem, eventType).subscribe(
                                    (actionEvent) -> Facade.getInstance().sendNotification(
                                            new Notification(Notify.ANALYTICS_TRACKING, new AnalyticsTracker(eventType.getName(), eventTracker)))
                            )
		    		));
		}
	}
	
	/**
	 * Interface that implement actions for Context Menu Listener. This method use the Reactfx tool
	 *
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addContextEventListener(Node node, EventType<ContextMenuEvent> eventType, Consumer<ContextMenuEvent> consumer) {
		// Context menu, drag, key and property listeners take no tracker and are never reported to
		// analytics.
		if (node != null && consumer != null) {
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(node, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(node, eventType).subscribe(consumer)
		    		));
		}
	}



	/**
	 * Interface that implement actions for Drag Event Listener. This method use the Reactfx tool
	 * 
	 * 
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addDragEventListener(Node node, EventType<DragEvent> eventType, Consumer<DragEvent> consumer) {
		if (node != null && consumer != null) {
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(node, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(node, eventType).subscribe(consumer)
		    		));
		}
	}
	
	/**
	 * Interface that implement actions for Key Listener. This method use the Reactfx tool
	 * 
	 * @param node to use with listener
	 * @param eventType of event to use with listener
	 * @param consumer: if contains null replay for action event
	 */
	default void addKeyEventListener(Node node, EventType<KeyEvent> eventType, Consumer<KeyEvent> consumer) {
		if (node != null && consumer != null) {
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.eventsOf(node, eventType).subscribe(consumer)
        				));	
        	else
        		setSubscription(Subscription.multi(
        		 			EventStreams.eventsOf(node, eventType).subscribe(consumer)
		    		));
		}
	}


	/** PROPERTY EVENT LISTENER
	 * <br>Interface that implement actions for Property Listener. This method use the Reactfx tool
	 *
	 * @param observable to use with listener
	 * @param consumer: if contains null replay for change event
     */
	default <T> void addPropertyEventListener(ObservableValue<T> observable, Consumer<Change<T>> consumer) {
		// The consumer receives a Change holding the old and new value each time the observable
		// changes.
		if(observable != null && consumer != null) {
			if( getSubscriptions() != null )
        		setSubscription(Subscription.multi(
        				getSubscriptions(),
        				EventStreams.changesOf(observable).subscribe(consumer)
        				));	
        	else 
        		setSubscription(Subscription.multi(
         			EventStreams.changesOf(observable).subscribe(consumer)
	    		));	
		}
	}

    /**
	 * Unsubscribes all listeners added through this interface. This method use the Reactfx tool
     */
	default void removeAllEventListener() {
    	// Unsubscribing cancels every listener folded in with Subscription.multi, analytics ones
    	// included; nothing happens when no listener was ever added.
    	if( getSubscriptions() != null ) {
        	getSubscriptions().unsubscribe();
        	setSubscriptionsEmpty();
    	}
	}


}
