/*
 * Describes a paged request for media asset items filtered by a media asset id, a category and a
 * video label, together with its response. The constructor sets those three values plus page index
 * and size, and sets a tag. nns_cp_id is never assigned, and nns_sort_type and
 * nns_include_category keep their defaults of default and 0. The response nests a result status,
 * category display info under i, and under l the paging control and the item list with per-item
 * argument data. None of these nested classes implements Serializable.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

public class N39A42GetMediaAssetsItemByLabelsV2 extends APIParams<N39A42GetMediaAssetsItemByLabelsV2.Response> {
    private String nns_func = "get_media_assets_item_by_labels_v2";
    private String nns_media_assets_id;
    private String nns_category_id;
    private String nns_cp_id;

    private int nns_page_index = 0;
    /**
     * The 0 and 1000 defaults are always replaced by the constructor's arguments.
     */
    private int nns_page_size = 1000;
    private String nns_sort_type = "default";
    private int nns_include_category = 0;
    /**
     * Starts as an empty string, but the constructor assigns the label argument, so it becomes
     * null if the caller passes null.
     */
    private String nns_video_label_id = "";

    @Override
    public String getApiName() {
        return "n39_a_42";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N39A42GetMediaAssetsItemByLabelsV2(String mediaId, String category, String label,
                                               int indexPageStart, int pageSize) {
        nns_media_assets_id = mediaId;
        nns_category_id = category;
        nns_page_index = indexPageStart;
        nns_page_size = pageSize;
        nns_video_label_id = label;
        // Tag example: N39A42GetMediaAssetsItemByLabelsV2/get_media_assets_item_by_labels_v2.
        setTag(N39A42GetMediaAssetsItemByLabelsV2.class.getSimpleName() + "/" + nns_func);
    }

    public static class Response {
        public ResultBean result;

        public IBean i;

        public LBean l;

        public static class ResultBean {
            public int state;
            public String reason;
        }

        public static class IBean {
            public CategoryInfoBean category_info;

            public static class CategoryInfoBean {
                public String ui_style;
                public String begin_time;
                public String end_time;
            }
        }

        public static class LBean {
            public PageCtrlBean page_ctrl;

            public List<IlBean> il;

            public static class PageCtrlBean {
                /**
                 * total_rows is a String while total_page and cur_page are ints.
                 */
                public String total_rows;
                public int total_page;
                public int cur_page;
            }

            public static class IlBean {
                public String type;
                public String cp_id;
                public String id;
                public String img_v;

                public String img_normal;
                public String img_s;
                public String img_small;
                public String img_h;
                public String img_big;

                public ArgListBean arg_list;
                public String name;

                public static class ArgListBean {
                    public String all_index;
                    /**
                     * is_show_new_index, new_index, douban_score and user_score are ints and
                     * default to 0 when unset; the other fields are strings.
                     */
                    public int is_show_new_index;
                    public int new_index;

                    public String new_index_release_time;
                    public int douban_score;

                    public String area;
                    public String kind;
                    public String online_time;
                    public String play_count_v2;

                    public String point;
                    public String video_director;
                    public String video_actor;
                    public int user_score;
                    public String collect_count;
                    public String video_id;
                    public String video_type;
                    public String time_len;
                    public String view_type;
                }
            }
        }
    }
}
