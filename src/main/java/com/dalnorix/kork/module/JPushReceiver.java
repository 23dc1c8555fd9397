/*
 * Receives JPush broadcasts and, when the user opens a notification, turns its JSON extras into
 * the launch of a matching screen. onReceive branches on the intent action. Registration and
 * custom messages are only logged, a received notification is logged by receivingNotification, and
 * an opened one goes to openNotification. openNotification parses the extras into a JPushBean with
 * getPerson and copies its trimmed fields into instance fields. It then starts a player, vote,
 * image or business activity by type code when the app is in the foreground with live activities,
 * and otherwise starts MainActivity carrying every field.
 */
package com.dalnorix.kork.module;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.JPushImageActivity;
import com.dalnorix.kork.activity.MainActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.kork.entity.JPushBean;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.Tools;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = JPushReceiver.class.getSimpleName();;
	private NotificationManager nm;

	/**
	 * Keys under which values are put into the launch intents built below; the started activities
	 * must read the same strings.
	 */
	public static final String TAG_BUNDLE = "args";
	public static final String TAG_FROM_HOME_PAGE = "isFromHomePage";
	public static final String TAG_ID_CATEGORY = "category_id";
	public static final String TAG_ID_MEDIA = "media_assets_id";
	public static final String TAG_TITLE = "title";

	public static final String TAG_PLAYBACK_DAY = "playbackDay";
	public static final String TAG_PLAYBACK_TIME = "playbackTime";

	public static final String PUSH_TYPE = "pust_type";
	public static final String URL_TYPE = "url_type";

	public static final String TAG_VIDEO_TYPE = "videoType";

	public static final String TAG_VIDEO_ID = "video_id";

	public static final String TAG_CATEGORY_ID = "categoryId";

	public static final String TAG_MEDIA_ASSETS_ID = "mediaAssetsId";

	public static final String TAG_VIDEO_NAME = "videoName";

	public static final String IMAGE_IRL = "image_url";

	public static final String WEB_URL = "web_url";

	public static final String TAG_QUALITY = "quality";

	public static final String TAG_VIDEO_INDEX = "videoIndex";

	public static final String TAG_URL = "URL";

	public static final String TAG_WEBSITE = "WEBSITE";

	/**
	 * Last parsed payload values, defaulting to empty strings so the intents get "" rather than
	 * null; only type can hold null.
	 */
	private String videoId = "";
	private String categoryId = "";
	private String mediaAssetsId = "";
	private String name = "";
	private String url = "";
	private String website = "";

	private String type = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null)
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: ");

		// Each branch compares the action against an SDK constant, and any other action is only
		// logged.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.d(TAG, "JPush用户注册成功");

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的自定义消息");

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接受到推送下来的通知");
			receivingNotification(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			openNotification(context, bundle);
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Only logs the title, alert text and raw extras JSON; it starts nothing.
	 */
	private void receivingNotification(Context context, Bundle bundle) {
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		Log.d(TAG, " title : " + title);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		Log.d(TAG, "message : " + message);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		Log.d(TAG, "extras : " + extras);
	}

	private void openNotification(Context context, Bundle bundle) {
		// With a null bundle or empty extras, parsing is skipped but dispatch below still runs,
		// using whatever the fields held before.
		if (bundle != null) {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!TextUtils.isEmpty(extras)) {

				JPushBean jpush = getPerson(extras, JPushBean.class);
				// extras that cannot be parsed leave the previous values in place
				if (jpush != null) {
					// Null or empty values become "", others are trimmed, so " 42 " is stored as
					// "42".
					videoId = TextUtils.isEmpty(jpush.videoId) ? "" : jpush.videoId
							.trim();
					categoryId = TextUtils.isEmpty(jpush.categoryId) ? ""
							: jpush.categoryId.trim();
					mediaAssetsId = TextUtils.isEmpty(jpush.mediaAssetsId) ? ""
							: jpush.mediaAssetsId.trim();
					name = TextUtils.isEmpty(jpush.name) ? "" : jpush.name.trim();
					url = TextUtils.isEmpty(jpush.url) ? "" : jpush.url.trim();
					website = TextUtils.isEmpty(jpush.website) ? "" : jpush.website
							.trim();

					// Stored untrimmed and possibly null, which is why every type check below
					// tests for null first.
					type = jpush.type;
				}
			}
		}
		// Direct routing happens only when the app is in the foreground and has activities;
		// otherwise MainActivity receives everything and routes itself.
		if (Tools.isForceGround(context) && App.instance.hasActivities()) {
			// Types 1 and 2 open the player with the same ids, differing only in VOD versus LIVE;
			// type 3 opens voting and passes the name as the title.
			if (type != null && type.trim().equals("1")) {
				PlayerActivity.Builder builder = new PlayerActivity.Builder(
						MediaParams.VideoType.VOD, videoId, mediaAssetsId,
						categoryId);
				builder.setVideoName(name);
				PlayerActivity.forwardNewTask(context, builder.create());

			} else if (type != null && type.trim().equals("2")) {
				PlayerActivity.Builder builder = new PlayerActivity.Builder(
						MediaParams.VideoType.LIVE, videoId, mediaAssetsId,
						categoryId);
				builder.setVideoName(name);
				PlayerActivity.forwardNewTask(context, builder.create());

			} else if (type != null && type.trim().equals("3")) {

				Intent intent = new Intent(context, VoteActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(TAG_ID_MEDIA, mediaAssetsId);
				intent.putExtra(TAG_ID_CATEGORY, categoryId);
				intent.putExtra(TAG_TITLE, name);
				context.startActivity(intent);
			} else if (type != null && type.equals("4")) {
				// Type 4 shows the pushed image URL, adding a website extra only when one was
				// sent.
				Intent intent = new Intent(context, JPushImageActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(TAG_URL, url);
				if (!TextUtils.isEmpty(website)) {
					if (!website.startsWith("http")) {
						website = "http://" + website;
					}
					intent.putExtra(TAG_WEBSITE, website);
				}
				context.startActivity(intent);

			} else if (type != null && type.equals("5")) {
				Intent intent = new Intent(context, BusinessActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Unlike type 4, the website is passed under URL_TYPE even when empty.
				if (!TextUtils.isEmpty(website) && !website.startsWith("http")) {
					website = "http://" + website;
				}
				intent.putExtra(URL_TYPE, website);
				context.startActivity(intent);
			}
		} else {
			// CLEAR_TOP with NEW_TASK brings up MainActivity above any existing stack, and the raw
			// type lets it pick the target screen.
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(TAG_VIDEO_ID, videoId);
			intent.putExtra(TAG_MEDIA_ASSETS_ID, mediaAssetsId);
			intent.putExtra(TAG_CATEGORY_ID, categoryId);
			intent.putExtra(TAG_VIDEO_NAME, name);
			intent.putExtra(PUSH_TYPE, type);
			intent.putExtra(IMAGE_IRL, url);
			intent.putExtra(WEB_URL, website);
			context.startActivity(intent);

		}

	}

	/**
	 * Returns null when Gson throws for any reason, which openNotification treats as unparsable
	 * extras.
	 */
	public static <T> T getPerson(String str, Class<T> clazz) {
		T person = null;
		try {
			Gson gson = new Gson();
			person = gson.fromJson(str, clazz);
		} catch (Exception e) {
		}

		return person;
	}

}
