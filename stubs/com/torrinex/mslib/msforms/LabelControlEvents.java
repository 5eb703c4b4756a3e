// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the LabelControlEvents event interface.
package com.torrinex.mslib.msforms;

import com.torrinex.com.IDispatch;

public interface LabelControlEvents extends IDispatch {
    void onBeforeDragOver(ReturnBoolean Cancel, DataObject Data, Float X, Float Y, fmDragState DragState, ReturnEffect Effect, Short Shift);
    void onBeforeDropOrPaste(ReturnBoolean Cancel, fmAction Action, DataObject Data, Float X, Float Y, ReturnEffect Effect, Short Shift);
    void onClick();
    void onDblClick(ReturnBoolean Cancel);
    void onError(Short Number, ReturnString Description, Integer SCode, String Source, String HelpFile, Integer HelpContext, ReturnBoolean CancelDisplay);
    void onMouseDown(Short Button, Short Shift, Float X, Float Y);
    void onMouseMove(Short Button, Short Shift, Float X, Float Y);
    void onMouseUp(Short Button, Short Shift, Float X, Float Y);
}
