// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the AppointmentItem co-class (members the agent uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;

import java.util.Date;

/**
 * Outlook can also read these properties; this stub only sets them.
 */
public class AppointmentItem extends Dispatch {
    public AppointmentItem() {}
    protected AppointmentItem(long ndisp) { super(ndisp); }

    public void setStart(Date value) throws ComException { _dispatchCall(null, "Start", DISPATCH_PROPERTYPUT, value); }
    public void setEnd(Date value) throws ComException { _dispatchCall(null, "End", DISPATCH_PROPERTYPUT, value); }
    public void setSubject(String value) throws ComException { _dispatchCall(null, "Subject", DISPATCH_PROPERTYPUT, value); }
    public void setBody(String value) throws ComException { _dispatchCall(null, "Body", DISPATCH_PROPERTYPUT, value); }
    public void setReminderSet(Boolean value) throws ComException { _dispatchCall(null, "ReminderSet", DISPATCH_PROPERTYPUT, value); }
    public void setReminderMinutesBeforeStart(Integer value) throws ComException { _dispatchCall(null, "ReminderMinutesBeforeStart", DISPATCH_PROPERTYPUT, value); }
    public void Save() throws ComException { _dispatchCall(null, "Save", DISPATCH_METHOD, null); }
}
