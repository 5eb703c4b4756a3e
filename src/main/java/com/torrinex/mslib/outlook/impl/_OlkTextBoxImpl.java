/*
 * Wraps a COM dispatch object for a text box control, giving each property a getter and setter and
 * adding four argument-free methods. Every member calls the inherited _dispatchCall with a fixed
 * DISPID, the member name, and whether it is a property get, a property put or a method call.
 * Getters convert the returned Object by casting Booleans, Integers and Strings, wrapping colors
 * in OLE_COLOR, mapping integers to enums through valueOf, and rebinding Font and Picture results
 * with Dispatch.as. Setters unwrap values the opposite way before the put. The class holds no
 * fields, so all state lives in the Dispatch base and the COM object behind it.
 */
package com.torrinex.mslib.outlook.impl;

import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.mslib.outlook.OlBorderStyle;
import com.torrinex.mslib.outlook.OlDragBehavior;
import com.torrinex.mslib.outlook.OlEnterFieldBehavior;
import com.torrinex.mslib.outlook.OlMousePointer;
import com.torrinex.mslib.outlook.OlScrollBars;
import com.torrinex.mslib.outlook.OlTextAlign;
import com.torrinex.mslib.outlook._OlkTextBox;
import com.torrinex.mslib.stdole.Font;
import com.torrinex.mslib.stdole.OLE_COLOR;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.FontImpl;
import com.torrinex.mslib.stdole.impl.PictureImpl;

/**
 * The CoClass annotation carries a fixed GUID that is not the same string the progId constructor
 * passes to Dispatch.
 */
@CoClass(guid="{C091EBB1-A463-DB41-5DAE-69E7A5F7FCBC}")
public class _OlkTextBoxImpl extends Dispatch implements _OlkTextBox {


	/**
	 * Boolean getters follow one pattern: a null result passes through as null, and any other
	 * non-Boolean result makes the cast throw ClassCastException.
	 */
	@DeclDISPID(-500) public Boolean getAutoSize() throws ComException {
		Object result = _dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	/**
	 * Java checks assert only when assertions are enabled with -ea, so without that flag a null
	 * value goes straight to _dispatchCall. Every setter except setMouseIcon uses this same guard.
	 */
	@DeclDISPID(-500) public void setAutoSize(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-500, "AutoSize", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(217) public Boolean getAutoTab() throws ComException {
		Object result = _dispatchCall(217, "AutoTab", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(217) public void setAutoTab(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(217, "AutoTab", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(218) public Boolean getAutoWordSelect() throws ComException {
		Object result = _dispatchCall(218, "AutoWordSelect", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(218) public void setAutoWordSelect(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(218, "AutoWordSelect", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The color comes back as an Integer and is wrapped in a new OLE_COLOR on each call, so two
	 * reads return distinct but equal-valued objects.
	 */
	@DeclDISPID(-501) public OLE_COLOR getBackColor() throws ComException {
		Object result = _dispatchCall(-501, "BackColor", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		Integer colorValue = (Integer)result;
		return new OLE_COLOR(colorValue);
	}

	@DeclDISPID(-501) public void setBackColor(OLE_COLOR value) throws ComException {
		assert(value != null);
		// getValue() unwraps the OLE_COLOR to the same number the getter wraps. For example,
		// reading 255, wrapping it and passing it back here sends 255 again.
		_dispatchCall(-501, "BackColor", DISPATCH_PROPERTYPUT, value.getValue());
	}

	@DeclDISPID(-504) public OlBorderStyle getBorderStyle() throws ComException {
		Object result = _dispatchCall(-504, "BorderStyle", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		// The raw Integer is mapped to an enum constant through the enum's own valueOf(Integer).
		// The cast throws ClassCastException if the result is not an Integer.
		return OlBorderStyle.valueOf((Integer)result);
	}

	@DeclDISPID(-504) public void setBorderStyle(OlBorderStyle value) throws ComException {
		assert(value != null);
		// The put sends the enum's value field, which is the integer the getter maps back through
		// valueOf.
		_dispatchCall(-504, "BorderStyle", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(225) public OlDragBehavior getDragBehavior() throws ComException {
		Object result = _dispatchCall(225, "DragBehavior", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return OlDragBehavior.valueOf((Integer)result);
	}

	@DeclDISPID(225) public void setDragBehavior(OlDragBehavior value) throws ComException {
		assert(value != null);
		_dispatchCall(225, "DragBehavior", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(-514) public Boolean getEnabled() throws ComException {
		Object result = _dispatchCall(-514, "Enabled", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(-514) public void setEnabled(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-514, "Enabled", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(224) public OlEnterFieldBehavior getEnterFieldBehavior() throws ComException {
		Object result = _dispatchCall(224, "EnterFieldBehavior", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return OlEnterFieldBehavior.valueOf((Integer)result);
	}

	@DeclDISPID(224) public void setEnterFieldBehavior(OlEnterFieldBehavior value) throws ComException {
		assert(value != null);
		_dispatchCall(224, "EnterFieldBehavior", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(-544) public Boolean getEnterKeyBehavior() throws ComException {
		Object result = _dispatchCall(-544, "EnterKeyBehavior", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(-544) public void setEnterKeyBehavior(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-544, "EnterKeyBehavior", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * Dispatch.as rebinds the returned COM object as a FontImpl, so callers get a typed wrapper
	 * rather than the raw result.
	 */
	@DeclDISPID(-512) public Font getFont() throws ComException {
		Object result = _dispatchCall(-512, "Font", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return Dispatch.as(result, FontImpl.class);
	}

	@DeclDISPID(-513) public OLE_COLOR getForeColor() throws ComException {
		Object result = _dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		Integer colorValue = (Integer)result;
		return new OLE_COLOR(colorValue);
	}

	@DeclDISPID(-513) public void setForeColor(OLE_COLOR value) throws ComException {
		assert(value != null);
		_dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYPUT, value.getValue());
	}

	@DeclDISPID(207) public Boolean getHideSelection() throws ComException {
		Object result = _dispatchCall(207, "HideSelection", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(207) public void setHideSelection(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(207, "HideSelection", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(604) public Boolean getIntegralHeight() throws ComException {
		Object result = _dispatchCall(604, "IntegralHeight", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(604) public void setIntegralHeight(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(604, "IntegralHeight", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(10) public Boolean getLocked() throws ComException {
		Object result = _dispatchCall(10, "Locked", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(10) public void setLocked(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(10, "Locked", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The length arrives as an Integer and is returned unchanged after the cast. The setter sends
	 * the boxed Integer as is.
	 */
	@DeclDISPID(-533) public Integer getMaxLength() throws ComException {
		Object result = _dispatchCall(-533, "MaxLength", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Integer)result;
	}

	@DeclDISPID(-533) public void setMaxLength(Integer value) throws ComException {
		assert(value != null);
		_dispatchCall(-533, "MaxLength", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The icon is rebound as a PictureImpl in the same way getFont builds a FontImpl.
	 */
	@DeclDISPID(-522) public Picture getMouseIcon() throws ComException {
		Object result = _dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return Dispatch.as(result, PictureImpl.class);
	}

	@DeclDISPID(-522) public void setMouseIcon(Picture value) throws ComException {
		// This setter has no null assertion. The Picture goes through Dispatch.param before the
		// put, while the other setters pass a raw or unwrapped value.
		_dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYPUT, Dispatch.param(value));
	}

	@DeclDISPID(-521) public OlMousePointer getMousePointer() throws ComException {
		Object result = _dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return OlMousePointer.valueOf((Integer)result);
	}

	@DeclDISPID(-521) public void setMousePointer(OlMousePointer value) throws ComException {
		assert(value != null);
		_dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(-537) public Boolean getMultiLine() throws ComException {
		Object result = _dispatchCall(-537, "MultiLine", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(-537) public void setMultiLine(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-537, "MultiLine", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The password character is exchanged as a String rather than a Java char, so the setter
	 * accepts any String and passes it on unchecked.
	 */
	@DeclDISPID(-534) public String getPasswordChar() throws ComException {
		Object result = _dispatchCall(-534, "PasswordChar", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (String)result;
	}

	@DeclDISPID(-534) public void setPasswordChar(String value) throws ComException {
		assert(value != null);
		_dispatchCall(-534, "PasswordChar", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(-535) public OlScrollBars getScrollbars() throws ComException {
		Object result = _dispatchCall(-535, "Scrollbars", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return OlScrollBars.valueOf((Integer)result);
	}

	@DeclDISPID(-535) public void setScrollbars(OlScrollBars value) throws ComException {
		assert(value != null);
		_dispatchCall(-535, "Scrollbars", DISPATCH_PROPERTYPUT, value.value);
	}

	@DeclDISPID(220) public Boolean getSelectionMargin() throws ComException {
		Object result = _dispatchCall(220, "SelectionMargin", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(220) public void setSelectionMargin(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(220, "SelectionMargin", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(-545) public Boolean getTabKeyBehavior() throws ComException {
		Object result = _dispatchCall(-545, "TabKeyBehavior", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(-545) public void setTabKeyBehavior(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-545, "TabKeyBehavior", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * Text is cast to String. A non-String result from the dispatch layer makes the cast throw
	 * ClassCastException.
	 */
	@DeclDISPID(-517) public String getText() throws ComException {
		Object result = _dispatchCall(-517, "Text", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (String)result;
	}

	@DeclDISPID(-517) public void setText(String value) throws ComException {
		assert(value != null);
		_dispatchCall(-517, "Text", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(10004) public OlTextAlign getTextAlign() throws ComException {
		Object result = _dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return OlTextAlign.valueOf((Integer)result);
	}

	@DeclDISPID(10004) public void setTextAlign(OlTextAlign value) throws ComException {
		assert(value != null);
		_dispatchCall(10004, "TextAlign", DISPATCH_PROPERTYPUT, value.value);
	}

	/**
	 * DISPID 0 is the default member in COM Automation. The result is returned with no cast, so
	 * callers must check its runtime type themselves, and the null branch returns the same value
	 * the final return would.
	 */
	@DeclDISPID(0) public Object getValue() throws ComException {
		Object result = _dispatchCall(0, "Value", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return result;
	}

	/**
	 * Any non-null Object is passed to the put unchanged. How it is marshalled is left to
	 * _dispatchCall.
	 */
	@DeclDISPID(0) public void setValue(Object value) throws ComException {
		assert(value != null);
		_dispatchCall(0, "Value", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(-536) public Boolean getWordWrap() throws ComException {
		Object result = _dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Boolean)result;
	}

	@DeclDISPID(-536) public void setWordWrap(Boolean value) throws ComException {
		assert(value != null);
		_dispatchCall(-536, "WordWrap", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The selection start and length are plain Integers. Each read and write is a separate
	 * dispatch call, so setting both takes two round trips.
	 */
	@DeclDISPID(-547) public Integer getSelStart() throws ComException {
		Object result = _dispatchCall(-547, "SelStart", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Integer)result;
	}

	@DeclDISPID(-547) public void setSelStart(Integer value) throws ComException {
		assert(value != null);
		_dispatchCall(-547, "SelStart", DISPATCH_PROPERTYPUT, value);
	}

	@DeclDISPID(-548) public Integer getSelLength() throws ComException {
		Object result = _dispatchCall(-548, "SelLength", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (Integer)result;
	}

	@DeclDISPID(-548) public void setSelLength(Integer value) throws ComException {
		assert(value != null);
		_dispatchCall(-548, "SelLength", DISPATCH_PROPERTYPUT, value);
	}

	/**
	 * The selected text is read with a property get and cast to String like getText.
	 */
	@DeclDISPID(-546) public String getSelText() throws ComException {
		Object result = _dispatchCall(-546, "SelText", DISPATCH_PROPERTYGET, null);
		if (result == null) {
			return null;
		}
		return (String)result;
	}

	/**
	 * These four members use DISPATCH_METHOD with a null argument list, and _dispatchCall's return
	 * value is discarded, so only a ComException shows a failure.
	 */
	@DeclDISPID(21) public void Cut() throws ComException {
		_dispatchCall(21, "Cut", DISPATCH_METHOD, null);
	}

	@DeclDISPID(22) public void Copy() throws ComException {
		_dispatchCall(22, "Copy", DISPATCH_METHOD, null);
	}

	@DeclDISPID(24) public void Paste() throws ComException {
		_dispatchCall(24, "Paste", DISPATCH_METHOD, null);
	}

	/**
	 * Clear is invoked through the same argument-free DISPATCH_METHOD call as Cut, Copy and Paste.
	 */
	@DeclDISPID(-554) public void Clear() throws ComException {
		_dispatchCall(-554, "Clear", DISPATCH_METHOD, null);
	}


	/**
	 * Constructor. Creates a new instance of the _OlkTextBox object.
	 */
	public _OlkTextBoxImpl(String progId) throws ComException {
		// The progId and a fixed braced GUID string are handed to the Dispatch constructor, which
		// does all the setup. This class adds nothing after it.
		super(progId, "{000672DA-0000-0000-C000-000000000046}");
	}

	/**
	 * The long argument is passed straight to Dispatch. This constructor is protected, so outside
	 * code in other packages cannot call it directly.
	 */
	protected _OlkTextBoxImpl(long ndisp) {
		super(ndisp);
	}

	@Override
	public String toString() {
		// The class name is prefixed to the base description with no separator. If
		// super.toString() returned "X", this would give "[_OlkTextBoxImplX]".
		return "[_OlkTextBoxImpl" + super.toString() + "]";
	}

}
