/*
 * Fetches one page of a special topic's items through API n24_a_2, with N1AMain as its parent API,
 * given the topic id, page index and page size. Response holds count_num as a string and the list
 * of items. Each ItemBean is a flat record of strings covering ids, names, images, video details,
 * ratings, display settings and labels.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

/**
 * 获取专题内容列表
 */
public class N24A2GetSpecialItemList extends APIParams<N24A2GetSpecialItemList.Response> {

    private String nns_func = "get_special_item_list";// 方法
    private String nns_special_id;// 专题ID
    private int nns_page_index;// 页索引
    private int nns_page_size;// 页大小

    /**
     * Index and size are stored as given with no range check, so negative or zero values go into
     * the request unchanged.
     */
    public N24A2GetSpecialItemList(String speId, int index, int size) {
        super();
        nns_special_id = speId;
        nns_page_index = index;
        nns_page_size = size;
    }

    @Override
    public String getApiName() {
        return "n24_a_2";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /******************************************* defined response data structure *************************************************/

    public static class Response {

        /**
         * The total is a string, so callers convert it before paging math; e.g. "45" with page
         * size 20 gives three pages.
         */
        public String count_num;

        public List<ItemBean> item;

        public static class ItemBean {

            public String kind;

            public String packet_category_id;

            public String is_show_new_index;

            public String new_index;

            public String video_type;

            public String video_director;

            public String video_actor;

            public String video_id;

            public String cp_id;

            public String series_id;

            public String UK_level;

            public String US_level;

            public String name;

            public String id;

            public String eng_name;

            public String category_id;

            public String img1;

            public String img2;

            public String img0;

            public String video_time_len;

            public String type;

            public String is_online;

            public String mark_img;

            public String user_score;

            public String point;

            public String summary;

            public String watch_focus;

            public String imgh;

            public String imgs;

            public String imgv;

            public String view_type;

            public String mark;

            public String packet_id;

            public String special_id;

            public String video_wish;

            public String video_preview_type;

            public String ui_style;

            public String ex_url;

            /**
             * These index fields are strings too, so compare them as numbers only after parsing;
             * as text, "10" sorts before "9".
             */
            public String video_index;

            public String all_index;

            public String video_index_id;

            public String label_type;

            public String import_id;

            public String click;

            public String ab_test_data;

        }

    }

}
