// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the _Explorer interface (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface _Explorer extends IDispatch {
    Selection getSelection() throws ComException;
    _AttachmentSelection getAttachmentSelection() throws ComException;
}
