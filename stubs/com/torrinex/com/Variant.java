// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: a VARIANT argument, passed as the plain value (enums as their int).
package com.torrinex.com;

public class Variant<T> extends ByRef<T> {
    public static <T> Object param(T value) { return value instanceof ComEnum ? (Object) ((ComEnum) value).value : value; }
}
