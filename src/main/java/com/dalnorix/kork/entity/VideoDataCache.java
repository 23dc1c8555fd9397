/*
 * Keeps a serializable map from string keys to per-video statistics records. The map starts out
 * empty rather than null, so callers can put entries into it without checking for null first.
 */
package com.dalnorix.kork.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public final class VideoDataCache implements Serializable {

    public Map<String, VideoData> datas = new HashMap<> ();

    public static class VideoData implements Serializable {
        public String videoId = "";
        public String score = "";
        public int total_click = 0;
        public int collect_count = 0;
        public int good = 0;
        public int bad = 0;
        public int video_new_index = 0;
        public int time_len = 0;
        public String new_index_release_time = "";
        public int new_index = 0;
        public int all_index = 0;
        public String alias_name; // 别名
        public String upleftCornerUrl;
        public int viewType;

        /**
         * Two records are equal when their videoId strings match, whatever their counts and scores
         * differ by; hashCode reads the same field. videoId is initialised non-null and must stay
         * non-null, since both methods dereference it. It should also not change while the record
         * sits in a hash-based collection.
         */
        @Override
        @SuppressWarnings ("SimplifiableIfStatement")
        public boolean equals (Object o) {
            if (this == o) return true;
            if (o == null || getClass () != o.getClass ()) return false;

            VideoData videoData = (VideoData) o;

            return videoId.equals (videoData.videoId);
        }

        @Override
        public int hashCode () {
            return videoId.hashCode ();
        }
    }
}
