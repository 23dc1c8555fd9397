/*
 * Sends one share per call straight to a chosen platform through Umeng's UMSocialService, without
 * a platform picker. The picture comes from a Glide load of a URL or from a drawable resource.
 * Both paths meet in share(), which registers that platform's handler, fills the content and shows
 * an indeterminate dialog over a live Activity until the service reports completion. A listener
 * set with setShareListener hears onStart and onComplete. The host activity must forward
 * onActivityResult so that sign-in results reach the SSO handler.
 */
package com.dalnorix.library.um;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinCircleShareContent;
import com.umeng.socialize.yixin.media.YiXinShareContent;

/**
 * 分享帮助类: shares a title, message, picture and link straight to WeChat, WeChat Moments,
 * Yixin or Yixin friends circle through the Umeng share service, with a wait dialog while it runs.
 */
public final class UMShareHelper {

	/**
	 * Passed to a new UMWXHandler on each WeChat or Moments share.
	 */
	private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	private static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";
	/**
	 * Passed to a new UMYXHandler on each Yixin or Yixin circle share.
	 */
	private static final String YIXIN_APP_ID = "YOUR_YIXIN_APP_ID";

	/**
	 * Used for Glide, resources, the handlers and the dialog; the dialog appears only when this is
	 * an Activity.
	 */
	private Context context;
	private UMSocialService shareService;
	private SocializeListeners.SnsPostListener shareListener;
	/**
	 * At most one dialog is kept at a time: share() hides the previous one before showing a new
	 * one.
	 */
	private ProgressDialog shareDialog;

	public UMShareHelper(Context context) {
		this.context = context;
		shareService = UMServiceFactory.getUMSocialService("com.umeng.share");
		// Turns off the service's own toast messages, so feedback comes only from the dialog and
		// the listener.
		shareService.getConfig().closeToast();
	}

	/** Hears the start and the result (eCode 200: sent) of every later share. */
	public void setShareListener(SocializeListeners.SnsPostListener listener) {
		this.shareListener = listener;
	}

	/** The picture is loaded from imgUrl; without one, or if it fails to load, imgResId is used. */
	public void showShareDialog(final String title, String imgUrl, final int imgResId, final String msg, final String url, final SHARE_MEDIA platform) {
		if (TextUtils.isEmpty(imgUrl)) {
			showShareDialog(title, imgResId, msg, url, platform);
			return;
		}
		// Loads asynchronously, so share() runs later on Glide's callback. A failed load falls
		// back to the resource picture.
		Glide.with(context).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
				share(title, bitmap, msg, url, platform);
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				showShareDialog(title, imgResId, msg, url, platform);
			}
		});
	}

	public void showShareDialog(String title, int imgResId, String msg, String url, SHARE_MEDIA platform) {
		// If the resource cannot be decoded, the bitmap is null and the share goes out without a
		// picture.
		share(title, BitmapFactory.decodeResource(context.getResources(), imgResId), msg, url, platform);
	}

	public void hideShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		// Cleared even when already dismissed, so a later share starts with no stale reference.
		shareDialog = null;
	}

	/** Results of a platform's sign-in come back to the activity; they go on to its handler. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes that belong to a registered handler are forwarded; others are
		// ignored.
		UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void share(String title, Bitmap bitmap, String msg, String url, SHARE_MEDIA platform) {
		BaseShareContent content;
		switch (platform) {
			case WEIXIN:
				// A handler is registered for every share to that platform, right before the
				// content is built.
				new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET).addToSocialSDK();
				content = new WeiXinShareContent();
				break;
			case WEIXIN_CIRCLE:
				UMWXHandler circleHandler = new UMWXHandler(context, WEIXIN_APP_ID, WEIXIN_APP_SECRET);
				// Uses the same WeChat credentials; setToCircle sends the share to Moments instead
				// of a chat.
				circleHandler.setToCircle(true);
				circleHandler.addToSocialSDK();
				content = new CircleShareContent();
				break;
			case YIXIN:
				new UMYXHandler(context, YIXIN_APP_ID).addToSocialSDK();
				content = new YiXinShareContent();
				break;
			case YIXIN_CIRCLE:
				UMYXHandler yxCircleHandler = new UMYXHandler(context, YIXIN_APP_ID);
				yxCircleHandler.setToCircle(true);
				yxCircleHandler.addToSocialSDK();
				content = new YiXinCircleShareContent();
				break;
			// Other platforms get no content here, but directShare is still called for them.
			default:
				content = null;
				break;
		}
		if (content != null) {
			content.setTitle(title);
			content.setShareContent(msg);
			content.setTargetUrl(url);
			if (bitmap != null) {
				content.setShareImage(new UMImage(context, bitmap));
			}
			shareService.setShareMedia(content);
		}

		// Dismisses a dialog left from an earlier share before a new one is shown.
		hideShareDialog();
		// A dialog needs an Activity window, so it is shown only for an Activity that is not
		// finishing; otherwise the share runs without one.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			// No title or message, indeterminate and cancelable.
			shareDialog = ProgressDialog.show(context, null, null, true, true);
		}
		shareService.directShare(context, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				if (shareListener != null) {
					shareListener.onStart();
				}
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
				// The dialog is hidden before the caller hears the result, whatever eCode is.
				hideShareDialog();
				if (shareListener != null) {
					shareListener.onComplete(media, eCode, entity);
				}
			}
		});
	}
}
