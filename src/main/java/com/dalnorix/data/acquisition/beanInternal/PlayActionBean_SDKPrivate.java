/*
 * Records one play event together with what was playing: page and play ids, asset, category, video
 * and episode identifiers, the video's name and type, playbill details, the event's type, status,
 * time and duration, the report time and the start and end positions. Every value is a string with
 * its own setter called after construction, so a field left unset stays null. Only ext_info is
 * copied on the way in.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

import java.util.HashMap;
import java.util.Map;

/**
 * One play event (api, ready, play, pause, buffer, drag, error, finish, stop) with what was playing.
 */
public class PlayActionBean_SDKPrivate extends BaseBean_SDKPrivate {
    private String page_sid;
    private String play_sid;
    private String page_id;
    private String asset_id;
    private String category_id;
    private String video_id;
    private String video_name;
    /**
     * Kept as text, and nothing here checks it against VideoType's names.
     */
    private String video_type;
    private String episode_id;
    private String media_id;
    private String playbill_start_time;
    private String playbill_length;
    private String playbill_name;
    private String event_type;
    private String event_status;
    private String event_time;
    private String duration;
    private String report_time;
    private String start_play_pos;
    private String end_play_pos;
    /**
     * Null until setExt_info gets a non-null map, unlike the event value maps of the page and user
     * action beans, which start empty.
     */
    private HashMap<String, Object> ext_info;

    public PlayActionBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super(dataStore);
    }

    public void setPage_sid(String page_sid) {
        this.page_sid = page_sid;
    }

    public void setPlay_sid(String play_sid) {
        this.play_sid = play_sid;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public void setVideo_type(String video_type) {
        this.video_type = video_type;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public void setPlaybill_start_time(String playbill_start_time) {
        this.playbill_start_time = playbill_start_time;
    }

    public void setPlaybill_length(String playbill_length) {
        this.playbill_length = playbill_length;
    }

    public void setPlaybill_name(String playbill_name) {
        this.playbill_name = playbill_name;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public void setEvent_status(String event_status) {
        this.event_status = event_status;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setReport_time(String report_time) {
        this.report_time = report_time;
    }

    public void setStart_play_pos(String start_play_pos) {
        this.start_play_pos = start_play_pos;
    }

    public void setEnd_play_pos(String end_play_pos) {
        this.end_play_pos = end_play_pos;
    }

    /**
     * A copy: the player keeps changing its PlayParams' map after this event.
     */
    public void setExt_info(Map<String, Object> ext_info) {
        // A shallow copy: later puts and removes on the caller's map don't show here, but the
        // value objects are shared, and a null argument leaves the field null.
        this.ext_info = ext_info == null ? null : new HashMap<>(ext_info);
    }
}
