/*
 * Exposes an icon view held by a COM automation server as a Java object: every property accessor
 * and method forwards to the inherited _dispatchCall with a fixed dispatch ID, the member name and
 * the invoke kind. Raw results pass back as Object and are converted by type: a null stays null,
 * integer codes become enums through valueOf, dispatch results are wrapped in proxy classes, and
 * strings and booleans are cast directly. Setters send enum values as their numeric value field.
 * An instance is built either from a ProgID plus an interface GUID or from an existing native
 * dispatch handle.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.OlIconViewPlacement;
import com.torrinex.mslib.outlook.OlIconViewType;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook.OlViewSaveOption;
import com.torrinex.mslib.outlook.OlViewType;
import com.torrinex.mslib.outlook.OrderFields;
import com.torrinex.mslib.outlook.View;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._IconView;
import com.torrinex.mslib.outlook._NameSpace;

import java.util.Date;

/**
 * A property's getter and setter share one dispatch ID and differ only in invoke kind; for
 * example, Language uses 64065 with DISPATCH_PROPERTYGET to read and DISPATCH_PROPERTYPUT to
 * write.
 */
@CoClass(guid = "{C091A9FC-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _IconViewImpl extends Dispatch implements _IconView {

    @DeclDISPID(61440)
    public _Application getApplication() throws ComException {
        // A null raw result is returned as null before any wrapping, so Dispatch.as never receives
        // null.
        Object rawResult = _dispatchCall(61440, "Application", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        _Application result = Dispatch.as(rawResult, _ApplicationImpl.class);
        return result;
    }

    @DeclDISPID(61450)
    public OlObjectClass getClass_() throws ComException {
        Object rawResult = _dispatchCall(61450, "Class", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        // The raw result is cast to Integer, so a value of any other type fails with
        // ClassCastException rather than reaching valueOf.
        OlObjectClass result = OlObjectClass.valueOf((Integer)rawResult);
        return result;
    }

    @DeclDISPID(61451)
    public _NameSpace getSession() throws ComException {
        Object rawResult = _dispatchCall(61451, "Session", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        _NameSpace result = Dispatch.as(rawResult, _NameSpaceImpl.class);
        return result;
    }

    @DeclDISPID(61441)
    public IDispatch getParent() throws ComException {
        Object rawResult = _dispatchCall(61441, "Parent", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        // Parent is returned as a plain IDispatch with no typed wrapper, so callers must wrap or
        // cast it themselves to reach a concrete interface.
        IDispatch result = (IDispatch)rawResult;
        return result;
    }

    @DeclDISPID(407)
    public void Apply() throws ComException {
        _dispatchCall(407, "Apply", DISPATCH_METHOD, null);
    }

    @DeclDISPID(61490)
    public View Copy(String Name, OlViewSaveOption SaveOption) throws ComException {
        // These asserts run only when assertions are enabled. Without them, a null Name is passed
        // on as is, and a null SaveOption fails with NullPointerException when its value field is
        // read.
        assert Name != null;
        assert SaveOption != null;
        // The fourth argument carries a property-put value and is null for method calls; method
        // arguments follow it in declared order, here Name and then the numeric save option.
        Object rawResult = _dispatchCall(61490, "Copy", DISPATCH_METHOD, null, Name, SaveOption.value);
        if (rawResult == null) return null;
        // The returned dispatch is wrapped as a generic ViewImpl, not as an icon-view proxy.
        View result = Dispatch.as(rawResult, ViewImpl.class);
        return result;
    }

    @DeclDISPID(61514)
    public void Delete() throws ComException {
        _dispatchCall(61514, "Delete", DISPATCH_METHOD, null);
    }

    @DeclDISPID(64068)
    public void Reset() throws ComException {
        _dispatchCall(64068, "Reset", DISPATCH_METHOD, null);
    }

    @DeclDISPID(61512)
    public void Save() throws ComException {
        _dispatchCall(61512, "Save", DISPATCH_METHOD, null);
    }

    @DeclDISPID(64065)
    public String getLanguage() throws ComException {
        Object rawResult = _dispatchCall(64065, "Language", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        String result = (String)rawResult;
        return result;
    }

    @DeclDISPID(64065)
    public void setLanguage(String value) throws ComException {
        assert value != null;
        // The value travels in the fourth argument slot, which getters and methods leave null.
        _dispatchCall(64065, "Language", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64064)
    public Boolean getLockUserChanges() throws ComException {
        Object rawResult = _dispatchCall(64064, "LockUserChanges", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        Boolean result = (Boolean)rawResult;
        return result;
    }

    @DeclDISPID(64064)
    public void setLockUserChanges(Boolean value) throws ComException {
        assert value != null;
        _dispatchCall(64064, "LockUserChanges", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(0)
    public String getName() throws ComException {
        // Dispatch ID 0 is DISPID_VALUE, the default member of a COM dispatch interface, so Name
        // is this object's default property.
        Object rawResult = _dispatchCall(0, "Name", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        String result = (String)rawResult;
        return result;
    }

    @DeclDISPID(0)
    public void setName(String value) throws ComException {
        assert value != null;
        _dispatchCall(0, "Name", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64063)
    public OlViewSaveOption getSaveOption() throws ComException {
        Object rawResult = _dispatchCall(64063, "SaveOption", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        // The save option can be read here, but this class has no matching setter; it is chosen
        // when a view is created through Copy.
        OlViewSaveOption result = OlViewSaveOption.valueOf((Integer)rawResult);
        return result;
    }

    @DeclDISPID(64062)
    public Boolean getStandard() throws ComException {
        Object rawResult = _dispatchCall(64062, "Standard", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        Boolean result = (Boolean)rawResult;
        return result;
    }

    @DeclDISPID(404)
    public OlViewType getViewType() throws ComException {
        Object rawResult = _dispatchCall(404, "ViewType", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        OlViewType result = OlViewType.valueOf((Integer)rawResult);
        return result;
    }

    @DeclDISPID(64060)
    public String getXML() throws ComException {
        Object rawResult = _dispatchCall(64060, "XML", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        String result = (String)rawResult;
        return result;
    }

    @DeclDISPID(64060)
    public void setXML(String value) throws ComException {
        assert value != null;
        _dispatchCall(64060, "XML", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64054)
    public void GoToDate(Date Date) throws ComException {
        assert Date != null;
        // The Date argument is passed to _dispatchCall unchanged, with no conversion in this
        // method.
        _dispatchCall(64054, "GoToDate", DISPATCH_METHOD, null, Date);
    }

    @DeclDISPID(409)
    public String getFilter() throws ComException {
        Object rawResult = _dispatchCall(409, "Filter", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        String result = (String)rawResult;
        return result;
    }

    @DeclDISPID(409)
    public void setFilter(String value) throws ComException {
        assert value != null;
        _dispatchCall(409, "Filter", DISPATCH_PROPERTYPUT, value);
    }

    @DeclDISPID(64346)
    public OrderFields getSortFields() throws ComException {
        Object rawResult = _dispatchCall(64346, "SortFields", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        // Unlike the other object-valued getters, this casts the raw result to Dispatch and calls
        // the instance method as with the OrderFields interface rather than an impl class. A
        // result that is not a Dispatch fails with ClassCastException.
        Dispatch disp = (Dispatch)rawResult;OrderFields result = disp.as(OrderFields.class);
        return result;
    }

    @DeclDISPID(64362)
    public OlIconViewType getIconViewType() throws ComException {
        Object rawResult = _dispatchCall(64362, "IconViewType", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        OlIconViewType result = OlIconViewType.valueOf((Integer)rawResult);
        return result;
    }

    @DeclDISPID(64362)
    public void setIconViewType(OlIconViewType value) throws ComException {
        assert value != null;
        // Only the enum's numeric value is sent, and getIconViewType maps the returned integer
        // back with valueOf, so a value set here reads back as the same constant.
        _dispatchCall(64362, "IconViewType", DISPATCH_PROPERTYPUT, value.value);
    }

    @DeclDISPID(64363)
    public OlIconViewPlacement getIconPlacement() throws ComException {
        Object rawResult = _dispatchCall(64363, "IconPlacement", DISPATCH_PROPERTYGET, null);
        if (rawResult == null) return null;
        OlIconViewPlacement result = OlIconViewPlacement.valueOf((Integer)rawResult);
        return result;
    }

    @DeclDISPID(64363)
    public void setIconPlacement(OlIconViewPlacement value) throws ComException {
        assert value != null;
        _dispatchCall(64363, "IconPlacement", DISPATCH_PROPERTYPUT, value.value);
    }

    public _IconViewImpl(String progId) throws ComException {
        // The ProgID is passed to the superclass together with the interface GUID string, which
        // differs from the class-level CoClass guid.
        super(progId, "{00063097-0000-0000-C000-000000000046}");
    }

    protected _IconViewImpl(long ndisp) {
        // Wraps an already existing native dispatch handle instead of creating a new COM object
        // from a ProgID.
        super(ndisp);
    }
    
    public String toString() { 
        // Prefixes the superclass description with this class name to tell icon-view proxies apart
        // in logs.
        return "[_IconViewImpl" + super.toString() + "]";
    }

}
