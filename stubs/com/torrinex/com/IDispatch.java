// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: the automation interface every COM object has.
package com.torrinex.com;

import java.util.function.Consumer;

public interface IDispatch {
    boolean is(Class<?> type);
    <T> T as(Class<T> type);
    <T> void _fireEvent(Class<T> listenerType, Consumer<T> call);
}
