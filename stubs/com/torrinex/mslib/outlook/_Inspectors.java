// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: _Inspectors, with the members src _InspectorsImpl implements.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface _Inspectors extends IDispatch {
    _Application getApplication() throws ComException;
    OlObjectClass getClass_() throws ComException;
    _NameSpace getSession() throws ComException;
    IDispatch getParent() throws ComException;
    Integer getCount() throws ComException;
    Inspector Item(Object Index) throws ComException;
    _Inspector Add(IDispatch Item) throws ComException;
}
