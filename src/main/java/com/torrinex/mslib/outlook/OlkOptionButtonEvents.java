/*
 * Declares the callbacks a handler implements for the option button's events, each bound by
 * @DeclDISPID to the numeric dispatch ID that identifies it, so those IDs must stay exactly as
 * declared. Mouse callbacks receive the button, the shift state and the container coordinates; key
 * callbacks receive a key code or character, plus the shift state for down and up.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.stdole.OLE_XPOS_CONTAINER;
import com.torrinex.mslib.stdole.OLE_YPOS_CONTAINER;

/**
 * Events supported by the Outlook option button control (OlkOptionButton)
 * 
 */
@CoInterface(guid = "{000672E1-0000-0000-C000-000000000046}")
public interface OlkOptionButtonEvents extends IDispatch {
	/**
	 * As an interface field this is implicitly static and final, so __TypeLib.load() runs once,
	 * when the interface itself is initialized.
	 */
	boolean __typelib__loaded = __TypeLib.load();

	/**
	 * -600 here and -601 to -607 below are the standard OLE stock-event dispatch IDs.
	 */
	@DeclDISPID(-600)
	public void onClick() throws ComException;

	@DeclDISPID(-601)
	public void onDoubleClick() throws ComException;

	@DeclDISPID(-605)
	public void onMouseDown(OlMouseButton button, OlShiftState shift, OLE_XPOS_CONTAINER x, OLE_YPOS_CONTAINER y) throws ComException;

	@DeclDISPID(-606)
	public void onMouseMove(OlMouseButton button, OlShiftState shift, OLE_XPOS_CONTAINER x, OLE_YPOS_CONTAINER y) throws ComException;

	@DeclDISPID(-607)
	public void onMouseUp(OlMouseButton button, OlShiftState shift, OLE_XPOS_CONTAINER x, OLE_YPOS_CONTAINER y) throws ComException;

	@DeclDISPID(-2147384830)
	public void onEnter() throws ComException;

	@DeclDISPID(-2147384829)
	public void onExit(Boolean cancel) throws ComException;

	@DeclDISPID(-602)
	public void onKeyDown(Integer keyCode, OlShiftState shift) throws ComException;

	@DeclDISPID(-603)
	public void onKeyPress(Integer keyAscii) throws ComException;

	@DeclDISPID(-604)
	public void onKeyUp(Integer keyCode, OlShiftState shift) throws ComException;

	@DeclDISPID(2)
	public void onChange() throws ComException;

	@DeclDISPID(-2147384832)
	public void onAfterUpdate() throws ComException;

	@DeclDISPID(-2147384831)
	public void onBeforeUpdate(Boolean cancel) throws ComException;

}
