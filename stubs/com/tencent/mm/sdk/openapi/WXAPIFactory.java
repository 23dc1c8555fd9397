// Stand-in for the old WeChat SDK's WXAPIFactory (billing): the WeChat app here pays nothing. Every
// payment comes back failed to the app's <package>.wxapi.WXPayEntryActivity, as WeChat answers; only
// a test's setPaidForTest(true) makes it come back paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** The lowest WeChat API level that can pay. */
    private static final int PAY_SUPPORTED_SDK_INT = 570425345;

    private static final long ANSWER_DELAY_MILLIS = 3000;

    private static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

    private static volatile boolean paidForTest;

    private WXAPIFactory() {
    }

    /** For tests only: with true, WeChat answers every payment as done. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return PAY_SUPPORTED_SDK_INT;
            }

            @Override
            public boolean sendReq(PayReq req) {
                String pkg = context.getPackageName();
                final Intent answer = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_ERR_CODE, paidForTest ? 0 : -1);
                // WeChat answers once the person is done in it, a few seconds later.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                }, ANSWER_DELAY_MILLIS);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
