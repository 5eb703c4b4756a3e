// Stand-in for the OLE Automation type library wrappers (com.torrinex.mslib.stdole), which can't be had here: the Picture interface, none of its members used.
package com.torrinex.mslib.stdole;

import com.torrinex.com.IDispatch;

public interface Picture extends IDispatch {}
