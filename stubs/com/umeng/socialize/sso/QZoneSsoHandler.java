// Stand-in for the Umeng socialize SDK's QZoneSsoHandler: QZone sign-in for sharing, never completed here.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QZONE);
    }
}
