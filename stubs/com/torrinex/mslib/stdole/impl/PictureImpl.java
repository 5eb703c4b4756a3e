// Stand-in for the OLE Automation type library wrappers (com.torrinex.mslib.stdole.impl), which can't be had here: the PictureImpl class, none of its members used.
package com.torrinex.mslib.stdole.impl;

import com.torrinex.com.Dispatch;
import com.torrinex.mslib.stdole.Picture;

public class PictureImpl extends Dispatch implements Picture {
    protected PictureImpl(long ndisp) { super(ndisp); }
}
