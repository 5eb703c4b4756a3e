package com.ralsabex.interfaces;

import com.ralsabex.core.Notify;

/**
 * 
 * This interface is for implement notification in INotifiable interface
 *     
 * INotification help you to perform correctly notification methods in any controller by through your notification name to getBody() method
 * @see INotifiable#handleNotification(INotification) 
 *
 *
 */
public interface INotification {

	/**
	 * The body's type depends on getName, so handlers cast it according to the notification name.
	 */
	public Object getBody();

	public Notify.TYPE getType();

	public Notify getName();

}
