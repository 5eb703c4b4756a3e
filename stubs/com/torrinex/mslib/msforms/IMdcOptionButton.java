// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: IMdcOptionButton, with the members src OptionButton2 implements.
package com.torrinex.mslib.msforms;

import com.torrinex.com.IDispatch;
import com.torrinex.com.ComException;
import com.torrinex.mslib.stdole.Picture;

public interface IMdcOptionButton extends IDispatch {
    void setAccelerator(String value) throws ComException;
    String getAccelerator() throws ComException;
    void setAlignment(fmAlignment value) throws ComException;
    fmAlignment getAlignment() throws ComException;
    void setAutoSize(Boolean value) throws ComException;
    Boolean getAutoSize() throws ComException;
    void setBackColor(OLE_COLOR value) throws ComException;
    OLE_COLOR getBackColor() throws ComException;
    void setBackStyle(fmBackStyle value) throws ComException;
    fmBackStyle getBackStyle() throws ComException;
    void setCaption(String value) throws ComException;
    String getCaption() throws ComException;
    void setEnabled(Boolean value) throws ComException;
    Boolean getEnabled() throws ComException;
    void setFont(Font value) throws ComException;
    Font getFont() throws ComException;
    void setForeColor(OLE_COLOR value) throws ComException;
    OLE_COLOR getForeColor() throws ComException;
    void setLocked(Boolean value) throws ComException;
    Boolean getLocked() throws ComException;
    void setMouseIcon(Picture value) throws ComException;
    Picture getMouseIcon() throws ComException;
    void setMousePointer(fmMousePointer value) throws ComException;
    fmMousePointer getMousePointer() throws ComException;
    void setPicture(Picture value) throws ComException;
    Picture getPicture() throws ComException;
    void setPicturePosition(fmPicturePosition value) throws ComException;
    fmPicturePosition getPicturePosition() throws ComException;
    void setSpecialEffect(fmButtonEffect value) throws ComException;
    fmButtonEffect getSpecialEffect() throws ComException;
    void setTripleState(Boolean value) throws ComException;
    Boolean getTripleState() throws ComException;
    void setValue(Object value) throws ComException;
    Object getValue() throws ComException;
    void setWordWrap(Boolean value) throws ComException;
    Boolean getWordWrap() throws ComException;
    void setGroupName(String value) throws ComException;
    String getGroupName() throws ComException;
    void setTextAlign(fmTextAlign value) throws ComException;
    fmTextAlign getTextAlign() throws ComException;
}
