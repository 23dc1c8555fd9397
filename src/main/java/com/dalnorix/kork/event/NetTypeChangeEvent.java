/*
 * Carries one int network type code, set at construction and read through getNetType.
 */
package com.dalnorix.kork.event;

public class NetTypeChangeEvent {
    private int netType;

    public NetTypeChangeEvent (int netType) {
        this.netType = netType;
    }

    public int getNetType () {
        return netType;
    }
}
