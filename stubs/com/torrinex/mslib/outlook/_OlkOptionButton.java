// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: _OlkOptionButton, with the members src OlkOptionButton implements.
package com.torrinex.mslib.outlook;

import com.torrinex.com.IDispatch;
import com.torrinex.com.ComException;
import com.torrinex.mslib.stdole.Font;
import com.torrinex.mslib.stdole.OLE_COLOR;
import com.torrinex.mslib.stdole.Picture;

public interface _OlkOptionButton extends IDispatch {
    String getAccelerator() throws ComException;
    void setAccelerator(String rhs) throws ComException;
    OlAlignment getAlignment() throws ComException;
    void setAlignment(OlAlignment rhs) throws ComException;
    OLE_COLOR getBackColor() throws ComException;
    void setBackColor(OLE_COLOR rhs) throws ComException;
    OlBackStyle getBackStyle() throws ComException;
    void setBackStyle(OlBackStyle rhs) throws ComException;
    String getCaption() throws ComException;
    void setCaption(String rhs) throws ComException;
    Boolean getEnabled() throws ComException;
    void setEnabled(Boolean rhs) throws ComException;
    Font getFont() throws ComException;
    OLE_COLOR getForeColor() throws ComException;
    void setForeColor(OLE_COLOR rhs) throws ComException;
    String getGroupName() throws ComException;
    void setGroupName(String rhs) throws ComException;
    Picture getMouseIcon() throws ComException;
    void setMouseIcon(Picture rhs) throws ComException;
    OlMousePointer getMousePointer() throws ComException;
    void setMousePointer(OlMousePointer rhs) throws ComException;
    Object getValue() throws ComException;
    void setValue(Object rhs) throws ComException;
    Boolean getWordWrap() throws ComException;
    void setWordWrap(Boolean rhs) throws ComException;
}
