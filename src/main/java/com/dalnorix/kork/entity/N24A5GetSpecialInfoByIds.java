/*
 * Fetches info for one or more special topics through API n24_a_5, with N1AMain as its parent API.
 * It joins the given ids into one pipe-separated string and always asks for ad_info as extra data.
 * Response holds a status and a list of topic entries. Each entry has names, images, type, an
 * arg_list of schedule and display values, and a list of ad positions.
 */
package com.dalnorix.kork.entity;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalnorix.kork.request.APIParams;

import java.util.List;

public class N24A5GetSpecialInfoByIds extends APIParams<N24A5GetSpecialInfoByIds.Response> {

    private String nns_func = "get_special_info_by_ids";// 方法
    private String nns_special_ids;// 专题id，以 | 分隔
    private String nns_ext_data = "ad_info";//额外数据

    public N24A5GetSpecialInfoByIds(String... ids) {
        super();
        // Varargs allow zero ids, which gives an empty string; passing null as the whole array
        // throws in the loop.
        nns_special_ids = parseSpecialIdList(ids);
    }

    /**
     * Joins non-empty ids with '|'. For ("a", null, "", "b") the loop appends "a|" and then "b|",
     * and dropping the last char gives "a|b".
     */
    @NonNull
    private String parseSpecialIdList(String[] ids) {
        StringBuilder sb = new StringBuilder();
        for (String it : ids) {
            if (TextUtils.isEmpty(it)) {
                continue;
            }
            sb.append(it).append('|');
        }
        // The guard keeps deleteCharAt off an empty builder, which would throw when every id was
        // null or empty.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public String getApiName() {
        return "n24_a_5";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /******************************************* defined response data structure *************************************************/

    public static class Response {
        public ResultBean result;
        public LBean l;

        /**
         * This status has no sub_state, unlike the other responses here.
         */
        public static class ResultBean {
            public int state;
            public String reason;
        }

        public static class LBean {
            public List<IlBean> il;

            public static class IlBean {
                public String special_id;
                public String name;
                public String img0;
                public String img1;
                public String img2;
                public String type;
                public String special_type;
                public ArgListBean arg_list;
                public List<AdInfoBean> ad_info;

                public static class ArgListBean {
                    public String begin_time;
                    public String online_mode;
                    public String end_time;
                    public String index_ui;
                }

                public static class AdInfoBean {
                    public String ad_pos_id;
                    public String ad_pos_name;
                    public String ad_pos_width;
                    public String ad_pos_height;
                    public String ad_pos_content_type;
                    public String ad_pos_device_type;
                    public String ad_pos_priority;
                    public String ad_pos_is_force_play;
                    public String ad_pos_is_vip_closed;
                    public String ad_pos_is_product_closed;
                }
            }
        }
    }
}
