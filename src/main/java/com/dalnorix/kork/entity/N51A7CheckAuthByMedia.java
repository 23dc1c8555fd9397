/*
 * Describes a request that checks whether playback of a media item is authorised, and the response
 * with the auth result, playback arguments and related products. The constructor stores its
 * category, asset and video ids, type and index, quality, day, begin and time length as given.
 * nns_is_need_other_quality is public and defaults to the string 1. The result adds new_state and
 * order_url to the usual state and reason, and every response field is a String.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N51A7CheckAuthByMedia extends APIParams<N51A7CheckAuthByMedia.Response> {
    /**
     * Public, so callers may change it after construction.
     */
    public String nns_is_need_other_quality = "1";

    private String nns_func = "check_auth_by_media";
    private String nns_category_id;
    private String nns_media_assets_id;
    private String nns_video_id;
    private int nns_video_type;
    private int nns_video_index;
    /**
     * No constructor argument fills nns_media_id, so it keeps its null default.
     */
    private String nns_media_id;
    private String nns_day;
    private String nns_begin;
    private String nns_time_len;
    private String nns_quality;

    @Override
    public String getApiName() {
        return "n51_a_7";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /**
     * Argument order differs from field order: quality comes before day, begin and timeLen, so
     * swapping these positional strings still compiles.
     */
    public N51A7CheckAuthByMedia(String category, String mediaAssId, String videoId, int videoType, int videoIndex, String quality, String day, String begin, String timeLen) {
        nns_category_id = category;
        nns_media_assets_id = mediaAssId;
        nns_video_id = videoId;
        nns_video_type = videoType;
        nns_video_index = videoIndex;
        nns_day = day;
        nns_begin = begin;
        nns_time_len = timeLen;
        nns_quality = quality;
    }

    public static class Response implements Serializable {
        public Result result;

        public ArgList arg_list;

        public ArrayList<Product> product_list;

        public static class Result implements Serializable {
            public String state;
            public String new_state;
            public String reason;
            public String order_url;
        }

        public static class ArgList implements Serializable {
            public String drm_encrypt_solution;
            public String is_support_coupon;
            public String preview_infos;
            public String is_support_preview;
            public String isothercdn;
            public String preview_time;
            public String client_ip;
            public String coupon_info;
            public String drm_flag;
            public String preview_free_index;
        }

        public static class Product implements Serializable {
            public String id;
            public String name;
            public String auth_state;
        }
    }
}
