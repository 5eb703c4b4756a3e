/*
 * Wraps a COM dispatch object that exposes two mouse-cursor properties, MouseIcon and
 * MousePointer, as Java getters and setters. Each accessor forwards to _dispatchCall with the
 * DISPID from its @DeclDISPID annotation and the property name. The returned variant is turned
 * into a Picture wrapper or an OlMousePointer constant, and a null variant comes back as null.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.OlMousePointer;
import com.torrinex.mslib.outlook._OlkBusinessCardControl;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.PictureImpl;

@CoClass(guid = "{C091EB86-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _OlkBusinessCardControlImpl extends Dispatch implements _OlkBusinessCardControl {

    @DeclDISPID(-522)
    public Picture getMouseIcon() throws ComException {
        Object v = _dispatchCall(-522,"MouseIcon", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // as() wraps the returned dispatch value in a PictureImpl so callers see it through the
         // Picture interface.
         return (Picture)as(v, PictureImpl.class);
    }

    @DeclDISPID(-522)
    public void setMouseIcon(Picture mouseIcon) throws ComException {
       // Unlike the MousePointer setter, no null assertion guards this call, and the picture goes
       // through param() instead of being passed as is.
       _dispatchCall(-522,"MouseIcon", Dispatch.DISPATCH_PROPERTYPUT, param(mouseIcon));
    }

    @DeclDISPID(-521)
    public OlMousePointer getMousePointer() throws ComException {
        Object v = _dispatchCall(-521,"MousePointer", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // valueOf maps the integer property to an enum constant; the cast throws
         // ClassCastException if the variant is not an Integer.
         return OlMousePointer.valueOf((Integer)v);
    }

    @DeclDISPID(-521)
    public void setMousePointer(OlMousePointer mousePointer) throws ComException {
       assert mousePointer != null;
       // Only the enum's integer value is sent; with assertions disabled, a null argument fails
       // with NullPointerException when .value is read.
       _dispatchCall(-521,"MousePointer", Dispatch.DISPATCH_PROPERTYPUT, mousePointer.value);
    }

    

    public _OlkBusinessCardControlImpl(String progId) throws ComException {
        // Creates the object from the given ProgID and binds it to the fixed interface GUID handed
        // to Dispatch.
        super(progId, "{000672ED-0000-0000-C000-000000000046}");
    }

    protected _OlkBusinessCardControlImpl(long disp) {
        super(disp);
    }

    @Override
    public String toString() {
        return "[_OlkBusinessCardControlImpl" + super.toString() + "]";
    }



}
