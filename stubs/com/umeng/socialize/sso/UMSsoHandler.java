// Stand-in for the Umeng socialize SDK's SSO handler base: no platform app or server is reached, so no sign-in completes.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private static final int REQUEST_CODE_BASE = 5650;

    protected SHARE_MEDIA platform;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    /** The request code a sign-in for this platform would come back with. */
    public int getRequestCode() {
        return REQUEST_CODE_BASE + platform.ordinal();
    }

    public void addToSocialSDK() {
        SocializeConfig.getInstance().setSsoHandler(this);
    }

    /** No sign-in was started, so a result brings no authorization. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
