/*
 * Bridge object whose @JavascriptInterface methods a WebView page calls. They answer queries about
 * the current user and app, and turn page requests for payment, sharing, closing, playback,
 * history and favourites into OnEventCallback calls or activity launches. JSON arguments are
 * parsed here, and parse errors are caught rather than thrown back into the WebView.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.dalnorix.kork.activity.CollectActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.RecordActivity;
import com.dalnorix.kork.entity.WebVideoParam;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.utils.DialogUtils;
import com.dalnorix.kork.utils.LogUtils;
import com.valsarex.kanku.R;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.pinwheel.agility.util.BaseUtils;

/**
 * javascript调用的对象
 */
public final class JSCallBack {

    private final Context context;
    /**
     * Host hooks for payment, sharing and closing the page; the methods call it without a null
     * check, so the constructor needs a non-null callback.
     */
    private OnEventCallback onEventCallback;

    public JSCallBack(Context context, OnEventCallback callback) {
        this.context = context;
        this.onEventCallback = callback;
    }

    @JavascriptInterface
    public void payForGoods(String param) {
        LogUtils.d("Test", "点击了支付按钮");
        try {
            LogUtils.e("Test", "param = " + param);
            JSONTokener jsonTokener = new JSONTokener(param);
            // param must be a JSON object: anything else fails the cast, and a missing key fails
            // getString; both are caught below, so startPay is skipped.
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String orderNo = jsonObject.getString("orderNo").trim();
            String productName = jsonObject.getString("productName").trim();
            String orderAmount = jsonObject.getString("orderAmount").trim();
            String orderDatetime = jsonObject.getString("orderDatetime").trim();
            String cardNo = jsonObject.getString("cardNo").trim();
            // Empty fields are only logged; startPay still receives them.
            if (TextUtils.isEmpty(orderNo)) {
                LogUtils.e("Test", "orderNo is null");
            }
            if (TextUtils.isEmpty(productName)) {
                LogUtils.e("Test", "productName is null");
            }
            if (TextUtils.isEmpty(orderAmount)) {
                LogUtils.e("Test", "orderAmount is null");
            }
            if (TextUtils.isEmpty(orderDatetime)) {
                LogUtils.e("Test", "orderDatetime is null");
            }
            if (TextUtils.isEmpty(cardNo)) {
                LogUtils.e("Test", "cardNo is null");
            }
            onEventCallback.startPay(orderNo, productName, orderAmount, orderDatetime, cardNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端获取需要的参数
     *
     * @param key 参数名
     * @return 参数值
     */
    @JavascriptInterface
    public String getParam(String key) {
        String result;
        if ("user.id".equals(key)) {
            result = AccountManager.getInstance().getCurrentUserInfo().userId;
        } else if ("user.name".equals(key)) {
            result = AccountManager.getInstance().getCurrentUserInfo().userName;
        } else if ("app.name".equals(key)) {
            result = "androidPhone";
        } else if ("app.version".equals(key)) {
            // Prefixes the numeric version code, so version code 42 gives "v42".
            result = "v" + BaseUtils.getVersionCode(context);
        } else if ("version".equals(key)) {
            result = "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release";
        } else {
            // Any unrecognised key, null included, gets the user id, the same as "user.id".
            result = AccountManager.getInstance().getCurrentUserInfo().userId;
        }
        LogUtils.d("Test", "网页获取的用户数据是：" + key + " => " + result);
        return result;
    }

    @JavascriptInterface
    public String getUserInfo() {
        // Gson serialises the whole current UserInfo; when no user is logged in the page gets an
        // empty string.
        return AccountManager.getInstance().isUserLogin()
                ? new Gson().toJson(AccountManager.getInstance().getCurrentUserInfo()) : "";
    }

    @JavascriptInterface
    public String getUserLoginNumber() {
        String userId;
        if (AccountManager.getInstance().isUserLogin()) {
            LogUtils.d("Test", "网页获取的用户号码是：" + AccountManager.getInstance().getCurrentUserInfo().userName);
            // Logs the user name but returns the user id.
            userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        } else {
            // Not logged in: shows a confirm dialog whose OK button opens the login screen and
            // whose cancel does nothing; the method returns "" at once without waiting for the
            // choice.
            DialogUtils.showConfirm(context, R.string.please_login, R.string.txt_ok,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.forward(context);
                        }
                    }, R.string.txt_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {}
                    }
            );
            userId = "";
        }
        return userId;
    }

    @JavascriptInterface
    public void syntonyToShare(String param) {
        // A null or empty param shares a default Content built with no arguments.
        if (TextUtils.isEmpty(param)) {
            onEventCallback.shareContent(new ShareController.Content());
        } else {
            String title = null;
            String imgUrl = null;
            String url = null;
            String msg = null;
            try {
                JSONTokener jsonTokener = new JSONTokener(param);
                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                title = optString(jsonObject,"title");
                imgUrl = optString(jsonObject, "imgUrl");
                msg = optString(jsonObject, "msg");
                url = optString(jsonObject, "url");
            } catch (Exception ignored) {
            }

            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.web_share_title);
            }
            if (TextUtils.isEmpty(msg)) {
                msg = " ";
            }

            // Without an image URL the launcher icon resource is shared instead; url may still be
            // null here.
            if (TextUtils.isEmpty(imgUrl)) {
                onEventCallback.shareContent(
                        new ShareController.Content(title, R.mipmap.ic_launcher, msg, url));
            } else {
                onEventCallback.shareContent(new ShareController.Content(title, imgUrl, msg, url));
            }
        }
    }

    private String optString(JSONObject json, String key) {
        // isNull is true for a missing key as well as a JSON null, so both yield Java null and
        // trigger the caller's fallbacks instead of the text optString would return.
        return json.isNull(key) ? null : json.optString(key);
    }

    @JavascriptInterface
    public void finishWeb() {
        onEventCallback.finishWeb();
    }

    @JavascriptInterface
    public void playVideo(String param) {
        try {
            WebVideoParam p = new Gson().fromJson(param, WebVideoParam.class);
            // All three ids must be non-empty or nothing opens; parse failures and a null result
            // end in the catch below.
            if (TextUtils.isEmpty(p.video_id) || TextUtils.isEmpty(p.media_assets_id)
                    || TextUtils.isEmpty(p.category_id)) {
                return;
            }
            // The content type comes from getVideoTypeEnum, and the whole parsed param travels
            // with the player builder.
            PlayerActivity.forward(context, new PlayerActivity.Builder(p.getVideoTypeEnum(),
                    p.video_id, p.media_assets_id, p.category_id)
                    .setVideoName(p.name).setWebVideoParam(p).create());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openRecord() {
        RecordActivity.forward(context);
    }

    @JavascriptInterface
    public void openCollect() {
        CollectActivity.forward(context);
    }

    /**
     * Implemented by the hosting page; payForGoods, syntonyToShare and finishWeb forward to it.
     */
    public interface OnEventCallback {

        void finishWeb();

        void startPay(String orderNo, String productName, String orderAmount, String orderDatetime, String cardNo);

        void shareContent(ShareController.Content content);
    }

}
