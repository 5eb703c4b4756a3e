// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the Attachment implementation.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.Attachment;

public class AttachmentImpl extends Dispatch implements Attachment {
    protected AttachmentImpl(long ndisp) { super(ndisp); }

    @Override
    public String getDisplayName() throws ComException { return (String) _dispatchCall(null, "DisplayName", DISPATCH_PROPERTYGET, null); }

    public String getFileName() throws ComException { return (String) _dispatchCall(null, "FileName", DISPATCH_PROPERTYGET, null); }

    @Override
    public void SaveAsFile(String Path) throws ComException { _dispatchCall(null, "SaveAsFile", DISPATCH_METHOD, null, Path); }
}
