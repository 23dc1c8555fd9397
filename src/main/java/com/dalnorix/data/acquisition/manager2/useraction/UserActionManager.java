/*
 * Turns user action data into user action beans and sends them, as a process-wide singleton that
 * also reacts to dispatcher events. report renews the session if it has expired, builds and stamps
 * the bean, sends it, and then records the action time used for the next expiry check.
 */
package com.dalnorix.data.acquisition.manager2.useraction;

import com.dalnorix.data.acquisition.beanInternal.UserActionBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.bean.UserActionBeanBuilder;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.state.AcquisitionContext;

/**
 * 用户行为打点相关管理
 *
 * */
public class UserActionManager extends BaseDataManager implements UserActionReporter {

    private static volatile UserActionManager instance;

    private UserActionManager(DataAcquisitionManager context, DataConfig dataConfig) {
        super(context, dataConfig);
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance.
     */
    public static UserActionManager getInstance(DataAcquisitionManager context, DataConfig dataConfig) {
        if (instance == null) {
            synchronized (UserActionManager.class) {
                if (instance == null) {
                    instance = new UserActionManager(context, dataConfig);
                }
            }
        }
        return instance;
    }

    /**
     * Sends one user action, renewing the session first when the check against the previous
     * action's time says it has expired.
     */
    @Override
    public void report(UserActionData actionData) {
        // check session
        if (AcquisitionContext.getInstance().getSessionManager().isSessionExpired(getDataStore().getLastActionTime())) {
            // The expiry check above read the previous action's time, before this call overwrites
            // it at the end.
            AcquisitionContext.getInstance().getSessionManager().startNewSession();
        }

        // create event
        UserActionBeanBuilder builder = new UserActionBeanBuilder(getDataStore(), actionData);

        // Built after any session renewal, and stamped below with the store's session id as it
        // stands at that point.
        UserActionBean_SDKPrivate event = builder.build();
        // These setters copy the action data's fields onto the built bean, so they override
        // whatever the builder set for them.
        event.setEvent_name(actionData.event_name);
        event.setEvent_source(actionData.event_source);
        event.setEvent_target(actionData.event_target);
        event.setEvent_time(actionData.event_time);
        event.setPage_sid(actionData.page_sid);
        event.putEventValueAll(actionData.event_value);

        // send event
        event.setSession_id(getDataStore().getSessionId());
        sendBean(event, UserActionBean_SDKPrivate.class);

        // 重置session时间
        long nowTimeMillis = System.nanoTime() / 1000000;
        // Stored in milliseconds from System.nanoTime, a monotonic clock, while event_time values
        // come from System.currentTimeMillis, so the two kinds of value cannot be compared.
        getDataStore().setLastActionTime(nowTimeMillis);
    }

    @Override
    public void onEvent(int actionId, Object args) {
        switch (actionId) {
            case 0:
                // Event 0 refreshes the last action time the same way report does, and clears the
                // store's event source while a registered play action is playing.
                long nowTimeMillis = System.nanoTime() / 1000000;
                getDataStore().setLastActionTime(nowTimeMillis);
                if (AcquisitionContext.getInstance().getPlayState().hasPlayAction() && AcquisitionContext.getInstance().getPlayState().isPlaying()) {
                    getDataStore().setEventSource("");
                }
                break;
        }
    }
}
