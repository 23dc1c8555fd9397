/*
 * Requests a video's program schedule over a range of days and models the reply. The reply carries
 * a title, images, a result, time-shift bounds and a time zone in arg_list, and the schedule
 * entries under l.il. Each entry's own arg_list holds begin time, length, a play flag, day and
 * summary, all as strings. The constructor stores only the video id and sets no tag.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class N39A12GetPlayBill extends APIParams<N39A12GetPlayBill.Response> {

    //必填项
    private String nns_video_id;

    private String nns_func = "get_playbill_by_days";

    /**
     * Evaluated once, from Tools.getTimeZone, when the object is created; a later time zone change
     * does not update it.
     */
    private String nns_time_zone = Tools.getTimeZone();
    /**
     * Default day counts for the request; no member of this class changes them.
     */
    private int nns_before_day = 4;
    private int nns_after_day = 0;
    private String nns_language = "uyg";

    public N39A12GetPlayBill(String nns_video_id) {
        this.nns_video_id = nns_video_id;
    }

    @Override
    public String getApiName() {
        return "n39_a_12";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public String name;
        public String img_h;
        public String img_s;
        public String img_v;
        public Result result;
        public L l;
        public String type;
        public ArgList arg_list;

        public static class ArgList implements Serializable {
            public String ts_default_pos;
            public String ts_limit_max;
            public String ts_limit_min;
            public String time_zone;
        }

        public static class Result implements Serializable {
            /**
             * state is an int here, while several other replies in this package declare it as a
             * String, so code that compares results must use the matching type.
             */
            public int state;
            public String reason;
        }

        public static class L implements Serializable {
            public ArrayList<PlayBillList> il;
        }

        public static class PlayBillList implements Serializable {
            public String name;
            public String id;
            public DayArgList arg_list;
            public String type;
        }

        public static class DayArgList implements Serializable {
            public String begin_time;
            public String time_len;
            public String can_play;
            public String day;
            public String summary;
        }
    }
}
