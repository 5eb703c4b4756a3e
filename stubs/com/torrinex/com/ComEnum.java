// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: base of the generated enum-like classes (one instance per value).
package com.torrinex.com;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntFunction;

public abstract class ComEnum {
    private static final Map<Class<?>, Map<Integer, ComEnum>> VALUES = new ConcurrentHashMap<>();
    public final int value;

    protected ComEnum(int value) { this.value = value; }

    @SuppressWarnings("unchecked")
    protected static <E extends ComEnum> E of(Class<E> type, int value, IntFunction<E> create) {
        return (E) VALUES.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).computeIfAbsent(value, create::apply);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "(" + value + ")"; }
}
