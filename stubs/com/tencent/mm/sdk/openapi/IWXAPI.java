// Stand-in for the old WeChat SDK's IWXAPI: the app's handle on the WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    /** The WeChat app's API level (0 when no WeChat app is there). */
    int getWXAppSupportAPI();

    /** True when the request was handed to WeChat. */
    boolean sendReq(PayReq req);

    /** Hands the answer WeChat sent to the app's entry activity to the handler; false if the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
