/*
 * Builds a paged request for the episode index list of one video and declares the response, which
 * wraps the list under il, then i, then index_list. The two constructors fill different
 * parameters. The first sets video type and page index, keeps a page size of 1 and sets the tag.
 * The second sets page size and sort type, leaves type and page index at 0 and sets no tag.
 * nns_ignore_media stays 0 in both.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public final class N39A30GetVideoIndexList extends APIParams<N39A30GetVideoIndexList.Response> {
    private String nns_func = "get_video_index_list";
    public String nns_video_id;
    public int nns_video_type;
    public int nns_page_index;
    /**
     * With this default of 1, the first constructor asks for one entry per page; only the second
     * constructor changes it.
     */
    public int nns_page_size = 1;
    public int nns_ignore_media = 0;
    private String nns_sort_type;


    @Override
    public String getApiName() {
        return "n39_a_30";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N39A30GetVideoIndexList(String videoId, int type, int index) {
        nns_video_id = videoId;
        nns_video_type = type;
        nns_page_index = index;

        setTag(N39A30GetVideoIndexList.class.getSimpleName() + "/" + nns_func);
    }

    /**
     * Does not call setTag, and nns_video_type and nns_page_index keep their int default of 0, so
     * callers of this form always get page 0.
     */
    public N39A30GetVideoIndexList(String videoId, int size, String sortType) {
        nns_video_id = videoId;
        nns_page_size = size;
        nns_sort_type = sortType;
    }

    public static class Response implements Serializable {
        public Result result;

        public IlData il;

        public static class Result implements Serializable {
            public String state;

            public String reason;
        }

        public static class IlData implements Serializable {
            public IData i;
        }

        public static class IData implements Serializable {
            public IndexList index_list;
        }

        public static class IndexList implements Serializable {
            public ArrayList<Index> index;

            public String video_id;
            public String index_order;
        }

        public static class Index implements Serializable {
            public String media_tags;
            public String time_len;
            public String img;
            public String watch_focus;
            public String name;
            public String user_score;
            public String original_id;
            public String online_time;
            public String id;
            public String play_count;
            /**
             * Unlike its string neighbours, index is declared int, so it reads 0 when unset.
             */
            public int index;
            public ArrayList<Media> media_list;
        }

        public static class Media implements Serializable {
            public String tag;
            public String url;
            public String state;
            public String caps;
            public String dimensions;
            public String id;
            public String type;
            public String user_score;
            public String online_time;
        }
    }
}
