// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: IMdcCheckBox, with the members src IMdcCheckBoxImpl implements.
package com.torrinex.mslib.msforms;

import com.torrinex.com.IDispatch;
import com.torrinex.com.ComException;
import com.torrinex.mslib.stdole.Picture;

public interface IMdcCheckBox extends IDispatch {
    void setAccelerator(java.lang.String arg) throws ComException;
    java.lang.String getAccelerator() throws ComException;
    void setAlignment(fmAlignment arg) throws ComException;
    fmAlignment getAlignment() throws ComException;
    void setAutoSize(java.lang.Boolean arg) throws ComException;
    java.lang.Boolean getAutoSize() throws ComException;
    void setBackColor(OLE_COLOR arg) throws ComException;
    OLE_COLOR getBackColor() throws ComException;
    void setBackStyle(fmBackStyle arg) throws ComException;
    fmBackStyle getBackStyle() throws ComException;
    void setCaption(java.lang.String arg) throws ComException;
    java.lang.String getCaption() throws ComException;
    void setEnabled(java.lang.Boolean arg) throws ComException;
    java.lang.Boolean getEnabled() throws ComException;
    void setFont(Font arg) throws ComException;
    Font getFont() throws ComException;
    void setForeColor(OLE_COLOR arg) throws ComException;
    OLE_COLOR getForeColor() throws ComException;
    void setLocked(java.lang.Boolean arg) throws ComException;
    java.lang.Boolean getLocked() throws ComException;
    void setMouseIcon(Picture arg) throws ComException;
    Picture getMouseIcon() throws ComException;
    void setMousePointer(fmMousePointer arg) throws ComException;
    fmMousePointer getMousePointer() throws ComException;
    void setPicture(Picture arg) throws ComException;
    Picture getPicture() throws ComException;
    void setPicturePosition(fmPicturePosition arg) throws ComException;
    fmPicturePosition getPicturePosition() throws ComException;
    void setSpecialEffect(fmButtonEffect arg) throws ComException;
    fmButtonEffect getSpecialEffect() throws ComException;
    void setTripleState(java.lang.Boolean arg) throws ComException;
    java.lang.Boolean getTripleState() throws ComException;
    void setValue(java.lang.Object arg) throws ComException;
    java.lang.Object getValue() throws ComException;
    void setWordWrap(java.lang.Boolean arg) throws ComException;
    java.lang.Boolean getWordWrap() throws ComException;
    void setGroupName(java.lang.String arg) throws ComException;
    java.lang.String getGroupName() throws ComException;
    void setTextAlign(fmTextAlign arg) throws ComException;
    fmTextAlign getTextAlign() throws ComException;
}
