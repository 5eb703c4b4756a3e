// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Explorer co-class.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.impl.SelectionImpl;

/**
 * Outlook's Explorer has many more members; this stub wraps only the two selections.
 */
public class Explorer extends Dispatch implements _Explorer {
    public Explorer() {}
    protected Explorer(long ndisp) { super(ndisp); }

    @Override
    public Selection getSelection() throws ComException { return Dispatch.as(_dispatchCall(null, "Selection", DISPATCH_PROPERTYGET, null), SelectionImpl.class); }

    @Override
    public _AttachmentSelection getAttachmentSelection() throws ComException {
        return Dispatch.as(_dispatchCall(null, "AttachmentSelection", DISPATCH_PROPERTYGET, null), AttachmentSelection.class);
    }
}
