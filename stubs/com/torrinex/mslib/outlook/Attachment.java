// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Attachment interface (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

/**
 * Outlook's Attachment also has FileName, Size and Delete; this stub lacks them.
 */
public interface Attachment extends IDispatch {
    String getDisplayName() throws ComException;
    void SaveAsFile(String Path) throws ComException;
}
