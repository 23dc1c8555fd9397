// Stand-in for the Umeng socialize SDK's UMYXHandler: Yixin (or friends circle) handler for sharing; Yixin is never reached.
package com.umeng.socialize.yixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {

    public UMYXHandler(Context context, String appKey) {
        super(SHARE_MEDIA.YIXIN);
    }

    public void setToCircle(boolean toCircle) {
        platform = toCircle ? SHARE_MEDIA.YIXIN_CIRCLE : SHARE_MEDIA.YIXIN;
    }
}
