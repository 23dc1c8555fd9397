/*
 * Describes a request that deletes a collection or play record entry, chosen by the func string,
 * with the entry id held in nns_collect_id or nns_playlist_id; it is bound to N40AVideoList.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import org.pinwheel.agility.field.Ignore;

public final class N40ARemoveVideo extends APIParams<N40AVideoList> {

    public String nns_collect_id;
    public String nns_playlist_id;

    @Ignore
    public static final String FUNC_COLLECT = "delete_collect_v2";

    @Ignore
    public static final String FUNC_RECORD = "delete_playlist_v2";

    private String nns_func;

    @Override
    public String getApiName() {
        // delete_collect_v2 maps to n40_a_3 and delete_playlist_v2 to n40_a_6; any other value,
        // null included, gives n40_a.
        return FUNC_COLLECT.equals(nns_func) ? "n40_a_3" :
                FUNC_RECORD.equals(nns_func) ? "n40_a_6" : "n40_a";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N40ARemoveVideo(String function) {
        nns_func = function;
    }
}
