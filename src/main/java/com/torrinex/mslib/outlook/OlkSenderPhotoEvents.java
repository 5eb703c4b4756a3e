/*
 * Declares the callbacks a handler implements for the sender photo control's click, double-click,
 * mouse and change events, each bound by @DeclDISPID to the dispatch ID that identifies it. Mouse
 * callbacks receive the button, the shift state and the container x and y positions.
 */
package com.torrinex.mslib.outlook;

import com.torrinex.com.CoInterface;
import com.torrinex.com.ComException;
import com.torrinex.com.DeclDISPID;
import com.torrinex.com.IDispatch;
import com.torrinex.mslib.stdole.OLE_XPOS_CONTAINER;
import com.torrinex.mslib.stdole.OLE_YPOS_CONTAINER;

/**
 * Events supported by the Outlook sender photo image control (OlkSenderPhoto)
 * 
 */
@CoInterface(guid = "{00067356-0000-0000-C000-000000000046}")
public interface OlkSenderPhotoEvents extends IDispatch {
	/**
	 * Implicitly static and final, so __TypeLib.load() runs once, when this interface is
	 * initialized.
	 */
	boolean __typelib__loaded = __TypeLib.load();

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

	@DeclDISPID(2)
	public void onChange() throws ComException;

}
