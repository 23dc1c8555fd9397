/*
 * Wraps an internal PlayParams with a per-instance UUID and a public start time, and converts it
 * on request into the beanExternal PlayParams.
 */
package com.dalnorix.data.acquisition.impl;

import com.dalnorix.data.acquisition.bean.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.dalnorix.data.acquisition.utils.Tools;

public class PlayDataImpl implements IPlayData {
    public long startTime = 0;
    public String uuid = Tools.getUUID();
    PlayParams playParams;

    public PlayDataImpl(PlayParams playParams) {
        this.playParams = playParams;
    }

    @Override
    public com.dalnorix.data.acquisition.beanExternal.PlayParams getPlayParams() {
        // Each call builds a new object. The video type is mapped by constant name, so valueOf
        // throws if the name is absent and a null type throws NullPointerException. startTime is
        // whatever was set, 0 by default.
        return new com.dalnorix.data.acquisition.beanExternal.PlayParams(
            playParams.getAsset_id(),
            playParams.getCategory_id(),
            playParams.getVideo_id(),
            VideoType.valueOf(playParams.getVideo_type().name()),
            playParams.getEpisode_id(),
            playParams.getMedia_id(),
            playParams.getPlaybill_start_time(),
            playParams.getPlaybill_length(),
            playParams.getVideo_name(),
            playParams.getPlaybill_name(),
            playParams.getEvent_status(),
            playParams.getPage_id(),
            startTime);
    }

}
