/*
 * Shows a toast through UygurToast using the application instance; the context argument is ignored
 * in both overloads.
 */
package com.dalnorix.kork.utils;

import android.content.Context;

import com.dalnorix.kork.App;

public final class CustomToast {
    private CustomToast() {
        return;
    }

    public static void show(Context context, String msg) {
        UygurToast.show(App.instance, msg);
    }

    public static void show(Context context, int msgId) {
        show(App.instance, App.instance.getResources().getString(msgId));
    }
}
