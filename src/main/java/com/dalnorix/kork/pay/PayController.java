/*
 * Builds the JSON that APPayAssistEx.startPay expects and turns the assistant's activity result
 * into one handler message. The hosting activity must pass its onActivityResult calls to
 * payActivityResult. setHandler should be called before any result arrives, because sendMessage
 * drops messages while no handler is set.
 */
package com.dalnorix.kork.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import org.json.JSONObject;

/**
 * 商城网页的通联支付：网页给出的订单交给支付助手（APPayAssistEx），
 * 结果在 payActivityResult 中解析，通过 handler 发出 301（支付成功）或 302（支付失败）。
 * 只有支付助手返回的结果为 allinpay_pay_success 时才算成功。
 */
public class PayController {

    /**
     * Used as Message.what, so the handler switches on these two values.
     */
    public static final int MSG_PAY_SUCCESS = 301;
    public static final int MSG_PAY_FAIL = 302;

    private final Activity activity;
    private Handler handler;

    public PayController(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 由网页的 JS 接口调用（不在主线程），支付助手在主线程启动。启动失败直接通知失败；
     * 提示安装支付助手时不通知，等待用户再次支付。
     */
    public void startPay(String orderNo, String productName, String orderAmount, String orderDatetime, String cardNo) {
        // A failed put is only logged, so the assistant still receives whichever fields were
        // already set.
        final JSONObject payData = new JSONObject();
        try {
            payData.put("orderNo", orderNo);
            payData.put("productName", productName);
            payData.put("orderAmount", orderAmount);
            payData.put("orderDatetime", orderDatetime);
            payData.put("cardNo", cardNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the activity is finishing, the assistant is not started and no message is
                // sent.
                if (activity.isFinishing()) {
                    return;
                }
                // Only START_FAIL is reported here; every other outcome arrives later through
                // payActivityResult.
                if (APPayAssistEx.startPay(activity, payData.toString(), APPayAssistEx.MODE_PRODUCT) == APPayAssistEx.START_FAIL) {
                    sendMessage(MSG_PAY_FAIL);
                }
            }
        });
    }

    /**
     * 只处理支付助手的请求码。结果需带 "result" JSON，其中 allinpay_pay_res 为 allinpay_pay_success
     */
    public void payActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes belong to other screens and produce no message.
        if (APPayAssistEx.REQUESTCODE != requestCode) {
            return;
        }
        boolean success = false;
        // A missing intent, missing extras or a missing result string leaves success false, and so
        // does a result that fails to parse or lacks the key, so each of these cases ends as
        // MSG_PAY_FAIL.
        if (data != null && data.getExtras() != null && data.getExtras().getString("result") != null) {
            try {
                JSONObject result = new JSONObject(data.getExtras().getString("result"));
                success = APPayAssistEx.RES_SUCCESS.equals(result.getString(APPayAssistEx.KEY_PAY_RES));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendMessage(success ? MSG_PAY_SUCCESS : MSG_PAY_FAIL);
    }

    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
