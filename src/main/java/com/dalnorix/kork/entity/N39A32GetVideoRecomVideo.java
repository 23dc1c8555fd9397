/*
 * Describes a request for videos recommended alongside a given video, paged four per page from
 * page 0, and its response with an item list, paging info and a result. The constructor stores the
 * video, media asset and category ids, and stores the video id a second time as
 * nns_exclude_video_ids. The nested response types are inner, non-static classes, so each instance
 * belongs to an enclosing Response instance.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N39A32GetVideoRecomVideo extends APIParams<N39A32GetVideoRecomVideo.Response> {
    private String nns_func = "get_video_recom_video";
    private String nns_category_id;
    private String nns_video_id;
    private String nns_media_assets_id;
    private int nns_page_index = 0;
    /**
     * No constructor changes page index or size, so every request asks for page 0 with 4 entries.
     */
    private int nns_page_size = 4;
    private String nns_exclude_video_ids;

    @Override
    public String getApiName() {
        return "n39_a_32";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N39A32GetVideoRecomVideo(String videoId, String mediaId, String videoCategory) {
        nns_video_id = videoId;
        nns_category_id = videoCategory;
        nns_media_assets_id = mediaId;
        // The same id fills both nns_video_id and nns_exclude_video_ids.
        nns_exclude_video_ids = videoId;
    }

    public class Response implements Serializable {
        public L l;

        public PageCtrl page_ctrl;

        public Result result;

        public class PageCtrl implements Serializable {
            public int total_page;
            public int cur_page;
            public int total_rows;
        }

        public class Result implements Serializable {
            public String reason;
            /**
             * state is an int here, whereas several sibling responses declare it as a String.
             */
            public int state;
        }

        public class ArgList implements Serializable {
            public String all_index;
            public String collect_count;
            public String new_index;
            public String is_show_new_index;
            public String new_index_release_time;
            public String online_time;
            public String play_count;
            public String time_len;
            public String video_director;
            public String video_actor;
            public String video_type;
            /**
             * user_score and point are ints, while the other arg_list values stay strings.
             */
            public int user_score;
            public int point;
            public String view_type;
            public String play_count_v2;
        }

        public class Il implements Serializable {
            public String name;
            public String type;
            public String id;
            public String info;
            public String img_v;
            public String img_s;
            public String img_h;

            public ArgList arg_list;
        }

        public class L implements Serializable {
            public ArrayList<Il> il;
        }
    }
}
