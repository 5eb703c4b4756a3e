/*
 * Clears an object's references by reflection. purge collects the declared fields of the class and
 * every superclass, purges IGarbageAllowable values found directly or inside Sets and Maps, then
 * nulls each eligible field. It checks the garbaged flag on entry and sets it before recursing, so
 * cycles end if isGarbaged reports true after setGarbaged.
 */
package com.ralsabex.interfaces;

import com.ralsabex.controllers.components.tableView.FilterableTableColumn;
import com.ralsabex.core.AppLogger;
import com.ralsabex.core.ApplicationInstanceManager;
import com.ralsabex.core.Util;
import com.ralsabex.models.Agent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

import javafx.scene.image.Image;

import org.reactfx.Subscription;

public interface IGarbageAllowable {

     /**
     * Releases the references held by the fields of this object (and its superclasses), purging
     * nested IGarbageAllowable values first. Runs only once, and only when a single application instance is active.
     */
    default void purge() {
        if( ApplicationInstanceManager.size() != 1 || isGarbaged() )
            return;
        
        setGarbaged();
        if( this instanceof INotifiable ) 
            ((INotifiable)this).unregister();

        // getDeclaredFields returns private fields but not inherited ones, so the loop appends
        // each superclass's fields until getSuperclass returns null after Object.
        Field[] allFields = this.getClass().getDeclaredFields();
        Class C = this.getClass();
        while( C != null ) {
            C = C.getSuperclass();
            if( C != null ) {
                Field[] allFieldForClass = C.getDeclaredFields();
                allFields = Util.getInstance().concat(allFields ,allFieldForClass);
            }
        }
        for (Field field : allFields) {
        	try {
        		// Primitive, static and final fields, and fields declared by JavaFX classes, are
        		// never nulled.
        		if( field.getType().isPrimitive() 
        				|| Modifier.isStatic(field.getModifiers()) 
        				|| Modifier.isFinal(field.getModifiers())
        				|| field.getDeclaringClass().getName().startsWith("javafx") )
        			continue;
        		// A non-public field holding a javafx or com.sun.javafx object is skipped, unless
        		// this is a FilterableTableColumn; public fields skip this test.
        		if( ! Modifier.isPublic(field.getModifiers()) ) {
        			field.setAccessible(true);
	                try {
	                    if( !(this instanceof FilterableTableColumn)
                                && field.get(this) != null
	                    		&& field.get(this).getClass().getPackage() != null
	                    		&& ( field.get(this).getClass().getPackage().getName().startsWith("javafx") 
	                    				|| field.get(this).getClass().getPackage().getName().startsWith("com.sun.javafx") )
	                    		)
	                		{
	                			field.setAccessible(false);
								continue;
	                		}
	                } catch (Throwable e) {
	                    AppLogger.getInstance().logThrowable(this, e);
	                }
        		}
        		if( field.get(this) != null ) {
        			try {
	                    // Agent and Subscription values, and animFrames on an Image subclass, are
	                    // neither purged nor nulled.
	                    if( field.get(this) instanceof Agent
                                || field.get(this) instanceof Subscription
                                || (this instanceof Image && field.getName().equals("animFrames"))) {
	                    } else {
		                    // Elements are purged but the Set or Map is not emptied, only dropped
		                    // when the field is nulled.
		                    if( field.get(this) instanceof Set ) {
		                        for (Object o : (Set) field.get(this)) {
									if( o instanceof IGarbageAllowable && !(o instanceof Agent || o instanceof Subscription ) )
			                            ((IGarbageAllowable) o).purge();
		                        }
		                    }
		                    if( field.get(this) instanceof Map ) {
		                        for (Object o : ((Map) field.get(this)).values()) {
									if( o instanceof IGarbageAllowable && !(o instanceof Agent || o instanceof Subscription ) )
			                            ((IGarbageAllowable) o).purge();
		                        }
		                        for (Object o : ((Map) field.get(this)).keySet()) {
		                            if( o instanceof IGarbageAllowable && !(o instanceof Agent || o instanceof Subscription ) )
		                                ((IGarbageAllowable) o).purge();
		                        }
		                    }
	                    
                    		// Example: A holds B and B holds A; A marks itself, purges B, B finds
                    		// A already garbaged and returns.
                    		if( field.get(this) instanceof IGarbageAllowable )
	                            ((IGarbageAllowable)field.get(this)).purge();

	                    	if( field.get(this) != null )
                            	field.set(this, null);
	                        
	                    }
	                } catch (Throwable e) {
	                       AppLogger.getInstance().logThrowable(this, e);
	                }
	            }
        	} catch (Throwable e) {
        		// A failure on one field is logged and the loop continues with the next.
        		AppLogger.getInstance().logThrowable(this, e);
        	}
        }
    }
    
    void setGarbaged();
    boolean isGarbaged();
}
