/*
 * Wraps command button events so that Java code can raise them through IDispatch-style calls. Each
 * on-method calls the inherited _dispatchCall with a hardcoded DISPID, the event name and
 * DISPATCH_METHOD, followed by its arguments. It has the same handler set as the checkbox wrapper,
 * including AfterUpdate and BeforeUpdate, and converts arguments in the same way. The progId
 * constructor supplies its own interface GUID, and the protected constructor adopts an existing
 * pointer.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.OlMouseButton;
import com.torrinex.mslib.outlook.OlShiftState;
import com.torrinex.mslib.outlook.OlkCommandButtonEvents;
import com.torrinex.mslib.stdole.OLE_XPOS_CONTAINER;
import com.torrinex.mslib.stdole.OLE_YPOS_CONTAINER;

/**
 * The CoClass GUID sits on the annotation and is a different string from the interface GUID passed
 * in the progId constructor.
 */
@CoClass(guid = "{C091EB8B-A463-DB41-5DAE-69E7A5F7FCBC}")
public class OlkCommandButtonEventsImpl extends Dispatch implements OlkCommandButtonEvents {

    /**
     * Click and DoubleClick pass no event arguments, only the fixed DISPID, name, DISPATCH_METHOD
     * and null.
     */
    @Override
    @DeclDISPID(-600)
    public void onClick() throws ComException {
        _dispatchCall(-600, "Click", Dispatch.DISPATCH_METHOD, null);
    }

    @Override
    @DeclDISPID(-601)
    public void onDoubleClick() throws ComException {
        _dispatchCall(-601, "DoubleClick", Dispatch.DISPATCH_METHOD, null);
    }

    @Override
    @DeclDISPID(-605)
    public void onMouseDown(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException {
        assert (Button != null);
        assert (Shift != null);
        assert (X != null);
        assert (Y != null);
        // The wrapper objects are not passed through: Button and Shift become their value field,
        // and X and Y become the results of getValue(), in that order.
        _dispatchCall(-605, "MouseDown", Dispatch.DISPATCH_METHOD, null, Button.value, Shift.value, X.getValue(), Y.getValue());
    }

    @Override
    @DeclDISPID(-606)
    public void onMouseMove(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException {
        assert (Button != null);
        assert (Shift != null);
        assert (X != null);
        assert (Y != null);
        _dispatchCall(-606, "MouseMove", Dispatch.DISPATCH_METHOD, null, Button.value, Shift.value, X.getValue(), Y.getValue());
    }

    @Override
    @DeclDISPID(-607)
    public void onMouseUp(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException {
        assert (Button != null);
        assert (Shift != null);
        assert (X != null);
        assert (Y != null);
        _dispatchCall(-607, "MouseUp", Dispatch.DISPATCH_METHOD, null, Button.value, Shift.value, X.getValue(), Y.getValue());
    }

    @Override
    @DeclDISPID(-2147384830)
    public void onEnter() throws ComException {
        // Enter takes no arguments, while its partner Exit takes a Cancel flag.
        _dispatchCall(-2147384830, "Enter", Dispatch.DISPATCH_METHOD, null);
    }

    @Override
    @DeclDISPID(-2147384829)
    public void onExit(Boolean Cancel) throws ComException {
        assert (Cancel != null);
        _dispatchCall(-2147384829, "Exit", Dispatch.DISPATCH_METHOD, null, Cancel);
    }

    @Override
    @DeclDISPID(-602)
    public void onKeyDown(Integer KeyCode, OlShiftState Shift) throws ComException {
        assert (KeyCode != null);
        assert (Shift != null);
        // Shift is unwrapped to .value in the same way as in the mouse handlers, while KeyCode
        // keeps its Integer type.
        _dispatchCall(-602, "KeyDown", Dispatch.DISPATCH_METHOD, null, KeyCode, Shift.value);
    }

    @Override
    @DeclDISPID(-603)
    public void onKeyPress(Integer KeyAscii) throws ComException {
        assert (KeyAscii != null);
        _dispatchCall(-603, "KeyPress", Dispatch.DISPATCH_METHOD, null, KeyAscii);
    }

    @Override
    @DeclDISPID(-604)
    public void onKeyUp(Integer KeyCode, OlShiftState Shift) throws ComException {
        assert (KeyCode != null);
        assert (Shift != null);
        // KeyUp sends the same arguments as KeyDown, and only the DISPID and name differ.
        _dispatchCall(-604, "KeyUp", Dispatch.DISPATCH_METHOD, null, KeyCode, Shift.value);
    }

    @Override
    @DeclDISPID(-2147384832)
    public void onAfterUpdate() throws ComException {
        // AfterUpdate and BeforeUpdate use consecutive DISPIDs, with AfterUpdate having the lower
        // of the two values.
        _dispatchCall(-2147384832, "AfterUpdate", Dispatch.DISPATCH_METHOD, null);
    }

    @Override
    @DeclDISPID(-2147384831)
    public void onBeforeUpdate(Boolean Cancel) throws ComException {
        assert (Cancel != null);
        // Cancel is asserted non-null but is otherwise passed on unchanged, as in onExit.
        _dispatchCall(-2147384831, "BeforeUpdate", Dispatch.DISPATCH_METHOD, null, Cancel);
    }

    public OlkCommandButtonEventsImpl(String progId) throws ComException {
        super(progId, "{000672E0-0000-0000-C000-000000000046}");
    }

    protected OlkCommandButtonEventsImpl(long pdisp) {
        // No check is made on pdisp here; the superclass receives the value exactly as given.
        super(pdisp);
    }

    @Override
    public String toString() {
        // The output is the class name followed directly by the superclass string, all inside
        // square brackets.
        return "[OlkCommandButtonEventsImpl" + super.toString() + "]";
    }
}
