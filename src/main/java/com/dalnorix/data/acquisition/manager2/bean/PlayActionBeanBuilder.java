/*
 * Turns a PlayParams object into a play-action report bean. The session ids, the event type and
 * the duration come from the constructor. Content fields such as page, asset, video, episode,
 * media and playbill data are copied from the source at build time, with numbers and enums
 * converted to strings.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.PlayEventType;
import com.dalnorix.data.acquisition.beanInternal.PlayActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

public class PlayActionBeanBuilder extends BeanBuilder<PlayParams, PlayActionBean_SDKPrivate> {
    private long duration;
    private PlayEventType eventType;
    private String pageSid;
    private String playSid;

    public PlayActionBeanBuilder(DataAcquisitionManager session, PlayParams source, String pageSid,
                                 String playSid, PlayEventType eventType, long duration) {

        super(session, source);
        this.pageSid = pageSid;
        this.playSid = playSid;
        this.eventType = eventType;
        this.duration = duration;
    }

    @Override
    protected PlayActionBean_SDKPrivate buildBean(DataAcquisitionManager session,
                                            PlayParams source) {

        PlayActionBean_SDKPrivate bean = new PlayActionBean_SDKPrivate(session);

        bean.setPage_sid(pageSid);
        bean.setPlay_sid(playSid);

        bean.setPage_id(source.getPage_id());
        bean.setAsset_id(source.getAsset_id());
        bean.setCategory_id(source.getCategory_id());
        bean.setVideo_id(source.getVideo_id());
        bean.setVideo_name(source.getVideo_name());
        // Enum values are reported by their lowercased constant name, so a constant written VOD
        // would become "vod"; a null video type throws a NullPointerException here.
        bean.setVideo_type(source.getVideo_type().name().toLowerCase());
        bean.setEpisode_id(source.getEpisode_id());
        bean.setMedia_id(source.getMedia_id());
        bean.setPlaybill_start_time(String.valueOf(source.getPlaybill_start_time()));
        bean.setPlaybill_length(String.valueOf(source.getPlaybill_length()));
        bean.setPlaybill_name(source.getPlaybill_name());
        bean.setExt_info(source.getExt_info());

        bean.setEvent_status(source.getEvent_status());

        bean.setEvent_time(String.valueOf(System.currentTimeMillis()));
        // The duration is whatever the caller passed in; nothing here measures it.
        bean.setDuration(String.valueOf(duration));
        bean.setEvent_type(eventType.name().toLowerCase());
        // Report time and event time come from two separate clock reads, so they can differ by a
        // millisecond or more.
        bean.setReport_time(String.valueOf(System.currentTimeMillis()));

        return bean;
    }
}
