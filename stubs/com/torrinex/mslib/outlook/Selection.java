// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Selection collection (members the add-in uses).
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface Selection extends IDispatch {
    Integer getCount() throws ComException;
    IDispatch Item(Object Index) throws ComException;
}
