/*
 * Carries a named, typed notification whose body is held softly. It counts calls to addCall
 * against a limit set through setExpectedCall.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.INotification;

import java.lang.ref.SoftReference;

public class Notification implements INotification {

    /**
     * The garbage collector may clear this soft reference under memory pressure, so getBody can
     * later return null even when a non-null body was given.
     */
    private SoftReference<Object> body;
    private final Notify name;
    private final Notify.TYPE type;
    private int expectedCall;
    private int call;

    public Notification(Notify name) {
        this(name, null, Notify.TYPE.UNDEFINED);
    }

    public Notification(Notify name, Object body) {
        this(name, body, Notify.TYPE.UNDEFINED);
    }

    public Notification(Notify name, Object body, Notify.TYPE type) {
        this.name = name;
        this.body = new SoftReference<>(body);
        this.type = type;
    }

    @Override
    public Object getBody() {
        return this.body.get();
    }

    @Override
    public Notify getName() {
        return name;
    }

    @Override
    public Notify.TYPE getType() {
        return type;
    }

    private void delete() {
    }

    public void addCall() {
        call++;
        // If setExpectedCall was never called, expectedCall stays 0, so the first addCall already
        // reaches it, and so does every later call.
        if(call >= expectedCall) {
            delete();
        }
    }

    public void setExpectedCall(int _expectedCall) {
        this.expectedCall = _expectedCall;
    }
}
