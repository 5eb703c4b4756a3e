// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the ItemProperties interface, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.IDispatch;

public interface ItemProperties extends IDispatch {}
