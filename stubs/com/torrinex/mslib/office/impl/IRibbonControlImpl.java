// Stand-in for the Office type library wrappers (com.torrinex.mslib.office.impl), which can't be had here: the IRibbonControl implementation.
package com.torrinex.mslib.office.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.Dispatch;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.office.IRibbonControl;

public class IRibbonControlImpl extends Dispatch implements IRibbonControl {
    protected IRibbonControlImpl(long ndisp) { super(ndisp); }

    @Override
    public IDispatch getContext() throws ComException { return (IDispatch) _dispatchCall(null, "Context", DISPATCH_PROPERTYGET, null); }
}
