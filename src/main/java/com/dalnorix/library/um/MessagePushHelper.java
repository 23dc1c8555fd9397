package com.dalnorix.library.um;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 推送帮助类
 */
public final class MessagePushHelper {

	/**
	 * Holds the activity for the helper's whole lifetime. All agent calls use it as context.
	 */
	private Activity activity;
	private PushAgent mPushAgent;

	public MessagePushHelper(Activity activity) {
		this.activity = activity;
	}

	public void onCreate() {

	}

	public void onStart() {
		// The agent is fetched and enabled on every onStart, not once in onCreate.
		mPushAgent = PushAgent.getInstance(activity);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		UmengRegistrar.getRegistrationId(activity);
	}

	/**
	 * when the activity is paused, report the pause to the analytics agent.
	 */
	public void onPause() {
		MobclickAgent.onPause(activity);
	}

	/**
	 * when the activity is resumed, report the resume to the analytics agent.
	 */
	public void onResume() {
		MobclickAgent.onResume(activity);
	}

	public void onDestory() {
		// Unregisters the device from message push when the activity is destroyed.
		UmengRegistrar.unregister(activity);
	}
}
