package com.torrinex.mslib.msforms;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.msforms.impl.FontImpl;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.PictureImpl;

/**
 * CoClass OptionButton 
 * GUID=02AF6DD2-77E6-44DF-B3E1-57CF1476D8EA
 */
@CoClass(guid="{02AF6DD2-77E6-44DF-B3E1-57CF1476D8EA}")
public class OptionButton2 extends Dispatch implements IMdcOptionButton
{
	/**
	 * Initializing this field runs __TypeLib.load() once, when the class is first initialized, so
	 * it runs before either constructor and before any dispatch call.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	/**
	 * Specifies the key character (underlined) that a user can press with the ALT key to access the control. 
	 * <code>expr.Accelerator</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-543)
	public void setAccelerator(String value) throws ComException {
		// With assertions off, a null string is passed to the dispatch call unchanged.
		assert value != null;
		// The DISPID here must match both @DeclDISPID and the getter's call. A mismatch would put
		// to one member and read back from another.
		_dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Specifies the key character (underlined) that a user can press with the ALT key to access the control. 
	 * <code>expr.Accelerator</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-543)
	public String getAccelerator() throws ComException {
		Object obj = _dispatchCall(-543, "Accelerator", DISPATCH_PROPERTYGET, null);
		// A null result from the dispatch call is returned as null instead of raising an error.
		// Every getter below follows this rule.
		if (obj == null) return null;
		return (String)obj;
	}

	/**
	 * Returns or sets a value that specifies how the caption is aligned.
	 * <code>expr</code>.Alignment expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(710)
	public void setAlignment(fmAlignment value) throws ComException {
		// This is checked only when assertions are enabled. With them off, a null enum throws
		// NullPointerException at value.value before any dispatch call is made.
		assert value != null;
		_dispatchCall(710, "Alignment", DISPATCH_PROPERTYPUT, value.value);
	}
	/**
	 * Returns or sets a value that specifies how the caption is aligned.
	 * <code>expr</code>.Alignment expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(710)
	public fmAlignment getAlignment() throws ComException {
		Object obj = _dispatchCall(710, "Alignment", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// A non-Integer result from the property get throws ClassCastException here rather than
		// returning null.
		return fmAlignment.valueOf((Integer)obj);
	}

	/**
	 * Returns or sets a value indicating whether the control is automatically resized to display its entire contents.
	 * <code>expr.</code>AutoSize expr A value that evaluates to an OptionButton object
	 * True to automatically resize the control to fit its contents; False to not resize the control.
	 */
	@Override
	@DeclDISPID(-500)
	public void setAutoSize(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value indicating whether the control is automatically resized to display its entire contents.
	 * <code>expr.</code>AutoSize expr A value that evaluates to an OptionButton object
	 * True to automatically resize the control to fit its contents; False to not resize the control.
	 */
	@Override
	@DeclDISPID(-500)
	public Boolean getAutoSize() throws ComException {
		Object obj = _dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (Boolean)obj;
	}

	/**
	 * Returns or sets the background color of the specified object. OLE_COLOR
	 * <code>expr.BackColor</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-501)
	public void setBackColor(OLE_COLOR value) throws ComException {
		assert value != null;
		// OLE_COLOR is sent as its integer from getValue(). The getter rebuilds it from the
		// returned Integer, so the value round-trips.
		_dispatchCall(-501, "BackColor", DISPATCH_PROPERTYPUT, value.getValue());
	}
	/**
	 * Returns or sets the background color of the specified object. OLE_COLOR
	 * <code>expr.BackColor</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-501)
	public OLE_COLOR getBackColor() throws ComException {
		Object obj = _dispatchCall(-501, "BackColor", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The cast fails with ClassCastException if the property returns anything other than an
		// Integer.
		Integer color = (Integer)obj;
		return new OLE_COLOR(color);
	}

	/**
	 * Returns or sets a value indicating whether an object or control is transparent or opaque.
	 * <code>expr.</code>BackStyle expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-502)
	public void setBackStyle(fmBackStyle value) throws ComException {
		assert value != null;
		_dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYPUT, value.value);
	}
	/**
	 * Returns or sets a value indicating whether an object or control is transparent or opaque.
	 * <code>expr.</code>BackStyle expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-502)
	public fmBackStyle getBackStyle() throws ComException {
		Object obj = _dispatchCall(-502, "BackStyle", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return fmBackStyle.valueOf((Integer)obj);
	}

	/**
	 * Returns or sets the text displayed next to the option button. 
	 * <code>expr.Caption</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-518)
	public void setCaption(String value) throws ComException {
		assert value != null;
		_dispatchCall(-518, "Caption", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets the text displayed next to the option button. 
	 * <code>expr.Caption</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-518)
	public String getCaption() throws ComException {
		Object obj = _dispatchCall(-518, "Caption", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (String)obj;
	}

	/**
	 * Returns or sets a value that determines whether an object or control is accessible or responds to user-generated events.
	 * <code>expr.Enabled</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-514)
	public void setEnabled(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(-514, "Enabled", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value that determines whether an object or control is accessible or responds to user-generated events.
	 * <code>expr.Enabled</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-514)
	public Boolean getEnabled() throws ComException {
		Object obj = _dispatchCall(-514, "Enabled", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (Boolean)obj;
	}

	/**
	 * Returns or sets a Font object that represents the font used to display text on the specified object.
	 * <code>expr.Font</code> expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(-512)
	public void setFont(Font value) throws ComException {
		// Font is assigned with DISPATCH_PROPERTYPUTREF, while Picture and MouseIcon use
		// DISPATCH_PROPERTYPUT. There is no null check, so a null font is handed to Dispatch.param
		// as is.
		_dispatchCall(-512, "Font", DISPATCH_PROPERTYPUTREF, Dispatch.param(value));
	}
	/**
	 * Returns or sets a Font object that represents the font used to display text on the specified object.
	 * <code>expr.Font</code> expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(-512)
	public Font getFont() throws ComException {
		Object obj = _dispatchCall(-512, "Font", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The returned dispatch object is wrapped as FontImpl, so callers only see the Font
		// interface.
		return Dispatch.as(obj, FontImpl.class);
	}

	/**
	 * Returns or sets the foreground color. OLE_COLOR
	 * <code>expr.ForeColor</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-513)
	public void setForeColor(OLE_COLOR value) throws ComException {
		assert value != null;
		_dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYPUT, value.getValue());
	}
	/**
	 * Returns or sets the foreground color. OLE_COLOR
	 * <code>expr.ForeColor</code> expr A value that evaluates to an OptionButton object
	 */
	@Override
	@DeclDISPID(-513)
	public OLE_COLOR getForeColor() throws ComException {
		Object obj = _dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		Integer color = (Integer)obj;
		return new OLE_COLOR(color);
	}

	/**
	 * Returns or sets a value that determines if a control can be edited.
	 * <code>expr.Locked</code> expr A value that evaluates to an OptionButton object
	 * If the Locked property value is True, the user cannot change the value of the control. 
	 */
	@Override
	@DeclDISPID(10)
	public void setLocked(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(10, "Locked", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value that determines if a control can be edited.
	 * <code>expr.Locked</code> expr A value that evaluates to an OptionButton object
	 * If the Locked property value is True, the user cannot change the value of the control. 
	 */
	@Override
	@DeclDISPID(10)
	public Boolean getLocked() throws ComException {
		Object obj = _dispatchCall(10, "Locked", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (Boolean)obj;
	}

	/**
	 * Sets the custom mouse icon.
	 */
	@Override
	@DeclDISPID(-522)
	public void setMouseIcon(Picture value) throws ComException {
		// There is no assert here, so a null picture is handed to Dispatch.param just as a
		// non-null one is.
		_dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYPUT, Dispatch.param(value));
	}
	/**
	 * Returns the custom mouse icon.
	 */
	@Override
	@DeclDISPID(-522)
	public Picture getMouseIcon() throws ComException {
		Object obj = _dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		// The returned dispatch object is wrapped as PictureImpl, as in getPicture.
		return Dispatch.as(obj, PictureImpl.class);
	}

	/**
	 * Sets the type of mouse pointer.
	 */
	@Override
	@DeclDISPID(-521)
	public void setMousePointer(fmMousePointer value) throws ComException {
		assert value != null;
		_dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYPUT, value.value);
	}
	/**
	 * Returns the type of mouse pointer.
	 */
	@Override
	@DeclDISPID(-521)
	public fmMousePointer getMousePointer() throws ComException {
		Object obj = _dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return fmMousePointer.valueOf((Integer)obj);
	}

	/**
	 * Sets the picture displayed on the control.
	 */
	@Override
	@DeclDISPID(-523)
	public void setPicture(Picture value) throws ComException {
		_dispatchCall(-523, "Picture", DISPATCH_PROPERTYPUT, Dispatch.param(value));
	}
	/**
	 * Returns the picture displayed on the control.
	 */
	@Override
	@DeclDISPID(-523)
	public Picture getPicture() throws ComException {
		Object obj = _dispatchCall(-523, "Picture", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return Dispatch.as(obj, PictureImpl.class);
	}

	/**
	 * Sets the position of the picture relative to the caption.
	 */
	@Override
	@DeclDISPID(11)
	public void setPicturePosition(fmPicturePosition value) throws ComException {
		assert value != null;
		_dispatchCall(11, "PicturePosition", DISPATCH_PROPERTYPUT, value.value);
	}
	/**
	 * Returns the position of the picture relative to the caption.
	 */
	@Override
	@DeclDISPID(11)
	public fmPicturePosition getPicturePosition() throws ComException {
		Object obj = _dispatchCall(11, "PicturePosition", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return fmPicturePosition.valueOf((Integer)obj);
	}

	/**
	 * Sets the visual appearance of the button.
	 */
	@Override
	@DeclDISPID(12)
	public void setSpecialEffect(fmButtonEffect value) throws ComException {
		assert value != null;
		_dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYPUT, value.value);
	}
	/**
	 * Returns the visual appearance of the button.
	 */
	@Override
	@DeclDISPID(12)
	public fmButtonEffect getSpecialEffect() throws ComException {
		Object obj = _dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return fmButtonEffect.valueOf((Integer)obj);
	}

	/**
	 * Sets whether the control allows a third, null state.
	 */
	@Override
	@DeclDISPID(700)
	public void setTripleState(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(700, "TripleState", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns whether the control allows a third, null state.
	 */
	@Override
	@DeclDISPID(700)
	public Boolean getTripleState() throws ComException {
		// TripleState only says whether a third state is allowed. The current state itself is read
		// through getValue.
		Object obj = _dispatchCall(700, "TripleState", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (Boolean)obj;
	}

	/**
	 * Returns or sets a value that determines if an OptionButton object is chosen, marked, or "on." Read/write Variant (Boolean) for OptionButton object
	 * <code>expr.Value</code> expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(0)
	public void setValue(Object value) throws ComException {
		// The non-null rule holds only when assertions are enabled. With them off, any object,
		// including null, is passed through unchanged.
		assert value != null;
		_dispatchCall(0, "Value", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value that determines if an OptionButton object is chosen, marked, or "on." Read/write Variant (Boolean) for OptionButton object
	 * <code>expr.Value</code> expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(0)
	public Object getValue() throws ComException {
		// Value is a Variant, so the result is returned uncast. Callers must check its runtime
		// type, and null can come back as well.
		Object obj = _dispatchCall(0, "Value", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return obj;
	}

	/**
	 * Returns or sets a value that specifies whether the text wraps.
	 * <code>expr.</code>WordWrap expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(-536)
	public void setWordWrap(Boolean value) throws ComException {
		assert value != null;
		_dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value that specifies whether the text wraps.
	 * <code>expr.</code>WordWrap expr A value that evaluates to an OptionButton object.
	 */
	@Override
	@DeclDISPID(-536)
	public Boolean getWordWrap() throws ComException {
		Object obj = _dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (Boolean)obj;
	}

	/**
	 * Returns or sets a value that indicates the group of option buttons from which only one can be selected.
	 * <code></code>expr.GroupName expr A value that evaluates to an OptionButton object.
	 * All OptionButton objects that have the same value for the GroupName property are mutually exclusive. 
	 */
	@Override
	@DeclDISPID(-541)
	public void setGroupName(String value) throws ComException {
		assert value != null;
		_dispatchCall(-541, "GroupName", DISPATCH_PROPERTYPUT, value);
	}
	/**
	 * Returns or sets a value that indicates the group of option buttons from which only one can be selected.
	 * <code></code>expr.GroupName expr A value that evaluates to an OptionButton object.
	 * All OptionButton objects that have the same value for the GroupName property are mutually exclusive. 
	 */
	@Override
	@DeclDISPID(-541)
	public String getGroupName() throws ComException {
		Object obj = _dispatchCall(-541, "GroupName", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return (String)obj;
	}

	/**
	 * This follows the same put/get pattern as Alignment, but uses DISPID 10004 and fmTextAlign.
	 * Both methods must keep the same DISPID.
	 */
	@Override
	@DeclDISPID(10004)
	public void setTextAlign(fmTextAlign value) throws ComException {
		assert value != null;
		_dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYPUT, value.value);
	}
	@Override
	@DeclDISPID(10004)
	public fmTextAlign getTextAlign() throws ComException {
		Object obj = _dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYGET, null);
		if (obj == null) return null;
		return fmTextAlign.valueOf((Integer)obj);
	}

	// ------------------------------------------------------- OptionButton2

	/**
	 * Create a new instance of OptionButton2
	 */
	public OptionButton2() throws ComException {
		// The first string repeats the @CoClass GUID above and must stay in step with it. The
		// second string is passed to Dispatch unchanged.
		super("{02AF6DD2-77E6-44DF-B3E1-57CF1476D8EA}", "{8BD21D53-EC42-11CE-9E0D-00AA006002F3}");
	}

	/**
	 * This wraps an existing native dispatch handle rather than creating a new COM object, so it
	 * can be reached without the public constructor.
	 */
	protected OptionButton2(long ndisp) {
		super(ndisp);
	}

	@Override
	public String toString() {
		// This puts the base text in brackets. For example, a base string "x" yields
		// "[OptionButton2x]".
		return "[OptionButton2" + super.toString() + "]";
	}
}
