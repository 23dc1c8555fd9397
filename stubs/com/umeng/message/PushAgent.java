// Stand-in for the Umeng message SDK's PushAgent: no push service is reached, so no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    /** With no push server to register with, enabling changes nothing. */
    public void enable() {
    }
}
