/*
 * Wraps a collection-like dispatch object, forwarding Count, Item and the shared Application,
 * Class, Session and Parent properties to _dispatchCall by DISPID. Getters pass
 * DISPATCH_PROPERTYGET with no argument and map a null result to null. Item instead invokes DISPID
 * 81 as a DISPATCH_METHOD with the index as its argument and returns the element unwrapped as
 * IDispatch.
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
import com.torrinex.mslib.outlook._SimpleItems;

@CoClass(guid = "{C091A869-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _SimpleItemsImpl extends Dispatch implements _SimpleItems {

    @DeclDISPID(61440)
    public _Application getApplication() throws ComException {
        Object rawObj = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return Dispatch.as(rawObj, _ApplicationImpl.class);
    }

    @DeclDISPID(61450)
    public OlObjectClass getClass_() throws ComException {
        Object rawObj = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return OlObjectClass.valueOf((Integer)rawObj);
    }

    @DeclDISPID(61451)
    public _NameSpace getSession() throws ComException {
        Object rawObj = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return Dispatch.as(rawObj, _NameSpaceImpl.class);
    }

    @DeclDISPID(61441)
    public IDispatch getParent() throws ComException {
        Object rawObj = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return (IDispatch)rawObj;
    }

    @DeclDISPID(80)
    public Integer getCount() throws ComException {
        Object rawObj = _dispatchCall(80, "Count", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        // Count arrives as a boxed Integer; a null result yields null rather than zero, so callers
        // must check before unboxing.
        return (Integer)rawObj;
    }

    @DeclDISPID(81)
    public IDispatch Item(Object Index) throws ComException {
        // This is only an assertion; with assertions off, a null Index reaches _dispatchCall.
        assert Index != null;
        // Index is declared Object, so any value the dispatch target accepts as an index can be
        // passed; it goes after the null argument that the property getters also pass.
        Object rawObj = _dispatchCall(81, "Item", DISPATCH_METHOD, null, Index);
        if (rawObj == null) return null;
        return (IDispatch)rawObj;
    }

    public _SimpleItemsImpl(String progId) throws ComException {
        super(progId, "{00063102-0000-0000-C000-000000000046}");
    }

    protected _SimpleItemsImpl(long ndisp) {
        super(ndisp);
    }

    public String toString() { return "[_SimpleItemsImpl" + super.toString() + "]"; }
}
