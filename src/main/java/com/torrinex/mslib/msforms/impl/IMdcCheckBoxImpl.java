/*
 * Wraps a COM check box control's dispatch interface as Java getters and setters. Each get/set
 * pair calls the inherited _dispatchCall with one fixed DISPID and property name, using
 * DISPATCH_PROPERTYGET with no argument for reads and a put flag with one argument for writes.
 * Values are converted on the way in and out: enums travel as their int value and return through
 * valueOf, colors travel as an int wrapped in OLE_COLOR, and Font or Picture objects pass through
 * Dispatch.param and come back through Dispatch.as with FontImpl or PictureImpl. The class
 * declares no fields of its own. Instances are built either from a name plus a GUID string or from
 * an existing pointer.
 */
package com.torrinex.mslib.msforms.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.msforms.Font;
import com.torrinex.mslib.msforms.IMdcCheckBox;
import com.torrinex.mslib.msforms.OLE_COLOR;
import com.torrinex.mslib.msforms.fmAlignment;
import com.torrinex.mslib.msforms.fmBackStyle;
import com.torrinex.mslib.msforms.fmButtonEffect;
import com.torrinex.mslib.msforms.fmMousePointer;
import com.torrinex.mslib.msforms.fmPicturePosition;
import com.torrinex.mslib.msforms.fmTextAlign;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.PictureImpl;

@CoClass(guid = "{4B458428-4821-CA8F-03A3-694DA597FE09}")
public class IMdcCheckBoxImpl extends Dispatch implements IMdcCheckBox {

	/**
	 * Sends the accelerator string as a property put under DISPID -543, the same id that
	 * getAccelerator reads.
	 */
	@Override
	@DeclDISPID(-543)
	public void setAccelerator(java.lang.String arg) throws ComException {
		// This assert runs only when assertions are enabled, so with them off a null string
		// reaches _dispatchCall unchanged.
		assert arg != null;
		_dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-543)
	public java.lang.String getAccelerator() throws ComException {
		// A read passes null as the argument because a property get carries no value.
		Object obj = _dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYGET, null);
		// A null result from the dispatch call is returned as null and never cast.
		if (obj == null) return null;
		java.lang.String ret = (java.lang.String)obj;
		return ret;
	}

	@Override
	@DeclDISPID(710)
	public void setAlignment(fmAlignment arg) throws ComException {
		assert arg != null;
		// Enums are sent as their int value field, so with assertions off a null arg throws
		// NullPointerException here before any dispatch happens.
		_dispatchCall(710, "Alignment", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(710)
	public fmAlignment getAlignment() throws ComException {
		Object obj = _dispatchCall(710, "Alignment", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The result must be a boxed Integer, or the cast throws ClassCastException. valueOf then
		// maps the number back to an fmAlignment constant.
		fmAlignment ret = fmAlignment.valueOf((Integer)obj);
		return ret;
	}

	@Override
	@DeclDISPID(-500)
	public void setAutoSize(java.lang.Boolean arg) throws ComException {
		assert arg != null;
		_dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-500)
	public java.lang.Boolean getAutoSize() throws ComException {
		Object obj = _dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.Boolean ret = (java.lang.Boolean)obj;
		return ret;
	}

	@Override
	@DeclDISPID(-501)
	public void setBackColor(OLE_COLOR arg) throws ComException {
		assert arg != null;
		// The color is sent as the int from getValue. getBackColor rebuilds an OLE_COLOR from the
		// returned Integer, so a write followed by a read yields the same number.
		_dispatchCall(-501, "BackColor", DISPATCH_PROPERTYPUT, arg.getValue());
	}

	@Override
	@DeclDISPID(-501)
	public OLE_COLOR getBackColor() throws ComException {
		Object obj = _dispatchCall(-501, "BackColor", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		Integer color = (Integer)obj;
		OLE_COLOR ret = new OLE_COLOR(color);
		return ret;
	}

	@Override
	@DeclDISPID(-502)
	public void setBackStyle(fmBackStyle arg) throws ComException {
		assert arg != null;
		_dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(-502)
	public fmBackStyle getBackStyle() throws ComException {
		Object obj = _dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		fmBackStyle ret = fmBackStyle.valueOf((Integer)obj);
		return ret;
	}

	@Override
	@DeclDISPID(-518)
	public void setCaption(java.lang.String arg) throws ComException {
		assert arg != null;
		_dispatchCall(-518, "Caption", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-518)
	public java.lang.String getCaption() throws ComException {
		Object obj = _dispatchCall(-518, "Caption", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.String ret = (java.lang.String)obj;
		return ret;
	}

	@Override
	@DeclDISPID(-514)
	public void setEnabled(java.lang.Boolean arg) throws ComException {
		assert arg != null;
		_dispatchCall(-514, "Enabled", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-514)
	public java.lang.Boolean getEnabled() throws ComException {
		Object obj = _dispatchCall(-514, "Enabled", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.Boolean ret = (java.lang.Boolean)obj;
		return ret;
	}

	/**
	 * Font is assigned with DISPATCH_PROPERTYPUTREF, while MouseIcon and Picture below use
	 * DISPATCH_PROPERTYPUT. None of these object setters asserts that its argument is non-null.
	 */
	@Override
	@DeclDISPID(-512)
	public void setFont(Font arg) throws ComException {
		_dispatchCall(-512, "Font", DISPATCH_PROPERTYPUTREF, Dispatch.param(arg));
	}

	@Override
	@DeclDISPID(-512)
	public Font getFont() throws ComException {
		Object obj = _dispatchCall(-512, "Font", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// Dispatch.as wraps the raw returned object in a FontImpl, so callers receive the Font
		// interface.
		Font ret = Dispatch.as(obj, FontImpl.class);
		return ret;
	}

	@Override
	@DeclDISPID(-513)
	public void setForeColor(OLE_COLOR arg) throws ComException {
		assert arg != null;
		_dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYPUT, arg.getValue());
	}

	@Override
	@DeclDISPID(-513)
	public OLE_COLOR getForeColor() throws ComException {
		Object obj = _dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		Integer color = (Integer)obj;
		OLE_COLOR ret = new OLE_COLOR(color);
		return ret;
	}

	/**
	 * Locked, PicturePosition and SpecialEffect use DISPIDs 10, 11 and 12. Within each pair the
	 * getter and setter share the same id.
	 */
	@Override
	@DeclDISPID(10)
	public void setLocked(java.lang.Boolean arg) throws ComException {
		assert arg != null;
		_dispatchCall(10, "Locked", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(10)
	public java.lang.Boolean getLocked() throws ComException {
		Object obj = _dispatchCall(10, "Locked", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.Boolean ret = (java.lang.Boolean)obj;
		return ret;
	}

	@Override
	@DeclDISPID(-522)
	public void setMouseIcon(Picture arg) throws ComException {
		// The Picture argument is converted with Dispatch.param, the same way setPicture and
		// setFont convert theirs.
		_dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYPUT, Dispatch.param(arg));
	}

	@Override
	@DeclDISPID(-522)
	public Picture getMouseIcon() throws ComException {
		Object obj = _dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The returned object is wrapped as a PictureImpl, the same as in getPicture.
		Picture ret = Dispatch.as(obj, PictureImpl.class);
		return ret;
	}

	@Override
	@DeclDISPID(-521)
	public void setMousePointer(fmMousePointer arg) throws ComException {
		assert arg != null;
		_dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(-521)
	public fmMousePointer getMousePointer() throws ComException {
		Object obj = _dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		fmMousePointer ret = fmMousePointer.valueOf((Integer)obj);
		return ret;
	}

	@Override
	@DeclDISPID(-523)
	public void setPicture(Picture arg) throws ComException {
		_dispatchCall(-523, "Picture", DISPATCH_PROPERTYPUT, Dispatch.param(arg));
	}

	@Override
	@DeclDISPID(-523)
	public Picture getPicture() throws ComException {
		Object obj = _dispatchCall(-523, "Picture", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		Picture ret = Dispatch.as(obj, PictureImpl.class);
		return ret;
	}

	@Override
	@DeclDISPID(11)
	public void setPicturePosition(fmPicturePosition arg) throws ComException {
		assert arg != null;
		_dispatchCall(11, "PicturePosition", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(11)
	public fmPicturePosition getPicturePosition() throws ComException {
		Object obj = _dispatchCall(11, "PicturePosition", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		fmPicturePosition ret = fmPicturePosition.valueOf((Integer)obj);
		return ret;
	}

	@Override
	@DeclDISPID(12)
	public void setSpecialEffect(fmButtonEffect arg) throws ComException {
		// fmButtonEffect is converted through its value field like the other enums, and read back
		// with fmButtonEffect.valueOf.
		assert arg != null;
		_dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(12)
	public fmButtonEffect getSpecialEffect() throws ComException {
		Object obj = _dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		fmButtonEffect ret = fmButtonEffect.valueOf((Integer)obj);
		return ret;
	}

	/**
	 * TripleState is sent as a Boolean under DISPID 700 and read back by casting the result to
	 * Boolean.
	 */
	@Override
	@DeclDISPID(700)
	public void setTripleState(java.lang.Boolean arg) throws ComException {
		assert arg != null;
		_dispatchCall(700, "TripleState", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(700)
	public java.lang.Boolean getTripleState() throws ComException {
		Object obj = _dispatchCall(700, "TripleState", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.Boolean ret = (java.lang.Boolean)obj;
		return ret;
	}

	/**
	 * Value is untyped: any non-null object is passed to the put as it is, and which types are
	 * accepted is left to _dispatchCall and the control.
	 */
	@Override
	@DeclDISPID(0)
	public void setValue(java.lang.Object arg) throws ComException {
		assert arg != null;
		_dispatchCall(0, "Value", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(0)
	public java.lang.Object getValue() throws ComException {
		Object obj = _dispatchCall(0, "Value", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The cast to Object changes nothing, so the result is returned exactly as _dispatchCall
		// produced it.
		java.lang.Object ret = (java.lang.Object)obj;
		return ret;
	}

	@Override
	@DeclDISPID(-536)
	public void setWordWrap(java.lang.Boolean arg) throws ComException {
		assert arg != null;
		_dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-536)
	public java.lang.Boolean getWordWrap() throws ComException {
		Object obj = _dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.Boolean ret = (java.lang.Boolean)obj;
		return ret;
	}

	@Override
	@DeclDISPID(-541)
	public void setGroupName(java.lang.String arg) throws ComException {
		assert arg != null;
		// GroupName is sent as a plain string under DISPID -541, and getGroupName reads it back
		// under the same id.
		_dispatchCall(-541, "GroupName", DISPATCH_PROPERTYPUT, arg);
	}

	@Override
	@DeclDISPID(-541)
	public java.lang.String getGroupName() throws ComException {
		Object obj = _dispatchCall(-541, "GroupName", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		java.lang.String ret = (java.lang.String)obj;
		return ret;
	}

	@Override
	@DeclDISPID(10004)
	public void setTextAlign(fmTextAlign arg) throws ComException {
		assert arg != null;
		// TextAlign uses DISPID 10004 and converts fmTextAlign through its value field like the
		// other enums.
		_dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYPUT, arg.value);
	}

	@Override
	@DeclDISPID(10004)
	public fmTextAlign getTextAlign() throws ComException {
		Object obj = _dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		fmTextAlign ret = fmTextAlign.valueOf((Integer)obj);
		return ret;
	}

	
    public IMdcCheckBoxImpl(String name) throws ComException { 
    	super(name, "{8BD21D43-EC42-11CE-9E0D-00AA006002F3}"); 
    }
    
	/**
	 * Wraps an existing pointer value without creating an object. Because it is protected, only
	 * subclasses and classes in this package can call it.
	 */
	protected IMdcCheckBoxImpl(long ptr) { super(ptr); }
	
    /**
     * Encloses the base class text in brackets behind the class name, for example
     * "[IMdcCheckBoxImpl" + super.toString() + "]".
     */
    @Override
    public String toString() {
        return "[IMdcCheckBoxImpl" + super.toString() + "]";
    }


}
