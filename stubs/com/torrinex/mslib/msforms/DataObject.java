// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: the DataObject class, none of its members used.
package com.torrinex.mslib.msforms;

import com.torrinex.com.Dispatch;

public class DataObject extends Dispatch {
    protected DataObject(long ndisp) { super(ndisp); }
}
