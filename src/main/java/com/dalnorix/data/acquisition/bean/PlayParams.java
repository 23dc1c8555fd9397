/*
 * Adds no state or behavior, so an instance can be used wherever beanExternal.PlayParams is
 * expected.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.beanExternal.type.VideoType;

/**
 * The old name of what is playing; the fields and getters are beanExternal.PlayParams'.
 */
public class PlayParams extends com.dalnorix.data.acquisition.beanExternal.PlayParams {

    /**
     * Passes all thirteen arguments to the parent in the same order; no value is checked or
     * changed here.
     */
    public PlayParams(String asset_id, String category_id, String video_id, VideoType video_type, String episode_id,
                      String media_id, long playbill_start_time, long playbill_length, String video_name,
                      String playbill_name, String event_status, String page_id, long current_position) {
        super(asset_id, category_id, video_id, video_type, episode_id, media_id, playbill_start_time,
                playbill_length, video_name, playbill_name, event_status, page_id, current_position);
    }
}
