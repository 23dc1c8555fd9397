/*
 * Wraps an ArrayList of N39A32GetVideoRecomVideo.Response.Il items. The list reference is stored
 * and returned as is, so edits to the list are visible to every holder of the event.
 */
package com.dalnorix.kork.event;

import com.dalnorix.kork.entity.N39A32GetVideoRecomVideo;

import java.util.ArrayList;

public class RelateRecommendEvent {
    public RelateRecommendEvent (ArrayList<N39A32GetVideoRecomVideo.Response.Il> response) {
        this.response = response;
    }

    private ArrayList<N39A32GetVideoRecomVideo.Response.Il> response;

    public ArrayList<N39A32GetVideoRecomVideo.Response.Il> getResponse () {
        return response;
    }
}
