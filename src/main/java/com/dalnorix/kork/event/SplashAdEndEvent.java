/*
 * Carries one long adTime value, set at construction and read through getAdTime.
 */
package com.dalnorix.kork.event;

public class SplashAdEndEvent {
    public SplashAdEndEvent (long adTime) {
        this.adTime = adTime;
    }

    private long adTime;

    public long getAdTime () {
        return adTime;
    }
}
