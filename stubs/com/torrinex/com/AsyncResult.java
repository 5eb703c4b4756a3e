// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: callback of an asynchronous call.
package com.torrinex.com;

@FunctionalInterface
public interface AsyncResult<T> { void setAsyncResult(T result, Throwable ex); }
