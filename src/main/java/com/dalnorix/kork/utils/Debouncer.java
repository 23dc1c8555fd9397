/*
 * Runs an action on the main thread once per delay window, using the latest item: the first call
 * schedules a message, and later calls inside the window only replace the item and action. Example
 * with delay 300: calls at 0, 100 and 250 ms give one run near 300 ms with the third item.
 */
package com.dalnorix.kork.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.dalnorix.kork.utils.action.Action1;

public class Debouncer<I> {

    private static final int DEBOUNCE_WHAT = 100;
    private Action1<I> runner;
    private I item;
    private int delay;

    public Debouncer(int delay) {
        this.delay = delay;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case DEBOUNCE_WHAT:
                    if (item != null && runner != null)
                        runner.call(item);
                    break;

                default:
                    super.dispatchMessage(msg);
                    break;
            }
        }
    };

    public void call(@NonNull I item, @NonNull Action1<I> run) {
        this.item = item;
        this.runner = run;

        // The pending-message check is what merges calls; a later call does not restart the delay.
        if(!handler.hasMessages(DEBOUNCE_WHAT)) {
            handler.sendEmptyMessageDelayed(DEBOUNCE_WHAT, delay);
        }
    }
}
