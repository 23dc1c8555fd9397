/*
 * Wraps one N36MetaData.Response that is set once in the constructor and read back unchanged
 * through getResponse.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N36MetaData;

public class N36Event {
    private N36MetaData.Response response;

    public N36MetaData.Response getResponse () {
        return response;
    }

    public N36Event (N36MetaData.Response response) {
        this.response = response;
    }
}
