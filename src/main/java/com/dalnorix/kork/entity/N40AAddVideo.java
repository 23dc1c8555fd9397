/*
 * Describes a request that adds a video to the collection or to the play record list, depending on
 * the func string passed to the constructor, and is bound to N40AVideoList. Public fields carry
 * the video identity, index and played times, and the api name is derived from nns_func.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import org.pinwheel.agility.field.Ignore;

public final class N40AAddVideo extends APIParams<N40AVideoList> {
    public String nns_media_asset_id;
    public String nns_video_id;
    public String nns_category_id;
    public int nns_video_type;
    public int nns_video_index;
    public long nns_time_len;
    public long nns_played_time_len;
    public String nns_tstv_begin_time;
    public String nns_tstv_time_len;

    @Ignore
    public static final String FUNC_COLLECT = "add_collect_v2";

    @Ignore
    public static final String FUNC_RECORD = "add_playlist_v2";

    private String nns_func;

    @Override
    public String getApiName() {
        // FUNC_COLLECT maps to n40_a_2 and FUNC_RECORD to n40_a_5; any other value, null included,
        // gives n40_a. equals is called on the constant, so a null nns_func throws nothing.
        return FUNC_COLLECT.equals(nns_func) ? "n40_a_2" :
                FUNC_RECORD.equals(nns_func) ? "n40_a_5" : "n40_a";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N40AAddVideo(String function) {
        nns_func = function;
    }
}
