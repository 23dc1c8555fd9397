/*
 * Requests the item list of a dynamic category and models the reply. The reply has a result plus
 * l.il, a list of lists of entries, and each entry wraps a total and a content list of video
 * items. The constructor fills the asset id, the device MAC without colons in upper case, a fixed
 * sp id and a device id from Tools. Unlike the other replies in this package, these Response
 * classes do not implement Serializable.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.Tools;

import java.util.List;

public class N39A26GetDynamicCategoryItemList extends APIParams<N39A26GetDynamicCategoryItemList.Response> {

    private String nns_media_asset_id;
    private String nns_func = "get_dynamic_category_item_list";
    private String nns_sp_id;
    private String nns_mac;
    private String nns_device_id;
    private String nns_category = "8";

    public N39A26GetDynamicCategoryItemList(String id) {
        this.nns_media_asset_id = id;
        // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
        // "AABBCCDDEEFF". A null from getMacAddress would make the constructor throw
        // NullPointerException.
        this.nns_mac = Tools.getMacAddress().replaceAll(":", "").toUpperCase();
        this.nns_sp_id = "xjdx_uyg";
        // Read once, at construction, from Tools.getUniqueId.
        this.nns_device_id = Tools.getUniqueId();
    }

    @Override
    public String getApiName() {
        return "n39_a_26";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response {

        public ResultBean result;
        public LBean l;

        public static class ResultBean {
            public String state;
            public String reason;
        }

        public static class LBean {
            /**
             * il is a list of lists, so an entry is reached as l.il.get(i).get(j), and an empty
             * inner list is possible.
             */
            public List<List<IlBeanX>> il;

            public static class IlBeanX {
                public String id;
                public String type;
                public String artithmeticId;
                public String estimateId;
                public ArgListBean arg_list;

                public static class ArgListBean {
                    /**
                     * total is read separately from content_list.il, and nothing here checks that
                     * it equals that list's size.
                     */
                    public int total;
                    public ContentListBean content_list;

                    public static class ContentListBean {
                        public List<IlBean> il;

                        public static class IlBean {
                            public String type;
                            public String video_id;
                            public String media_asset_id;
                            public String category_id;
                            public String recommend_id;
                            public String index_ui_style;
                            public String time_len;
                            /**
                             * is_show_new_index and the score below are ints, so Gson cannot read
                             * non-numeric text in those keys. The other numeric-looking values,
                             * such as time_len and all_index, are Strings.
                             */
                            public int is_show_new_index;
                            public String view_type;
                            public String new_index;
                            public String all_index;
                            public String new_index_release_time;
                            public String img_v;
                            public String img_normal;
                            public String img_small;
                            public String img_big;
                            public String img_h;
                            public String name;
                            public String img_s;
                            public int douban_score;
                            public String asset_import_id;
                        }
                    }
                }
            }
        }
    }
}
