// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the MAPIFolderImpl class, none of its members used.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.MAPIFolder;

public class MAPIFolderImpl extends Dispatch implements MAPIFolder {
    protected MAPIFolderImpl(long ndisp) { super(ndisp); }
}
