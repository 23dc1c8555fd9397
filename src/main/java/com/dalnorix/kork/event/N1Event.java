/*
 * Wraps one N1AMain.Response given to the constructor, and getResponse returns that same
 * reference.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N1AMain;

public class N1Event {
    private N1AMain.Response response;

    public N1AMain.Response getResponse () {
        return response;
    }

    public N1Event (N1AMain.Response response) {
        this.response = response;
    }
}
