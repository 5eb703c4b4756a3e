// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: _NotesModule, with the members src NotesModule implements.
package com.torrinex.mslib.outlook;

import com.torrinex.com.ComException;
import com.torrinex.com.IDispatch;

public interface _NotesModule extends IDispatch {
    _Application getApplication() throws ComException;
    OlObjectClass getClass_() throws ComException;
    _NameSpace getSession() throws ComException;
    IDispatch getParent() throws ComException;
    OlNavigationModuleType getNavigationModuleType() throws ComException;
    String getName() throws ComException;
    Integer getPosition() throws ComException;
    void setPosition(Integer value) throws ComException;
    Boolean getVisible() throws ComException;
    void setVisible(Boolean value) throws ComException;
    _NavigationGroups getNavigationGroups() throws ComException;
}
