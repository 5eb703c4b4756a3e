/*
 * Wraps an Outlook Exceptions collection held as a COM dispatch object. Each getter issues a
 * property-get through _dispatchCall by its DISPID and returns null when the raw result is null.
 * Otherwise the result is cast directly or wrapped with Dispatch.as in the matching Impl class.
 * Item instead makes a method call with the caller's index. Instances come from a ProgID or from
 * an existing native dispatch handle.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.Exceptions;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._NameSpace;

@CoClass(guid = "{C091A927-A463-DB41-5DAE-69E7A5F7FCBC}")
public class ExceptionsImpl extends Dispatch implements Exceptions {

	@DeclDISPID(61440) 
	public _Application getApplication() throws ComException {
		Object rawResult = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
		if (rawResult == null) return null;
		return Dispatch.as(rawResult, _ApplicationImpl.class);
	}

	@DeclDISPID(61450) 
	public OlObjectClass getClass_() throws ComException {
		Object rawResult = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
		if (rawResult == null) return null;
		// The raw result must be an Integer code, which is mapped to its enum constant.
		return OlObjectClass.valueOf((Integer)rawResult);
	}

	@DeclDISPID(61451) 
	public _NameSpace getSession() throws ComException {
		Object rawResult = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
		if (rawResult == null) return null;
		return Dispatch.as(rawResult, _NameSpaceImpl.class);
	}

	/** Gets the parent object. */ 
	@DeclDISPID(61441) 
	public IDispatch getParent() throws ComException {
		Object rawResult = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
		if (rawResult == null) return null;
		// Parent is returned as a plain IDispatch rather than a typed wrapper.
		return (IDispatch)rawResult;
	}

	/** Gets the number of exceptions in the collection. */ 
	@DeclDISPID(80) 
	public Integer getCount() throws ComException {
		Object rawResult = _dispatchCall(80, "Count", DISPATCH_PROPERTYGET, null);
		if (rawResult == null) return null;
		return (Integer)rawResult;
	}

	/** Returns an Exception object from the Exceptions collection. */ 
	@DeclDISPID(81) 
	public com.torrinex.mslib.outlook.Exception Item(Object Index) throws ComException {
		// Asserts run only with -ea, so otherwise a null index reaches the COM call.
		assert Index != null;
		// The index is the sole argument, sent as a method invocation rather than a property-get.
		Object rawResult = _dispatchCall(81, "Item", DISPATCH_METHOD, null, Index);
		if (rawResult == null) return null;
		return Dispatch.as(rawResult, ExceptionImpl.class);
	}

	public ExceptionsImpl(String progId) throws ComException {
		// Pairs the caller's ProgID with this collection's fixed interface GUID.
		super(progId, "{0006304C-0000-0000-C000-000000000046}");
	}

	protected ExceptionsImpl(long nDispatch) {
		// Wraps an already obtained native dispatch handle instead of creating a new object.
		super(nDispatch);
	}

	@Override
	public String toString() {
		return "[ExceptionsImpl" + super.toString() + "]";
	}

}
