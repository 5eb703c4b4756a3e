/*
 * Wraps a COM dispatch object for a collection of inspectors. Each property read or method call
 * becomes a _dispatchCall by DISPID and name, and the raw result is converted into a typed Java
 * value. Each conversion step returns null when the call yields null; otherwise it casts the value
 * (Integer) or wraps it with Dispatch.as. Instances are created either from a ProgID plus a fixed
 * interface GUID or from an existing dispatch handle.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.Inspector;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._Inspector;
import com.torrinex.mslib.outlook._Inspectors;
import com.torrinex.mslib.outlook._NameSpace;

@CoClass(guid="{C091A963-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _InspectorsImpl extends Dispatch implements _Inspectors {

	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException 
	{
		Object result = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return Dispatch.as(result, _ApplicationImpl.class);
	}
	
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException 
	{
		Object result = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		// The raw value must be an Integer, which OlObjectClass.valueOf maps to an enum constant.
		return OlObjectClass.valueOf((Integer)result);
	}
	
	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException 
	{
		Object result = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return Dispatch.as(result, _NameSpaceImpl.class);
	}
	
	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException 
	{
		Object result = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		// Parent comes back as a generic IDispatch with no conversion to a concrete wrapper class.
		return (IDispatch)result;
	}
	
	public _InspectorsImpl(String progId) throws ComException
	{
		super(progId, "{00063008-0000-0000-C000-000000000046}");
	}
	
	/**
	 * Wraps an already obtained dispatch handle instead of creating a new object from a ProgID.
	 */
	protected _InspectorsImpl(long ndisp) {
		super(ndisp);
	}

	@Override
	@DeclDISPID(80)
	public Integer getCount() throws ComException 
	{
		Object result = _dispatchCall(80, "Count", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (Integer)result;
	}
	
	
	@Override
	@DeclDISPID(81)
	public Inspector Item(
			Object Index) throws ComException 
	{
		// Index is passed through unchanged, and this null check runs only when assertions are
		// enabled.
		assert(Index != null);
		Object result = _dispatchCall(81, "Item", DISPATCH_METHOD, null,
				Index
				);
		if (result == null)
			return null;
		// Unlike the other accessors, this casts to Dispatch and uses its instance as method, so a
		// result that is not a Dispatch throws ClassCastException.
		Dispatch disp = (Dispatch)result;
		return disp.as(Inspector.class);
	}
	
	
	@Override
	@DeclDISPID(95)
	public _Inspector Add(
			IDispatch Item) throws ComException 
	{
		// Item goes through Dispatch.param rather than being passed raw.
		Object result = _dispatchCall(95, "Add", DISPATCH_METHOD, null,
				Dispatch.param(Item)
				);
		if (result == null)
			return null;
		return Dispatch.as(result, _InspectorImpl.class);
	}
	
	
	
	@Override
	public String toString() {
		return "[_InspectorsImpl" + super.toString() + "]";
	}
		
}
