// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook.impl), which can't be had here: the Selection implementation.
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.outlook.Selection;

public class SelectionImpl extends Dispatch implements Selection {
    protected SelectionImpl(long ndisp) { super(ndisp); }

    @Override
    public Integer getCount() throws ComException { return (Integer) _dispatchCall(null, "Count", DISPATCH_PROPERTYGET, null); }

    @Override
    public IDispatch Item(Object Index) throws ComException { return (IDispatch) _dispatchCall(null, "Item", DISPATCH_METHOD, null, Index); }
}
