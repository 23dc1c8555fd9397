/*
 * Full-screen web page for the shop. onCreate picks a URL from the url_type extra, and a
 * JavaScript bridge named APayBridge lets the page ask for sharing, payment or closing.
 * BusinessWebView and PayController post their events to BusinessHandler, which drives the load
 * status view, the native back button and the payment result page. Downloads are passed to another
 * app. Activity results go to the web view's file chooser, the payment controller and the share
 * controller.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;

import com.dalnorix.kork.module.JSCallBack;
import com.dalnorix.kork.pay.PayController;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.utils.LogUtils;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.BusinessWebView;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;

public class BusinessActivity extends BaseActivity {
    private final static String URL_GOODS = "http://www.shop.example/wapUG/index.html";
    private final static String URL_ORDER_LIST = "http://www.shop.example/wapUG/orderList.html";
    private static final String JS_INTERFACE_NAME = "APayBridge";

    private BusinessWebView webView = null;
    private LoadStatusView loadStatusView = null;
    private ActionBarController actionBarController = null;
    private BusinessHandler mHandler = null;

    private ShareController shareController;

    private PayController payController = null;

    private String type = "";

    private View backWebView = null;

    public static final String URL_TYPE = "url_type";


    /**
     * A null or empty urlType becomes "1", the goods page; any other value reaches onCreate
     * unchanged.
     */
    public static void forward(Context context,String urlType) {
        Intent intent  = new Intent(context, BusinessActivity.class);
        intent.putExtra(URL_TYPE,TextUtils.isEmpty(urlType) ? "1" : urlType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar_bg));

        actionBarController.hideActionBar();

        // Must exist before PayController and initWebView use it, since both post their events
        // through it.
        mHandler = new BusinessHandler(this);

        payController = new PayController(this);
        payController.setHandler(mHandler);
        backWebView = findViewById(R.id.btn_back_webview);

        backWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadStatusView = (LoadStatusView) findViewById(R.id.webview_business_load);
        initWebView();

        // Types 1 to 3 load fixed pages and type 4 loads the scan_url extra. Any other value is
        // itself treated as the URL and loaded directly, without loadURL's checks.
        type = getIntent().getStringExtra(URL_TYPE);
        if("1".equals(type)){
            loadURL(URL_GOODS);
        }else if("2".equals(type)){
            loadURL(URL_ORDER_LIST);
        }else if("3".equals(type)){
            //流量卡
            loadURL("http://www.shop.example:9000/wap/FlowOrder.aspx");
        }else if("4".equals(type)){
            String scan_url = getIntent().getStringExtra("scan_url");
            // The bridge stays only for pages whose host is the shop host, so a scanned URL on any
            // other host gets no access to sharing, payment or finish.
            if (scan_url != null && !"www.shop.example".equalsIgnoreCase(Uri.parse(scan_url).getHost())) {
                webView.removeJavascriptInterface(JS_INTERFACE_NAME);
            }
            loadURL(scan_url);
        }else{
            webView.loadUrl(type);
        }
    }

    /**
     * 设置沉浸式
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Flags are set again on each focus gain; IMMERSIVE_STICKY needs API 19 (KITKAT).
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void initWebView() {
        webView = (BusinessWebView) findViewById(R.id.webview_business);
        webView.setHandler(mHandler);
        // 启用JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);

        // Bridge calls from the page are routed to this activity: sharing opens the share popup,
        // startPay starts the payment flow and finishWeb closes the screen.
        webView.addJavascriptInterface(new JSCallBack(this, new JSCallBack.OnEventCallback() {
            @Override
            public void shareContent(ShareController.Content content) {
                BusinessActivity.this.shareContent(content);
            }

            @Override
            public void startPay(String orderNo, String productName, String orderAmount, String orderDatetime, String cardNo) {
                payController.startPay(orderNo, productName, orderAmount, orderDatetime, cardNo);
            }

            @Override
            public void finishWeb() {
                finish();
            }
        }), JS_INTERFACE_NAME);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download link is handed to an app that can view it; if none can, the download
                // is ignored.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Tools.isIntentAvailable(BusinessActivity.this, intent)) {
                    startActivity(intent);
                }
            }
        });
    }

    private void shareContent(final ShareController.Content content) {
        // A new controller is made for each share request, and onDestroy and onActivityResult use
        // the latest one.
        shareController = new ShareController(this);
        shareController.setShareListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // On eCode 200 the page's own shareReturn function is called so the page can react
                // to the share.
                if(eCode == 200){
                    webView.loadUrl("javascript:shareReturn()");
                }

            }
        });
        shareController.showPopupwiondow(this,findViewById(R.id.web_main),content);
    }



    @Override
    protected void onResume() {
        super.onResume();
        Tools.hideSoftInput(this,findViewById(R.id.web_main));
    }

    private void loadURL(String url) {
        // Empty or non-http URLs are logged and not loaded.
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("Test", "URL不能为null" + url);
        } else if (!url.startsWith("http")) {
            LogUtils.d("Test", "URL有误" + url);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if(shareController != null) {
            shareController.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The web view's file input, then payment (1356)
        if(requestCode == BusinessWebView.FILE_CHOOSER_RESULT_CODE) {
            webView.onActivityResult(requestCode, resultCode, data);
        } else if(1356 == requestCode) {
            payController.payActivityResult(requestCode, resultCode, data);
        }

        // The share controller sees every result, whichever branch above ran.
        if(shareController != null) {
            shareController.onActivityResult(requestCode,resultCode,data);
        }
    }

    /**
     * Inner class, so isFinishing and the views below belong to the enclosing activity; messages
     * that arrive after finishing are only logged.
     */
    private class BusinessHandler extends Handler {
        private WeakReference<Context> weakReference = null;

        public BusinessHandler(Context context) {
            weakReference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                LogUtils.d("Test", "Activity已结束：" + msg.what);
                return;
            }
            String url = null;
            switch (msg.what) {
                case BusinessWebView.WEBVIEW_LOAD_URL_SUCCESS://加载成功
                    url = msg.getData().getString("url");
                    LogUtils.d("Test", "加载成功：" + url);
                    loadStatusView.dismiss();
                    // When the page can go back itself, the native back button is hidden; it shows
                    // only when the web view has no history.
                    if(webView.canGoBack()) {
                        backWebView.setVisibility(View.GONE);
                    } else {
                        backWebView.setVisibility(View.VISIBLE);
                    }
                    break;
                case BusinessWebView.WEBVIEW_LOAD_URL_PROGRESS://加载进度
                    LogUtils.d("Test", "加载进度：" + msg.arg1 + "/" + msg.arg2);
                    break;
                case BusinessWebView.WEBVIEW_LOAD_URL_START://加载开始
                    url = msg.getData().getString("url");
                    LogUtils.d("Test", "加载开始：" + url);
                    loadStatusView.showProgress();
                    break;
                case BusinessWebView.WEBVIEW_LOAD_URL_ERROR://加载失败
                    url = msg.getData().getString("url");
                    String error_description = msg.getData().getString("error_description");
                    String error_code = msg.getData().getString("error_code");
                    LogUtils.d("Test", "加载失败：" + url + " " + error_description + " " + error_code);
                    // Retry reloads the web view's current URL.
                    loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            webView.loadUrl(webView.getCurrentUrl());
                        }
                    });
                    break;
                case 301://支付成功
                    LogUtils.d("Test", "支付成功：");
                    // History is cleared before the result page loads, so back from the result
                    // page cannot step into the pages before payment.
                    webView.clearHistory();
                    loadURL("http://www.shop.example:9000/wapUG/payresult.html?r=1");
                    break;
                case 302://支付失败
                    LogUtils.d("Test", "支付失败：");
                    webView.clearHistory();
                    loadURL("http://www.shop.example:9000/wapUG/payresult.html?r=0");
                    break;

            }

        }
    }
}
