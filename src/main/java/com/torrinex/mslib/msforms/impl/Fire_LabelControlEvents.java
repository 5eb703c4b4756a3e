/*
 * Raises label-control events on LabelControlEvents listeners through a dispatch object. Every
 * static method follows one pattern. It asserts that the dispatch object and each argument are
 * non-null, then calls _fireEvent with the LabelControlEvents interface and a lambda. The lambda
 * forwards the arguments, unchanged and in order, to the listener method of the same name. Wrapper
 * arguments such as Cancel and Effect are passed as the caller's own objects, so the caller can
 * see listener changes to them. Nothing is stored, so the methods need no call order.
 */
package com.torrinex.mslib.msforms.impl;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.msforms.DataObject;
import com.torrinex.mslib.msforms.LabelControlEvents;
import com.torrinex.mslib.msforms.ReturnBoolean;
import com.torrinex.mslib.msforms.ReturnEffect;
import com.torrinex.mslib.msforms.ReturnString;
import com.torrinex.mslib.msforms.fmAction;
import com.torrinex.mslib.msforms.fmDragState;

public class Fire_LabelControlEvents {

    public static final void onBeforeDragOver(IDispatch disp, ReturnBoolean Cancel, DataObject Data, Float X, Float Y, fmDragState DragState, ReturnEffect Effect, Short Shift) throws ComException {
        // These asserts run only when the JVM has assertions enabled; without them a null argument
        // is passed on to the listener unchecked.
        assert(disp != null);
        assert(Cancel != null);
        assert(Data != null);
        assert(X != null);
        assert(Y != null);
        assert(DragState != null);
        assert(Effect != null);
        assert(Shift != null);
        // The lambda may capture the parameters because none of them is reassigned. _fireEvent
        // decides which listeners it runs on, and any ComException it throws propagates to the
        // caller.
        disp._fireEvent(LabelControlEvents.class, l -> l.onBeforeDragOver(Cancel, Data, X, Y, DragState, Effect, Shift));
    }

    public static final void onBeforeDropOrPaste(IDispatch disp, ReturnBoolean Cancel, fmAction Action, DataObject Data, Float X, Float Y, ReturnEffect Effect, Short Shift) throws ComException {
        assert(disp != null);
        assert(Cancel != null);
        assert(Action != null);
        assert(Data != null);
        assert(X != null);
        assert(Y != null);
        assert(Effect != null);
        assert(Shift != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onBeforeDropOrPaste(Cancel, Action, Data, X, Y, Effect, Shift));
    }

    public static final void onClick(IDispatch disp) throws ComException {
        assert(disp != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onClick());
    }

    public static final void onDblClick(IDispatch disp, ReturnBoolean Cancel) throws ComException {
        assert(disp != null);
        assert(Cancel != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onDblClick(Cancel));
    }

    /**
     * Description and CancelDisplay are the only wrapper objects here. Number, SCode, Source,
     * HelpFile and HelpContext are immutable Short, Integer and String values that a listener can
     * read but cannot send back.
     */
    public static final void onError(IDispatch disp, Short Number, ReturnString Description, Integer SCode, String Source, String HelpFile, Integer HelpContext, ReturnBoolean CancelDisplay) throws ComException {
        assert(disp != null);
        assert(Number != null);
        assert(Description != null);
        assert(SCode != null);
        assert(Source != null);
        assert(HelpFile != null);
        assert(HelpContext != null);
        assert(CancelDisplay != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onError(Number, Description, SCode, Source, HelpFile, HelpContext, CancelDisplay));
    }

    /**
     * Mouse down, move and up share one signature and differ only in which listener method the
     * lambda calls.
     */
    public static final void onMouseDown(IDispatch disp, Short Button, Short Shift, Float X, Float Y) throws ComException {
        assert(disp != null);
        assert(Button != null);
        assert(Shift != null);
        assert(X != null);
        assert(Y != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onMouseDown(Button, Shift, X, Y));
    }

    public static final void onMouseMove(IDispatch disp, Short Button, Short Shift, Float X, Float Y) throws ComException {
        assert(disp != null);
        assert(Button != null);
        assert(Shift != null);
        assert(X != null);
        assert(Y != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onMouseMove(Button, Shift, X, Y));
    }

    public static final void onMouseUp(IDispatch disp, Short Button, Short Shift, Float X, Float Y) throws ComException {
        assert(disp != null);
        assert(Button != null);
        assert(Shift != null);
        assert(X != null);
        assert(Y != null);
        disp._fireEvent(LabelControlEvents.class, l -> l.onMouseUp(Button, Shift, X, Y));
    }


}
