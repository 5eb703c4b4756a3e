/*
 * Wraps a COM notes-module object as a typed Java proxy. Each property accessor forwards a
 * dispatch ID and member name to _dispatchCall, then converts the returned value into a Java type,
 * enum or wrapper class. Getters map a null result to null. Setters send a PROPERTYPUT with the
 * same ID as the matching getter. Instances are either created fresh from the class GUIDs or
 * wrapped around an existing native handle.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.impl._ApplicationImpl;
import com.torrinex.mslib.outlook.impl._NameSpaceImpl;
import com.torrinex.mslib.outlook.impl._NavigationGroupsImpl;

@CoClass(guid = "{000610EE-0000-0000-C000-000000000046}")
public class NotesModule extends Dispatch implements _NotesModule {
	
	/**
	 * The static initializer runs when the class is initialized, so the type library load happens
	 * before any constructor or method of this class runs.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	@Override
	@DeclDISPID(61440)
	public _Application getApplication() throws ComException {
		Object result = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return Dispatch.as(result, _ApplicationImpl.class);
	}
	
	@Override
	@DeclDISPID(61450)
	public OlObjectClass getClass_() throws ComException {
		Object result = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlObjectClass.valueOf((Integer)result);
	}
	
	@Override
	@DeclDISPID(61451)
	public _NameSpace getSession() throws ComException {
		Object result = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return Dispatch.as(result, _NameSpaceImpl.class);
	}
	
	@Override
	@DeclDISPID(61441)
	public IDispatch getParent() throws ComException {
		Object result = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		// The result is returned as the generic IDispatch with no typed wrapper, unlike the other
		// object-valued getters.
		return (IDispatch)result;
	}
	
	@Override
	@DeclDISPID(64441)
	public OlNavigationModuleType getNavigationModuleType() throws ComException {
		Object result = _dispatchCall(64441, "NavigationModuleType", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return OlNavigationModuleType.valueOf((Integer)result);
	}
	
	@Override
	@DeclDISPID(8450)
	public String getName() throws ComException {
		Object result = _dispatchCall(8450, "Name", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (String)result;
	}
	
	@Override
	@DeclDISPID(64442)
	public Integer getPosition() throws ComException {
		Object result = _dispatchCall(64442, "Position", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Integer)result;
	}
	
	@Override
	@DeclDISPID(64442)
	public void setPosition(Integer value) throws ComException {
		// The assert only fires when assertions are enabled. Otherwise a null is passed straight
		// through to the PROPERTYPUT call.
		assert (value != null);
		_dispatchCall(64442, "Position", DISPATCH_PROPERTYPUT, value);
	}
	
	@Override
	@DeclDISPID(64443)
	public Boolean getVisible() throws ComException {
		Object result = _dispatchCall(64443, "Visible", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return (Boolean)result;
	}
	
	@Override
	@DeclDISPID(64443)
	public void setVisible(Boolean value) throws ComException {
		assert (value != null);
		_dispatchCall(64443, "Visible", DISPATCH_PROPERTYPUT, value);
	}
	
	@Override
	@DeclDISPID(64444)
	public _NavigationGroups getNavigationGroups() throws ComException {
		Object result = _dispatchCall(64444, "NavigationGroups", DISPATCH_PROPERTYGET, null);
		if (result == null) return null;
		return Dispatch.as(result, _NavigationGroupsImpl.class);
	}
	
	
	/**
	 * Creates a new COM instance from the class GUID, which matches the CoClass annotation, and a
	 * second GUID.
	 */
	public NotesModule() throws ComException {
		super("{000610EE-0000-0000-C000-000000000046}", "{000630EE-0000-0000-C000-000000000046}");
	}
	
	/**
	 * Wraps an existing native dispatch handle instead of creating a new object.
	 */
	protected NotesModule(long ndisp) {
		super(ndisp);
	}
	
	public String toString() {
		return "[NotesModule" + super.toString() + "]";
	}

}
