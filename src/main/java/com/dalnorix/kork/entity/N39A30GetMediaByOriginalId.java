/*
 * Describes a request that looks up a video and one of its episodes by their original ids,
 * together with the response type it is bound to. The constructor stores both ids and sets a tag
 * built from the class name and the func value. It replaces the base URL only when the global
 * parameter stb_n39_interface_url is non-empty; otherwise the base URL is left untouched. Response
 * groups a result status, video info, episode info and a list of media entries, and every field in
 * it is a String.
 */
package com.dalnorix.kork.entity;

import android.text.TextUtils;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.ConstantUtils;

import java.io.Serializable;
import java.util.ArrayList;

public final class N39A30GetMediaByOriginalId extends APIParams<N39A30GetMediaByOriginalId.Response> {
    private String nns_func = "get_media_by_original_id";
    private String nns_tag = "26";

    public String nns_video_original_id;
    public String nns_video_index_original_id;

    @Override
    public String getApiName() {
        return "n39_a_30";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N39A30GetMediaByOriginalId(String videoId, String videoIndexId) {
        this.nns_video_original_id = videoId;
        this.nns_video_index_original_id = videoIndexId;
        // The tag reads N39A30GetMediaByOriginalId/get_media_by_original_id, because nns_func is
        // initialised before the constructor body runs.
        setTag(N39A30GetMediaByOriginalId.class.getSimpleName() + "/" + nns_func);

        // TextUtils.isEmpty treats both null and an empty string as empty, so a missing global
        // parameter leaves the base URL unchanged. The parameter is looked up twice: once to test
        // it and once to use it.
        if (!TextUtils.isEmpty(ConstantUtils.getGlobalParams("stb_n39_interface_url"))) {
            setBaseUrl(ConstantUtils.getGlobalParams("stb_n39_interface_url"));
        }
    }

    public static class Response implements Serializable {
        public Result result;

        public VideoInfo video_info;

        public VideoIndexInfo video_index_info;

        public ArrayList<VideoMedia> video_media;

        public static class VideoMedia implements Serializable {
            public String id;

            public String type;

            public String user_score;

            public String tag;

            public String caps;

            public String state;

            public String dimensions;

            public String online_time;
        }

        public static class VideoIndexInfo implements Serializable {
            public String nns_drm_flag;
            public String nns_import_status;
            public String nns_index;
            public String nns_time_len;

            public String nns_import_id;
            public String nns_id;
            public String nns_name;
            public String nns_vod_id;
            public String nns_original_id;
        }

        public static class Result implements Serializable {
            public String state;

            public String reason;
        }

        public static class VideoInfo implements Serializable {
            public String nns_tag;
            public String nns_new_index;
            public String nns_all_index;

            public String nns_id;
            public String nns_name;
            public String nns_asset_import_id;
            public String nns_original_id;
        }
    }
}
