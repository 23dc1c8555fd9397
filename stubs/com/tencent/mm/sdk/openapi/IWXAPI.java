// Stand-in for the old WeChat SDK's IWXAPI: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** 0 when no WeChat app is there. */
    int getWXAppSupportAPI();

    /** True when the request was handed to WeChat. */
    boolean sendReq(PayReq req);
}
