/*
 * Carries one int result code, fixed at construction and read through getCode.
 */
package com.dalnorix.kork.event;

public class ShareReturnEvent {
    private int code;

    public ShareReturnEvent (int code) {
        this.code = code;
    }

    public int getCode () {
        return code;
    }
}
