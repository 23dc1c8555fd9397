/*
 * Copies a UserActionData record field by field into a user-action report bean bound to the
 * session; no value is computed or converted.
 */
package com.dalnorix.data.acquisition.manager2.bean;

import com.dalnorix.data.acquisition.beanInternal.UserActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

public class UserActionBeanBuilder extends BeanBuilder<UserActionData, UserActionBean_SDKPrivate> {

    public UserActionBeanBuilder(DataAcquisitionManager session, UserActionData source) {
        super(session, source);
    }

    @Override
    protected UserActionBean_SDKPrivate buildBean(DataAcquisitionManager session, UserActionData source) {
        UserActionBean_SDKPrivate bean = new UserActionBean_SDKPrivate(session);
        bean.setPage_sid(source.page_sid);
        // Unlike the play and performance builders, the event time is taken from the source as
        // recorded, not read from the clock at build time.
        bean.setEvent_time(source.event_time);
        bean.setEvent_source(source.event_source);
        bean.setEvent_target(source.event_target);
        bean.putEventValueAll(source.event_value);
        return bean;
    }
}
