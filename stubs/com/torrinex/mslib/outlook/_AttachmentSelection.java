// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the _AttachmentSelection collection (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface _AttachmentSelection extends IDispatch {
    Integer getCount() throws ComException;
    Attachment Item(Object Index) throws ComException;
}
