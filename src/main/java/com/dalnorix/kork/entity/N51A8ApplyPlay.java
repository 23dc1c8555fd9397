/*
 * Holds the inputs for API call n51_a_8 (nns_func check_auth_and_get_media_by_media) and the shape
 * of its reply. The constructor copies nine caller values into private fields: category, asset and
 * video ids, video type and index, quality, day, begin and time length. It then sets a tag built
 * from the class name and nns_func. Other fields such as nns_time_zone and
 * nns_is_need_other_quality come from initializers. getApiName and getParentApi give the APIParams
 * base the API code and N1AMain.class. Response is a tree of public-field holders: a result
 * status, an argument list, the video with its index and media, and a product list.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public final class N51A8ApplyPlay extends APIParams<N51A8ApplyPlay.Response> {
    private String nns_media_id;
    /**
     * Field initializers run before the constructor body, so this value is already set when the
     * constructor builds the tag from it.
     */
    private String nns_func="check_auth_and_get_media_by_media";
    public String nns_is_need_other_quality ="1";

    public N51A8ApplyPlay(String nns_category_id, String nns_media_assets_id, String nns_video_id, int nns_video_type, int nns_video_index, String nns_quality, String nns_day, String nns_begin, String nns_time_len) {
        this.nns_category_id = nns_category_id;
        this.nns_media_assets_id = nns_media_assets_id;
        this.nns_video_id = nns_video_id;
        this.nns_video_type = nns_video_type;
        this.nns_video_index = nns_video_index;
        this.nns_day = nns_day;
        this.nns_begin = nns_begin;
        this.nns_time_len = nns_time_len;
        this.nns_quality = nns_quality;

        // The class name and nns_func are joined with no separator, giving the tag
        // "N51A8ApplyPlaycheck_auth_and_get_media_by_media".
        setTag(N51A8ApplyPlay.class.getSimpleName()+nns_func);
    }

    /**
     * Evaluated once per instance, before the constructor body runs, even though it is declared
     * after the constructor.
     */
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

    @Override
    public String getApiName() {
        return "n51_a_8";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /**
     * Nothing here gives any field a default, so a part not filled from the reply stays null.
     * Callers walking from result or video down through index to media must null-check each step.
     */
    public static class Response implements Serializable {
        public Result result;
        public ArgList arg_list;
        public Video video;
        public ArrayList<Product> product_list;
        public static class Result implements Serializable {
            public String state;
            public String reason;
            public String order_url;

            public String new_state;
        }
        public static class ArgList implements Serializable {
            public String client_ip;
            public String checked_product_id;
            public String preview_time;

            public String isothercdn;
            public String drm_flag;
            public String drm_encrypt_solution;
        }
        public static class Product implements Serializable {
            public String id;
            public String name;
            public String auth_state;
        }

        public static class Video implements Serializable {
            public String id;
            public String cp_id;
            public String is_support_ncl;
            public Index index;
        }
        public static class Index implements Serializable {
            public String index_num;
            public String id;
            public Media media;
            /**
             * Extra media entries held beside media; like every list here it can be null when not
             * filled.
             */
            public ArrayList<Media> media_other;
            public ArrayList<Meta> metadata;

        }
        public static class Meta implements Serializable {
            public String name;
            public String content;
            public String type;
            public String action;
            public String begin;
            public String end;
            public String img;
            public String url;
        }
        public static class Media implements Serializable {
            public String id;
            public String file_id;

            public String url;
            public String url_backup;
            public String begin_play_time;
            public String ts_default_pos;
            public String ts_limit_min;
            public String filetype;
            public String play_time_len;
            public String quality;
            public String dimensions;

            public String original_id;
            public String import_source;
            /**
             * Returns only the quality string, so printing or concatenating a Media shows its
             * quality (null if unset) rather than its URL or ids.
             */
            @Override
            public String toString() {
                return quality;
            }
        }
    }
}
