/*
 * Describes a label-filtered, paged request for media asset items, with encryption turned off, and
 * a response listing page counts and items. The parameter fields and constructor match
 * N39A42GetMediaAssetsItemByLabelsV2, except for the func value, the api name n3_a_d_7 and N3A2EPG
 * as parent. The response is flat: counts sit at the top beside the item list, and most numeric
 * item fields are ints.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N3ADGetMediaListByLabel extends APIParams<N3ADGetMediaListByLabel.Response> {
    private String nns_func = "get_media_assets_item_by_labels";
    private String nns_media_assets_id;
    private String nns_category_id;
    private String nns_cp_id;

    private int nns_page_index = 0;
    private int nns_page_size = 1000;
    private String nns_sort_type = "default";
    private int nns_include_category = 0;
    private String nns_video_label_id = "";

    @Override
    public String getApiName() {
        return "n3_a_d_7";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        // N3A2EPG as parent sets this request apart from the others here, which name N1AMain or
        // return null.
        return N3A2EPG.class;
    }

    public N3ADGetMediaListByLabel(String mediaId, String category, String label,
                                   int indexPageStart, int pageSize) {
        nns_media_assets_id = mediaId;
        nns_category_id = category;
        nns_page_index = indexPageStart;
        nns_page_size = pageSize;
        nns_video_label_id = label;
        // nns_cp_id has no constructor argument and keeps its null default.
        setEnableEncrypt(false);
        setTag(N3ADGetMediaListByLabel.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response implements Serializable {
        public int count_pages;

        public int cur_pages;

        public int count_num;
        public ArrayList<Item> item;

        public static class Item implements Serializable {
            public int ui_style;
            public String video_ex_type;
            public String desc;
            public int point;
            public String img_normal;
            public String channel_index;
            public String img_v;
            public int index_count;
            public int play_count;
            public String media_assets_id;
            public String img_small;
            public int video_type;
            public String img_s;
            public String id;
            public String img_big;
            public String video_id;
            /**
             * session is a single char, the only char field among these responses.
             */
            public char session;
            public int user_score;
            public String img_h;
            public int new_index;
            public String category_id;
            public String name;
        }
    }
}
