/*
 * Callback for reporting total and ad startup durations, implemented by StartUpManager.
 */
package com.dalnorix.data.acquisition.manager2.startup;

public interface StartUpListener {

    void reportStartUp(long total_duration, long ad_duration);
}
