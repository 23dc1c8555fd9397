/*
 * Plays one video stream at a time in the player view, after fetching that video's smooth and HD
 * addresses by id on a worker thread and passing them to the main thread through subHandler. Play,
 * replace and quality-switch commands go to EventHandler on a background HandlerThread. It waits
 * on SYNC_Playing until the player callbacks set the status to idle, then sets the path and starts
 * playback. Once the player reports prepared, mUIHandler polls the position every 200 ms to drive
 * the time labels and progress bar. Views touched from other threads are changed through handlers
 * created on the main thread. Around this sit an auto-hiding control bar, a lock, volume control,
 * hold-to-seek on the previous/next buttons, and a share panel wired to the social sharing
 * library.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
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
import com.valsarex.kanku.view.GifView;
import com.valsarex.kanku.view.VerticalSeekBar;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity registers itself as the player's prepared, completion, error, info and buffer
 * listener. Those callbacks update mPlayerStatus and post overlay changes through the handlers set
 * up in initHandler.
 */
public class VotePlayingActivity extends CommonActivity<VotePlayingActivity> implements
		BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
		BVideoView.OnErrorListener, BVideoView.OnInfoListener,
		BVideoView.OnPlayingBufferCacheListener {
	private final String TAG = "VoteViewPlayingActivity";
	private static final String POWER_LOCK = "VideoPlayingActivity";

	// ************************baidu**********************
	private String AK = "YOUR_BAIDU_AK";// baidu
	private String SK = "YOUR_BAIDU_SK";

	/**
	 * Comes from the launching intent. It is shown as the title and is placed inside the share
	 * text built in initShare.
	 */
	private String resourceName = "";
	private ImageButton mPlaybtn = null;
	private ImageButton presVideoBtn = null;
	private ImageButton nextVideoBtn = null;
	private LinearLayout mController = null;
	private SeekBar mProgress = null;
	private TextView mDuration = null;
	private TextView mCurrPostion = null;
	/**
	 * videoToMax flips this on every call. Because onCreate calls it once, the screen opens in the
	 * enlarged layout with this set to true.
	 */
	boolean isFullScreen = false;
	/**
	 * While true, updateControlBar returns at once, so taps and the hide timer leave the bars as
	 * they are.
	 */
	boolean isLock = false;
	String objectId = "";
	/**
	 * This is true from the moment a new path is set until the first info event that is not a
	 * buffering event. While it is set, mUIHandler does not overwrite mLastPos, so onInfo can
	 * still seek back to the saved position.
	 */
	boolean isFirstLoad = true;
	/**
	 * This stays true until the first usable address arrives. It decides whether subHandler sends
	 * EVENT_PLAY or REPLAY, and whether onResume restarts playback.
	 */
	boolean onCreateLoad = true;
	boolean videoPlaying = false;
	/**
	 * This is the playback position, in the same units as the seek bar. Polling, onPause and the
	 * seek handlers update it. EVENT_PLAY and onInfo seek back to it when it is above 0.
	 */
	private int mLastPos = 0;
	/**
	 * The duration is read from the player only while this is 0, so the first non-zero value is
	 * kept.
	 */
	private int allLong = 0;
	/**
	 * The callbacks set this to IDLE, and EventHandler sets it to PREPARING after start. The event
	 * thread blocks until it is IDLE before loading a new path.
	 */
	private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	private BVideoView mVV = null;
	/**
	 * This is the monitor that EventHandler waits on; onError and onCompletion notify it after
	 * setting the status to IDLE.
	 */
	private final Object SYNC_Playing = new Object();
	private PowerManager.WakeLock mWakeLock = null;
	private boolean mIsHwDecode = false;
	/**
	 * These are what codes for mEventHandler. UI_EVENT_UPDATE_CURRPOSITION goes to the separate
	 * mUIHandler queue, so its value clashing with REPLAY has no effect.
	 */
	private final int EVENT_PLAY = 0;
	private final int REPLAY = 1;
	private final int REPLAY_SMOOTH_HD = 2;
	private final int UI_EVENT_UPDATE_CURRPOSITION = 1;

	private AudioManager mAudioManager;

	private int maxVolume; // 音量值
	private int currentVolume;
	// ***************baidu end********************
	TextView SHHDChange;
	/**
	 * subHandler fills both addresses from the server reply. An empty string or null means that
	 * quality is not available.
	 */
	String videoPathSmooth;
	String videoPathHD;
	private RelativeLayout videoViewHolder;

	private ImageButton fullScreen_btn;

	private RelativeLayout videoViewDrawPanel;

	Handler getPlayHistoryHandler;

	Handler subHandler;

	/**
	 * This is the address EventHandler loads. It is read on the event thread after subHandler or
	 * smoothHDChangeHandler has set it on the main thread.
	 */
	String videoPlayingPath;

	/**
	 * These are ids that the previous/next buttons step through. While this is null or empty, a
	 * short tap on those buttons does nothing.
	 */
	String[] subIdsArray;

	private TextView textView_videoTitle;

	private TextView textView_serCount;

	View layout_top;

	VerticalSeekBar videoSeekBar;

	Handler videoPlayingHandler;

	View share_imageView;

	// share
	View sharePanel;

	Handler smoothHDChangeHandler;

	String onclickUrl;

	/**
	 * This is the index into subIdsArray. The counter label shows it plus one.
	 */
	int currentItem = 0;

	private Context thisContext;

	View headTitle;
	
	Handler toChangePlayingButtonHandler;

	Dialog waitDialog;

	/**
	 * The window height and width come from the base class helpers. videoToMax uses them to size
	 * the video panel.
	 */
	private int winH;

	private int winW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisContext = this;
		setContentView(R.layout.vote_playing);
		// 屏幕保持唤醒状态
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on during playback. ON_AFTER_RELEASE keeps it lit a
		// little longer after onPause releases the lock.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, POWER_LOCK);
		Intent intent = this.getIntent();
		mIsHwDecode = intent.getBooleanExtra("isHW", false);
		resourceName = intent.getStringExtra("resourceName");
		onclickUrl = intent.getStringExtra("onclickUrl");
		objectId = intent.getStringExtra("objectId");// 准备好剧名和当前id
		winH = getWindowMaxH();
		winW = getWindowMaxW();
		// The fetch is posted to the main queue, so it starts only after onCreate returns. By then
		// initHandler has created subHandler and mEventHandler, which the reply relies on.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				getPlayVideoDetail(objectId);
			}
		});
		initView();
		initPlayerUI();
		initAudio();
		initHandler();
		textView_videoTitle.setText(resourceName);
		// On this first call isFullScreen is false, so the panel opens in the enlarged, vertically
		// centred layout.
		videoToMax();
		onPlayingBufferCache(0);
		initText();
		timeHide = new Handler();
		// The hide timer hides the bars 5 s after the last reset. While notHide is set, it re-arms
		// itself instead, keeping the bars up during buffering or while the share panel is open.
		hideRun = new Runnable() {

			@Override
			public void run() {
				if (notHide) {
					resetTimeHide();
				} else {
					updateControlBar(false);
				}
			}
		};
		resetTimeHide();
		initShare();
	}

	/**
	 * Removing the pending runnable first means each call restarts the 5 s countdown instead of
	 * adding a second one.
	 */
	private void resetTimeHide() {
		timeHide.removeCallbacks(hideRun);
		timeHide.postDelayed(hideRun, 5000);

	}

	private void initText() {
		this.setTextViewUKIJTuT(R.id.textView_videoTitle, resourceName);
	}

	/**
	 * The volume bar is scaled to the music stream's own range, so its progress is the stream
	 * volume itself.
	 */
	private void initAudio() {
		mAudioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		videoSeekBar.setMax(maxVolume);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		videoSeekBar.setProgress(currentVolume);
	}

	private HandlerThread mHandlerThread;

	View percentImage;

	View percentPanel;

	View showCacheInfoRelativeLayout;

	GifView cacheGif;

	/**
	 * Player commands run on this background thread because EventHandler may block in wait() until
	 * the player reaches idle. The main thread is left free.
	 */
	private void initHandler() {
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
		initListener();
		// The holder is made to fill its parent, whatever the layout file set.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		videoViewHolder.setLayoutParams(param);
		// This handler only dismisses the wait dialog if one is showing.
		getPlayHistoryHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}

			}
		};
		// This receives the addresses that getPlayVideoDetail found on its worker thread, and runs
		// on the main thread where views may be changed. A message without the "servlet" flag is
		// ignored.
		subHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle b = msg.getData();
				boolean result = b.getBoolean("servlet");
				if (result) {
					String playSMUrl = b.getString("playSMUrl");
					String playHDUrl = b.getString("playHDUrl");
					videoPathSmooth = playSMUrl;
					videoPathHD = playHDUrl;
					// Smooth is preferred; HD is used only when smooth is missing. With smooth ""
					// and HD "u", the player gets "u" and the HD label.
					if (videoPathSmooth == null || "".equals(videoPathSmooth)) {
						videoPlayingPath = videoPathHD;
						SHHDChange.setText("\u0633\u06c8\u0632\u06c8\u0643");
					} else {
						videoPlayingPath = videoPathSmooth;
						SHHDChange.setText("\u0646\u0648\u0631\u0645\u0627\u0644");
					}
					// The quality switch is shown only when both addresses are non-empty, since
					// switching needs two targets.
					if (videoPathSmooth != null && videoPathHD != null
							&& !"".equals(videoPathSmooth)
							&& !"".equals(videoPathHD)) {
						SHHDChange.setVisibility(View.VISIBLE);
					} else {
						SHHDChange.setVisibility(View.GONE);
					}
					// On the first address this starts playback. Later arrivals come from
					// changeToVideo. They cancel any queued play or quality switch, so only REPLAY
					// loads the new item, and they set the new title.
					if(StringUtils.isNotBlank(videoPlayingPath)){
						toChangePlayingButtonHandler.sendEmptyMessage(0);
						if (onCreateLoad) {
							mEventHandler.sendEmptyMessage(EVENT_PLAY);
							onCreateLoad = false;
						} else {
							String title = b.getString("title");
							mEventHandler.removeMessages(EVENT_PLAY);
							mEventHandler.removeMessages(REPLAY_SMOOTH_HD);
							mEventHandler.sendEmptyMessage(REPLAY);
							textView_videoTitle.setText(title);
						}
					}
				}
			}
		};
		// resetType 1 hides the buffering overlay and lets the bar auto-hide. Type 2 shows it and
		// keeps the bar up. Type 3 leaves everything as it is.
		videoPlayingHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int resetType = msg.getData().getInt("resetType");
				switch (resetType) {
				case 1:
					showCacheInfoRelativeLayout.setVisibility(View.GONE);
					notHide = false;
					resetTimeHide();
					break;
				case 2:
					showCacheInfoRelativeLayout.setVisibility(View.VISIBLE);
					notHide = true;
					resetTimeHide();
					break;
				// onPlayingBufferCache sends this type. The percent it carries is not read here.
				case 3:
					break;
				default:
					showCacheInfoRelativeLayout.setVisibility(View.GONE);
				}
			}

		};
		
		// This toggles between the smooth and HD addresses and then reloads through
		// REPLAY_SMOOTH_HD. That path keeps mLastPos, so playback resumes at the same point in the
		// other quality.
		smoothHDChangeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If either address is null there is nothing to switch to, so the current stream
				// keeps playing.
				if (videoPathSmooth == null || videoPathHD == null) {
					return;
				}
				if (videoPathSmooth.equals(videoPlayingPath)) {
					videoPlayingPath = videoPathHD;
					SHHDChange.setText("\u0633\u06c8\u0632\u06c8\u0643");
					setTextViewUKIJTuT(R.id.SHHDChange, "\u0633\u06c8\u0632\u06c8\u0643");
				} else {
					videoPlayingPath = videoPathSmooth;
					SHHDChange.setText("\u0646\u0648\u0631\u0645\u0627\u0644");
					setTextViewUKIJTuT(R.id.SHHDChange, "\u0646\u0648\u0631\u0645\u0627\u0644");
				}
				onPlayingBufferCache(0);
				showOrHideCache(true);
				// Queued EVENT_PLAY and REPLAY messages are dropped, so a pending load cannot run
				// after the switch and replace the new path.
				mEventHandler.removeMessages(EVENT_PLAY);
				mEventHandler.removeMessages(REPLAY);
				mEventHandler.sendEmptyMessage(REPLAY_SMOOTH_HD);
			}

		};
		
		// EventHandler and the polling code run off the main thread or in callbacks, so they
		// change the play icon through this main-thread handler. What 0 shows the pause icon, used
		// while playing; any other value shows the play icon.
		toChangePlayingButtonHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					mPlaybtn.setImageResource(R.drawable.pause_btn_style);
				} else {
					mPlaybtn.setImageResource(R.drawable.play_btn_style);
				}
			}	
		};
	}

	/**
	 * This goes through the handler, so the switch runs on the main thread's queue even when
	 * called from elsewhere.
	 */
	public void smoothOrHD() {
		smoothHDChangeHandler.sendEmptyMessage(1);
	}

	private void initView() {
		SHHDChange = getTextView(R.id.SHHDChange);
		showCacheInfoRelativeLayout = getView(R.id.showCacheInfoRelativeLayoutGif);
		cacheGif = (GifView) getView(R.id.cacheGif);// 缓冲logo
		cacheGif.setMovieResource(R.raw.voide_logo);// 缓冲logo
		percentPanel = getView(R.id.percentPanel);
		percentImage = getView(R.id.percentImage);
		fullScreen_btn = (ImageButton) findViewById(R.id.fullScreen_btn);
		textView_videoTitle = (TextView) findViewById(R.id.textView_videoTitle);
		textView_videoTitle.setTypeface(Typeface.createFromAsset(getAssets(),
				"Fonts/UKIJTuT.ttf"));
		textView_serCount = (TextView) findViewById(R.id.textView_serCount);
		videoViewHolder = (RelativeLayout) findViewById(R.id.videoviewholder);
		videoViewDrawPanel = (RelativeLayout) findViewById(R.id.videoDrawPanel);

		videoSeekBar = (VerticalSeekBar) findViewById(R.id.videoSeekBar);
		layout_top = findViewById(R.id.layout_top);
	}

	/**
	 * The access keys are set before the player view is looked up and configured. The activity is
	 * registered for all five player callbacks.
	 */
	private void initPlayerUI() {
		mPlaybtn = (ImageButton) findViewById(R.id.play_btn);
		mController = (LinearLayout) findViewById(R.id.controlbar);
		mProgress = (SeekBar) findViewById(R.id.media_progress);
		mDuration = (TextView) findViewById(R.id.time_total);
		mCurrPostion = (TextView) findViewById(R.id.time_current);
		presVideoBtn = (ImageButton) findViewById(R.id.presVideoBtn);
		presVideoBtn.setVisibility(View.VISIBLE);
		nextVideoBtn = (ImageButton) findViewById(R.id.nextVideoBtn);
		nextVideoBtn.setVisibility(View.VISIBLE);
		registerCallbackForControl();
		BVideoView.setAKSK(AK, SK);
		mVV = (BVideoView) findViewById(R.id.video_view);
		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);
		mVV.setOnPlayingBufferCacheListener(this);
		mVV.offsetLeftAndRight(0);
		mVV.showCacheInfo(false);
		mVV.setPersistentDrawingCache(600);
		// 0: hardware decoding, 1: software decoding
		mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
	}

	/**
	 * With isFullScreen true, the panel returns to the plain window size. Otherwise it is made
	 * three window heights tall and moved up by one height to stay centred. For winH 1080, toH is
	 * 3240 and topMargin is -(3240-1080)/2 = -1080.
	 */
	public void videoToMax() {// 视频放大缩小

		if (isFullScreen) {
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) videoViewDrawPanel
					.getLayoutParams();
			margin.topMargin = 0;
			margin.leftMargin = 0;
			margin.width = winW;
			margin.height = winH;
			videoViewDrawPanel.setLayoutParams(margin);
			fullScreen_btn.setImageResource(R.drawable.zhankai);
			isFullScreen = false;
		} else {
			int toH = winH * 3;
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) videoViewDrawPanel
					.getLayoutParams();
			margin.topMargin = (toH - winH) / 2 * -1;
			margin.height = toH;
			videoViewDrawPanel.setLayoutParams(margin);
			fullScreen_btn.setImageResource(R.drawable.shouqi);
			isFullScreen = true;
		}
	}

	private void initListener() {// 加监听
		fullScreen_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {// 全屏按钮的功能
				videoToMax();
				resetTimeHide();
			}
		});

		SHHDChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				smoothOrHD();
				resetTimeHide();
			}
		});

		// Playback is stopped before the activity is left.
		this.findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mVV.stopPlayback();
						pushOutActivity();
					}
				});
		// Each change sets the stream volume, then reads it back. That way the bar shows the level
		// the stream actually accepted.
		videoSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mAudioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, progress, 0);
						currentVolume = mAudioManager
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						videoSeekBar.setProgress(currentVolume);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});
		// 点前一个视频
		presVideoBtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A short tap goes to the previous item. Holding and moving the finger seeks back
				// 5 units for each move event that comes more than 1000 ms after the last seek.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					forwardRunning = false;
					begin = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					if (System.currentTimeMillis() - begin > 1000) {
						forwardRunning = true;
						begin = System.currentTimeMillis();
						// The seek is clamped at the start. From mLastPos 3, 3-5 is -2, so the
						// player seeks to 0.
						if (mLastPos - 5 > 0) {
							mVV.seekTo(mLastPos - 5);
						} else {
							mVV.seekTo(0);
						}
					}
					break;
				// forwardRunning is set once a hold-seek has happened, so lifting the finger after
				// seeking does not also change the video.
				case MotionEvent.ACTION_UP:
					if (!forwardRunning) {
						if (subIdsArray != null && subIdsArray.length > 0) {
							changeToVideo(currentItem - 1);
							onPlayingBufferCache(0);
							showOrHideCache(true);
						}
					}
					break;
				}
				resetTimeHide();
				return true;
			}
		});
		// 点后一个视频
		nextVideoBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// This mirrors the previous button. A short tap moves to the next item, and a hold
				// seeks forward 5 units per step. The two buttons share forwardRunning and begin.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					forwardRunning = false;
					begin = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					if (System.currentTimeMillis() - begin > 1000) {
						forwardRunning = true;
						begin = System.currentTimeMillis();
						// A forward step is skipped if it would reach the end. With allLong 100
						// and mLastPos 96, 101 is not below 100, so nothing happens.
						if (mLastPos + 5 < allLong) {
							mVV.seekTo(mLastPos + 5);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!forwardRunning) {
						if (subIdsArray != null && subIdsArray.length > 0) {
							changeToVideo(currentItem + 1);
							onPlayingBufferCache(0);
							showOrHideCache(true);
						}
					}
					break;
				}
				resetTimeHide();
				return true;
			}
		});
	}

	/**
	 * Out-of-range indexes are ignored, leaving currentItem and the label unchanged. On success
	 * the detail fetch runs, and subHandler later replays the new item.
	 */
	private void changeToVideo(int index) {// 切换video
		if (index < subIdsArray.length && index > 0) {
			getPlayVideoDetail(subIdsArray[index]);
			currentItem = index;
			textView_serCount.setText(String.valueOf(currentItem + 1));
		}
	}

	/**
	 * This runs the network request on a new thread and posts the result to subHandler. If the
	 * reply is null or its msg is not "OK", nothing is posted and playback is left as it is.
	 */
	private void getPlayVideoDetail(final String objectId) {// 由id获得详细信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = InterfaceUtils.mobilePlayInfo(
							getUrl(R.string.interface_url), subHandler,
							objectId);
					if (object != null && object.optString("msg").equals("OK")) {
						JSONObject jPlayInfo = object.optJSONObject("info");
						jPlayInfo.optJSONArray("videos");
						FXJson varJson = new FXJson(jPlayInfo);
						List<FXJson> videoList = varJson.getFXList("videos");
						String playSMUrl = "";
						String playHDUrl = "";
						// qualityid up to 4 counts as smooth, and 5 to 16 counts as HD. Higher
						// values are skipped, and a later entry in the same band overwrites an
						// earlier one. For ids 2, 8 and 32, the entries for 2 and 8 are used.
						for (FXJson oneVideo : videoList) {
							if (oneVideo.getInt("qualityid") <= 4) {
								playSMUrl = oneVideo.getStr("playUrl");
							} else if (oneVideo.getInt("qualityid") <= 16) {
								playHDUrl = oneVideo.getStr("playUrl");
							}
						}
						Message msg = subHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putBoolean("servlet", true);
						b.putString("playSMUrl", playSMUrl);
						b.putString("playHDUrl", playHDUrl);
						b.putString("title", jPlayInfo.optString("title"));
						b.putString("objectId", objectId);
						msg.setData(b);
						subHandler.sendMessage(msg);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// This runs on the worker thread, which has no Looper of its own. showToast
					// posts the toast to the main thread.
					showToast(thisContext, getRes(R.string.common_net_fail));
				}
			}
		}).start();
	}

	/**
	 * Helper to show the toast
	 */
	public static void showToast(final Context context, final String message) {
		// The text view is built on the calling thread and only handed to the toast inside the
		// posted runnable.
		final TextView textView = new TextView(context);
		textView.setText(message);
		textView.setTextColor(0xff000000);
		textView.setBackgroundColor(0xffffffff);
		textView.setPadding(5, 5, 5, 5);
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(),
				"Fonts/UKIJTuT.ttf"));
		// The toast is posted to the main looper, so the calling thread returns right away.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final Toast toast = new Toast(context);
				toast.setView(textView);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	private void registerCallbackForControl() {
		mPlaybtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTimeHide();
				// Playing means pause. A stopped player whose position equals its duration is
				// restarted from 0 through EVENT_PLAY. Any other state means resume.
				if (mVV.isPlaying()) {
					toChangePlayingButtonHandler.sendEmptyMessage(1);
					mVV.pause();
				} else if (mVV.getCurrentPosition() == mVV.getDuration()) {
					showOrHideCache(true);
					toChangePlayingButtonHandler.sendEmptyMessage(0);
					mLastPos = 0;
					mEventHandler.removeMessages(EVENT_PLAY);
					mEventHandler.removeMessages(REPLAY_SMOOTH_HD);
					mEventHandler.sendEmptyMessage(EVENT_PLAY);
				} else {
					toChangePlayingButtonHandler.sendEmptyMessage(0);
					mVV.resume();
				}

			}
		});

		// onProgressChanged runs for polling updates as well as drags, so the current-time label
		// always follows the bar.
		OnSeekBarChangeListener osbc1 = new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				updateTextViewWithTimeFormat(mCurrPostion, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Polling is stopped during a drag so it does not move the thumb under the finger.
				// Releasing the bar seeks and restarts the polling chain.
				mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int iseekPos = seekBar.getProgress();
				mVV.seekTo(iseekPos);
				Log.v(TAG, "seek to " + iseekPos);
				mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
			}
		};
		mProgress.setOnSeekBarChangeListener(osbc1);
		// The bar is hidden before isLock is set. Otherwise updateControlBar would see the lock
		// and return without hiding.
		getView(R.id.lock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getView(R.id.unLock).setVisibility(View.VISIBLE);
				getView(R.id.lock).setVisibility(View.GONE);
				updateControlBar(false);
				isLock = true;
			}
		});
		// isLock is cleared first so updateControlBar can show the bar again.
		getView(R.id.unLock).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getView(R.id.lock).setVisibility(View.VISIBLE);
				getView(R.id.unLock).setVisibility(View.GONE);
				isLock = false;
				updateControlBar(true);
				resetTimeHide();
			}
		});
		// Taps on the seek areas only restart the hide timer, so the bars stay up while the user
		// works with them.
		getView(R.id.seekBarRelativeLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						resetTimeHide();
					}
				});
		getView(R.id.seekButtonRelativeLayout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						resetTimeHide();
					}
				});
	}

	/**
	 * This splits a count of seconds into hours, minutes and seconds, and shows hours only when
	 * they are non-zero. 3725 shows as 01:02:05 and 125 as 02:05.
	 */
	private void updateTextViewWithTimeFormat(TextView view, int second) {
		int hh = second / 3600;
		int mm = second % 3600 / 60;
		int ss = second % 60;
		String strTemp = null;
		if (0 != hh) {
			strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
		} else {
			strTemp = String.format("%02d:%02d", mm, ss);
		}
		view.setText(strTemp);
	}

	/**
	 * This releases the wake lock. If the player was prepared, it saves the position and stops
	 * playback, so onResume can restart from mLastPos.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (null != mWakeLock && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// The status is set to IDLE here so that the EVENT_PLAY sent by onResume does not block
		// waiting for it.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		} else {
			resetPlayHistory();
		}
	}

	private void resetPlayHistory() {
	}

	public void startToPlay() {
		onCreateLoad = false;
		mEventHandler.sendEmptyMessage(EVENT_PLAY);
	}

	/**
	 * This takes the wake lock back. After the first address has arrived, it queues EVENT_PLAY to
	 * reload videoPlayingPath at the saved position.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		if (null != mWakeLock && (!mWakeLock.isHeld())) {
			mWakeLock.acquire();
		}
		if (!onCreateLoad) {
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	

	private long mTouchTime;

	/**
	 * A down-up pair shorter than 400 ms counts as a tap and toggles the control bar. Longer
	 * presses are consumed without effect.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTime = System.currentTimeMillis();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (System.currentTimeMillis() - mTouchTime < 400) {
				updateControlBar(!barShow);
				resetTimeHide();
			}
		}
		return true;
	}

	private boolean barShow = true;

	/**
	 * This shows or hides the lock button, controller, volume bar and top bar together, and
	 * records the state for tap toggling.
	 */
	public void updateControlBar(boolean show) {
		if (isLock) {
			return;
		}
		if (show) {
			getView(R.id.lock).setVisibility(View.VISIBLE);
			mController.setVisibility(View.VISIBLE);
			videoSeekBar.setVisibility(View.VISIBLE);
			layout_top.setVisibility(View.VISIBLE);
		} else {
			getView(R.id.lock).setVisibility(View.GONE);
			mController.setVisibility(View.INVISIBLE);
			videoSeekBar.setVisibility(View.INVISIBLE);
			layout_top.setVisibility(View.INVISIBLE);
		}
		barShow = show;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Quitting the handler thread ends the event loop, so commands posted to mEventHandler after
	 * this are not run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		mHandlerThread.quit();
	}

	/**
	 * The field is cleared after release, so onResume's null check will not take it again.
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * The buffering codes show or hide the overlay. Any other code counts as playback having
	 * started.
	 */
	@Override
	public boolean onInfo(int what, int extra) {
		switch (what) {
		case 701:// buffering start
			showOrHideCache(true);
			break;
		case 702:// buffering end
			showOrHideCache(false);
			break;
		// On the first such event after a load, this hides the overlay, marks the video as playing
		// and seeks to the saved position. That seek is what makes a quality switch resume in
		// place.
		default:
			if (isFirstLoad) {
				showOrHideCache(false);
				videoPlaying = true;
				isFirstLoad = false;
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
				}
			} else {
				if (videoPlaying) {
					showOrHideCache(false);
				}
			}
			break;
		}
		return true;
	}

	/**
	 * The overlay change is passed to the main thread as resetType 2 (show) or 1 (hide), so
	 * callers on any thread can use it.
	 */
	public void showOrHideCache(boolean toShow) {
		Bundle b = new Bundle();
		b.putInt("resetType", toShow ? 2 : 1);
		Message msg = videoPlayingHandler.obtainMessage();
		msg.setData(b);
		videoPlayingHandler.sendMessage(msg);
	}

	@Override
	public void onPlayingBufferCache(int percent) {
		// The message is built like showOrHideCache's but with type 3, which the handler leaves
		// without effect.
		Bundle b = new Bundle();
		b.putInt("resetType", 3);
		b.putInt("percent", percent);
		Message msg = videoPlayingHandler.obtainMessage();
		msg.setData(b);
		videoPlayingHandler.sendMessage(msg);
	}

	/**
	 * This returns the status to IDLE and wakes a waiting EventHandler, so the next play or replay
	 * can go ahead. It also stops position polling.
	 */
	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
		return true;
	}

	/**
	 * Like onError, this frees the event thread and stops polling. The play button's end-of-video
	 * check then restarts from 0.
	 */
	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		synchronized (SYNC_Playing) {
			mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
			SYNC_Playing.notify();
		}
		mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
	}

	/**
	 * Polling starts here, not on start, so position and duration are read only once the player is
	 * ready.
	 */
	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
		mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
	}

	/**
	 * A back key-down closes the share panel if it is open, or else stops playback and leaves. It
	 * is not passed to super. All other key events go through the normal dispatch, which is how
	 * volume keys reach onKeyDown.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (sharePanel != null
					&& sharePanel.getVisibility() == View.VISIBLE) {
				sharePanel.setVisibility(View.GONE);
				notHide = false;
				resetTimeHide();
			} else {
				mVV.stopPlayback();
				pushOutActivity();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * Volume keys move the volume bar by one step, and its listener applies the level to the music
	 * stream. Returning true keeps the key from reaching super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int nowCurrentVolume = videoSeekBar.getProgress();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// 调大音量
			nowCurrentVolume = nowCurrentVolume + 1;
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 调小音量
			nowCurrentVolume = nowCurrentVolume - 1;
			break;

		default:
			break;
		}

		if (currentVolume >= 0 || currentVolume <= maxVolume) {
			videoSeekBar.setProgress(nowCurrentVolume);
			videoSeekBar.resetTheme();
		}
		return true;
	}

	/**
	 * This registers a sign-in handler for each share target and gives the shared controller one
	 * content object per target. All of them use the same text, scaled image and target address.
	 * It then wires the panel buttons to share directly.
	 */
	private void initShare() {
		UmengUtil.initShare(this);
		share_imageView = getView(R.id.share_button);
		sharePanel = getView(R.id.sharePanel);
		share_imageView.setVisibility(View.VISIBLE);
		getView(R.id.panelHide).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sharePanel.setVisibility(View.GONE);
				notHide = false;
				resetTimeHide();
			}
		});
		share_imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sharePanel.setVisibility(View.VISIBLE);
				notHide = true;
				resetTimeHide();
			}
		});
		// The share text is a fixed prefix, the video title and a fixed suffix, all from resources
		// apart from the title.
		String shareContent = getRes(R.string.share_msg_before) + resourceName
				+ getRes(R.string.share_msg_after);
		// 设置分享图片
		Bitmap sharePic = BitmapFactory.decodeResource(getResources(),
				R.drawable.kork1);
		// One scaled image object is reused by every share target below.
		UMImage mUMImgBitmap = new UMImage(this, ImageViewUtil.zoomImgH(
				sharePic, 300));
		// qq
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		// Each handler must be added to the social SDK before directShare can use that target.
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(shareContent);
		qqShareContent.setTitle(getRes(R.string.share_qq_title));
		qqShareContent.setShareImage(mUMImgBitmap);
		qqShareContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(qqShareContent);

		// q zone
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(shareContent);
		qzone.setTargetUrl(onclickUrl);
		qzone.setTitle(getRes(R.string.share_qzone_title));
		qzone.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(qzone);
		// wx
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(shareContent);
		weixinContent.setShareImage(mUMImgBitmap);
		weixinContent.setTitle(getRes(R.string.share_wx_title));
		weixinContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(weixinContent);
		// wx circle
		UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareContent);
		circleMedia.setTitle(shareContent);
		circleMedia.setShareImage(mUMImgBitmap);
		circleMedia.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(circleMedia);

		// xin yi circle
		UMYXHandler circleHandler = new UMYXHandler(this,
				"YOUR_YX_APP_KEY");
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();

		UMYXHandler yxHandler = new UMYXHandler(this, "YOUR_YX_APP_KEY");
		yxHandler.addToSocialSDK();
		// 添加易信消息分享
		YiXinShareContent yxShareContent = new YiXinShareContent();
		yxShareContent.setShareContent(shareContent);
		yxShareContent.setTitle(getRes(R.string.share_yx_title));
		yxShareContent.setTargetUrl(onclickUrl);
		yxShareContent.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(yxShareContent);
		// 添加易信朋友圈分享
		YiXinCircleShareContent yxCircleShareContent = new YiXinCircleShareContent();
		yxCircleShareContent.setShareContent(shareContent);
		yxCircleShareContent.setTitle(getRes(R.string.share_yxf_title));
		yxCircleShareContent.setTargetUrl(onclickUrl);
		yxCircleShareContent.setShareImage(mUMImgBitmap);
		UmengUtil.shareController.setShareMedia(yxCircleShareContent);
		// xin lang
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		// This target's sign-in handler is set on the controller's config instead of being added
		// to the SDK. onActivityResult finds it there by request code.
		UmengUtil.shareController.getConfig().setSsoHandler(sinaSsoHandler);
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setShareContent(shareContent);
		sinaShareContent.setShareImage(mUMImgBitmap);
		sinaShareContent.setTargetUrl(onclickUrl);
		UmengUtil.shareController.setShareMedia(sinaShareContent);
		sharePanel = findViewById(R.id.sharePanel);
		sharePanel.setVisibility(View.GONE);
		// This replaces the panelHide listener set above, so only this one runs, and it also
		// clears notHide.
		this.getView(R.id.panelHide).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				sharePanel.setVisibility(View.GONE);
				notHide = false;
				resetTimeHide();
			}

		});
		// Each button shares straight to one target, using the content registered for that target
		// above and the common post listener.
		this.getView(R.id.share_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.QQ,
						UmengUtil.snsPostListener);
			}
		});
		this.getView(R.id.q_zone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.QZONE,
						UmengUtil.snsPostListener);
			}
		});
		textViewUKIJTuT(R.id.QWBText).setText("\u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06afQ");
		this.getView(R.id.QWB).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
			}
		});
		textViewUKIJTuT(R.id.sineText)
				.setText("\u0634\u0649\u0646\u0644\u0627\u06ad \u0645\u0649\u0643\u0631\u0648 \u0628\u0649\u0644\u0648\u06af\u0649");
		this.getView(R.id.sine).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.SINA,
						UmengUtil.snsPostListener);
			}
		});
		textViewUKIJTuT(R.id.wxText)
				.setText("\u0626\u06c8\u0646\u062f\u0649\u062f\u0627\u0631");
		this.getView(R.id.share_wx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.WEIXIN,
						UmengUtil.snsPostListener);
			}
		});
		textViewUKIJTuT(R.id.wxFriendText).setText(
				"\u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
		this.getView(R.id.wxFriend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE,
						UmengUtil.snsPostListener);
			}
		});
		textViewUKIJTuT(R.id.yxText).setText("\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631");
		this.getView(R.id.yx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UmengUtil.shareController.directShare(
						VotePlayingActivity.this, SHARE_MEDIA.YIXIN,
						UmengUtil.snsPostListener);
			}
		});
		textViewUKIJTuT(R.id.yxFriendText).setText(
				"\u062a\u06d0\u0644\u062f\u0649\u062f\u0627\u0631 \u062f\u0648\u0633\u062a\u0644\u0627\u0631 \u0686\u06d5\u0645\u0628\u0649\u0631\u0649\u0643\u0649");
		this.getView(R.id.yxFriend).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						UmengUtil.shareController.directShare(
								VotePlayingActivity.this, SHARE_MEDIA.YIXIN_CIRCLE,
								UmengUtil.snsPostListener);
					}
				});
	}

	/**
	 * 使用SSO授权必须添加如下代码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The sign-in result is passed to whichever handler the controller has for this request
		// code. Codes with no handler are ignored.
		UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig()
				.getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Only IDLE lets EventHandler proceed. PREPARING is set right after start, and PREPARED is set
	 * in onPrepared.
	 */
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	/**
	 * Player commands run on mHandlerThread. Each waits for the idle status under SYNC_Playing,
	 * loads videoPlayingPath and starts the player. Views are changed only through
	 * toChangePlayingButtonHandler.
	 */
	class EventHandler extends Handler {// 通知改变操作
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_PLAY:
				synchronized (SYNC_Playing) {
					// The loop checks the status again after each wake-up. It also waits when a
					// play request arrives while the player is busy, until a callback reports
					// idle.
					while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 设置视频path
				mVV.setVideoPath(videoPlayingPath);
				// Resumes from the position saved in onPause. The click on the play button at the
				// end of a video also comes here, with mLastPos reset to 0 so it starts over.
				if (mLastPos > 0) {
					mVV.seekTo(mLastPos);
				}
				mVV.start();
				toChangePlayingButtonHandler.sendEmptyMessage(0);
				// The status is set after start, so a second EVENT_PLAY queued behind this one
				// waits for the next completion or error.
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			// This is used when the item changes. mLastPos is reset to 0 so the new item starts at
			// the beginning, and isFirstLoad lets onInfo hide the overlay once it plays.
			case REPLAY:// 正常情况下更换url
				mVV.stopPlayback();
				synchronized (SYNC_Playing) {
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 开始加载新path
				mVV.pause();
				mVV.setVideoPath(videoPlayingPath);
				isFirstLoad = true;
				videoPlaying = false;
				mLastPos = 0;
				mVV.start();
				toChangePlayingButtonHandler.sendEmptyMessage(0);
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			// This is the same as REPLAY except that mLastPos is kept. onInfo then seeks to it
			// once the new quality starts playing.
			case REPLAY_SMOOTH_HD://更换url
				mVV.stopPlayback();
				synchronized (SYNC_Playing) {
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						try {
							SYNC_Playing.wait();
							Log.v(TAG, "wait player status to idle");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// 开始加载新path
				mVV.pause();
				mVV.setVideoPath(videoPlayingPath);
				isFirstLoad = true;
				videoPlaying = false;
				mVV.start();
				toChangePlayingButtonHandler.sendEmptyMessage(0);
				mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				break;
			}
		}
	}

	private EventHandler mEventHandler;

	/**
	 * While isFirstLoad is set, this keeps the saved position instead of reading it from the
	 * player. Only the first non-zero duration is stored.
	 */
	Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_EVENT_UPDATE_CURRPOSITION:
				if (!isFirstLoad) {
					mLastPos = mVV.getCurrentPosition();
				}
				if (allLong == 0) {
					allLong = mVV.getDuration();
				}
				/* 设置时间显示 */
				updateTextViewWithTimeFormat(mCurrPostion, mLastPos);
				updateTextViewWithTimeFormat(mDuration, allLong);
				/* 进度条显示 */
				mProgress.setMax(allLong);
				mProgress.setProgress(mLastPos);
				// Polls every 200 ms. The chain stops only when onCompletion, onError, a
				// seek-bar drag or onDestroy removes this message.
				mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION,
						200);
				// Near the end it schedules the play icon 1100 ms later. With allLong 100,
				// positions from 99 on trigger this on every 200 ms poll.
				if (mLastPos >= allLong - 1 && allLong != 0) {
					new Handler().postDelayed(new Runnable() {// 发通知改变播放按钮
						@Override
						public void run() {
							toChangePlayingButtonHandler.sendEmptyMessage(1);
						}
					}, 1100);
				}
				break;
			}
		}
	};
	/**
	 * The previous and next buttons share these. begin is the time of the last down or seek step,
	 * and forwardRunning records whether a hold-seek has happened.
	 */
	boolean forwardRunning = false;
	long begin = System.currentTimeMillis();
	Handler timeHide;
	/**
	 * This is set while the buffering overlay or share panel is showing. hideRun then re-arms
	 * itself instead of hiding the bars.
	 */
	boolean notHide = false;
	Runnable hideRun;
}
