// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: _ViewFields, with the members src _ViewFieldsImpl implements.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface _ViewFields extends IDispatch {
    _Application getApplication() throws ComException;
    OlObjectClass getClass_() throws ComException;
    _NameSpace getSession() throws ComException;
    IDispatch getParent() throws ComException;
    Integer getCount() throws ComException;
    _ViewField Item(Object Index) throws ComException;
    ViewField Add(String PropertyName) throws ComException;
    ViewField Insert(String PropertyName, Object Index) throws ComException;
    void Remove(Object Index) throws ComException;
}
