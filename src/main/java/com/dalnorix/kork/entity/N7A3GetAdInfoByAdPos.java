/*
 * Asks for the ad content of one ad position (API code n7_a_3, nns_func get_ad_info_by_ad_pos);
 * getParentApi returns null. The reply holds one AdInfo with four lists, for animations, texts,
 * images and videos. All four share a layout: interval, alpha, scale and action as strings, plus
 * an array of AdUrl entries. Each AdUrl carries a url, a video id and type, and a link.
 */
package com.dalnorix.kork.entity;

import com.dalnorix.kork.request.APIParams;

import java.io.Serializable;
import java.util.ArrayList;

public class N7A3GetAdInfoByAdPos extends APIParams<N7A3GetAdInfoByAdPos.Response> {

    private String nns_func="get_ad_info_by_ad_pos";
    private String nns_ad_pos_id;

    public N7A3GetAdInfoByAdPos(String ad_pos_id){
        nns_ad_pos_id=ad_pos_id;
    }

    @Override
    public String getApiName() {
        return "n7_a_3";
    }

    @Override
    protected Class<? extends APIParams> getParentApi() {
        return null;
    }

    public static class Response implements Serializable{

        public AdInfo ad_info;

    }
    /**
     * Nothing here gives the four lists defaults, so a list not filled from the reply stays null
     * and must be checked before use.
     */
    public static class AdInfo implements Serializable{
        public String id;
        public String name;
        public AnimateList animate_list;
        public TextList text_list;
        public ImageList image_list;
        public VideoList video_list;
    }

    /**
     * The four list classes repeat the same fields and differ only in the array name (animates,
     * texts, images, videos), which is the key the reply must use.
     */
    public static class AnimateList implements Serializable {
        public String interval;
        public String alpha;
        public String scale;
        public String action;
        public ArrayList<AdUrl> animates;
    }
    public static class TextList implements Serializable {
        public String interval;
        public String alpha;
        public String scale;
        public String action;
        public ArrayList<AdUrl> texts;
    }
    public static class ImageList implements Serializable {
        public String interval;
        public String alpha;
        public String scale;
        public String action;
        public ArrayList<AdUrl> images;
    }
    public static class VideoList implements Serializable {
        public String interval;
        public String alpha;
        public String scale;
        public String action;
        public ArrayList<AdUrl> videos;
    }
    public static class AdUrl implements Serializable {
        public String url;
        public String video_id;
        public String video_type;
        public String link;
    }

}
