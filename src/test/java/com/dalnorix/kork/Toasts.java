/*
 * Returns the text of the newest toast Robolectric recorded, or null if there is none. A toast
 * that has its own view is searched depth-first for its first TextView. Any other toast uses the
 * text the shadow recorded.
 */
package com.dalnorix.kork;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/**
 * The text of the latest toast, also for the app's toasts that carry their own view.
 */
public final class Toasts {
    private Toasts() {
    }

    public static String latest() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() != null ? text(toast.getView()) : ShadowToast.getTextOfLatestToast();
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            // Children are tried in order, so when there are several TextViews the first one in
            // tree order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
