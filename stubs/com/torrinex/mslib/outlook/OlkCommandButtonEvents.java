// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: OlkCommandButtonEvents, with the members src OlkCommandButtonEventsImpl implements.
package com.torrinex.mslib.outlook;

import com.torrinex.com.IDispatch;
import com.torrinex.com.ComException;
import com.torrinex.mslib.stdole.OLE_XPOS_CONTAINER;
import com.torrinex.mslib.stdole.OLE_YPOS_CONTAINER;

public interface OlkCommandButtonEvents extends IDispatch {
    void onClick() throws ComException;
    void onDoubleClick() throws ComException;
    void onMouseDown(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException;
    void onMouseMove(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException;
    void onMouseUp(OlMouseButton Button, OlShiftState Shift, OLE_XPOS_CONTAINER X, OLE_YPOS_CONTAINER Y) throws ComException;
    void onEnter() throws ComException;
    void onExit(Boolean Cancel) throws ComException;
    void onKeyDown(Integer KeyCode, OlShiftState Shift) throws ComException;
    void onKeyPress(Integer KeyAscii) throws ComException;
    void onKeyUp(Integer KeyCode, OlShiftState Shift) throws ComException;
    void onAfterUpdate() throws ComException;
    void onBeforeUpdate(Boolean Cancel) throws ComException;
}
