/*
 * Carries one int result code, set at construction and read through getCode.
 */
package com.dalnorix.kork.event;

public class WXPayEvent {

    private int code;

    public WXPayEvent (int code) {
        this.code = code;
    }

    public int getCode () {
        return code;
    }
}
