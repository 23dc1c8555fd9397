/*
 * Wraps one N215A5RefreshToken.Response passed to the constructor, and getResponse returns that
 * same reference; the class has no setter.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N215A5RefreshToken;

public class RefreshTokenEvent {
    private N215A5RefreshToken.Response response;

    public RefreshTokenEvent (N215A5RefreshToken.Response response) {
        this.response = response;
    }

    public N215A5RefreshToken.Response getResponse () {
        return response;
    }
}
