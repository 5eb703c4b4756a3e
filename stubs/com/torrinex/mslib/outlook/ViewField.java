// Stand-in for the Outlook type library wrappers (com.torrinex.mslib.outlook), which can't be had here: the ViewField class, none of its members used.
package com.torrinex.mslib.outlook;

import com.torrinex.com.Dispatch;

public class ViewField extends Dispatch implements _ViewField {
    protected ViewField(long ndisp) { super(ndisp); }
}
