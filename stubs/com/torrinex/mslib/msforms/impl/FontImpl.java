// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms.impl), which can't be had here: the FontImpl class, none of its members used.
package com.torrinex.mslib.msforms.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.msforms.Font;

public class FontImpl extends Dispatch implements Font {
    protected FontImpl(long ndisp) { super(ndisp); }
}
