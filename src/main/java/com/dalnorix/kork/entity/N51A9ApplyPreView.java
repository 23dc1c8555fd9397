/*
 * Holds the inputs for API call n51_a_9, with nns_func apply_preview_play and nns_preview fixed at
 * 1. It reuses N51A8ApplyPlay.Response as its reply type, so preview and play replies are read
 * through the same classes. The constructor takes the same nine values as N51A8ApplyPlay, copies
 * them into fields, and tags the request with the class name plus nns_func.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.Tools;

public final class N51A9ApplyPreView extends APIParams<N51A8ApplyPlay.Response> {
    private String nns_media_id;
    private String nns_func="apply_preview_play";
    private int nns_preview = 1;
    public String nns_is_need_other_quality ="1";

    public N51A9ApplyPreView(String nns_category_id, String nns_media_assets_id, String nns_video_id, int nns_video_type, int nns_video_index, String nns_quality, String nns_day, String nns_begin, String nns_time_len) {
        this.nns_category_id = nns_category_id;
        this.nns_media_assets_id = nns_media_assets_id;
        this.nns_video_id = nns_video_id;
        this.nns_video_type = nns_video_type;
        this.nns_video_index = nns_video_index;
        this.nns_day = nns_day;
        this.nns_begin = nns_begin;
        this.nns_time_len = nns_time_len;
        this.nns_quality = nns_quality;

        // As in N51A8ApplyPlay, nns_func is initialized before this runs, giving the tag
        // "N51A9ApplyPreViewapply_preview_play".
        setTag(N51A9ApplyPreView.class.getSimpleName()+nns_func);
    }

    private String nns_time_zone=Tools.getTimeZone();

    private String nns_category_id;
    private String nns_media_assets_id;
    private String nns_video_id;
    private int nns_video_type;
    private int nns_video_index;
    private String nns_day;
    private String nns_begin;
    private String nns_time_len;
    private String nns_quality;
    private int nns_preview_time;

    private String nns_clt_data;
    private String nns_is_allow_ncl;
    private String nns_drm_id;
    private String nns_caps;
    private String nns_carry;
    private String nns_proxy_node_id;



    @Override
    public String getApiName() {
        return "n51_a_9";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }
}
