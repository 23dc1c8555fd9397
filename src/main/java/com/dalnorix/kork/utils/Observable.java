/*
 * Extends java.util.Observable so that observers are always notified on the main thread. A call
 * made on the main looper notifies at once; a call from any other thread is posted to a
 * main-looper handler. setChanged is made public so code outside the class can mark a change
 * before notifying.
 */
package com.dalnorix.kork.utils;

import android.os.Handler;
import android.os.Looper;

public class Observable extends java.util.Observable {

    private Handler handler;

    public Observable() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public void notifyObservers(final Object arg) {
        // When the call is posted, the changed flag is checked and cleared only when the Runnable
        // runs, not at the time of the call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.notifyObservers(arg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Observable.super.notifyObservers(arg);
                }
            });
        }
    }
}
