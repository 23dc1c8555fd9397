/*
 * Opens the web page whose address arrives in the starting intent and uses the page's own title as
 * the screen title. A status view shows progress while the page loads and the WebView stays hidden
 * until loading finishes. A load error hides the page and shows an error whose tap runs the whole
 * load again.
 */
package com.dalnorix.kork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

/**
 * 用 WebView 打开一个网页（如用户协议），标题取网页标题。布局与帮助页相同。
 */
public class WebViewActivity extends BaseActivity {

    private static final String EXTRA_URL = "url";

    private WebView mWebView;
    private LoadStatusView loadStatusView;
    private ActionBarController actionBarController;
    private String url;
    // onPageFinished 在加载失败后也会调用，失败时保持错误页
    private boolean loadFailed;

    /**
     * Outside an Activity (for example an application or service context) Android requires
     * FLAG_ACTIVITY_NEW_TASK to start an activity, so the flag is added only in that case.
     */
    public static void forward(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        url = getIntent().getStringExtra(EXTRA_URL);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.hideDivider();
        loadStatusView = (LoadStatusView) findViewById(R.id.statusView);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The title bar follows whatever title the page reports, and it can change again if the
        // page navigates.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                actionBarController.setTitle(title);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The WebView still calls onPageFinished after onReceivedError, so without this
                // check the error page would be replaced by a broken page.
                if (loadFailed) {
                    return;
                }
                loadStatusView.dismiss();
                mWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                showError();
            }
        });
        load();
    }

    /**
     * An empty or missing address shows the error without loading anything. Retrying reads the
     * same address, so the retry shows the error again.
     */
    private void load() {
        if (TextUtils.isEmpty(url)) {
            showError();
            return;
        }
        // The flag is cleared before each attempt, so a retry after a failure can show the page
        // once it finishes.
        loadFailed = false;
        loadStatusView.showProgress();
        mWebView.setVisibility(View.GONE);
        mWebView.loadUrl(url);
    }

    private void showError() {
        mWebView.setVisibility(View.GONE);
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
    }

}
