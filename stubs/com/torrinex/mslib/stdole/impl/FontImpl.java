// Stand-in for the OLE Automation type library wrappers (com.torrinex.mslib.stdole.impl), which can't be had here: the FontImpl class, none of its members used.
package com.torrinex.mslib.stdole.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.stdole.Font;

public class FontImpl extends Dispatch implements Font {
    protected FontImpl(long ndisp) { super(ndisp); }
}
