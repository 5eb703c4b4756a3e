/*
 * Wraps a COM automation object for a form behind the _UserForm interface. Each interface member
 * forwards to the inherited _dispatchCall with four things: a numeric dispatch id, the member
 * name, a call kind (property get, property put, put by reference, or method) and any arguments.
 * Getters pass a null reply back as null and otherwise cast it. Integer replies become enum
 * constants through valueOf or a new OLE_COLOR, and object replies become wrapper types. Setters
 * unwrap enums and colors to their numeric value before sending. Instances either create a new COM
 * object by class id or wrap an existing dispatch pointer, and __TypeLib.load() runs once during
 * class initialization.
 */
package com.torrinex.mslib.msforms;

import com.torrinex.com.ByRef;
import com.torrinex.com.CoClass;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.Dispatch;
import com.torrinex.com.Variant;
import com.torrinex.mslib.msforms.impl.ControlsImpl;
import com.torrinex.mslib.msforms.impl.FontImpl;
import com.torrinex.mslib.stdole.Picture;
import com.torrinex.mslib.stdole.impl.PictureImpl;

@SuppressWarnings("all")
@CoClass(guid = "{C62A69F0-16DC-11CE-9E98-00AA00574A4F}")
public class UserForm extends Dispatch implements _UserForm {
	
	/**
	 * Evaluated once when the class initializes, so __TypeLib.load() has run before any
	 * constructor or method here. The field only keeps what load returned, and nothing in this
	 * class reads it.
	 */
	static boolean __typelib__loaded = __TypeLib.load();

	@Override
	@DeclDISPID(256)
	public Control getActiveControl() throws ComException {
		// The literal 256 repeats the @DeclDISPID value, and the call uses the literal, so the two
		// must change together. The same holds for every member below.
		Object result = _dispatchCall(256, "ActiveControl", DISPATCH_PROPERTYGET, null);
		// The reply is cast to Dispatch and viewed as the Control interface through the instance
		// form of as, unlike getControls, which uses the static form with a concrete class. A
		// reply of another type throws ClassCastException.
		return result == null ? null : ((Dispatch)result).as(Control.class);
	}

	@Override
	@DeclDISPID(-501)
	public void setBackColor(OLE_COLOR pcrBackColor) throws ComException {
		// Java assertions run only with -ea. Without them, a null color fails with
		// NullPointerException at getValue before any dispatch call is made.
		assert(pcrBackColor != null);
		// Only the color's numeric value crosses the boundary, not the OLE_COLOR wrapper.
		_dispatchCall(-501, "BackColor", DISPATCH_PROPERTYPUT, pcrBackColor.getValue());
	}

	@Override
	@DeclDISPID(-501)
	public OLE_COLOR getBackColor() throws ComException {
		Object result = _dispatchCall(-501, "BackColor", DISPATCH_PROPERTYGET, null);
		// A non-null reply must be an Integer, and each read builds a new OLE_COLOR around it.
		return result == null ? null : new OLE_COLOR ((Integer)result);
	}

	@Override
	@DeclDISPID(-503)
	public void setBorderColor(OLE_COLOR pcrBorderColor) throws ComException {
		assert(pcrBorderColor != null);
		_dispatchCall(-503, "BorderColor", DISPATCH_PROPERTYPUT, pcrBorderColor.getValue());
	}

	@Override
	@DeclDISPID(-503)
	public OLE_COLOR getBorderColor() throws ComException {
		Object result = _dispatchCall(-503, "BorderColor", DISPATCH_PROPERTYGET, null);
		return result == null ? null : new OLE_COLOR ((Integer)result);
	}

	@Override
	@DeclDISPID(-504)
	public void setBorderStyle(fmBorderStyle pszBorderStyle) throws ComException {
		assert(pszBorderStyle != null);
		// Sends the enum's value field rather than its ordinal, and getBorderStyle maps the
		// integer back through fmBorderStyle.valueOf.
		_dispatchCall(-504, "BorderStyle", DISPATCH_PROPERTYPUT, pszBorderStyle.value);
	}

	@Override
	@DeclDISPID(-504)
	public fmBorderStyle getBorderStyle() throws ComException {
		Object result = _dispatchCall(-504, "BorderStyle", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmBorderStyle.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(257)
	public Boolean getCanPaste() throws ComException {
		Object result = _dispatchCall(257, "CanPaste", DISPATCH_PROPERTYGET, null);
		// A non-null reply must already be a Boolean, because no conversion from numbers is done
		// here.
		return result == null ? null : (Boolean)result;
	}

	@Override
	@DeclDISPID(258)
	public Boolean getCanRedo() throws ComException {
		Object result = _dispatchCall(258, "CanRedo", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Boolean)result;
	}

	@Override
	@DeclDISPID(259)
	public Boolean getCanUndo() throws ComException {
		Object result = _dispatchCall(259, "CanUndo", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Boolean)result;
	}

	@Override
	@DeclDISPID(-518)
	public void setCaption(String pszCaption) throws ComException {
		assert(pszCaption != null);
		// The string is sent as is, so with assertions off a null caption reaches _dispatchCall
		// unchanged.
		_dispatchCall(-518, "Caption", DISPATCH_PROPERTYPUT, pszCaption);
	}

	@Override
	@DeclDISPID(-518)
	public String getCaption() throws ComException {
		Object result = _dispatchCall(-518, "Caption", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (String)result;
	}

	@Override
	@DeclDISPID(0)
	public Controls getControls() throws ComException {
		Object result = _dispatchCall(0, "Controls", DISPATCH_PROPERTYGET, null);
		// Wraps the reply in the concrete ControlsImpl class through the static Dispatch.as and
		// returns it under the Controls interface.
		return result == null ? null : Dispatch.as(result, ControlsImpl.class);
	}

	@Override
	@DeclDISPID(260)
	public void setCycle(fmCycle pfmCycle) throws ComException {
		assert(pfmCycle != null);
		_dispatchCall(260, "Cycle", DISPATCH_PROPERTYPUT, pfmCycle.value);
	}

	@Override
	@DeclDISPID(260)
	public fmCycle getCycle() throws ComException {
		Object result = _dispatchCall(260, "Cycle", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmCycle.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(-514)
	public void setEnabled(Boolean pfEnabled) throws ComException {
		assert(pfEnabled != null);
		_dispatchCall(-514, "Enabled", DISPATCH_PROPERTYPUT, pfEnabled);
	}

	@Override
	@DeclDISPID(-514)
	public Boolean getEnabled() throws ComException {
		Object result = _dispatchCall(-514, "Enabled", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Boolean)result;
	}

	@Override
	@DeclDISPID(-512)
	public void setFont(Font ppFont) throws ComException {
		// Assigns by reference with DISPATCH_PROPERTYPUTREF after wrapping the font with
		// Dispatch.param, and has no null assertion. setMouseIcon and setPicture use plain
		// DISPATCH_PROPERTYPUT for their object arguments.
		_dispatchCall(-512, "Font", DISPATCH_PROPERTYPUTREF, Dispatch.param(ppFont));
	}

	@Override
	@DeclDISPID(-512)
	public Font getFont() throws ComException {
		Object result = _dispatchCall(-512, "Font", DISPATCH_PROPERTYGET, null);
		// Object replies are wrapped as FontImpl and returned under the Font interface.
		return result == null ? null : Dispatch.as(result, FontImpl.class);
	}

	@Override
	@DeclDISPID(-513)
	public void setForeColor(OLE_COLOR pcrForeColor) throws ComException {
		assert(pcrForeColor != null);
		_dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYPUT, pcrForeColor.getValue());
	}

	@Override
	@DeclDISPID(-513)
	public OLE_COLOR getForeColor() throws ComException {
		Object result = _dispatchCall(-513, "ForeColor", DISPATCH_PROPERTYGET, null);
		return result == null ? null : new OLE_COLOR ((Integer)result);
	}

	@Override
	@DeclDISPID(1610743830)
	public void _GetInsideHeight(ByRef<Integer> pcy) throws ComException {
		assert(pcy != null);
		// The method returns nothing, so any height reaches the caller only through the pcy
		// holder, which is passed after the null fourth argument. The holder itself must be
		// non-null.
		_dispatchCall(1610743830, "_GetInsideHeight", DISPATCH_METHOD, null, pcy);
	}

	@Override
	@DeclDISPID(262)
	public Float getInsideHeight() throws ComException {
		// Unlike _GetInsideHeight, which fills an Integer holder, this property's reply is cast to
		// Float.
		Object result = _dispatchCall(262, "InsideHeight", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(1610743832)
	public void _GetInsideWidth(ByRef<Integer> pcx) throws ComException {
		assert(pcx != null);
		// Same pattern as _GetInsideHeight: the width comes back only through pcx.
		_dispatchCall(1610743832, "_GetInsideWidth", DISPATCH_METHOD, null, pcx);
	}

	@Override
	@DeclDISPID(263)
	public Float getInsideWidth() throws ComException {
		Object result = _dispatchCall(263, "InsideWidth", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(264)
	public void setKeepScrollBarsVisible(fmScrollBars pfmScrollBars) throws ComException {
		assert(pfmScrollBars != null);
		// KeepScrollBarsVisible and ScrollBars share the fmScrollBars type but use separate
		// dispatch ids, 264 and 265.
		_dispatchCall(264, "KeepScrollBarsVisible", DISPATCH_PROPERTYPUT, pfmScrollBars.value);
	}

	@Override
	@DeclDISPID(264)
	public fmScrollBars getKeepScrollBarsVisible() throws ComException {
		Object result = _dispatchCall(264, "KeepScrollBarsVisible", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmScrollBars.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(-522)
	public void setMouseIcon(Picture ppmouticon) throws ComException {
		// Sends the picture wrapped by Dispatch.param as a plain property put, not by reference as
		// setFont does.
		_dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYPUT, Dispatch.param(ppmouticon));
	}

	@Override
	@DeclDISPID(-522)
	public Picture getMouseIcon() throws ComException {
		Object result = _dispatchCall(-522, "MouseIcon", DISPATCH_PROPERTYGET, null);
		// Replies are wrapped as PictureImpl and returned under the Picture interface.
		return result == null ? null : Dispatch.as(result, PictureImpl.class);
	}

	@Override
	@DeclDISPID(-521)
	public void setMousePointer(fmMousePointer pfmMousePointer) throws ComException {
		assert(pfmMousePointer != null);
		_dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYPUT, pfmMousePointer.value);
	}

	@Override
	@DeclDISPID(-521)
	public fmMousePointer getMousePointer() throws ComException {
		Object result = _dispatchCall(-521, "MousePointer", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmMousePointer.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(26)
	public void setPictureAlignment(fmPictureAlignment pfmPictureAlignment) throws ComException {
		assert(pfmPictureAlignment != null);
		_dispatchCall(26, "PictureAlignment", DISPATCH_PROPERTYPUT, pfmPictureAlignment.value);
	}

	@Override
	@DeclDISPID(26)
	public fmPictureAlignment getPictureAlignment() throws ComException {
		Object result = _dispatchCall(26, "PictureAlignment", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmPictureAlignment.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(-523)
	public void setPicture(Picture ppmouticon) throws ComException {
		// Same plain put as setMouseIcon, but with the Picture property's id, -523.
		_dispatchCall(-523, "Picture", DISPATCH_PROPERTYPUT, Dispatch.param(ppmouticon));
	}

	@Override
	@DeclDISPID(-523)
	public Picture getPicture() throws ComException {
		Object result = _dispatchCall(-523, "Picture", DISPATCH_PROPERTYGET, null);
		return result == null ? null : Dispatch.as(result, PictureImpl.class);
	}

	@Override
	@DeclDISPID(27)
	public void setPictureSizeMode(fmPictureSizeMode pfmPictureSizeMode) throws ComException {
		assert(pfmPictureSizeMode != null);
		_dispatchCall(27, "PictureSizeMode", DISPATCH_PROPERTYPUT, pfmPictureSizeMode.value);
	}

	@Override
	@DeclDISPID(27)
	public fmPictureSizeMode getPictureSizeMode() throws ComException {
		Object result = _dispatchCall(27, "PictureSizeMode", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmPictureSizeMode.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(28)
	public void setPictureTiling(Boolean pfPictureTiling) throws ComException {
		assert(pfPictureTiling != null);
		_dispatchCall(28, "PictureTiling", DISPATCH_PROPERTYPUT, pfPictureTiling);
	}

	@Override
	@DeclDISPID(28)
	public Boolean getPictureTiling() throws ComException {
		Object result = _dispatchCall(28, "PictureTiling", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Boolean)result;
	}

	@Override
	@DeclDISPID(265)
	public void setScrollBars(fmScrollBars pfmScrollBars) throws ComException {
		assert(pfmScrollBars != null);
		_dispatchCall(265, "ScrollBars", DISPATCH_PROPERTYPUT, pfmScrollBars.value);
	}

	@Override
	@DeclDISPID(265)
	public fmScrollBars getScrollBars() throws ComException {
		Object result = _dispatchCall(265, "ScrollBars", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmScrollBars.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(1610743852)
	public void _SetScrollHeight(Integer pcy) throws ComException {
		assert(pcy != null);
		// The Integer forms of the scroll values are methods, not properties. The value goes as an
		// argument after the null slot, while setScrollHeight sends a Float through a property put
		// under its own id.
		_dispatchCall(1610743852, "_SetScrollHeight", DISPATCH_METHOD, null, pcy);
	}

	@Override
	@DeclDISPID(1610743853)
	public void _GetScrollHeight(ByRef<Integer> pcy) throws ComException {
		assert(pcy != null);
		// Reads back only through the pcy holder, and pairs with _SetScrollHeight for the Integer
		// form.
		_dispatchCall(1610743853, "_GetScrollHeight", DISPATCH_METHOD, null, pcy);
	}

	@Override
	@DeclDISPID(266)
	public void setScrollHeight(Float pcy) throws ComException {
		assert(pcy != null);
		// Float property put with id 266, separate from the ids of the Integer methods above.
		_dispatchCall(266, "ScrollHeight", DISPATCH_PROPERTYPUT, pcy);
	}

	@Override
	@DeclDISPID(266)
	public Float getScrollHeight() throws ComException {
		Object result = _dispatchCall(266, "ScrollHeight", DISPATCH_PROPERTYGET, null);
		// A non-null reply must be a Float; any other boxed number throws ClassCastException.
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(1610743856)
	public void _SetScrollLeft(Integer pcx) throws ComException {
		assert(pcx != null);
		// Method-style Integer setter, the same as _SetScrollHeight, here for ScrollLeft.
		_dispatchCall(1610743856, "_SetScrollLeft", DISPATCH_METHOD, null, pcx);
	}

	@Override
	@DeclDISPID(1610743857)
	public void _GetScrollLeft(ByRef<Integer> pcx) throws ComException {
		assert(pcx != null);
		// The result arrives only through pcx.
		_dispatchCall(1610743857, "_GetScrollLeft", DISPATCH_METHOD, null, pcx);
	}

	@Override
	@DeclDISPID(267)
	public void setScrollLeft(Float pcx) throws ComException {
		assert(pcx != null);
		_dispatchCall(267, "ScrollLeft", DISPATCH_PROPERTYPUT, pcx);
	}

	@Override
	@DeclDISPID(267)
	public Float getScrollLeft() throws ComException {
		Object result = _dispatchCall(267, "ScrollLeft", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(1610743860)
	public void _SetScrollTop(Integer pcy) throws ComException {
		assert(pcy != null);
		// Method-style Integer setter for ScrollTop, as with _SetScrollHeight.
		_dispatchCall(1610743860, "_SetScrollTop", DISPATCH_METHOD, null, pcy);
	}

	@Override
	@DeclDISPID(1610743861)
	public void _GetScrollTop(ByRef<Integer> pcy) throws ComException {
		assert(pcy != null);
		// The result arrives only through pcy.
		_dispatchCall(1610743861, "_GetScrollTop", DISPATCH_METHOD, null, pcy);
	}

	@Override
	@DeclDISPID(268)
	public void setScrollTop(Float pcy) throws ComException {
		assert(pcy != null);
		_dispatchCall(268, "ScrollTop", DISPATCH_PROPERTYPUT, pcy);
	}

	@Override
	@DeclDISPID(268)
	public Float getScrollTop() throws ComException {
		Object result = _dispatchCall(268, "ScrollTop", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(1610743864)
	public void _SetScrollWidth(Integer pcx) throws ComException {
		assert(pcx != null);
		// Method-style Integer setter for ScrollWidth.
		_dispatchCall(1610743864, "_SetScrollWidth", DISPATCH_METHOD, null, pcx);
	}

	@Override
	@DeclDISPID(1610743865)
	public void _GetScrollWidth(ByRef<Integer> pcx) throws ComException {
		assert(pcx != null);
		// The result arrives only through pcx.
		_dispatchCall(1610743865, "_GetScrollWidth", DISPATCH_METHOD, null, pcx);
	}

	@Override
	@DeclDISPID(269)
	public void setScrollWidth(Float pcx) throws ComException {
		assert(pcx != null);
		_dispatchCall(269, "ScrollWidth", DISPATCH_PROPERTYPUT, pcx);
	}

	@Override
	@DeclDISPID(269)
	public Float getScrollWidth() throws ComException {
		Object result = _dispatchCall(269, "ScrollWidth", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Float)result;
	}

	@Override
	@DeclDISPID(12)
	public void setSpecialEffect(fmSpecialEffect pfmSpecialEffect) throws ComException {
		assert(pfmSpecialEffect != null);
		_dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYPUT, pfmSpecialEffect.value);
	}

	@Override
	@DeclDISPID(12)
	public fmSpecialEffect getSpecialEffect() throws ComException {
		Object result = _dispatchCall(12, "SpecialEffect", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmSpecialEffect.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(271)
	public void setVerticalScrollBarSide(fmVerticalScrollBarSide pfmVerticalScrollBarSide) throws ComException {
		assert(pfmVerticalScrollBarSide != null);
		// Sends the enum's value field, which getVerticalScrollBarSide maps back through valueOf.
		_dispatchCall(271, "VerticalScrollBarSide", DISPATCH_PROPERTYPUT, pfmVerticalScrollBarSide.value);
	}

	@Override
	@DeclDISPID(271)
	public fmVerticalScrollBarSide getVerticalScrollBarSide() throws ComException {
		Object result = _dispatchCall(271, "VerticalScrollBarSide", DISPATCH_PROPERTYGET, null);
		return result == null ? null : fmVerticalScrollBarSide.valueOf((Integer)result);
	}

	@Override
	@DeclDISPID(272)
	public void setZoom(Short psnZoom) throws ComException {
		assert(psnZoom != null);
		// Zoom is sent and read as Short, so the reply must be boxed as a Short. Any other integer
		// type throws ClassCastException.
		_dispatchCall(272, "Zoom", DISPATCH_PROPERTYPUT, psnZoom);
	}

	@Override
	@DeclDISPID(272)
	public Short getZoom() throws ComException {
		Object result = _dispatchCall(272, "Zoom", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Short)result;
	}

	@Override
	@DeclDISPID(512)
	public void Copy() throws ComException {
		// Methods without arguments pass null as the fourth argument and ignore whatever the call
		// returns. Cut, Paste, RedoAction, Repaint, SetDefaultTabOrder and UndoAction follow the
		// same pattern.
		_dispatchCall(512, "Copy", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(513)
	public void Cut() throws ComException {
		_dispatchCall(513, "Cut", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(514)
	public void Paste() throws ComException {
		_dispatchCall(514, "Paste", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(515)
	public void RedoAction() throws ComException {
		_dispatchCall(515, "RedoAction", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(516)
	public void Repaint() throws ComException {
		_dispatchCall(516, "Repaint", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(517)
	public void Scroll(Object pvLeft, Object pvTop) throws ComException {
		// Both positions are required by assertion, so with -ea on, passing null for either one
		// fails before dispatch.
		assert(pvLeft != null);
		assert(pvTop != null);
		// Each position is wrapped with Variant.param before sending, since the parameters are
		// untyped Object.
		_dispatchCall(517, "Scroll", DISPATCH_METHOD, null, Variant.param(pvLeft), Variant.param(pvTop));
	}

	@Override
	@DeclDISPID(518)
	public void SetDefaultTabOrder() throws ComException {
		_dispatchCall(518, "SetDefaultTabOrder", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(519)
	public void UndoAction() throws ComException {
		_dispatchCall(519, "UndoAction", DISPATCH_METHOD, null);
	}

	@Override
	@DeclDISPID(1610743893)
	public void _SetGridX(Integer pwPixelsX) throws ComException {
		assert(pwPixelsX != null);
		// The X grid spacing travels as a method argument rather than a property, and is read back
		// with _GetGridX.
		_dispatchCall(1610743893, "_SetGridX", DISPATCH_METHOD, null, pwPixelsX);
	}

	@Override
	@DeclDISPID(1610743894)
	public void _GetGridX(ByRef<Integer> pwPixelsX) throws ComException {
		assert(pwPixelsX != null);
		// The result arrives only through pwPixelsX, which must be non-null.
		_dispatchCall(1610743894, "_GetGridX", DISPATCH_METHOD, null, pwPixelsX);
	}

	@Override
	@DeclDISPID(1610743897)
	public void _SetGridY(Integer pwPixelsY) throws ComException {
		assert(pwPixelsY != null);
		// Y counterpart of _SetGridX, with its own method id.
		_dispatchCall(1610743897, "_SetGridY", DISPATCH_METHOD, null, pwPixelsY);
	}

	@Override
	@DeclDISPID(1610743898)
	public void _GetGridY(ByRef<Integer> pwPixelsY) throws ComException {
		assert(pwPixelsY != null);
		// The result arrives only through pwPixelsY.
		_dispatchCall(1610743898, "_GetGridY", DISPATCH_METHOD, null, pwPixelsY);
	}

	@Override
	@DeclDISPID(395)
	public void setDrawBuffer(Integer prop) throws ComException {
		assert(prop != null);
		// DrawBuffer is a plain Integer property, and a non-null reply from getDrawBuffer must be
		// an Integer.
		_dispatchCall(395, "DrawBuffer", DISPATCH_PROPERTYPUT, prop);
	}

	@Override
	@DeclDISPID(395)
	public Integer getDrawBuffer() throws ComException {
		Object result = _dispatchCall(395, "DrawBuffer", DISPATCH_PROPERTYGET, null);
		return result == null ? null : (Integer)result;
	}

	/**
	 * Create a new instance of COM object
	 * {C62A69F0-16DC-11CE-9E98-00AA00574A4F}.
	 */
	public UserForm() throws ComException {
		// The first string is the same class id as the @CoClass annotation, so keep the two copies
		// in step. The second string is passed to the Dispatch constructor alongside it.
		super("{C62A69F0-16DC-11CE-9E98-00AA00574A4F}", "{04598FC8-866C-11CF-AB7C-00AA00C08FCF}");
	}

	/**
	 * wrap IDispatch pointer
	 */
	protected UserForm(long ndisp) {
		// Takes an existing dispatch pointer held as a long instead of creating an object by class
		// id. Because it is protected, only subclasses and code in this package can call it.
		super(ndisp);
	}

	@Override
	public String toString() {
		// Wraps Dispatch.toString's text, so a base text of X prints as [UserFormX].
		return "[UserForm" + super.toString() + "]";
	}
}
