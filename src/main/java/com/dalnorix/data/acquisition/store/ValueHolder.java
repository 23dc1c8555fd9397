package com.dalnorix.data.acquisition.store;

import java.io.Serializable;

/**
 * What KeyValueStore writes to disk for one key.
 */
public class ValueHolder implements Serializable {
    private final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
