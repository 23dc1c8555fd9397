/*
 * Describes a paged media search keyed by a search string and a category id. The response carries
 * page and item counts, per-category counts and the matching items. The constructor sets all four
 * inputs, while nns_search_type is fixed to three pipe-separated match modes that nothing in the
 * class changes. getParentApi returns null, and the constructor sets no tag, base URL or
 * encryption flag. Page and item counts in the response are strings, not ints.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.List;

public class N39A31SearchEntity extends APIParams<N39A31SearchEntity.Response> {
    private String nns_func = "search_media_assets_item_v2";
    private String nns_search_key;
    private String nns_media_assets_category_id;
    /**
     * Three modes joined by |; no constructor overrides it, so every search sends all three.
     */
    private String nns_search_type = "pinyin_likechar|en_likechar|name_likechar";
    /**
     * The 0 and 20 defaults are always overwritten by the only constructor, so they matter only if
     * another constructor is added.
     */
    private int nns_page_index = 0;
    private int nns_page_size = 20;

    @Override
    public String getApiName() {
        return "n39_a_31";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        // Returns null rather than a parent class, unlike the requests that name N1AMain.
        return null;
    }

    public N39A31SearchEntity(String videoClass, String searchKey, int pageIndex, int pageSize) {
        nns_search_key = searchKey;
        nns_media_assets_category_id = videoClass;
        nns_page_index = pageIndex;
        nns_page_size = pageSize;
    }

    public static class Response implements Serializable {
        public String count_pages;

        public Result result;
        public String count_num;

        public List<Count> assets_category_count;

        public List<MusicItem> item;

        public static class Result implements Serializable {
            public String state;
            public String reason;
        }

        /**
         * Every field is a String, including clicks, counts, scores and times, so callers must
         * convert them before doing arithmetic.
         */
        public static class MusicItem implements Serializable {
            public String actor;
            public String img_big;
            public String img_v;
            public String new_index_release_time;
            public String watch_focus;
            public String view_type;
            public String desc;
            public String media_assets_id;
            public String category_id;
            public String img_normal;
            public String week_clicks;
            public String asset_import_id;
            public String video_id;
            public String img_small;
            public String price_type;
            public String total_clicks;
            public String img_h;
            public String video_type;
            public String id;
            public String month_clicks;
            public String name;
            public String all_index;
            public String corner_mark;
            public String day_clicks;
            public String corner_mark_img;
            public String point;
            public String new_index;
            public String online_time;
            public String time_len;
            public String play_count;
            public String collect_count;
            public String img_s;
            public String billing;
            public String play_count_v2;
            public String ui_style;
            public String user_score;
        }

        public static class Count implements Serializable {
            public String media_assets_id;
            public String count;
        }
    }
}
