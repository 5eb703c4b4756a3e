package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.IDispatch;

/**
 * Events supported by the Outlook multiple-page frame control (OlkPageControl).
 * 
 */
@CoInterface(guid = "{000672F9-0000-0000-C000-000000000046}")
public interface OlkPageControlEvents extends IDispatch {
	/**
	 * No events are declared here; the field only triggers the type library load.
	 */
	boolean __typelib__loaded = __TypeLib.load();

}
