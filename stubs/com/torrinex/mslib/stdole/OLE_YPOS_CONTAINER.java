// Stand-in for the OLE Automation type library wrappers (com.torrinex.mslib.stdole), which can't be had here: an OLE_YPOS_CONTAINER coordinate.
package com.torrinex.mslib.stdole;

public class OLE_YPOS_CONTAINER {
    private final Float value;
    public OLE_YPOS_CONTAINER(Float value) { this.value = value; }
    public Float getValue() { return value; }
}
