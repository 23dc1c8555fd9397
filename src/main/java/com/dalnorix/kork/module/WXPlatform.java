/*
 * Wraps the WeChat SDK handle as a lazily created singleton that registers APP_ID against the
 * application instance on first use. Payment requests are sent through it after the installed
 * WeChat client's supported API level is checked.
 */
package com.dalnorix.kork.module;

import android.content.Context;

import com.dalnorix.kork.App;
import com.dalnorix.kork.utils.LogUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPlatform {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WXPlatform instance = null;

    private IWXAPI api;

    private WXPlatform() {
        api = WXAPIFactory.createWXAPI(App.instance, APP_ID, false);
        api.registerApp(APP_ID);
    }

    public static WXPlatform getInstance() {
        if (instance == null) {
            instance = new WXPlatform();
        }

        return instance;
    }

    public void login() {

    }

    public void share() {

    }

    /**
     * Returns only whether the installed client passed the API-level check, not whether sendReq
     * succeeded. The request is built and sent only when that check passes.
     */
    public boolean pay(Context context, String partnerId, String prepayId, String nonceStr, String timeStamp, String packageValue, String sign) {
        boolean result;

        // minimum WeChat API level that supports payment
        result = api.getWXAppSupportAPI() >= 570425345;

        if (result) {
            String text = "调起微信支付界面：" + " partnerId" + partnerId + " prepayId" + prepayId + " nonceStr" + nonceStr
                    + " timeStamp" + timeStamp + " packageValue" + packageValue + " sign" + sign;
            LogUtils.d("", text);

            PayReq req = new PayReq();
            // appId comes from the same constant used to register the app in the constructor, so
            // the request matches that registration.
            req.appId = APP_ID;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;

            api.sendReq(req);
        }

        return result;
    }
}
