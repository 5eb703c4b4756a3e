// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the Exception (recurrence exception) implementation.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.AppointmentItem;
import com.torrinex.mslib.outlook.OlObjectClass;
import com.torrinex.mslib.outlook._Application;
import com.torrinex.mslib.outlook._NameSpace;

import java.util.Date;

public class ExceptionImpl extends Dispatch implements com.torrinex.mslib.outlook.Exception {
    protected ExceptionImpl(long ndisp) { super(ndisp); }

    private Object get(String name) { return _dispatchCall(null, name, DISPATCH_PROPERTYGET, null); }

    @Override public _Application getApplication() throws ComException { return Dispatch.as(get("Application"), _ApplicationImpl.class); }
    @Override public OlObjectClass getClass_() throws ComException { Object r = get("Class"); return r == null ? null : OlObjectClass.valueOf((Integer) r); }
    @Override public _NameSpace getSession() throws ComException { return Dispatch.as(get("Session"), _NameSpaceImpl.class); }
    @Override public IDispatch getParent() throws ComException { return (IDispatch) get("Parent"); }
    @Override public AppointmentItem getAppointmentItem() throws ComException { return Dispatch.as(get("AppointmentItem"), AppointmentItem.class); }
    @Override public Boolean getDeleted() throws ComException { return (Boolean) get("Deleted"); }
    @Override public Date getOriginalDate() throws ComException { return (Date) get("OriginalDate"); }
}
