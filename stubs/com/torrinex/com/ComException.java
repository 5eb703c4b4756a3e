// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: the error a COM call raises, unchecked.
package com.torrinex.com;

public class ComException extends RuntimeException {
    public ComException(String message) { super(message); }
    public ComException(String message, Throwable cause) { super(message, cause); }
}
