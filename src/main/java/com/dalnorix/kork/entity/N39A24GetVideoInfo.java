/*
 * Requests one video's basic information and models the reply. The reply has a result, then i with
 * name, images and arg_list.vod_info, which holds credits, numeric values and lists of assets,
 * director labels and actor labels. The constructor stores the video id and builds the tag from
 * nns_func. nns_video_type starts at 0 and is public, so a caller may set it before use.
 */
package com.dalnorix.kork.entity;

import com.google.gson.annotations.SerializedName;
import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p> 功    能：获取影片基本信息 </p>
 */
public final class N39A24GetVideoInfo extends APIParams<N39A24GetVideoInfo.Response> {

    /**
     * Both request values are public, so they can be changed after construction.
     */
    public String nns_video_id;
    public int nns_video_type = 0;

    private String nns_func = "get_video_info_v3";

    public N39A24GetVideoInfo(String nns_video_id) {
        this.nns_video_id = nns_video_id;

        setTag(N39A24GetVideoInfo.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n39_a_24";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static final class Response implements Serializable {

        public Result result;
        /**
         * The single info object arrives under the key i.
         */
        public Info i;

        public static class Result implements Serializable {
            public String state;
            public String reason;
        }

        public static class Info implements Serializable {
            public String id;
            public ArgList arg_list;
            public String type;
            public String name;
			public String img_h;
			public String img_v;
			public String img_s;
        }

        public static class ArgList implements Serializable {
            public VodInfo vod_info;
        }

        public static class VodInfo implements Serializable {
            public String alias_name;
            public String original_id;
            public String import_id;
            public String director;
            public String actor;
            public String kind;
            public String area;
            public String show_time;
            /**
             * abstract is a Java keyword, so the JSON key of that name is mapped onto aAbstract.
             */
            @SerializedName("abstract")
            public String aAbstract;
            public int time_len;
            /**
             * point and user_score are floats, and time_len, view_type, index_count,
             * video_new_index, play_count and score_times are ints. Gson cannot read non-numeric
             * text in those keys.
             */
            public float point;
            public int view_type;
            public int index_count;
            public String index_order;
            public String index_ui_style;
            public int video_new_index;
            public int play_count;
            public String definition;
            public String offline_download_support;
            public int score_times;
            public float user_score;

            public String summary;

            public AssetList asset_list;

            public DirectorLabelList director_label_list;

            public ActorLabelList actor_label_list;
        }

        public static class AssetList implements Serializable {
            /**
             * Each list wrapper holds its array under a key named after its element:
             * asset_list.asset, director_label_list.director_label and
             * actor_label_list.actor_label.
             */
            public ArrayList<Asset> asset;
        }

        public static class Asset implements Serializable {
            public String asset_name;
            public String asset_id;
            public String category_name;
            public String category_id;
        }

        public static class DirectorLabelList implements Serializable {
            public ArrayList<DirectorLabel> director_label;
        }

        public static class DirectorLabel implements Serializable {
            public String label_id;
            public String name;
        }

        public static class ActorLabelList implements Serializable {
            public ArrayList<ActorLabel> actor_label;
        }

        public static class ActorLabel implements Serializable {
            public String label_id;
            public String name;
        }
    }
}
