/*
 * Shows a join screen for a flow event and checks that the user is logged in and that the entered
 * number matches the accepted prefixes. It then asks the server whether an event is running and,
 * if so, hands the login phone, entered phone, event id and countdown to FlowEventsNowActivity.
 * onCreate reads the share text and URL before initShare registers each platform handler and its
 * content on the shared UmengUtil.shareController, which the share buttons and onActivityResult
 * later use. The login, wrong-number and share panels are overlays that their close controls and
 * the back key hide.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.bralarex.common.Http;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.StringUtils;
import com.valsarex.common.utils.ImageViewUtil;
import com.valsarex.kanku.entity.FXJson;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.UmengUtil;

import org.json.JSONObject;

public class FlowEventsJoinActivity extends
		CommonActivity<FlowEventsJoinActivity> {
	/**
	 * login_phone and flow_phone are filled by the submit handler and read again inside its
	 * asynchronous response handler, so the extras carry the values from the latest submit.
	 */
	String login_phone;
	String flow_phone;
	String resourceName;
	/**
	 * onclickUrl and resourceName are the share target URL and share text; onCreate must set them
	 * before initShare builds every share content from them.
	 */
	String onclickUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_events_join);
		onclickUrl = getRes(R.string.flow_share_url);
		resourceName = getRes(R.string.flow_share_msg);
		initAction();
		initText();
		initShare();
	}

	public void initText() {
		setTextViewUKIJTuT(R.id.head_title, R.string.flow_levents_join_title);
	}

	public void initAction() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlowEventsJoinActivity.this.onBackPressed();
			}
		});
		getView(R.id.closeNotCTPhone).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getView(R.id.flowNotCTPhonePanel).setVisibility(
								View.GONE);
					}
				});
		getView(R.id.closeNotLogin).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getView(R.id.flowNotLoginPanel).setVisibility(
								View.GONE);
					}
				});
		getView(R.id.toLogin).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// LoginActivity is pushed first and the login overlay is hidden one second later;
				// the submit handler re-reads user info on the next tap, so the overlay returns if
				// no login happened.
				pushActivity(LoginActivity.class);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getView(R.id.flowNotLoginPanel).setVisibility(
								View.GONE);
						
					}
				}, 1000);
				
			}
		});
		getView(R.id.joinFlowEventSubmit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A user counts as logged in only when user info exists and its nickName
						// is not blank; then userName becomes login_phone. optString gives an
						// empty string rather than null for a missing userName, so that case still
						// passes the null check below.
						if (InterfaceUtils.getUserInfo() != null) {
							JSONObject user = InterfaceUtils.getUserInfo();
							String nickName = user.optString("nickName");
							if (StringUtils.isNotBlank(nickName)) {
								login_phone = user.optString("userName");
							} else {
								login_phone = null;
							}
						} else {
							login_phone = null;
						}
						// Without a login the login overlay is shown and nothing is sent.
						if (login_phone == null) {
							getView(R.id.flowNotLoginPanel).setVisibility(
									View.VISIBLE);
							return;
						} else {
							flow_phone = getEdit(R.id.joinFlowEventPhone)
									.getText().toString();
							// A blank or whitespace-only entry shows a toast and stops before any
							// request.
							if (flow_phone == null
									|| flow_phone.trim().equals("")) {
								showToastBlack(getRes(R.string.flow_null_phone));
								return;
							}
							// only China Telecom numbers are accepted
							if (flow_phone.replaceAll(
									"^1(33|53|80|89|81)[0-9]{8}$", "").equals("")) {
								// Reached only when the anchored pattern fully matched, since
								// replaceAll then leaves an empty string: "13312345678" (1, then
								// 33, then eight digits) becomes "" and proceeds, while
								// "13812345678" or a number with surrounding spaces stays
								// unchanged, because only the blank check trims.
								open(FlowEventsJoinActivity.this);
								// open here is paired with close at the start of the response
								// handler; this request sends only the base parameters from
								// Http.initParams, not the phone numbers.
								post(getRes(R.string.flow_next_events_url),
										Http.initParams(), new Handler() {
											@Override
											public void handleMessage(Message msg) {
												FXJson jsonResult = new FXJson(
														msg);
												close();
												if (jsonResult
														.getBoolean("hasEvent")) {
													// These four extras use the keys
													// FlowEventsNowActivity.onCreate reads; outTime is
													// counted down there one unit per second, and
													// info.id is the event id it posts back later.
													requestIntent
															.putExtra(
																	"login_phone",
																	login_phone);
													requestIntent
															.putExtra(
																	"outTime",
																	jsonResult
																			.getInt("info.outTime"));
													requestIntent
															.putExtra(
																	"flow_events_info_id",
																	jsonResult
																			.getStr("info.id"));
													requestIntent.putExtra(
															"flow_phone",
															flow_phone);
													pushActivity(FlowEventsNowActivity.class);
												} else {
													showToastBlack(getRes(R.string.flow_not_events));
												}
											}
										});
							} else {
								// Any non-matching number shows the wrong-number overlay instead
								// of sending a request.
								getView(R.id.flowNotCTPhonePanel)
										.setVisibility(View.VISIBLE);
							}

						}

					}
				});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// The back key-down is never passed to super. Every other event, including the back
		// key-up, goes to the default dispatch.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// Each back key-down closes only the topmost overlay, checking the share panel, then
			// the wrong-number panel, then the login panel, and leaves through pushOutActivity
			// only when none is visible. sharePanel is null only if a key arrives before initShare
			// assigns it.
			if ((sharePanel != null) && sharePanel.getVisibility() == View.VISIBLE) {
				sharePanel.setVisibility(View.GONE);
			} else if (getView(R.id.flowNotCTPhonePanel).getVisibility() == View.VISIBLE) {
				getView(R.id.flowNotCTPhonePanel).setVisibility(View.GONE);
			} else if (getView(R.id.flowNotLoginPanel).getVisibility() == View.VISIBLE) {
				getView(R.id.flowNotLoginPanel).setVisibility(View.GONE);
			} else {
				pushOutActivity();
			}
			flag = false;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * share_imageView is the header share button that opens sharePanel; both are assigned in
	 * initShare.
	 */
	View share_imageView;
	View sharePanel;
	private void initShare() {
		// UmengUtil.initShare is called before any handler or content below is added to
		// UmengUtil.shareController.
		UmengUtil.initShare(this);
		share_imageView = getView(R.id.share_button);
		sharePanel = getView(R.id.sharePanel);
		share_imageView.setVisibility(View.VISIBLE);

		// panelHide closes the share overlay, and the header share button reopens it.
		getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePanel.setVisibility(View.GONE);
			}

		});
		share_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePanel.setVisibility(View.VISIBLE);

			}
		});
		String shareContent = resourceName;// 分享内容.
		// One bitmap from the kork1 drawable, scaled by ImageViewUtil.zoomImgH, is wrapped once
		// and reused as the image for every platform's content.
		Bitmap sharePic = BitmapFactory.decodeResource(getResources(), R.drawable.kork1);
		UMImage mUMImgBitmap = new UMImage(this, ImageViewUtil.zoomImgH(sharePic, 300));
		
		// Each platform follows the same steps: build its handler, call addToSocialSDK, fill a
		// content object with the shared text, a title, the image and onclickUrl, and hand it to
		// setShareMedia on the shared controller.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(getRes(R.string.share_qq_title));
		qqShareContent.setShareImage(mUMImgBitmap);
		qqShareContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(qqShareContent);

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(onclickUrl);
		qzone.setTitle(getRes(R.string.share_qzone_title));
		qzone.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(qzone);

		// 支持微信好友
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(mUMImgBitmap);
		weixinContent.setTitle(getRes(R.string.share_wx_title));
		weixinContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(weixinContent);

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		// Unlike the other contents, the circle content uses the share text itself as its title.
		circleMedia.setTitle(shareContent);
		circleMedia.setShareImage(mUMImgBitmap);
		circleMedia.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(circleMedia);
		//添加易信朋友圈
		UMYXHandler yxCircleHandler = new UMYXHandler(this,"YOUR_YIXIN_APP_ID");
		yxCircleHandler.setToCircle(true);
		yxCircleHandler.addToSocialSDK();
		
		// 添加易信好友
		UMYXHandler yxHandler = new UMYXHandler(FlowEventsJoinActivity.this, "YOUR_YIXIN_APP_ID");
		yxHandler.addToSocialSDK();
		YiXinShareContent yxShareContent=new YiXinShareContent();
		//设置分享内容
		yxShareContent.setShareContent(shareContent);
		//设置title
		yxShareContent.setTitle(getRes(R.string.share_yx_title));
		yxShareContent.setTargetUrl(onclickUrl);
		//设置分享图片
		yxShareContent.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(yxShareContent);
		
		//设置易信分享到朋友圈的内容.
		YiXinCircleShareContent yxCircleShareContent=new YiXinCircleShareContent();
		//设置分享内容
		yxCircleShareContent.setShareContent(shareContent);
		//设置title
		yxCircleShareContent.setTitle(getRes(R.string.share_yxf_title));
		yxCircleShareContent.setTargetUrl(onclickUrl);
		//设置分享图片
		yxCircleShareContent.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(yxCircleShareContent);
		//设置新浪SSO handler
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(shareContent);
		sinaShareContent.setShareImage(mUMImgBitmap);
		sinaShareContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(sinaShareContent);

		// sharePanel is looked up again and hidden, so the panel starts closed until the header
		// share button opens it.
		sharePanel = findViewById(R.id.sharePanel);
		sharePanel.setVisibility(View.GONE);
		getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePanel.setVisibility(View.GONE);
			}

		});
		// Each share button calls directShare with its own SHARE_MEDIA target and the common
		// UmengUtil.snsPostListener.
		getView(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this, SHARE_MEDIA.QQ,
						UmengUtil.snsPostListener);
			}
		});
		getView(R.id.q_zone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this, SHARE_MEDIA.QZONE,
						UmengUtil.snsPostListener);
			}
		});

		// Each button label is set as fixed text through textViewUKIJTuT before its listener is
		// attached.
		textViewUKIJTuT(R.id.QWBText).setText("مىكرو بىلوگQ");
		getView(R.id.QWB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		textViewUKIJTuT(R.id.sineText).setText("شىنلاڭ مىكرو بىلوگى");
		getView(R.id.sine).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this, SHARE_MEDIA.SINA,
						UmengUtil.snsPostListener);
			}
		});
		
		textViewUKIJTuT(R.id.wxText).setText("ئۈندىدار");
		getView(R.id.share_wx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this, SHARE_MEDIA.WEIXIN,
						UmengUtil.snsPostListener);
			}
		});

		textViewUKIJTuT(R.id.wxFriendText).setText("دوستلار چەمبىرىكى");
		getView(R.id.wxFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						UmengUtil.snsPostListener);
			}
		});

		textViewUKIJTuT(R.id.yxText).setText("تېلدىدار");
		getView(R.id.yx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this,
						SHARE_MEDIA.YIXIN,
						UmengUtil.snsPostListener);
			}
		});
		
		
		textViewUKIJTuT(R.id.yxFriendText).setText("تېلدىدار دوستلار چەمبىرىكى");
		getView(R.id.yxFriend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUtil.shareController.directShare(
						FlowEventsJoinActivity.this,
						SHARE_MEDIA.YIXIN_CIRCLE,
						UmengUtil.snsPostListener);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将SSO授权结果交给对应的handler */
		UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
