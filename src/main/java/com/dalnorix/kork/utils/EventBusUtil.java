package com.dalnorix.kork.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers a subscriber once and unregisters it only when it is registered.
 */
public class EventBusUtil {

    private EventBusUtil() {
    }

    public static void regist(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unRegist(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
