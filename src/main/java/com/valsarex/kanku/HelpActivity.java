/*
 * Loads the help address from string resources into a WebView built in code, keeping the WebView's
 * default JavaScript setting.
 */
package com.valsarex.kanku;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsarex.common.CommonActivity;

/**
 * The help page (R.string.help_url) of the settings screen.
 */
public class HelpActivity extends CommonActivity<HelpActivity> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.set_other_help);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps followed links inside this view rather than opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getRes(R.string.help_url));
	}
}
