// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the ControlEvents event interface.
package com.torrinex.mslib.msforms;

import com.torrinex.com.IDispatch;

public interface ControlEvents extends IDispatch {
    void onEnter();
    void onExit(ReturnBoolean Cancel);
    void onBeforeUpdate(ReturnBoolean Cancel);
    void onAfterUpdate();
}
