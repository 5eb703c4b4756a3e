// Stand-in for the OLE Automation type library wrappers (com.torrinex.mslib.stdole), which can't be had here: an OLE_XPOS_CONTAINER coordinate.
package com.torrinex.mslib.stdole;

public class OLE_XPOS_CONTAINER {
    private final Float value;
    public OLE_XPOS_CONTAINER(Float value) { this.value = value; }
    public Float getValue() { return value; }
}
