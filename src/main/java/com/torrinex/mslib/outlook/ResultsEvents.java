package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;

/**
 * Events fired when items are added to, changed in or removed from a Results collection.
 */
@CoInterface(guid = "{0006300D-0000-0000-C000-000000000046}")
public interface ResultsEvents extends IDispatch {
	
	static boolean __typelib__loaded = __TypeLib.load();
	
	@DeclDISPID(0x0000f001)
	void onItemAdd(IDispatch item) throws ComException;
	
	@DeclDISPID(0x0000f002)
	void onItemChange(IDispatch item) throws ComException;
	
	/**
	 * Unlike the other two events, removal delivers no item, so a handler cannot tell which one
	 * was removed.
	 */
	@DeclDISPID(0x0000f003)
	void onItemRemove() throws ComException;

}
