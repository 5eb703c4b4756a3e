// Stand-in for the Office type library wrappers (com.torrinex.mslib.office), which can't be had here: the IRibbonControl a ribbon callback gets.
package com.torrinex.mslib.office;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

/**
 * Office's IRibbonControl also has Id and Tag; this stub declares only Context.
 */
public interface IRibbonControl extends IDispatch {
    IDispatch getContext() throws ComException;
}
