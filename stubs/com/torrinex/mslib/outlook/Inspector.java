// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the Inspector class, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.Dispatch;

public class Inspector extends Dispatch implements _Inspector {
    protected Inspector(long ndisp) { super(ndisp); }
}
