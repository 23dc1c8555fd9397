/*
 * Holds nine content fields of a loaded page as strings, each starting as "" so none is null
 * unless a setter is given null. Only the first five fields have setters here; the remaining four
 * can only be read through this class.
 */
package com.dalnorix.data.acquisition.bean;

/**
 * The content a loaded page shows, as the app collects it (see impl.PageDataImpl.loadPageData).
 */
public class PageLoadedBean {
    private String asset_id = "";
    private String category_id = "";
    private String video_id = "";
    private String video_name = "";
    private String episode_id = "";
    private String media_id = "";
    private String test_item_id = "";
    private String test_item_tag = "";
    private String recommend_code = "";

    public String getAsset_id() {
        return asset_id;
    }

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    /**
     * The remaining four getters have no setter here; an instance made with new returns "" from
     * each.
     */
    public String getMedia_id() {
        return media_id;
    }

    public String getTest_item_id() {
        return test_item_id;
    }

    public String getTest_item_tag() {
        return test_item_tag;
    }

    public String getRecommend_code() {
        return recommend_code;
    }
}
