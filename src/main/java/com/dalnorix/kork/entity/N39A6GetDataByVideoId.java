/*
 * Describes a request for per-video statistics for one or more video ids, and its response of
 * click, collect and vote counts per item. The ids travel as one comma-separated string. The Set
 * constructor builds that string after delegating to the String constructor, which turns
 * encryption off and sets the tag. Page size is Integer.MAX_VALUE and page index is 0, so a single
 * page is requested for all results.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public final class N39A6GetDataByVideoId extends APIParams<N39A6GetDataByVideoId.Response> {
    private String nns_func = "get_dy_data_by_video_id";
    private String nns_video_ids;
    /**
     * No constructor changes this Integer.MAX_VALUE page size.
     */
    private int nns_page_size = Integer.MAX_VALUE;
    private int nns_page_index = 0;

    @Override
    public String getApiName() {
        return "n39_a_6";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N39A6GetDataByVideoId(String videoIds) {
        nns_video_ids = videoIds;
        setEnableEncrypt(false);
        setTag(N39A6GetDataByVideoId.class.getSimpleName() + "/" + nns_func);
    }

    public N39A6GetDataByVideoId(Set<String> videoIds) {
        // Delegating first makes setEnableEncrypt(false) and setTag run for this form too;
        // nns_video_ids is then overwritten below.
        this("");
        StringBuilder stringBuilder = new StringBuilder();
        // Ids are joined in the Set's iteration order. For example, {a, b} becomes a,b once the
        // trailing comma is removed, and an empty set leaves an empty string.
        for (String id : videoIds) {
            stringBuilder.append(id).append(",");
        }
        // drop the trailing separator
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        nns_video_ids = stringBuilder.toString();
    }

    public static class Response implements Serializable {
        public Result result;

        public I l;

        public static class I implements Serializable {
            public ArrayList<Il> il;
        }

        public static class Il implements Serializable {
            public String id;

            public String type;

            public ArgList arg_list;
        }

        public static class ArgList implements Serializable {
            /**
             * score and zan_percent stay strings, while the counters are ints.
             */
            public String score;
            public String zan_percent;
            public int day_click;
            public int month_click;
            public int week_click;
            public int collect_count;
            public int total_click;
            public int bad;
            public int good;
        }

        public static class Result implements Serializable {
            public int state;

            public String reason;
        }
    }
}
