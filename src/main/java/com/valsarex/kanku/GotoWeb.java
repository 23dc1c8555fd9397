/*
 * Builds a WebView in code with JavaScript turned on, takes the activity title from the intent,
 * and loads the page address from the intent when one is present.
 */
package com.valsarex.kanku;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsarex.common.CommonActivity;

/**
 * Shows the web page of the "url" extra, titled with the "title" extra.
 */
public class GotoWeb extends CommonActivity<GotoWeb> {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		// Without the extra, the view stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
