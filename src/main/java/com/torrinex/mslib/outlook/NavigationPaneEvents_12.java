/*
 * Declares the event interface through which a navigation pane reports a module switch, passing
 * the module now selected to the handler.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;

@CoInterface(guid = "{000630F3-0000-0000-C000-000000000046}")
public interface NavigationPaneEvents_12 extends IDispatch {
	
	static boolean __typelib__loaded = __TypeLib.load();

	@DeclDISPID(64457)
	public void onModuleSwitch(NavigationModule currentModule) throws ComException;

}
