// Stand-in for the Outlook add-in framework (com.torrinex.joa), which can't be had here: when the Office host loads an add-in.
package com.torrinex.joa;

public enum LoadBehavior {
    LoadOnStart(3);
    public final int value;
    LoadBehavior(int value) { this.value = value; }
}
