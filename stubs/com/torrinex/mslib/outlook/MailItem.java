// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the MailItem co-class (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.Variant;
import com.torrinex.mslib.outlook.impl.AttachmentsImpl;

/**
 * Outlook's MailItem has many more properties and methods, such as Subject, To and Send, which
 * this stub does not declare.
 */
public class MailItem extends Dispatch {
    public MailItem() {}
    protected MailItem(long ndisp) { super(ndisp); }

    public String getBody() throws ComException { return (String) _dispatchCall(null, "Body", DISPATCH_PROPERTYGET, null); }
    public String getHTMLBody() throws ComException { return (String) _dispatchCall(null, "HTMLBody", DISPATCH_PROPERTYGET, null); }
    public Object getRTFBody() throws ComException { return _dispatchCall(null, "RTFBody", DISPATCH_PROPERTYGET, null); }
    public Attachments getAttachments() throws ComException { return Dispatch.as(_dispatchCall(null, "Attachments", DISPATCH_PROPERTYGET, null), AttachmentsImpl.class); }
    public void SaveAs(String Path, Object Type) throws ComException { _dispatchCall(null, "SaveAs", DISPATCH_METHOD, null, Path, Variant.param(Type)); }
}
