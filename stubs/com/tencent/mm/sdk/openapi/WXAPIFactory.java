// Stand-in for the old WeChat SDK's WXAPIFactory (billing): no WeChat app here, so nothing is paid unless a test calls setPaidForTest.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The lowest WeChat API level that can pay. */
    private static final int PAY_SUPPORTED_SDK_INT = 570425345;

    private static volatile boolean paidForTest;

    private WXAPIFactory() {
    }

    /** For tests only: with true, a WeChat app that pays every order counts as present. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return paidForTest;
            }

            @Override
            public int getWXAppSupportAPI() {
                return paidForTest ? PAY_SUPPORTED_SDK_INT : 0;
            }

            @Override
            public boolean sendReq(PayReq req) {
                return paidForTest;
            }
        };
    }
}
