/*
 * Describes a vote request for one video and its response, which carries the video's vote count
 * and the user's vote data. The constructor fills the user id from Tools.getUniqueId at
 * construction time and turns encryption off. No tag is set.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;
import com.dalnorix.kork.utils.Tools;

import java.io.Serializable;

public final class N40CSetVideoVote extends APIParams<N40CSetVideoVote.Response> {
    private String nns_func = "set_video_vote";
    private String nns_video_id;
    private String nns_user_id;

    @Override
    public String getApiName() {
        return "n40_c_5";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return N1AMain.class;
    }

    public N40CSetVideoVote(String videoId) {
        nns_user_id = Tools.getUniqueId();
        nns_video_id = videoId;
        setEnableEncrypt(false);
    }

    public static class Response implements Serializable {
        public List l;

        public Result result;

        /**
         * Shadows java.util.List within Response.
         */
        public static class List implements Serializable {
            /**
             * il holds a single Index rather than a list, unlike the il lists in sibling
             * responses.
             */
            public Index il;
        }

        public static class Result implements Serializable {
            public String state;
            public String reason;
        }

        public static class Index implements Serializable {
            public VideoData video_data;

            public UserData user_data;
        }

        public static class UserData implements Serializable {
            public String user_rate_vote_count;

            public String user_id;
        }

        public static class VideoData implements Serializable {
            public String video_id;

            public String vote_count;
        }
    }
}
