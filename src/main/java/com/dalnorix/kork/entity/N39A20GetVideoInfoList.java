/*
 * Requests details for a batch of video ids, and supplies a parser that adjusts the raw reply
 * before Gson reads it. The constructor joins the ids with commas into nns_video_ids and then sets
 * the tag. nns_info_type names four kinds of data that match the four members of ArgList.
 * DataParser strips byte order marks, decodes the body when the request is encrypted, and turns an
 * empty corner_mark array into an empty object so that it fits CornerMark.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.request.EncryptGsonParser;
import com.dalnorix.library.encrypt.EncryptManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * <b>功能：</b> 批量根据视频片源ID查看基本、媒资、标签、导演、演员、评分等数据<br>
 */

public class N39A20GetVideoInfoList extends APIParams<N39A20GetVideoInfoList.Response> {

    private String nns_func = "get_video_info_list";
    private String nns_video_ids; //片源集合(用逗号分割)
    private String nns_info_type = "base_info,corner_mark,score,dynamic_data";   // 信息类型


    /**
     * Ids are joined in the set's iteration order, so with a HashSet the order is unspecified:
     * {"a","b"} can give "a,b" or "b,a". An empty set gives "". A null set throws
     * NullPointerException at iterator(), and a null element is appended as "null".
     */
    public N39A20GetVideoInfoList(Set<String> videoids){
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = videoids.iterator();
        while (it.hasNext()){
            String s = it.next();
            sb.append(s).append(",");
        }
        // 去掉末尾的逗号
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        nns_video_ids = sb.toString();

        setTag(N39A20GetVideoInfoList.class.getSimpleName() + "/" + nns_func);
    }


    @Override
    public String getApiName() {
        return "n39_a_20";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public static class Response implements Serializable {
        public Result result;
        public Data l;

        public static class Data implements Serializable {
            public ArrayList<Info> il;
        }

        public static class Info implements Serializable {
            public String type;
            public String id;
            public String estimateId;
            public String artithmeticId;
            public ArgList arg_list;
        }

        public static class ArgList implements Serializable {
	        public BaseInfo base_info;
            public CornerMark corner_mark;
            public String score;
            public DynamicDataBean dynamic_data;
		}

        public static class DynamicDataBean implements Serializable {
            public String total_click;
            public String collect_count;
        }

        public static class BaseInfo implements Serializable {
            public String img_h;
            public String name;
            public String img_s;
            public String collect_count;
            public String import_id;
            public String info;
            public String kind;
            public String video_new_index;
            public String alias_name;
            public String view_type;
            public String time_len_second;
			public String img_v;
            public String all_index;
            public String play_count_v2;
            public String new_index_release_time;
            public String series_id;
        }

        public static class CornerMark implements Serializable {
            public String corner_mark_img_1;
        }

        public static class Result implements Serializable {
            public int state;
            public String reason;
        }
    }

    public static class DataParser extends EncryptGsonParser<Response> {
        @Override
        protected void parse(String data) throws Exception {
            // The byte order mark is removed from the raw text before decoding. N36MetaData's
            // parser removes it only after wrapping.
            data = data.replace("\ufeff", "");

            if (apiParams != null && apiParams.isEncrypt()) {
                data = EncryptManager.getEncryptor().decode(apiParams.getCodec(), apiParams.getApiName(), data);
            }

            // Gson cannot read an empty JSON array into the CornerMark object, so "corner_mark":[]
            // becomes "corner_mark":{}, which leaves corner_mark_img_1 null. Only that exact
            // spelling, with no spaces, is matched.
            data = data.replace("\"corner_mark\":[]", "\"corner_mark\":{}");

            // When gson is null the adjusted text is discarded and nothing is parsed.
            if (gson != null) {
                gson.parse(data.getBytes());
            }
        }
    }
}
