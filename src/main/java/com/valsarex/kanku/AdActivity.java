/*
 * Shows an image from a file for one second and then moves to MainActivity. onCreate decodes the
 * path passed in the "url_path" extra into the image view. time() then schedules a one-shot
 * TimerTask that opens MainActivity with a slide animation and finishes this screen. Pressing back
 * cancels the timer and opens MainActivity at once. onDestroy also cancels the timer, so the task
 * cannot fire after the activity is gone.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.valsarex.common.CommonActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示广告图片, 一秒后跳转到主页面
 * 
 */
public class AdActivity extends CommonActivity<AdActivity> {

	private ImageView adImageView;
	private ScrollView adScrollView;

	private String img_path;
	private Timer mTimer;
	private TimerTask mTimertask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_activity);
		init();
		time();
	}

	public void init() {

		// The launching intent must carry a "url_path" extra; without it getStringExtra returns
		// null and the chained toString throws a NullPointerException.
		img_path = getIntent().getStringExtra("url_path").toString().trim();
		adScrollView = (ScrollView) findViewById(R.id.adScrollView);
		adImageView = (ImageView) findViewById(R.id.adImageView);

		adImageView.setImageBitmap(BitmapFactory.decodeFile(img_path));

	}

	private void time() {

		mTimer = new Timer();
		mTimertask = new TimerTask() {
			public void run() {
				Intent intent = new Intent();
				intent.setClass(AdActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_slide_out_from_bottom);
				finish();
			}
		};
		// The task runs once, 1000 ms later, on the Timer's own background thread rather than the
		// UI thread.
		mTimer.schedule(mTimertask, 1000);

	}

	private void finishAd() {
		// The timer is cancelled first so the pending task cannot start a second MainActivity
		// after this one.
		mTimer.cancel();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		finishAd();
	}

	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

}
