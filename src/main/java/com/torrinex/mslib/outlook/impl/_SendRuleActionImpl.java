/*
 * Exposes a send-rule action's properties to Java. Each getter and setter forwards to
 * _dispatchCall with a fixed DISPID, the property name and a get or put flag. A null raw result is
 * returned as null. Object results are wrapped with Dispatch.as into the matching Impl class,
 * integer codes are mapped to enums through valueOf, and any other result is cast directly.
 * Instances are built either from a program identifier or from an existing ndisp value handed to
 * Dispatch.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.OlRuleActionType;
import com.torrinex.mslib.outlook.Recipients;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._NameSpace;
import com.torrinex.mslib.outlook._SendRuleAction;

@CoClass(guid = "{C091A9BA-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _SendRuleActionImpl extends Dispatch implements _SendRuleAction {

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
        // The raw value must be an Integer here, or the cast throws ClassCastException before
        // valueOf runs.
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
        // Parent is returned unwrapped as IDispatch, so callers must cast or wrap it themselves.
        return (IDispatch)rawObj;
    }

    @DeclDISPID(103)
    public Boolean getEnabled() throws ComException {
        Object rawObj = _dispatchCall(103, "Enabled", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return (Boolean)rawObj;
    }

    /**
     * Shares DISPID 103 with getEnabled; only the DISPATCH_PROPERTYPUT flag makes this a write.
     */
    @DeclDISPID(103)
    public void setEnabled(Boolean value) throws ComException {
        // Checked only when assertions are enabled; otherwise a null value is passed straight on
        // to _dispatchCall.
        assert value != null;
        _dispatchCall(103, "Enabled", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64271)
    public OlRuleActionType getActionType() throws ComException {
        Object rawObj = _dispatchCall(64271, "ActionType", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return OlRuleActionType.valueOf((Integer)rawObj);
    }

    @DeclDISPID(63508)
    public Recipients getRecipients() throws ComException {
        Object rawObj = _dispatchCall(63508, "Recipients", DISPATCH_PROPERTYGET, null);
        if (rawObj == null) return null;
        return Dispatch.as(rawObj, RecipientsImpl.class);
    }

    public _SendRuleActionImpl(String progId) throws ComException {
        // Passes the progId together with a fixed GUID string to the Dispatch constructor, which
        // may throw ComException.
        super(progId, "{000630D1-0000-0000-C000-000000000046}");
    }

    protected _SendRuleActionImpl(long ndisp) {
        super(ndisp);
    }

    public String toString() { return "[_SendRuleActionImpl" + super.toString() + "]"; }
}
