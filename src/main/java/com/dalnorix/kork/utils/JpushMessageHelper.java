package com.dalnorix.kork.utils;

import android.app.Activity;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送帮助类
 */
public class JpushMessageHelper {

	private JpushMessageHelper() {
	}

	/**
	 * Initialises JPush, then sets alias "400" with no tags through the deprecated call.
	 */
	@SuppressWarnings("deprecation")
	public static void onCreate(Context context) {
		JPushInterface.init(context);
		JPushInterface.setAliasAndTags(context, "400", null, null);
	}

	/**
	 * when the activity is paused, stop the jpush,showing none of message.
	 * 
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		if (null != activity) {
			// Pushing is stopped through the application context, so it stays stopped beyond this
			// activity.
			JPushInterface.stopPush(activity.getApplicationContext());
		}
	}

	/**
	 * when the activity is resume, resume the jpush, can receive the message
	 * from service.
	 * 
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		if (null != activity) {
			// Resumes only when stopped, so a running push is left alone.
			if (JPushInterface.isPushStopped(activity.getApplicationContext())) {
				JPushInterface.resumePush(activity.getApplicationContext());
			}
		}
	}
}
