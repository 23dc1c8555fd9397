/*
 * Requests one page of items under a media asset and category, and models the reply: category
 * info, paging counters and the item list. The constructor takes all four values from the caller,
 * so the field defaults of page 0 and size 20 are always overwritten. It then builds the tag from
 * nns_func. Each VideoItem carries poster URLs and an arg_list of descriptive values whose
 * meanings are given in its field comments.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public class N39A15GetVideoInfo extends APIParams<N39A15GetVideoInfo.Response>{

    private String nns_func  = "get_media_asset_list_v2";
    private String nns_media_asset_id; //	栏目ID	nns_media_asset_list_id	不可为空
    private String nns_category_id; //	分类ID	栏目分类ID	不可为空
    private int nns_page_index = 0; //	当前页	默认从0开始	不可为空
    private int nns_page_size = 20; //	每页条数	默认20	不可为空

    /**
     * No checks are made: a null id, a negative page index or a zero page size is stored exactly
     * as given.
     */
    public N39A15GetVideoInfo(String nns_media_asset_id, String nns_category_id, int nns_page_index, int nns_page_size) {
        this.nns_media_asset_id = nns_media_asset_id;
        this.nns_category_id = nns_category_id;
        this.nns_page_index = nns_page_index;
        this.nns_page_size = nns_page_size;

        // The tag depends only on nns_func, for example
        // "N39A15GetVideoInfo/get_media_asset_list_v2", so every page request gets the same tag.
        setTag(N39A15GetVideoInfo.class.getSimpleName() + "/" + nns_func);
    }

    @Override
    public String getApiName() {
        return "n39_a_15";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        /**
         * The list payload arrives under the key l, hence the short field name.
         */
        public Data l;

        public static class Result implements Serializable {
            public int state;
            public String reason;
        }

        public static class Data implements Serializable {
            public CategoryInfo category_info; //包含字段, begin_time, end_time, ui_style; //UI布局模板（不同的模板数字不一样，不通用）
            public PageCtrl page_ctrl;
            //内容列表 (数据结构一至 内容容器}格式， 是动态栏目
            public ArrayList<VideoItem> il;
        }

        /**
         * Paging counters as the server sends them; nothing here checks cur_page against the
         * requested nns_page_index.
         */
        public static class PageCtrl implements Serializable {
            public int cur_page;
            public int total_rows;
            public int total_page;
        }

        public static class VideoItem implements Serializable {
            //内容ID
            public String id;
            //内容类型, 对应关系如下： 1：视频专辑； 2:视频片源： 3:视频集； 4:视频栏目
            public String type;
            //内容名称
            public String name;
            //大海报
            public String img_h;
            //中海报
            public String img_v;
            //小海报
            public String img_small;
            //视频集索引列表
            public ArgList arg_list;
            public String info;
        }

        /**
         * play_count, time_len, point, video_type and is_show_new_index are ints, and Gson cannot
         * read a non-numeric value into them. The other numeric-looking values, such as all_index
         * and vote_count, are Strings that keep whatever text arrives.
         */
        public static class ArgList implements Serializable {
            //年代/年份 ， 电影[cinema], 电视剧[tv_series]
            public String kind;
            //导演
            public String video_director;
            //演员
            public String video_actor;
            //外部ID/页面扩展字段
            public String video_id;
            //点播次数
            public int play_count;

            //剧集类型/剧集播出时间
            public String view_type;
            //节目介绍
            public String summary;
            //节目上线时间，记录格式：20140630，精确到天
            public String online_time;
            //视频总时长，单位秒
            public int time_len;
            //运营推荐点
            public int point;
            //专辑或集的投票次数（注意，点播的版本此字段含义不同，无此数据）
            public String vote_count;
            //视频最新上线时间，记录格式：20140630，精确到天
            public String new_index_release_time;
            //专辑总集数/视频集总数
            public String all_index;
            //专辑当前上映集数
            public String new_index;
            //视频资源类型, 1:点播， 2:直播预约， 3:直播回看
            public int video_type;
            //是否上映（预告片），等同是否有播放链接， 0：预告，1：正片
            public int is_show_new_index;
        }

        /**
         * Begin and end times are kept as plain strings in the 14-digit form noted beside them;
         * nothing in this class parses them.
         */
        public static class CategoryInfo implements Serializable {
            public int ui_style; //UI布局模板（不同的模板数字不一样，不通用）
            public String begin_time; //开始时间，首页的时候需要填充（格式：20170424234500）
            public String end_time; //结束时间，首页的时候需要填充（格式：20170424234500）
        }
    }
}
