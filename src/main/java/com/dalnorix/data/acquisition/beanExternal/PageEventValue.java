/*
 * All public string fields start as "", so only page_type has to be given; ab_info alone starts
 * null. The constructors fill page_type, or page_type plus six video fields, and the setters add
 * recommend_code and ab_info.
 */
package com.dalnorix.data.acquisition.beanExternal;

/**
 * The content a page shows. Its fields become the event_value of the page's reports.
 */
public class PageEventValue {
    public String page_type = "";
    public String asset_id = "";
    public String category_id = "";
    public String video_id = "";
    public String video_name = "";
    public String episode_id = "";
    public String media_id = "";
    /**
     * special_id and special_name have no setter or constructor argument here, so they change only
     * by writing the public fields.
     */
    public String special_id = "";
    public String special_name = "";
    public String recommend_code = "";
    public ABInfo ab_info;

    /**
     * Leaves every other string field at "" and ab_info null.
     */
    public PageEventValue(String pageType) {
        this.page_type = pageType;
    }

    public PageEventValue(String pageType, String assetId, String categoryId, String videoId, String videoName,
                          String episodeId, String mediaId) {
        // Arguments are stored as given; a null argument replaces the "" default with null.
        this.page_type = pageType;
        this.asset_id = assetId;
        this.category_id = categoryId;
        this.video_id = videoId;
        this.video_name = videoName;
        this.episode_id = episodeId;
        this.media_id = mediaId;
    }

    public void setRecommend_code(String recommend_code) {
        this.recommend_code = recommend_code;
    }

    public void setAb_info(ABInfo ab_info) {
        this.ab_info = ab_info;
    }

    public String getAsset_id() {
        return asset_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getMedia_id() {
        return media_id;
    }
}
