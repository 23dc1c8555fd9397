/*
 * Shows a recommendation screen with fixed labels and sets up SMS sharing through the social SDK.
 * onCreate adds SMS support, builds the share text and sets it as the controller's share media.
 * The send button later calls shareSms, so the content must be set before that click.
 */
package com.valsarex.kanku;

import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.sso.SmsHandler;
import com.valsarex.common.CommonActivity;

public class SendMsmAndEWMActivity extends CommonActivity<SendMsmAndEWMActivity> {

	private  CommonActivity thisActivity;
	@SuppressWarnings("deprecation")
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_msm_and_ewm);
		setTextViewUKIJTuT(R.id.head_title, "دوستۇمغا تەۋسىيە");
		setTextViewUKIJTuT(
				R.id.toSendSMSButton,
				"بۇ ئورۇننى بېسىپ قىسقا ئۇچۇر ئارقىلىق كۆرك ئېكرانىنىڭ چۈشۈرۈش ئادرېسىنى دوستلىرىڭىزغا يوللىيالايسىز");
		thisActivity = this;
		initClickListener();

		// Registers SMS as a share target with the SDK, so the later shareSms call has a handler
		// for SMS.
		SmsHandler smsHandler = new SmsHandler(); // 添加短信支持
		smsHandler.addToSocialSDK();

		SmsShareContent sms = new SmsShareContent();
		sms.setShareContent("\u0643\u06c6\u0631\u0643 \u0626\u06d0\u0643\u0631\u0627\u0646\u0649 \u064a\u0627\u0646\u0641\u0648\u0646 \u062a\u06d0\u0644\u06d0\u06cb\u0649\u0632\u0648\u0631\u0649\u0646\u0649 \u064a\u0627\u0642\u062a\u06c7\u0631\u0633\u0649\u06ad\u0649\u0632 \u0686\u06c8\u0634\u06c8\u0631\u06cb\u0649\u0644\u0649\u06ad \u06cb\u06d5 \u062f\u0648\u0633\u062a\u0644\u0649\u0631\u0649\u06ad\u0649\u0632\u063a\u0627 \u062a\u06d5\u06cb\u0633\u0649\u064a\u06d5 \u0642\u0649\u0644\u0649\u06ad http://downloads.example/d1.html");

		// Stores the message text on the controller. The shareSms call in the click handler sends
		// this stored content.
		mController.setShareMedia(sms);


	}

	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回
						onBackPressed();
					}
				});
		
		// Starts the SDK's SMS share from this activity, using the media set in onCreate.
		findViewById(R.id.startToSendMsm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 发送短消息
						mController.shareSms(SendMsmAndEWMActivity.this);

					}
				});
	}


	
	
}
