// Stand-in for the Umeng socialize SDK's share configuration: holds the SSO handlers added to the SDK.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private static final SocializeConfig INSTANCE = new SocializeConfig();

    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<>();

    private SocializeConfig() {
    }

    /** One configuration for the whole SDK, as handlers add themselves to it. */
    public static SocializeConfig getInstance() {
        return INSTANCE;
    }

    /** The stand-in shows no toasts of its own. */
    public void closeToast() {
    }

    /** The stand-in shows no share board, so there is nothing to take a platform off. */
    public void removePlatform(SHARE_MEDIA... platforms) {
    }

    /** A handler replaces the one added before with the same request code. */
    public synchronized void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
