package com.valsarex.kanku;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valsarex.kanku.common.PlayerActivity;

/**
 * Live channel player: plays the stream of the intent's data, titled with the "titleName" extra
 * ("liveId" names the channel). A live stream has no seek bar and no previous or next item.
 */
public class NewLiveDetailActivity extends PlayerActivity<NewLiveDetailActivity> {

	private String liveId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PlayerActivity.onCreate looks up the player views, so the layout comes first.
		setContentView(R.layout.video_detail_new);
		super.onCreate(savedInstanceState);
		liveId = getIntent().getStringExtra("liveId");
		setTextViewUKIJTuT(R.id.textView_videoTitle, String.valueOf(getIntent().getStringExtra("titleName")));
		View back = findViewById(R.id.back_button);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		Uri uri = getIntent().getData();
		String path = uri == null ? "" : uri.toString();
		// a live stream plays as soon as it is prepared (PlayerActivity.onPrepared)
		isLiving = true;
		initPlayer(path, "", path, true);
		hideBtnOnLive();
	}

	@Override
	public void onPrevClick() {
	}

	@Override
	public boolean onNextClick() {
		return false;
	}

	@Override
	public void onShowControlBar() {
	}

	@Override
	public void onHideControlBar() {
	}

	@Override
	public void onLock() {
	}

	@Override
	public void onUnLock() {
	}

	@Override
	public void onFullScreen() {
	}

	@Override
	public void onOutFullScreen() {
	}
}
