// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: an in/out COM argument.
package com.torrinex.com;

public class ByRef<T> {
    public T value;
    public ByRef() {}
    public ByRef(T value) { this.value = value; }
}
