// Stand-in for the Office type library wrappers (com.torrinex.mslib.office), which can't be had here: SearchScopes, with the members src SearchScopesImpl implements.
package com.torrinex.mslib.office;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface SearchScopes extends IDispatch {
    IDispatch getApplication() throws ComException;
    Integer getCreator() throws ComException;
    SearchScope getItem(Integer Index) throws ComException;
    Integer getCount() throws ComException;
    Object get_NewEnum() throws ComException;
}
