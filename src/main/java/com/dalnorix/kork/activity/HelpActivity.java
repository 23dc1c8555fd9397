/*
 * Shows the help page in a WebView, with a status view covering it while loading. When the device
 * is offline, or the WebView reports a load error, the page is hidden and an error view with a
 * retry action is shown. Retry runs the same loading path again from the start.
 */
package com.dalnorix.kork.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalnorix.kork.App;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

public class HelpActivity extends BaseActivity {

	private WebView mWebView;
    private LoadStatusView loadStatusView;
	private ActionBarController actionBarController;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		initWebViewSetting();
	}

	private void initView() {
		actionBarController = new ActionBarController(findViewById(R.id.action_bar));
		actionBarController.setTitle(getResources().getString(R.string.txt_setting_help));
        actionBarController.hideDivider();
		mWebView = (WebView) findViewById(R.id.webView);
		loadStatusView = (LoadStatusView) findViewById(R.id.statusView);
	}

	/**
	 * Applies the WebView settings once, then starts the first load.
	 */
	private void initWebViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);
        // Transparent, so the layout behind shows through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
		showContent();
	}

	/**
	 * The WebView stays hidden behind the progress view until a load finishes without error.
	 */
	private void showContent() {
        loadStatusView.showProgress();
        mWebView.setVisibility(View.GONE);
		// With no network connection the error view is shown without attempting a load.
		if (!Tools.isNetworkConnected(App.instance)) {
            showError();
        } else {
			String helpUrl = "http://help.example:9000/wap/n1.html";
			mWebView.loadUrl(helpUrl);
			// A new client is installed on every attempt, so each retry starts with mLoadFailed
			// false.
			mWebView.setWebViewClient(new WebViewClient() {
				// onPageFinished can still fire after a load error. This flag stops it from
				// replacing the error view with a broken page.
				private boolean mLoadFailed;

				@Override
				public void onPageFinished(WebView view, String url) {
                    if (mLoadFailed) {
                        return;
                    }
                    loadStatusView.dismiss();
                    mWebView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
                    mLoadFailed = true;
                    showError();
		        }
			});
		}
	}

	/**
	 * Hides the page and shows the network error message; its retry calls showContent again.
	 */
	private void showError() {
        mWebView.setVisibility(View.GONE);
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
    }

}
