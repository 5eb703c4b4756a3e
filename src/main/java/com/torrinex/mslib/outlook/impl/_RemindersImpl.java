/*
 * Wraps an Outlook reminders collection exposed through COM automation. Each member calls
 * _dispatchCall with a fixed DISPID and member name, then converts the raw result: null passes
 * through, objects are wrapped into the matching Impl class by Dispatch.as, and numbers are cast.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._NameSpace;
import com.torrinex.mslib.outlook._Reminder;
import com.torrinex.mslib.outlook._Reminders;

@CoClass(guid = "{C091A9DA-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _RemindersImpl extends Dispatch implements _Reminders {

	@DeclDISPID(61440) public _Application getApplication() throws ComException { 
		Object oret = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET,    null);
		if (oret == null) return null;
		return Dispatch.as(oret,_ApplicationImpl.class);
	}

	@DeclDISPID(61450) public OlObjectClass getClass_() throws ComException { 
		Object oret = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET,    null);
		if (oret == null) return null;
		// Class arrives as an Integer and is mapped onto the enum by OlObjectClass.valueOf; a
		// non-Integer result would fail the cast with ClassCastException.
		return OlObjectClass.valueOf((Integer)oret);
	}

	@DeclDISPID(61451) public _NameSpace getSession() throws ComException { 
		Object oret = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET,    null);
		if (oret == null) return null;
		return Dispatch.as(oret,_NameSpaceImpl.class);
	}

	@DeclDISPID(61441) public IDispatch getParent() throws ComException { 
		Object oret = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET,    null);
		if (oret == null) return null;
		// Parent is returned as a bare IDispatch, not wrapped in a typed Impl class.
		return (IDispatch)oret;
	}

	@DeclDISPID(80) public Integer getCount() throws ComException { 
		Object oret = _dispatchCall(80, "Count", DISPATCH_PROPERTYGET,    null);
		if (oret == null) return null;
		return (Integer)oret;
	}

	@DeclDISPID(0) public _Reminder Item(Object Index) throws ComException { 
		// This check runs only with assertions enabled; otherwise a null Index is forwarded to the
		// call.
		assert(Index != null);
		// DISPID 0 is the COM default member, so Item is what default indexed access on this
		// object resolves to.
		Object oret = _dispatchCall(0, "Item", DISPATCH_METHOD,    null, Index);
		if (oret == null) return null;
		return Dispatch.as(oret,_ReminderImpl.class);
	}

	@DeclDISPID(82) public void Remove(Object Index) throws ComException { 
		assert(Index != null);
		_dispatchCall(82, "Remove", DISPATCH_METHOD,    null, Index);
	}


	public _RemindersImpl(String progId) throws ComException {
		// The ProgID is handed to Dispatch together with this fixed interface GUID.
		super(progId, "{000630B1-0000-0000-C000-000000000046}");
	}

	/**
	 * Wraps an already obtained native dispatch pointer, held as a long; protected, so only
	 * subclasses and same-package code can call it.
	 */
	protected _RemindersImpl(long ndisp) {
		super(ndisp);
	}
	@Override public String toString() { return "[_RemindersImpl" + super.toString() + "]"; }
}
