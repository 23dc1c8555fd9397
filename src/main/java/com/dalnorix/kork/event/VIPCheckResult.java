/*
 * Wraps one N51A7CheckAuthByMedia.Response, the same type that CheckAuthEvent wraps; it is stored
 * at construction and returned unchanged by getResponse.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;

public class VIPCheckResult {

    private N51A7CheckAuthByMedia.Response response;

    public VIPCheckResult (N51A7CheckAuthByMedia.Response response) {
        this.response = response;
    }

    public N51A7CheckAuthByMedia.Response getResponse () {
        return response;
    }
}
