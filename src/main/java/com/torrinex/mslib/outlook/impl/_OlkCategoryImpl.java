/*
 * Wraps a COM dispatch object for a category control, exposing its size, colour, back style,
 * enabled state and mouse cursor as Java getters and setters. Every accessor calls _dispatchCall
 * with a DISPID that matches its @DeclDISPID annotation, using the same DISPID for the get and put
 * of one property. Results are converted on the way out: Boolean casts, OLE_COLOR wrapping of an
 * Integer, enum lookup via valueOf, or a PictureImpl wrapper. Setters do the reverse, sending raw
 * Booleans, the colour's getValue(), or an enum's value field. A null variant from any getter
 * becomes null, so callers must handle a missing property as null, not as a default.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.OlBackStyle;
import com.torrinex.mslib.outlook.OlMousePointer;
import com.torrinex.mslib.outlook._OlkCategory;
import com.torrinex.mslib.stdole.OLE_COLOR;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.PictureImpl;

@CoClass(guid = "{C091EB9F-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _OlkCategoryImpl extends Dispatch implements _OlkCategory {

    @DeclDISPID(-500)
    public Boolean getAutoSize() throws ComException {
        Object v = _dispatchCall(-500,"AutoSize", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The cast throws ClassCastException if the dispatch returns a non-Boolean variant, so a
         // type mismatch surfaces here, not in the caller.
         return (Boolean)v;
    }

    @DeclDISPID(-500)
    public void setAutoSize(Boolean autoSize) throws ComException {
       // The assert runs only with assertions enabled; otherwise a null Boolean is passed straight
       // to _dispatchCall.
       assert autoSize != null;
       _dispatchCall(-500,"AutoSize", Dispatch.DISPATCH_PROPERTYPUT, autoSize);
    }

    @DeclDISPID(-501)
    public OLE_COLOR getBackColor() throws ComException {
        Object v = _dispatchCall(-501,"BackColor", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The integer from the dispatch is wrapped in a new OLE_COLOR on each call, so two reads
         // give separate objects.
         return new OLE_COLOR((Integer)v);
    }

    @DeclDISPID(-501)
    public void setBackColor(OLE_COLOR backColor) throws ComException {
       assert backColor != null;
       // Only the unwrapped integer from getValue() is sent; a null colour passes the assert when
       // assertions are off and then fails with NullPointerException here.
       _dispatchCall(-501,"BackColor", Dispatch.DISPATCH_PROPERTYPUT, backColor.getValue());
    }

    @DeclDISPID(-502)
    public OlBackStyle getBackStyle() throws ComException {
        Object v = _dispatchCall(-502,"BackStyle", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // valueOf turns the integer back into an OlBackStyle constant, so the enum must cover
         // every value the control can return.
         return OlBackStyle.valueOf((Integer)v);
    }

    @DeclDISPID(-502)
    public void setBackStyle(OlBackStyle backStyle) throws ComException {
       assert backStyle != null;
       // The constant's value field is the integer written back, mirroring the valueOf lookup in
       // the getter.
       _dispatchCall(-502,"BackStyle", Dispatch.DISPATCH_PROPERTYPUT, backStyle.value);
    }

    @DeclDISPID(-514)
    public Boolean getEnabled() throws ComException {
        Object v = _dispatchCall(-514,"Enabled", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return (Boolean)v;
    }

    @DeclDISPID(-514)
    public void setEnabled(Boolean enabled) throws ComException {
       assert enabled != null;
       _dispatchCall(-514,"Enabled", Dispatch.DISPATCH_PROPERTYPUT, enabled);
    }

    @DeclDISPID(-513)
    public OLE_COLOR getForeColor() throws ComException {
        Object v = _dispatchCall(-513,"ForeColor", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // ForeColor uses the same OLE_COLOR round trip as BackColor, only under a different
         // DISPID.
         return new OLE_COLOR((Integer)v);
    }

    @DeclDISPID(-513)
    public void setForeColor(OLE_COLOR foreColor) throws ComException {
       assert foreColor != null;
       _dispatchCall(-513,"ForeColor", Dispatch.DISPATCH_PROPERTYPUT, foreColor.getValue());
    }

    @DeclDISPID(-522)
    public Picture getMouseIcon() throws ComException {
        Object v = _dispatchCall(-522,"MouseIcon", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return (Picture)as(v, PictureImpl.class);
    }

    @DeclDISPID(-522)
    public void setMouseIcon(Picture mouseIcon) throws ComException {
       // No null assertion guards this setter, unlike the other setters; the picture is passed
       // through param() before dispatch.
       _dispatchCall(-522,"MouseIcon", Dispatch.DISPATCH_PROPERTYPUT, param(mouseIcon));
    }

    @DeclDISPID(-521)
    public OlMousePointer getMousePointer() throws ComException {
        Object v = _dispatchCall(-521,"MousePointer", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return OlMousePointer.valueOf((Integer)v);
    }

    @DeclDISPID(-521)
    public void setMousePointer(OlMousePointer mousePointer) throws ComException {
       assert mousePointer != null;
       _dispatchCall(-521,"MousePointer", Dispatch.DISPATCH_PROPERTYPUT, mousePointer.value);
    }

    

    public _OlkCategoryImpl(String progId) throws ComException {
        // Creates the object from the given ProgID and binds it to the fixed interface GUID handed
        // to Dispatch.
        super(progId, "{000672F4-0000-0000-C000-000000000046}");
    }

    protected _OlkCategoryImpl(long disp) {
        // Wraps an existing dispatch handle without creating a new object; it is protected, so
        // subclasses or the package supply the handle.
        super(disp);
    }

    @Override
    public String toString() {
        // Brackets the superclass description with the class name so log output shows which
        // wrapper holds the handle.
        return "[_OlkCategoryImpl" + super.toString() + "]";
    }



}
