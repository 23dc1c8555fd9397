// Stand-in for the Umeng message SDK's UmengRegistrar: the device is never registered, so there is no registration id.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /** Empty, as for a device that has not been registered. */
    public static String getRegistrationId(Context context) {
        return "";
    }

    public static void unregister(Context context) {
    }
}
