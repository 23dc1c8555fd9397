/*
 * WebView that loads pages without cache, with JavaScript and DOM storage on. It reports page
 * start, finish, error and progress as Messages to an optional Handler and records the last
 * started URL. URL interception hands app schemes to external activities, adds a Referer for one
 * payment host and drops other non-http schemes. File inputs open a system chooser, whose result
 * the host must pass back through onActivityResult.
 */
package com.dalnorix.kork.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnorix.kork.utils.CustomToast;

import java.util.HashMap;

/**
 * 运营位webView
 */
public class BusinessWebView extends WebView {
    private static final String TAG = BusinessWebView.class.getSimpleName();

    /**
     * what codes for the Messages sent to the Handler. All but progress carry the page URL in the
     * data Bundle under "url".
     */
    public static final int WEBVIEW_LOAD_URL_PROGRESS = 201;                            //加载页面进度
    public static final int WEBVIEW_LOAD_URL_ERROR = 202;                               //加载页面出错
    public static final int WEBVIEW_LOAD_URL_SUCCESS = 203;                             //加载页面成功
    public static final int WEBVIEW_LOAD_URL_START = 204;                               //开始加载页面
    /**
     * Request code for the chooser; onActivityResult ignores results with any other code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 100;

    private String current_url = "";

    private Handler handler = null;

    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private boolean isNeedClearHistory;


    public BusinessWebView(Context context) {
        super(context);
        init();
    }

    public BusinessWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the view.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        getSettings().setDomStorageEnabled(true);

        setWebChromeClient(new BusinessWebChromeClient());
        setWebViewClient(new BusinessWebViewClient() {
            // Flag held by this client instance, so the base-URL redirect below runs at most once
            // per view.
            boolean firstVisitWXH5PayUrl = true;
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading() called with: url = [" + url + "]");
                // Returning true stops the WebView from loading the URL itself. The intent goes to
                // an external app, and if none can handle it startActivity throws and CustomToast
                // shows a message instead.
                if (url.startsWith("weixin://")) {
                    //跳转到微信
                    try {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        CustomToast.show(getContext(), "该手机没有安装微信");
                    }
                    return true;
                } else if(url.startsWith("alipays://") || url.startsWith("alipay")){
                    //跳转到支付宝
                    try {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (Exception e) {
                        CustomToast.show(getContext(), "该手机没有安装支付宝");
                    }
                    return true;
                } else if((url.startsWith("http") || url.startsWith("https"))) {
                    //微信H5支付，需要带上Referer
                    if (url.contains("wx.tenpay.com")) {
                        String referer = "http://pay.provider.example";
                        // On these two releases the URL is opened by a small script page loaded
                        // with the referer as its base URL, only on the first visit. Returning
                        // false then lets the WebView go on loading the URL itself.
                        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                            //这两个系统版本上以referer为基址加载页面再跳转，只在第一次访问时跳转
                            if (firstVisitWXH5PayUrl) {
                                view.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                                firstVisitWXH5PayUrl = false;
                            }
                            return false;
                        } else {
                            // On other releases the Referer is sent as an extra header. Returning
                            // true keeps the default load without the header from also running.
                            HashMap<String, String> extraHeaders = new HashMap<String, String>(1);
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(url, extraHeaders);
                        }
                        return true;
                    }
                    return false;
                } else{
                    // Any other scheme is swallowed: it is neither loaded nor opened.
                    return true;
                }
            }
        });

        // From KitKat on, the view renders on a software layer instead of hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public String getCurrentUrl() {
        return current_url;
    }

    /**
     * Messages are dropped without notice while no Handler is set.
     */
    private void sendMsg(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private class BusinessWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // current_url follows the last page that started, not the last one that finished, so
            // it changes even when that load then fails.
            current_url = url;
            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_URL_START;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            msg.setData(bundle);
            sendMsg(msg);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_URL_SUCCESS;
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            msg.setData(bundle);
            sendMsg(msg);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_URL_ERROR;
            Bundle bundle = new Bundle();
            bundle.putString("url", failingUrl);
            bundle.putString("error_description", "" + description);
            bundle.putString("error_code", "" + errorCode);
            msg.setData(bundle);
            sendMsg(msg);
        }
    }

    private class BusinessWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_URL_PROGRESS;
            // Progress goes in arg1 out of arg2, e.g. 45 of 100, with no Bundle attached.
            msg.arg1 = newProgress;
            msg.arg2 = 100;
            sendMsg(msg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            openFileChooserActivity();
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openFileChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openFileChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openFileChooserActivity();
            return true;
        }


        private void openFileChooserActivity() {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // startActivityForResult needs an Activity, so the chooser opens only when the view's
            // context is one.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILE_CHOOSER_RESULT_CODE);
            }

        }
    }

    /**
     * Call this from the host Activity's onActivityResult. A cancelled pick or a missing intent
     * gives null, which is still delivered before the callback is cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();

            // The array callback wins when both are pending; onActivityResultAboveL reads the
            // intent itself.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Several picked files arrive as ClipData, one Uri per item; e.g. three files give
                // a 3-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data URI, when present, replaces the ClipData array, so a result carrying both
                // yields only that one Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Delivered even as null on cancel, then cleared so a later result cannot reach an old
        // callback.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
