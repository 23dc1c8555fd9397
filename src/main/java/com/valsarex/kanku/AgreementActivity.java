/*
 * Shows a statement page loaded into a WebView from a URL string resource, with JavaScript
 * enabled, plus a checkbox the user must tick. The next button shows a toast while the box is
 * unticked. Once it is ticked, the button opens PersonalActivity and closes this screen. The
 * header back button leaves through pushOutActivity.
 */
package com.valsarex.kanku;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.valsarex.common.CommonActivity;

/**
 * 申明
 * 
 */
public class AgreementActivity extends CommonActivity<AgreementActivity> {

	private WebView						provisionAndroid;

	/** 同意声明的复选框 **/
	private CheckBox					cb;

	private CommonActivity			thisActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.agreement_activity);
		thisActivity = this;
		initView();// 控件声明
		initClick();// 点击事件
	}

	private void initClick() {
		getView(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pushOutActivity();
			}
		});
	}

	private void initView() {
		cb = (CheckBox) getView(R.id.upload_rb);
		setTextViewUKIJTuT(R.id.head_title, R.string.text_statement_title);
		// 声明条款页面
		provisionAndroid = (WebView) getView(R.id.provisionAndroid);
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
		// comparison; over-scroll is disabled from Gingerbread (API 9) onward.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			provisionAndroid.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		}
		provisionAndroid.getSettings().setJavaScriptEnabled(true);
		provisionAndroid.loadUrl(getRes(R.string.upload_provision_url));
		setTextViewUKIJTuT(R.id.submitButton,R.string.btn_next);
		setTextViewUKIJTuT(R.id.upload_tv, R.string.text_statement);
		// 同意声明后才能进入下一步
		findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未打勾提示
				if (!cb.isChecked()) {
					showToastBlack(getRes(R.string.upload_agreement));
				} else {
					// 打勾 跳转
					pushActivity(PersonalActivity.class);
					// Finishing after the push keeps the agreement page off the back stack, so
					// back from PersonalActivity does not return here.
					finish();
				}
			}
		});
	}
}
