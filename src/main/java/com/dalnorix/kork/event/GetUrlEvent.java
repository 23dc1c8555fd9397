/*
 * Wraps one N51A8ApplyPlay.Response set in the constructor; getResponse hands back that same
 * reference, which is null if null was passed.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N51A8ApplyPlay;

public class GetUrlEvent {

    private N51A8ApplyPlay.Response response;

    public GetUrlEvent (N51A8ApplyPlay.Response response) {
        this.response = response;
    }

    public N51A8ApplyPlay.Response getResponse () {
        return response;
    }
}
