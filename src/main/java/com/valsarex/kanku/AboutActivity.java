/*
 * Shows the about screen. onCreate fills the title and four text views from string resources and
 * gives each the font bundled under assets. It then keeps a reference to itself and makes the
 * header back button act like the system back key. MediaService is a separate public method: its
 * background thread waits one second and then starts MediaService.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.service.MediaService;
import com.valsarex.kanku.uygur.BasicToEnlarge;

/**
 * 关于
 */
public class AboutActivity extends CommonActivity<AboutActivity> {

	private CommonActivity thisActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		// Every label follows the same two steps: the text is passed through
		// BasicToEnlarge.ToEnlarge() before display, and the typeface is loaded from the same
		// asset path.
		head_title.setText(new BasicToEnlarge(getRes(R.string.about_about)).ToEnlarge());
		head_title.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getResources().getString(R.string.about_what)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView textView2 = (TextView) findViewById(R.id.textView2);
		// The version line is "V", then the version name, then the about_version string; a version
		// name of 1.2 gives "V1.2" followed by that text, and the whole string is converted.
		textView2.setText(new BasicToEnlarge("V" + getVersionName() + getResources().getString(R.string.about_version)).ToEnlarge());
		textView2.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView textView3 = (TextView) findViewById(R.id.textView3);
		textView3.setText(new BasicToEnlarge(getResources().getString(R.string.about_warming)).ToEnlarge());
		textView3.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView textView4 = (TextView) findViewById(R.id.textView4);
		textView4.setText(new BasicToEnlarge(getResources().getString(R.string.about_desc)).ToEnlarge());
		textView4.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		thisActivity = this;
		initClickListener();
	}

	/**
	 * The one-second sleep runs on the new thread, so the caller is not blocked. If the thread is
	 * interrupted during the sleep, the service is not started and only a log line is written.
	 */
	public void MediaService() {
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
					Log.i("info", "启动音乐子线程已启动");
					Intent intentMedia = new Intent(AboutActivity.this, MediaService.class);
					AboutActivity.this.startService(intentMedia);
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.i("info", "启动音乐服务启动失败");
				}
			}
		};
		th.start();
	}

	/**
	 * Sends the header back button through onBackPressed, so it behaves exactly like the system
	 * back key.
	 */
	public void initClickListener() {
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

}
