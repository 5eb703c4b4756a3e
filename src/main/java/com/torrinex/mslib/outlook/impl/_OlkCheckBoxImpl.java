/*
 * Wraps a COM dispatch object for a check box control, mapping its caption, accelerator,
 * alignment, colours, font, cursor, tri-state flag, value and word wrap to Java accessors. Every
 * method forwards to _dispatchCall with a DISPID matching its @DeclDISPID annotation, and each
 * get/put pair shares one DISPID. Getters return null on a null variant and otherwise cast or
 * convert: Strings and Booleans are cast, colours are wrapped in OLE_COLOR, enums are looked up by
 * valueOf, and Font and Picture values are wrapped via as(). Setters assert a non-null argument,
 * except for MouseIcon, and send primitives or enum and colour integers. Font has only a getter
 * here, so its settings are reached through the returned Font object. Value is passed through
 * untouched as Object.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.OlAlignment;
import com.torrinex.mslib.outlook.OlBackStyle;
import com.torrinex.mslib.outlook.OlMousePointer;
import com.torrinex.mslib.outlook._OlkCheckBox;
import com.torrinex.mslib.stdole.Font;
import com.torrinex.mslib.stdole.OLE_COLOR;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.FontImpl;
import com.torrinex.mslib.stdole.impl.PictureImpl;

@CoClass(guid = "{C091EBB6-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _OlkCheckBoxImpl extends Dispatch implements _OlkCheckBox {

    @DeclDISPID(-543)
    public String getAccelerator() throws ComException {
        Object v = _dispatchCall(-543,"Accelerator", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // A non-String variant makes this cast throw ClassCastException.
         return (String)v;
    }

    @DeclDISPID(-543)
    public void setAccelerator(String accelerator) throws ComException {
       assert accelerator != null;
       // The accelerator string is sent unchanged; its length and content are not checked before
       // the call.
       _dispatchCall(-543,"Accelerator", Dispatch.DISPATCH_PROPERTYPUT, accelerator);
    }

    @DeclDISPID(710)
    public OlAlignment getAlignment() throws ComException {
        // This DISPID is positive, unlike the negative ones used for the shared properties, and
        // the annotation and call argument must stay equal.
        Object v = _dispatchCall(710,"Alignment", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return OlAlignment.valueOf((Integer)v);
    }

    @DeclDISPID(710)
    public void setAlignment(OlAlignment alignment) throws ComException {
       assert alignment != null;
       // The alignment's integer value is written back, so the getter's valueOf can map the stored
       // value back to the same constant.
       _dispatchCall(710,"Alignment", Dispatch.DISPATCH_PROPERTYPUT, alignment.value);
    }

    @DeclDISPID(-501)
    public OLE_COLOR getBackColor() throws ComException {
        Object v = _dispatchCall(-501,"BackColor", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return new OLE_COLOR((Integer)v);
    }

    @DeclDISPID(-501)
    public void setBackColor(OLE_COLOR backColor) throws ComException {
       assert backColor != null;
       _dispatchCall(-501,"BackColor", Dispatch.DISPATCH_PROPERTYPUT, backColor.getValue());
    }

    @DeclDISPID(-502)
    public OlBackStyle getBackStyle() throws ComException {
        Object v = _dispatchCall(-502,"BackStyle", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // valueOf expects an Integer variant; any other type makes the cast throw before the
         // lookup.
         return OlBackStyle.valueOf((Integer)v);
    }

    @DeclDISPID(-502)
    public void setBackStyle(OlBackStyle backStyle) throws ComException {
       assert backStyle != null;
       _dispatchCall(-502,"BackStyle", Dispatch.DISPATCH_PROPERTYPUT, backStyle.value);
    }

    @DeclDISPID(-518)
    public String getCaption() throws ComException {
        Object v = _dispatchCall(-518,"Caption", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return (String)v;
    }

    @DeclDISPID(-518)
    public void setCaption(String caption) throws ComException {
       assert caption != null;
       // With assertions disabled, a null caption is passed on to _dispatchCall unchecked.
       _dispatchCall(-518,"Caption", Dispatch.DISPATCH_PROPERTYPUT, caption);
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

    @DeclDISPID(-512)
    public Font getFont() throws ComException {
        Object v = _dispatchCall(-512,"Font", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The font object is wrapped in FontImpl via as(), and no setter exists here to replace
         // it.
         return (Font)as(v, FontImpl.class);
    }

    @DeclDISPID(-513)
    public OLE_COLOR getForeColor() throws ComException {
        Object v = _dispatchCall(-513,"ForeColor", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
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
         // The icon is wrapped in PictureImpl the same way as Font, so callers use it through the
         // Picture interface.
         return (Picture)as(v, PictureImpl.class);
    }

    @DeclDISPID(-522)
    public void setMouseIcon(Picture mouseIcon) throws ComException {
       // This is the only setter here with no null assertion; the picture is passed through
       // param() rather than sent directly.
       _dispatchCall(-522,"MouseIcon", Dispatch.DISPATCH_PROPERTYPUT, param(mouseIcon));
    }

    @DeclDISPID(-521)
    public OlMousePointer getMousePointer() throws ComException {
        Object v = _dispatchCall(-521,"MousePointer", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The integer cursor value is mapped to an OlMousePointer constant, or the cast fails if
         // the variant is not an Integer.
         return OlMousePointer.valueOf((Integer)v);
    }

    @DeclDISPID(-521)
    public void setMousePointer(OlMousePointer mousePointer) throws ComException {
       assert mousePointer != null;
       _dispatchCall(-521,"MousePointer", Dispatch.DISPATCH_PROPERTYPUT, mousePointer.value);
    }

    @DeclDISPID(700)
    public Boolean getTripleState() throws ComException {
        Object v = _dispatchCall(700,"TripleState", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The result is a boxed Boolean, so it can be null when the dispatch returns nothing.
         return (Boolean)v;
    }

    @DeclDISPID(700)
    public void setTripleState(Boolean tripleState) throws ComException {
       assert tripleState != null;
       _dispatchCall(700,"TripleState", Dispatch.DISPATCH_PROPERTYPUT, tripleState);
    }

    @DeclDISPID(0)
    public Object getValue() throws ComException {
        // DISPID 0 is used for Value, and the result is returned as a raw Object with no cast, so
        // callers must check its runtime type.
        Object v = _dispatchCall(0,"Value", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         // The null check above does not change the result, since v is returned as is in both
         // cases.
         return v;
    }

    @DeclDISPID(0)
    public void setValue(Object val) throws ComException {
       // Any non-null object is accepted and passed on as is; its type is not checked before
       // dispatch.
       assert val != null;
       _dispatchCall(0,"Value", Dispatch.DISPATCH_PROPERTYPUT, val);
    }

    @DeclDISPID(-536)
    public Boolean getWordWrap() throws ComException {
        Object v = _dispatchCall(-536,"WordWrap", DISPATCH_PROPERTYGET, null);
        if (v == null) return null;
         return (Boolean)v;
    }

    @DeclDISPID(-536)
    public void setWordWrap(Boolean wordWrap) throws ComException {
       assert wordWrap != null;
       // The flag is sent as a boxed Boolean, the same way as TripleState and Enabled.
       _dispatchCall(-536,"WordWrap", Dispatch.DISPATCH_PROPERTYPUT, wordWrap);
    }

    

    public _OlkCheckBoxImpl(String progId) throws ComException {
        // Creates the object from the given ProgID and binds it to the fixed interface GUID given
        // to Dispatch.
        super(progId, "{000672DD-0000-0000-C000-000000000046}");
    }

    protected _OlkCheckBoxImpl(long disp) {
        // Wraps an already obtained dispatch handle; it is protected, so subclasses or the package
        // supply the handle.
        super(disp);
    }

    @Override
    public String toString() {
        // Prefixes the superclass text with the class name inside brackets, to tell wrappers apart
        // in logs.
        return "[_OlkCheckBoxImpl" + super.toString() + "]";
    }



}
