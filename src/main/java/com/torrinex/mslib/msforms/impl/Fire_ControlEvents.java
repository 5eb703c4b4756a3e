/*
 * Relays four control events to ControlEvents listeners through a dispatch object. Each static
 * method asserts that its arguments are non-null, then passes _fireEvent the interface class and a
 * lambda that calls the listener method of the same name. No state is kept, so the methods can be
 * called in any order.
 */
package com.torrinex.mslib.msforms.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.msforms.ControlEvents;
import com.torrinex.mslib.msforms.ReturnBoolean;

public class Fire_ControlEvents {

    public static final void onEnter(IDispatch disp) throws ComException {
        assert(disp != null);
        disp._fireEvent(ControlEvents.class, l -> l.onEnter());
    }

    /**
     * The caller's own Cancel object goes into the lambda, so any value a listener sets on it is
     * seen through the caller's reference.
     */
    public static final void onExit(IDispatch disp, ReturnBoolean Cancel) throws ComException {
        assert(disp != null);
        assert(Cancel != null);
        disp._fireEvent(ControlEvents.class, l -> l.onExit(Cancel));
    }

    public static final void onBeforeUpdate(IDispatch disp, ReturnBoolean Cancel) throws ComException {
        assert(disp != null);
        assert(Cancel != null);
        disp._fireEvent(ControlEvents.class, l -> l.onBeforeUpdate(Cancel));
    }

    public static final void onAfterUpdate(IDispatch disp) throws ComException {
        assert(disp != null);
        disp._fireEvent(ControlEvents.class, l -> l.onAfterUpdate());
    }


}
