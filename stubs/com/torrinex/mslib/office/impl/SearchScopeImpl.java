// Stand-in for the Office type library wrappers (com.torrinex.mslib.office.impl), which can't be had here: the SearchScopeImpl class, none of its members used.
package com.torrinex.mslib.office.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.office.SearchScope;

public class SearchScopeImpl extends Dispatch implements SearchScope {
    protected SearchScopeImpl(long ndisp) { super(ndisp); }
}
