/*
 * Holds the identity, schedule and progress of the item playing as public fields with matching
 * getters, plus a private ext_info map for extra key-value pairs. The constructor sets the
 * thirteen public fields in argument order without checks. ext_info is never a constructor
 * argument and starts empty. Since the fields are public, a change made through one reference is
 * seen through the getters and by every holder of the same instance.
 */
package com.dalnorix.data.acquisition.beanExternal;

import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

import java.util.HashMap;
import java.util.Map;

/**
 * What is playing. The player updates the public fields (current_position in ms) as it goes; each play
 * action report copies them.
 */
public class PlayParams implements BaseBeanExternal {
    public String asset_id;
    public String category_id;
    public String video_id;
    public VideoType video_type;
    public String episode_id;
    public String media_id;
    /**
     * playbill_start_time, playbill_length and current_position are primitives, so unlike the
     * other fields they are never null.
     */
    public long playbill_start_time;
    public long playbill_length;
    public String video_name;
    public String playbill_name;
    public String event_status;
    public String page_id;
    public long current_position;
    /**
     * Starts empty for every instance and is handed out by getExt_info itself, not as a copy.
     */
    private Map<String, Object> ext_info = new HashMap<>();

    public PlayParams(String asset_id, String category_id, String video_id, VideoType video_type, String episode_id,
                      String media_id, long playbill_start_time, long playbill_length, String video_name,
                      String playbill_name, String event_status, String page_id, long current_position) {
        this.asset_id = asset_id;
        this.category_id = category_id;
        this.video_id = video_id;
        this.video_type = video_type;
        this.episode_id = episode_id;
        this.media_id = media_id;
        this.playbill_start_time = playbill_start_time;
        this.playbill_length = playbill_length;
        this.video_name = video_name;
        this.playbill_name = playbill_name;
        this.event_status = event_status;
        this.page_id = page_id;
        this.current_position = current_position;
    }

    /**
     * A repeated key replaces the earlier value; HashMap also accepts null keys and values.
     */
    public void putExt_info(String key, Object value) {
        ext_info.put(key, value);
    }

    /**
     * The live map is returned, so entries added or removed through it change this object.
     */
    public Map<String, Object> getExt_info() {
        return ext_info;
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

    public VideoType getVideo_type() {
        return video_type;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public long getPlaybill_start_time() {
        return playbill_start_time;
    }

    public long getPlaybill_length() {
        return playbill_length;
    }

    public String getVideo_name() {
        return video_name;
    }

    public String getPlaybill_name() {
        return playbill_name;
    }

    public String getEvent_status() {
        return event_status;
    }

    public String getPage_id() {
        return page_id;
    }

    public long getCurrent_position() {
        return current_position;
    }
}
