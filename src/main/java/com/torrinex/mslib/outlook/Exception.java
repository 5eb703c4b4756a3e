/*
 * Declares the COM interface for one exception entry: the shared Application, Class, Session and
 * Parent accessors plus the entry's appointment, deleted flag and original date, each tied to a
 * DISPID. Inside this package the simple name Exception means this interface, so code here that
 * needs the Java class must write java.lang.Exception.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;

import java.util.Date;

@CoInterface(guid="{0006304D-0000-0000-C000-000000000046}")
public interface Exception extends IDispatch {
	
	static boolean __typelib__loaded = __TypeLib.load();

	@DeclDISPID(61440)
	public _Application getApplication() throws ComException;

	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException;

	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException;

	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException;

	@DeclDISPID(8193)
	public AppointmentItem getAppointmentItem() throws ComException;

	@DeclDISPID(8194)
	public Boolean getDeleted() throws ComException;

	@DeclDISPID(8192)
	public Date getOriginalDate() throws ComException;

}
