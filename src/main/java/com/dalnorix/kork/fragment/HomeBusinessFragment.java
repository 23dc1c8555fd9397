/*
 * Shows a web view whose first page is chosen from N36 metadata and loaded at most once, and only
 * while the fragment is visible. n36Return stores the chosen value in type, and loadInitUrlOnce
 * maps it to a URL; it is reached from n36Return, onStart and onHiddenChanged. Page-load and
 * payment progress arrive as messages on BusinessHandler, which the web view and PayController
 * share, and these drive the status view, the refresh spinner and the payment result page. A
 * JavaScript bridge lets the page start sharing or payment, and activity results must be forwarded
 * through onAllActivityResult.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;

import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.module.JSCallBack;
import com.dalnorix.kork.pay.PayController;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.utils.LogUtils;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.BusinessWebView;
import com.dalnorix.kork.view.LoadStatusView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;

import java.lang.ref.WeakReference;

/**
 * extend: 用于展示 web View。
 */
public class HomeBusinessFragment extends HomeBaseFragment {
    private static final String URL_GOODS = "http://www.shop.example/wapUG/index.html";
    private static final String URL_ORDER_LIST = "http://www.shop.example/wapUG/orderList.html";

    /**
     * Name under which the JSCallBack object is exposed to page scripts.
     */
    private static final String JS_INTERFACE_NAME = "APayBridge";
    private SwipeRefreshLayout swipeRefreshLayout;
    private BusinessWebView webView = null;
    private PayController payController = null;
    /**
     * Empty until n36Return finds a matching entry; "1" to "4" select fixed targets, and any other
     * value is itself loaded as a URL.
     */
    private String type = "";
    private BusinessHandler mHandler;
    private ShareController shareController;
    /**
     * Set before the first load attempt, so later calls and later N36 responses do nothing, even
     * if that load was rejected.
     */
    private boolean isLoadInitUrl;

    public static HomeBusinessFragment newInstance() {
        Bundle args = new Bundle();
        HomeBusinessFragment fragment = new HomeBusinessFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_business, container, false);
        // The handler is created before the pay controller and the web view so that both post to
        // the same instance.
        mHandler = new BusinessHandler(getContext());
        payController = new PayController(mActivity);
        payController.setHandler(mHandler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        loadStatusView = (LoadStatusView) view.findViewById(R.id.load_status_view);
        initWebView(view);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads whatever page the web view currently shows.
                webView.loadUrl(webView.getCurrentUrl());
            }
        });
        // The refresh gesture is switched off, but the handler still clears the spinner on load
        // success or error.
        swipeRefreshLayout.setEnabled(false);
        return view;
    }

    private void initWebView(View view) {
        webView = (BusinessWebView) view.findViewById(R.id.webview_business);
        webView.setHandler(mHandler);
        // JavaScript must be enabled for the bridge registered below to be callable.
        webView.getSettings().setJavaScriptEnabled(true);
        JSCallBack.OnEventCallback callBack = new JSCallBack.OnEventCallback() {
            @Override
            public void shareContent(ShareController.Content content) {
                HomeBusinessFragment.this.shareContent(content);
            }

            @Override
            public void startPay(String orderNo, String productName, String orderAmount, String orderDatetime, String cardNo) {
                payController.startPay(orderNo, productName, orderAmount, orderDatetime, cardNo);
            }

            @Override
            public void finishWeb() {

            }
        };
        // Page scripts call this bridge, and its callbacks send sharing to shareContent and
        // payment to the pay controller, which shares mHandler.
        webView.addJavascriptInterface(new JSCallBack(getContext(), callBack), JS_INTERFACE_NAME);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to an outside app through an ACTION_VIEW intent; if no app
                // can handle it, nothing happens.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Tools.isIntentAvailable(getContext(), intent)) {
                    startActivity(intent);
                }
            }
        });
    }

    private void shareContent(ShareController.Content content) {
        // A new controller is created on every share, replacing the one in the field that
        // onDestroy and onAllActivityResult use.
        shareController = new ShareController(mActivity);
        shareController.setShareListener(new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int eCode, SocializeEntity socializeEntity) {
                // Only result code 200 counts as success, and it is reported back to the page by
                // calling its shareReturn script function.
                if (eCode == 200) {
                    //成功
                    HomeBusinessFragment.this.webView.loadUrl("javascript:shareReturn()");
                }
            }
        });
        View view = getView();
        // The popup needs an anchor view, so nothing is shown once the fragment view is gone.
        if (view != null) {
            shareController.showPopupwiondow(mActivity, view.findViewById(R.id.web_main), content);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Being shown again is one of the three triggers for the first load.
        if (!hidden) {
            loadInitUrlOnce();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a visible fragment loads here, so a hidden tab waits for onHiddenChanged.
        if (isVisible()) {
            loadInitUrlOnce();
        }
    }

    public void loadInitUrlOnce() {
        // Example: type "2" loads the order list page, and type "4" loads the scan_url argument,
        // which newInstance never sets, so loadURL gets null and only logs. Any other non-empty
        // value goes straight to the web view without the checks in loadURL.
        if (!isLoadInitUrl && !TextUtils.isEmpty(type)) {
            isLoadInitUrl = true;
            if ("1".equals(type)) {
                loadURL(URL_GOODS);
            } else if ("2".equals(type)) {
                loadURL(URL_ORDER_LIST);
            } else if ("3".equals(type)) {
                loadURL("http://www.shop.example:9000/wap/FlowOrder.aspx");
            } else if ("4".equals(type)) {
                String scanUrl = getArguments().getString("scan_url");
                loadURL(scanUrl);
            } else {
                webView.loadUrl(type);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the soft keyboard against the web container each time the fragment resumes.
        View view = getView();
        if (view != null) {
            Tools.hideSoftInput(getContext(), view.findViewById(R.id.web_main));
        }
    }


    private void loadURL(String url) {
        // Rejects empty input and anything not starting with "http" (a test that "https" also
        // passes); a rejection is only logged.
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("Test", "URL不能为null" + url);
        } else if (!url.startsWith("http")) {
            LogUtils.d("Test", "URL有误" + url);
        } else {
            webView.loadUrl(url);
        }
    }


    @Override
    public void onDestroy() {
        // Closes any open share popup before the fragment is torn down.
        if (shareController != null) {
            shareController.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void n36Return(N36MetaData.Response response) {
        // Ignored once the first load has been attempted, so later metadata never swaps the page.
        if (!isLoadInitUrl) {
            try {
                // Walks to the first "column" item with action m_open_web under the first child of
                // the "4.9_icon_action" entry, takes its ex_url as type and returns; a null
                // anywhere on that path throws, and the exception is caught and only printed.
                for (N36MetaData.Response.MetaData metaData : response.data) {
                    if ("4.9_icon_action".equals(metaData.id)) {
                        for (N36MetaData.Response.PageItem pageItem : metaData.data.get(0).data) {
                            if ("column".equals(pageItem.name)) {
                                N36MetaData.Response.ItemData data = pageItem.data;
                                if ("m_open_web".equals(data.action)) {
                                    type = data.findArg("ex_url");
                                    // When hidden, type is kept and the load waits for onStart or
                                    // onHiddenChanged.
                                    if (isVisible()) {
                                        loadInitUrlOnce();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onAllActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code picks one target: file chooser results go to the web view, and 1356
        // goes to the pay controller.
        if (requestCode == BusinessWebView.FILE_CHOOSER_RESULT_CODE) {
            webView.onActivityResult(requestCode, resultCode, data);
        } else if (1356 == requestCode) {
            payController.payActivityResult(requestCode, resultCode, data);
        }

        // The share controller receives every result, whatever its code.
        if (shareController != null) {
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }


    private class BusinessHandler extends Handler {
        private WeakReference<Context> weakReference = null;

        public BusinessHandler(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are only logged.
            if (isDetached()) {
                LogUtils.d("Test", "Activity已结束：" + msg.what);
                return;
            }
            String url = null;
            switch (msg.what) {
                // Start shows the progress view, while error and success both hide it and stop the
                // refresh spinner, so the page is never left behind the loader.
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
                    swipeRefreshLayout.setRefreshing(false);
                    loadStatusView.dismiss();
                    break;
                case BusinessWebView.WEBVIEW_LOAD_URL_SUCCESS://加载完成
                    url = msg.getData().getString("url");
                    LogUtils.d("Test", "加载成功：" + url);
                    loadStatusView.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                    break;

                case BusinessWebView.WEBVIEW_LOAD_URL_PROGRESS://加载进度
                    LogUtils.d("Test", "加载进度：" + msg.arg1 + "/" + msg.arg2);
                    break;

                case 301://支付成功
                    LogUtils.d("Test", "支付成功：");
                    // History is cleared before the result page loads, so Back does not return to
                    // the earlier pages; r=1 and r=0 tell the page success or failure.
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
