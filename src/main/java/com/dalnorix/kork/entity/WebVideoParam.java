/*
 * Holds the parameters of one video as public serializable fields. It also converts the numeric
 * video_type into a MediaParams.VideoType. The nested PromotionBean list is carried alongside and
 * printed element by element inside toString.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.player.mvp.bean.MediaParams;

import java.io.Serializable;
import java.util.List;

public class WebVideoParam implements Serializable {
    public String media_assets_id;
    public String category_id;
    public String video_id;
    public String name;
    public int video_type;
    public String video_point;
    public List<PromotionBean> promotion;

    /**
     * Maps 0 to VOD, 1 to LIVE and 2 to PLAYBACK. default is stacked with case 0, so any other
     * value, such as 7 or -1, also yields VOD, and the method never returns null.
     */
    public MediaParams.VideoType getVideoTypeEnum() {
        switch (video_type) {
        default:
        case 0:
            return MediaParams.VideoType.VOD;
        case 1:
            return MediaParams.VideoType.LIVE;
        case 2:
            return MediaParams.VideoType.PLAYBACK;
        }
    }

    public static class PromotionBean implements Serializable{
        public String id;
        public String title;
        public String titlech;
        public String url;

        @Override
        public String toString () {
            return "PromotionBean{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", titlech='" + titlech + '\'' +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    @Override
    public String toString () {
        // promotion prints through List.toString, which calls PromotionBean.toString for each
        // item, or prints the word null when the list is unset; video_point is printed without
        // quotes.
        return "WebVideoParam{" +
                "media_assets_id='" + media_assets_id + '\'' +
                ", category_id='" + category_id + '\'' +
                ", video_id='" + video_id + '\'' +
                ", name='" + name + '\'' +
                ", video_type=" + video_type +
                ", video_point=" + video_point +
                ", promotion=" + promotion +
                '}';
    }
}
