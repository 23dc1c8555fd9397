/*
 * Carries one N51A7CheckAuthByMedia.Response, stored at construction and exposed only through
 * getResponse, with no setter to replace it.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;

public class CheckAuthEvent {

    private N51A7CheckAuthByMedia.Response response;

    public CheckAuthEvent (N51A7CheckAuthByMedia.Response response) {
        this.response = response;
    }

    public N51A7CheckAuthByMedia.Response getResponse () {
        return response;
    }
}
