package com.valsarex.common.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

/**
 * Music service that AboutActivity starts. It plays the media the intent's data names, once;
 * the app names none, so a start without data stops the service again.
 */
public class MediaService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Uri uri = intent == null ? null : intent.getData();
		if (uri == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (player != null) {
			player.release();
		}
		player = MediaPlayer.create(this, uri);
		if (player == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopSelf();
			}
		});
		player.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
