/*
 * Requests the channels linked to a media asset and category, and models the reply. The
 * constructor sets only the asset id and category id. nns_include_category and nns_extend_info
 * have fixed defaults, and nothing in this class assigns area code, proxy node id or order type,
 * so those stay null. The reply lists items with images, an arg_list of channel values and a
 * current_playbill block. No tag is set.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <b>功能：</b> N39A1GetChannelListByCategoryID<br>
 * 输入栏目查找栏目下关联的频道列表<br>
 */

public class N39A1GetChannelListByMediaAssetsID extends APIParams<N39A1GetChannelListByMediaAssetsID.Response> {
    private String nns_func = "get_channel_list";
    //	栏目ID
    private String nns_media_assets_id;
    private String nns_category_id;
    //	是否包含栏目信息
    private String nns_include_category = "0";
    private String nns_area_code;
    //	扩展字段(当前节目单)
    private String nns_extend_info = "current_playbill";
    private String nns_proxy_node_id;
    //	sort_asc(升序), sort_desc(降序)
    private String nns_order_type;

    /**
     *
     * @param id 栏目ID
     * @param category_id
     */
    public N39A1GetChannelListByMediaAssetsID(String id,String category_id){
        this.nns_media_assets_id = id;
        this.nns_category_id = category_id;
    }

    @Override
    public String getApiName() {
        return "n39_a_1";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    /**
     * Result and ArgList are declared at class level rather than inside Response, so other code
     * refers to them as N39A1GetChannelListByMediaAssetsID.Result and .ArgList.
     */
    public static class Result implements Serializable{
        public String state;
        public String reason;
    }
    /**
     * Every value is a String, including numeric-looking ones such as c_no and the c_ts_ limits,
     * so callers must convert them themselves.
     */
    public static class ArgList implements Serializable{
        public String instance_id;
        public String category;
        public String caps;
        public String template_id;
        public String dvb;
        public String back_record_dat;
        public String c_ts_default_pos;
        public String c_ts_limit_max;
        public String c_ts_limit_min;
        public String c_no;
        public String pay_status;
    }

    /**
     * 对应服务器 n39_a_1 的Response
     */
    public static class Response implements Serializable{
        public Result result;
        /**
         * l has type I, the wrapper that holds the count string and the item list il.
         */
        public I l;

        public static class PlaybillInfo implements Serializable{
            public String begin_time;
            public String time_len;
            public String video_id;
            public String day;
        }
        /**
         * type and name have defaults set by field initializers. Gson calls an available
         * no-argument constructor, so when it reads this class the defaults stay if the reply
         * omits those keys.
         */
        public static class CurrentPlaybill implements Serializable{
            public String type = "playbill";
            public String name = "content subsection12";
            public PlaybillInfo playbill_info;
        }
        public static class Item implements Serializable{
            public String id;
            public String name;
            public String type;
            public String img_normal;
            public String img_big;
            public String img_small;
            public String img_h;
            public String type_name;
            public ArgList arg_list;
            public String live_video_type;
            public String record_type;
            public String import_id;
            public String activity_id;
            public CurrentPlaybill current_playbill;
        }
        public static class I implements Serializable{
            public String count;
            public ArrayList<Item> il;
        }
    }
}
