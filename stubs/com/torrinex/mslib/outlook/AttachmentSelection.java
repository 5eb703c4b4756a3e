// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the AttachmentSelection co-class.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.impl.AttachmentImpl;

public class AttachmentSelection extends Dispatch implements _AttachmentSelection {
    public AttachmentSelection() {}
    protected AttachmentSelection(long ndisp) { super(ndisp); }

    @Override
    public Integer getCount() throws ComException { return (Integer) _dispatchCall(null, "Count", DISPATCH_PROPERTYGET, null); }

    @Override
    public Attachment Item(Object Index) throws ComException { return Dispatch.as(_dispatchCall(null, "Item", DISPATCH_METHOD, null, Index), AttachmentImpl.class); }
}
