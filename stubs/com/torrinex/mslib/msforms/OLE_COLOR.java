// Stand-in for the MSForms type library wrappers (com.torrinex.mslib.msforms), which can't be had here: an OLE_COLOR value.
package com.torrinex.mslib.msforms;

public class OLE_COLOR {
    private final Integer value;
    public OLE_COLOR(Integer value) { this.value = value; }
    public Integer getValue() { return value; }
}
