package com.torrinex.mslib.outlook;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.stdole.Font;
import com.torrinex.mslib.stdole.OLE_COLOR;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.FontImpl;
import com.torrinex.mslib.stdole.impl.PictureImpl;

/**
 * A control that allows the user to select a single option from a group of options.
 * 
 */
@CoClass(guid = "{0006F04B-0000-0000-C000-000000000046}")
public class OlkOptionButton extends Dispatch implements _OlkOptionButton {
	/**
	 * Static initializer, so __TypeLib.load() runs when this class is initialized, before any
	 * constructor or property call below.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	/**
	 * Returns/sets the character in the control's Caption property that's underlined, indicating that when combined with the Alt key, it causes the event for the option button to be called. String
	 */
	@Override
	@DeclDISPID(-543)
	public String getAccelerator() throws ComException {
		// A null result from the property get is returned as null rather than cast, so callers
		// must handle null from every getter.
		Object result = _dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (String) result;
	}

	/**
	 * Returns/sets the character in the control's Caption property that's underlined, indicating that when combined with the Alt key, it causes the event for the option button to be called. String
	 */
	@Override
	@DeclDISPID(-543)
	public void setAccelerator(String rhs) throws ComException {
		// This check runs only when assertions are enabled; otherwise a null is passed straight to
		// the dispatch call.
		assert rhs != null;
		_dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYPUT, rhs);
	}

	/**
	 * Returns/sets the alignment of the option button within it's control, whether it is left or right aligned. OlAlignment
	 */
	@Override
	@DeclDISPID(710)
	public OlAlignment getAlignment() throws ComException {
		Object result = _dispatchCall(710, "Alignment", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		// The result must be an Integer here, or the cast throws ClassCastException before valueOf
		// runs.
		return OlAlignment.valueOf((Integer) result);
	}

	/**
	 * Returns/sets the alignment of the option button within it's control, whether it is left or right aligned. OlAlignment
	 */
	@Override
	@DeclDISPID(710)
	public void setAlignment(OlAlignment rhs) throws ComException {
		assert rhs != null;
		// The enum's numeric value is sent, not the enum, mirroring the valueOf conversion in the
		// getter.
		_dispatchCall(710, "Alignment", DISPATCH_PROPERTYPUT, rhs.value);
	}

	/**
	 * Returns/sets the background color for the control. OLE_COLOR
	 */
	@Override
	@DeclDISPID(-501)
	public OLE_COLOR getBackColor() throws ComException {
		Object result = _dispatchCall(-501, "BackColor", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		Integer lResult = (Integer) result;
		// The raw integer is wrapped so that setBackColor can send it back through getValue().
		return new OLE_COLOR(lResult);
	}

	/**
	 * Returns/sets the background color for the control. OLE_COLOR
	 */
	@Override
	@DeclDISPID(-501)
	public void setBackColor(OLE_COLOR rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-501, "BackColor", DISPATCH_PROPERTYPUT, rhs.getValue());
	}

	/**
	 * Returns/sets the background style for the control. OlBackStyle
	 */
	@Override
	@DeclDISPID(-502)
	public OlBackStyle getBackStyle() throws ComException {
		Object result = _dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return OlBackStyle.valueOf((Integer) result);
	}

	/**
	 * Returns/sets the background style for the control. OlBackStyle
	 */
	@Override
	@DeclDISPID(-502)
	public void setBackStyle(OlBackStyle rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYPUT, rhs.value);
	}

	/**
	 * Returns/sets the text that appears to the right of the option button. String
	 */
	@Override
	@DeclDISPID(-518)
	public String getCaption() throws ComException {
		Object result = _dispatchCall(-518, "Caption", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (String) result;
	}

	/**
	 * Returns/sets the text that appears to the right of the option button. String
	 */
	@Override
	@DeclDISPID(-518)
	public void setCaption(String rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-518, "Caption", DISPATCH_PROPERTYPUT, rhs);
	}

	/**
	 * Returns/sets a value that determines whether the control can respond to user interaction. Boolean
	 */
	@Override
	@DeclDISPID(-514)
	public Boolean getEnabled() throws ComException {
		Object result = _dispatchCall(-514, "Enabled", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (Boolean) result;
	}

	/**
	 * Returns/sets a value that determines whether the control can respond to user interaction. Boolean
	 */
	@Override
	@DeclDISPID(-514)
	public void setEnabled(Boolean rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-514, "Enabled", DISPATCH_PROPERTYPUT, rhs);
	}

	/**
	 * Returns a Font object. Font Read-only
	 */
	@Override
	@DeclDISPID(-512)
	public Font getFont() throws ComException {
		Object result = _dispatchCall(-512, "Font", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		// Wrapped as FontImpl; there is no setter, matching the read-only property.
		return Dispatch.as(result, FontImpl.class);
	}

	/**
	 * Returns/sets the foreground color for the control. OLE_COLOR
	 */
	@Override
	@DeclDISPID(-513)
	public OLE_COLOR getForeColor() throws ComException {
		Object result = _dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		Integer lResult = (Integer) result;
		return new OLE_COLOR(lResult);
	}

	/**
	 * Returns/sets the foreground color for the control. OLE_COLOR
	 */
	@Override
	@DeclDISPID(-513)
	public void setForeColor(OLE_COLOR rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYPUT, rhs.getValue());
	}

	/**
	 * Returns/sets a value that determines the group to which the control belongs. String
	 */
	@Override
	@DeclDISPID(-541)
	public String getGroupName() throws ComException {
		Object result = _dispatchCall(-541, "GroupName", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (String) result;
	}

	/**
	 * Returns/sets a value that determines the group to which the control belongs. String
	 */
	@Override
	@DeclDISPID(-541)
	public void setGroupName(String rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-541, "GroupName", DISPATCH_PROPERTYPUT, rhs);
	}

	/**
	 * Returns/sets a custom mouse icon. Picture
	 */
	@Override
	@DeclDISPID(-522)
	public Picture getMouseIcon() throws ComException {
		Object result = _dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return Dispatch.as(result, PictureImpl.class);
	}

	/**
	 * Returns/sets a custom mouse icon. Picture
	 */
	@Override
	@DeclDISPID(-522)
	public void setMouseIcon(Picture rhs) throws ComException {
		// Unlike the other setters, this one has no null assertion, and the picture goes through
		// Dispatch.param instead of being passed directly.
		_dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYPUT, Dispatch.param(rhs));
	}

	/**
	 * Returns/sets the type of mouse pointer displayed when over a particular object. OlMousePointer
	 */
	@Override
	@DeclDISPID(-521)
	public OlMousePointer getMousePointer() throws ComException {
		Object result = _dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return OlMousePointer.valueOf((Integer) result);
	}

	/**
	 * Returns/sets the type of mouse pointer displayed when over a particular object. OlMousePointer
	 */
	@Override
	@DeclDISPID(-521)
	public void setMousePointer(OlMousePointer rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYPUT, rhs.value);
	}

	/**
	 * Returns/sets the value of an OptionButton control. Object
	 */
	@Override
	@DeclDISPID(0)
	public Object getValue() throws ComException {
		// DISPID 0 is the COM default member, so this property is also what a bare read of the
		// object yields.
		Object result = _dispatchCall(0, "Value", DISPATCH_PROPERTYGET, null);
		// The value stays untyped, so callers must check its runtime type themselves.
		if (result == null)
			return null;
		return (Object) result;
	}

	/**
	 * Returns/sets the value of an OptionButton control. Object
	 */
	@Override
	@DeclDISPID(0)
	public void setValue(Object rhs) throws ComException {
		// Any non-null object is forwarded unchanged; the COM side decides whether the type is
		// acceptable.
		assert rhs != null;
		_dispatchCall(0, "Value", DISPATCH_PROPERTYPUT, rhs);
	}

	/**
	 * Returns/sets a value that determines whether an ActiveX control word wraps at the end of a line in a CheckBox, OptionButton, or ToggleButton ActiveX control. Boolean
	 */
	@Override
	@DeclDISPID(-536)
	public Boolean getWordWrap() throws ComException {
		Object result = _dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYGET, null);
		if (result == null)
			return null;
		return (Boolean) result;
	}

	/**
	 * Returns/sets a value that determines whether an ActiveX control word wraps at the end of a line in a CheckBox, OptionButton, or ToggleButton ActiveX control. Boolean
	 */
	@Override
	@DeclDISPID(-536)
	public void setWordWrap(Boolean rhs) throws ComException {
		assert rhs != null;
		_dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYPUT, rhs);
	}

	public OlkOptionButton() throws ComException {
		super("{0006F04B-0000-0000-C000-000000000046}", "{000672DC-0000-0000-C000-000000000046}");
	}

	/**
	 * Wraps an existing ndisp handle instead of creating a new object; protected, so reachable
	 * only from subclasses and this package.
	 */
	protected OlkOptionButton(long ndisp) {
		super(ndisp);
	}

	@Override
	public String toString() {
		return "[OlkOptionButton" + super.toString() + "]";
	}

}
