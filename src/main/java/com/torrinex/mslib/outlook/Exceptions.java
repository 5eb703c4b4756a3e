/*
 * Declares the COM collection of Exception entries: getCount returns how many entries there are
 * and Item returns a single entry. Item's index is typed as Object rather than int and goes to the
 * call under DISPID 81.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;

@CoInterface(guid="{0006304C-0000-0000-C000-000000000046}")
public interface Exceptions extends IDispatch {
	
	static boolean __typelib__loaded = __TypeLib.load();

	@DeclDISPID(61440)
	public _Application getApplication() throws ComException;

	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException;

	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException;

	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException;

	@DeclDISPID(80)
	public Integer getCount() throws ComException;

	@DeclDISPID(81)
	public Exception Item(Object index) throws ComException;

}
