/*
 * Describes a request for the collection list or the play record list, chosen by the func string,
 * and bound to N40AVideoList.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import org.pinwheel.agility.field.Ignore;

public final class N40AGetVideoList extends APIParams<N40AVideoList> {
    @Ignore
    public static final String FUNC_COLLECT = "get_collect_list_v2";

    @Ignore
    public static final String FUNC_RECORD = "get_playlist_v2";

    private String nns_func;

    @Override
    public String getApiName() {
        // get_collect_list_v2 gives n40_a_1 and get_playlist_v2 gives n40_a_4; anything else, null
        // included, gives n40_a.
        return FUNC_COLLECT.equals(nns_func) ? "n40_a_1" :
                FUNC_RECORD.equals(nns_func) ? "n40_a_4" : "n40_a";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N40AGetVideoList(String function) {
        nns_func = function;
    }
}
