// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the Attachments implementation.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.Attachment;
import com.torrinex.mslib.outlook.Attachments;

public class AttachmentsImpl extends Dispatch implements Attachments {
    protected AttachmentsImpl(long ndisp) { super(ndisp); }

    @Override
    public Integer getCount() throws ComException { return (Integer) _dispatchCall(null, "Count", DISPATCH_PROPERTYGET, null); }

    @Override
    public Attachment Item(Object Index) throws ComException { return Dispatch.as(_dispatchCall(null, "Item", DISPATCH_METHOD, null, Index), AttachmentImpl.class); }
}
