/*
 * Plays a single video or one episode of a series in a BVideoView, with controls for play and
 * pause, seeking, stepping between episodes, smooth/HD switching, volume, screen lock, favourites
 * and sharing. Play commands go as messages to EventHandler on a background HandlerThread. It
 * waits on SYNC_Playing until the player callbacks set PLAYER_IDLE, then sets the source and
 * starts; onPrepared then starts mUIHandler's 200 ms loop, which copies position and duration into
 * the progress bar. Network calls run on new threads and pass their results to main-thread
 * Handlers that update views; subHandler turns fetched episode details into play URLs and the next
 * play command. onCreate must create the views and handlers before its posted start runs.
 */
package com.valsarex.kanku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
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
import com.valsarex.kanku.entity.PlayVideo;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.util.UmengUtil;
import com.valsarex.kanku.view.GifView;
import com.valsarex.kanku.view.VerticalSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the player's listener for prepared, completion, error, info and
 * buffer events, so those callbacks drive the PLAYER_STATUS transitions used by EventHandler.
 */
public class VideoPlayingActivity extends CommonActivity<VideoPlayingActivity> implements
        BVideoView.OnPlayingBufferCacheListener, com.baidu.cyberplayer.core.BVideoView.OnCompletionListener,
        com.baidu.cyberplayer.core.BVideoView.OnPreparedListener,
        com.baidu.cyberplayer.core.BVideoView.OnErrorListener,
        com.baidu.cyberplayer.core.BVideoView.OnInfoListener {

    private final String TAG = "VideoViewPlayingActivity";

    /**
     * Tag passed to PowerManager.newWakeLock so the screen-on lock can be identified.
     */
    private static final String POWER_LOCK = "VideoPlayingActivity";

    // 请替换成自己的AK
    private String AK = "YOUR_BAIDU_AK";
    private String SK = "YOUR_BAIDU_SK";

    private String resourceName = "";

    private ImageButton mPlaybtn = null;
    private ImageButton presVideoBtn = null;
    private ImageButton nextVideoBtn = null;
    private LinearLayout mController = null;
    private SeekBar mProgress = null;
    private TextView mDuration = null;
    private TextView mCurrPostion = null;

    private ImageButton fullScreen_btn = null;
    /**
     * Flips on each videoToMax call. Because onCreate calls videoToMax once while this is false,
     * the screen opens in the enlarged layout with this set to true.
     */
    boolean isFullScreen = false;
    /**
     * While true, updateControlBar does nothing, so neither taps nor the hide timer can show or
     * hide the bars.
     */
    boolean isLock = false;
    /**
     * Window size read once in onCreate; videoToMax uses it to size the drawing panel in both
     * modes.
     */
    private int winW;
    private int winH;

    List<PlayVideo> playVideoList = new ArrayList<PlayVideo>();
    /**
     * Set from the intent, then replaced by the number of entries in jPlayInfo's videos array when
     * that extra is present.
     */
    int seriesCount = 0;
    View series_layout;
    boolean favourite = false;
    String objectId = "";
    /**
     * Content type sent with every favourite and play-history request; it is never changed here.
     */
    private int type = 1;
    ImageView share_imageView, favourite_imageView;
    View layout_top;
    View headTitle;
    View favouriteLayout;
    TextView SHHDChange;
    private TextView textView_videoTitle;
    private TextView textView_serCount;
    private RelativeLayout videoViewHolder;
    private RelativeLayout videoViewDrawPanel;
    private Context thisContext;
    JSONObject jPlayInfo;
    private boolean toBiggest = false;
    Dialog waitDialog;

    /**
     * True until the first non-buffering onInfo after a source is set. While it is true, the
     * update loop does not read the player position, so mLastPos keeps the resume point that
     * onInfo later seeks to.
     */
    boolean isFirstLoad = true;
    /**
     * True until the first play command is issued, either by subHandler's first result or by
     * startToPlay. It decides whether a fetched URL starts fresh with EVENT_PLAY or replaces the
     * current video with REPLAY, and whether onResume restarts playback.
     */
    boolean onCreateLoad = true;
    /**
     * Set by onInfo once the first frame info arrives after a load; later non-buffering info
     * events hide the cache panel only while this is true.
     */
    boolean videoPlaying = false;
    Handler videoPlayingHandler;
    /**
     * While true, hideRun re-arms the 5 second timer instead of hiding the bars. It is set while
     * the cache panel, share panel or episode dialog is showing.
     */
    boolean notHide = false;
    // 播放缓冲界面
    View showCacheInfoRelativeLayout;

    /**
     * Smooth and HD play URLs from the last episode fetch. They stay null for local files and live
     * streams, which makes smoothHDChangeHandler return early.
     */
    String videoPathSmooth;
    String videoPathHD;
    /**
     * Source that EventHandler passes to setVideoPath. It is written on the main thread and read
     * on the handler thread when a queued command runs.
     */
    String videoPlayingPath;
    VerticalSeekBar videoSeekBar;
    View percentPanel;
    View percentImage;
    GifView cacheGif;
    Handler smoothHDChangeHandler;
    /**
     * Time of the last ACTION_DOWN on the activity, used to tell a tap from a long press.
     */
    private long mTouchTime;
    // 上次播放位置
    private int mLastPos = 0;

    /**
     * Duration cached by the update loop the first time the player reports a non-zero value.
     * REPLAY sets it back to 0 so the next episode's length is read again.
     */
    private int allLong = 0;

    // player状态机
    private enum PLAYER_STATUS {

        /**
         * IDLE means no source is active and a new one may be set; PREPARING is set after start;
         * PREPARED is set in onPrepared and lets onPause save the position.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    // 当前播放器状态
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;

    // 视频View
    private BVideoView mVV = null;

    // 当播放器状态不为PLAYER_IDLE时，播放相关命令要wait,直到播放结束或出错
    private final Object SYNC_Playing = new Object();

    /**
     * Created in onCreate, acquired in onResume and released in onPause and onDestroy;
     * releaseWakeLock also nulls it, after which onResume skips acquiring.
     */
    private PowerManager.WakeLock mWakeLock = null;
    private HandlerThread mHandlerThread;
    private VideoPlayingActivity.EventHandler mEventHandler;
    // 解码模式：0，硬解；1，软解
    private boolean mIsHwDecode = false;

    // 播放事件
    private final int EVENT_PLAY = 0;
    /**
     * REPLAY starts a different video from the beginning; REPLAY_SMOOTH_HD reloads the same video
     * in the other quality and keeps mLastPos so playback resumes where it was.
     */
    private final int REPLAY = 1;
    private final int REPLAY_SMOOTH_HD = 2;

    AudioManager mAudioManager;
    private int currentVolume;
    private int maxVolume;

    /**
     * Runs on mHandlerThread's looper, so the blocking wait on SYNC_Playing never stalls the UI
     * thread. Messages are handled one at a time in arrival order.
     */
    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PLAY: {

                    // Blocks this thread until onCompletion or onError sets PLAYER_IDLE and calls
                    // notify, so a new source is only set once the previous one has ended.
                    synchronized (SYNC_Playing) {
                        if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                            try {
                                SYNC_Playing.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 设置播放视频源
                    mVV.setVideoPath(videoPlayingPath);

                    // 续播，如果需要如此
                    if (mLastPos > 0) {
                        // Resumes from a saved position, for example after onPause stored mLastPos
                        // from a prepared player.
                        mVV.seekTo(mLastPos);
                    }

                    mVV.start();

                    // Sent to the main-thread handler because this code runs on the handler thread
                    // and must not touch the play button directly.
                    toChangePlayingButtonHandler.sendEmptyMessage(0);
                    // Marks the player busy so the next play command waits until a callback
                    // returns the status to IDLE.
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }
                break;
                case REPLAY: {

                    // 每次播放视频时，都需要先释放
                    mVV.stopPlayback();

                    // Same wait as EVENT_PLAY, entered after stopPlayback so that an end or error
                    // callback can release it.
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
                    // 更换视频播放地址是即需要重置暂停
                    mVV.pause();
                    // 设置播放视频源
                    mVV.setVideoPath(videoPlayingPath);

                    // A new episode starts clean: no resume position and no cached duration, so
                    // onInfo does not seek and the update loop reads the new length.
                    isFirstLoad = true;
                    videoPlaying = false;
                    mLastPos = 0;
                    allLong = 0;
                    mVV.start();
                    toChangePlayingButtonHandler.sendEmptyMessage(0);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }
                break;
                case REPLAY_SMOOTH_HD: {

                    // 每次播放视频时，都需要先释放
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
                    // 更换视频播放地址是即需要重置暂停
                    mVV.pause();
                    // 设置播放视频源
                    mVV.setVideoPath(videoPlayingPath);

                    // Unlike REPLAY, mLastPos and allLong are left as they are, so onInfo's
                    // first-load branch seeks the new quality stream back to the same position.
                    isFirstLoad = true;
                    videoPlaying = false;

                    mVV.start();
                    toChangePlayingButtonHandler.sendEmptyMessage(0);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                }
                break;
            }

        }
    }

    /**
     * Reads the launch extras and chooses how playback starts, then builds the views, share
     * targets, player, audio and handlers in order. initPlayerUI must run before initHandler,
     * because initListener attaches listeners to buttons that initPlayerUI finds.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisContext = this;
        timeHide = new Handler();
        // Runs 5 seconds after the last resetTimeHide. It either hides the bars or, while notHide
        // is set, schedules itself again.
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
        setContentView(R.layout.video_playing);

        // 保持屏幕常亮(电量消耗快)
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while held; ON_AFTER_RELEASE keeps
        // the screen on briefly after release.
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, POWER_LOCK);

        Intent intent = getIntent();

        // When true, onError and onCompletion close the activity instead of staying on the player.
        isOnly = intent.getBooleanExtra("isOnly", false);

        mIsHwDecode = intent.getBooleanExtra("isHW", false);
        resourceName = intent.getStringExtra("resourceName");
        objectId = intent.getStringExtra("objectId");
        onclickUrl = intent.getStringExtra("shareUrl");
        // Read before initView and videoToMax, which both depend on these sizes.
        winH = getWindowMaxH();
        winW = getWindowMaxW();
        Uri uriPath = intent.getData();

        // Three launch modes: no scheme or a file URI plays the local file with series, share and
        // favourite hidden; another scheme with isLiving "1" plays the URI directly with only
        // share hidden; any other URI fetches episode details for objectId. With no data at all,
        // nothing is queued here.
        if (uriPath != null) {
            String scheme = uriPath.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                getView(R.id.series_layout).setVisibility(View.GONE);
                getView(R.id.imageView2).setVisibility(View.GONE);
                getView(R.id.favourite).setVisibility(View.GONE);
                videoPlayingPath = uriPath.toString();
                // Posted rather than called directly, because startToPlay needs mEventHandler,
                // which initHandler creates later in this method; the post runs after onCreate
                // returns.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        startToPlay();
                    }

                });
            } else {
                String isLiving = intent.getStringExtra("isLiving");
                // Live playback uses the intent URI as its source, so no detail fetch or quality
                // choice happens.
                if (isLiving != null && "1".equals(isLiving)) {
                    getView(R.id.imageView2).setVisibility(View.GONE);
                    videoPlayingPath = uriPath.toString();
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            startToPlay();
                        }

                    });
                } else {
                    // Posted for the same reason as above: the fetch thread reports to subHandler,
                    // which does not exist until initHandler has run.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            getPlayVideoDetail(objectId);
                        }

                    });
                }
            }
        }

        // Must run before the subIds block below, which uses series_layout and textView_serCount.
        initView();

        // The series block must also finish before initHandler, because initListener only attaches
        // the episode dialog when series_layout is already VISIBLE.
        subIds = intent.getStringExtra("subIds");
        if (StringUtils.isNotBlank(subIds)) {
            // subIdsArray is sorted as the detail screen sorts its episodes, by numeric value, and
            // currentItem indexes the sorted array. For example "3,10,2" becomes ["2","3","10"].
            subIdsArray = subIds.split(",");
            Arrays.sort(subIdsArray, VideoDetailActivity.ID_ORDER);
            // Index into the sorted array. For example, with ["2","3","10"] a currentItem of 1
            // shows "2" in the counter and plays id "3".
            currentItem = intent.getIntExtra("currentItem", 0);
            seriesCount = intent.getIntExtra("seriesCount", 0);
            series_layout.setVisibility(View.VISIBLE);
            textView_serCount.setText(String.valueOf(currentItem + 1));
        } else {
            series_layout.setVisibility(View.GONE);
        }
        // Called again from initListener; each call rebuilds the share content and reattaches the
        // panel listeners.
        initShare();
        initPlayerUI();
        initAudio();
        initHandler();
        loadData();
        textView_videoTitle.setText(resourceName);
        // Optional list of video entries from the caller. Each entry becomes a PlayVideo, and
        // seriesCount becomes the entry count; a malformed JSON string is only logged.
        if (getIntent().hasExtra("jPlayInfo")) {
            try {
                jPlayInfo = new JSONObject(getIntent().getStringExtra("jPlayInfo"));
                final JSONArray jVideos = jPlayInfo.optJSONArray("videos");
                seriesCount = jVideos.length();
                for (int i = 0; i < seriesCount; i++) {
                    final JSONObject item = jVideos.optJSONObject(i);
                    final PlayVideo playVideo = new PlayVideo();
                    playVideo.setPlayUrl(item.optString("playUrl"));
                    playVideo.setLength(item.optInt("length", 0));
                    playVideo.setQuality(item.optString("quality"));
                    playVideo.setQualityid(item.optString("qualityid"));
                    playVideo.setVid(item.optString("vid"));
                    playVideoList.add(playVideo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs once with isFullScreen false, so the screen starts in the enlarged layout.
        videoToMax();
        // Shows the cache panel without touching notHide, so it stays up until a player info event
        // hides it.
        onPlayingBufferCache(0);
        resetTimeHide();
    }

    /**
     * Removes any pending hide before posting a new one, so only the latest interaction counts and
     * the bars hide 5 seconds after it.
     */
    private void resetTimeHide() {
        timeHide.removeCallbacks(hideRun);
        timeHide.postDelayed(hideRun, 5000);
    }

    Handler timeHide;
    Runnable hideRun;

    /**
     * 初始化音频控制, 并获取音量最大值
     */
    private void initAudio() {
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The vertical volume bar uses the music stream's own range, so its progress maps one to
        // one to volume steps. For example, a max of 15 gives steps 0 to 15.
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        videoSeekBar.setMax(maxVolume);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        videoSeekBar.setProgress(currentVolume);
    }

    /**
     * Asks the server on a new thread whether objectId is a favourite; a network failure only
     * shows a toast.
     */
    private void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final JSONObject object = InterfaceUtils.checkFavourite(getUrl(R.string.interface_url), checkFavouriteHandler,
                            objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        // The flag is set only for "in" equal to "1"; a missing value defaults to
                        // "0", which leaves favourite unchanged.
                        if ("1".equals(object.optJSONObject("info").optString("in", "0"))) {
                            favourite = true;
                        }
                        sendMessage(checkFavouriteHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    showToast(thisContext, getRes(R.string.common_net_fail));
                }
            }
        }).start();
    }

    Handler checkFavouriteHandler;
    Handler getPlayHistoryHandler;
    Handler addFavouriteHandler;
    Handler delFavouriteHandler;

    /**
     * Starts the background command thread, wires the listeners and creates the main-thread
     * handlers. The handlers are fields, so any thread started earlier must not report before this
     * method has run; the posted starts in onCreate respect that.
     */
    private void initHandler() {
        // Background priority keeps the blocking waits in EventHandler away from UI work.
        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        mEventHandler = new VideoPlayingActivity.EventHandler(mHandlerThread.getLooper());
        // Called after mEventHandler exists and before the handlers below are created. The
        // listeners only read those handler fields when clicked, so the assignments below are in
        // place by then.
        initListener();
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        videoViewHolder.setLayoutParams(param);
        // Main-thread end of loadData and addPlayHistory: shows the filled favourite icon when the
        // shared favourite flag has been set.
        checkFavouriteHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (favourite) {
                    favourite_imageView.setImageResource(R.drawable.shoucang_click);
                }
            }

        };
        // Closes waitDialog if it is open when a history result arrives.
        getPlayHistoryHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }

        };
        // Acts only when the message data has servlet set true, then marks the item as a favourite
        // and swaps the icon.
        addFavouriteHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData().getBoolean("servlet")) {
                    favourite = true;
                    favourite_imageView.setImageResource(R.drawable.shoucang_click);
                }
            }

        };
        // Mirror of addFavouriteHandler: on a servlet-true message it clears the favourite flag
        // and shows the unfilled icon.
        delFavouriteHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.getData().getBoolean("servlet")) {
                    favourite = false;
                    favourite_imageView.setImageResource(R.drawable.play_shoucang);
                }
            }

        };
        // Receives the URLs found by getPlayVideoDetail, picks the source and label, and queues
        // the matching play command.
        subHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                final Bundle b = msg.getData();
                final boolean result = b.getBoolean("servlet");
                if (result) {
                    final String playSMUrl = b.getString("playSMUrl");
                    final String playHDUrl = b.getString("playHDUrl");
                    videoPathSmooth = playSMUrl;
                    videoPathHD = playHDUrl;
                    // Smooth is preferred whenever it is non-empty. For example, smooth "" and HD
                    // "u" plays "u" with the HD label.
                    if (videoPathSmooth != null && !"".equals(videoPathSmooth)) {
                        videoPlayingPath = videoPathSmooth;
                        SHHDChange.setText("نورمال");
                    } else {
                        videoPlayingPath = videoPathHD;
                        SHHDChange.setText("سۈزۈك");
                    }

                    // The switch button only makes sense when both URLs are non-empty, so it is
                    // hidden otherwise.
                    if (videoPathSmooth != null && videoPathHD != null && !"".equals(videoPathSmooth) && !"".equals(videoPathHD)) {
                        SHHDChange.setVisibility(View.VISIBLE);
                    } else {
                        SHHDChange.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotBlank(videoPlayingPath)) {
                        toChangePlayingButtonHandler.sendEmptyMessage(0);
                        // The first fetched URL starts with EVENT_PLAY. Later results come from
                        // episode changes, so they use REPLAY, which stops the current video and
                        // resets the position.
                        if (onCreateLoad) {
                            mEventHandler.sendEmptyMessage(EVENT_PLAY);
                            onCreateLoad = false;
                        } else {
                            final String title = b.getString("title");
                            // Drops any play command still queued, so the newest episode choice is
                            // the one that runs.
                            mEventHandler.removeMessages(EVENT_PLAY);
                            mEventHandler.removeMessages(REPLAY_SMOOTH_HD);
                            mEventHandler.sendEmptyMessage(REPLAY);
                            textView_videoTitle.setText(title);
                        }
                    }
                }
            }

        };
        // Applies cache-panel requests on the main thread: resetType 1 hides it and allows
        // auto-hide, 2 shows it and blocks auto-hide, 3 shows it and leaves notHide as it is. Any
        // other value is ignored.
        videoPlayingHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                int resetType = msg.getData().getInt("resetType");
                switch (resetType) {
                    case 1:
                        showCacheInfoRelativeLayout.setVisibility(View.GONE);
                        notHide = false;
                        break;
                    case 2:
                        showCacheInfoRelativeLayout.setVisibility(View.VISIBLE);
                        notHide = true;
                        break;
                    case 3:
                        showCacheInfoRelativeLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

        };
        // Switches between the smooth and HD sources and reloads the video at the current
        // position. Does nothing when either URL is null, as for local or live playback.
        smoothHDChangeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (videoPathSmooth == null || videoPathHD == null) {
                    return;
                }
                // Any source other than the smooth one switches to smooth. For example, playing HD
                // "h" with smooth "s" sets the source to "s".
                if (videoPathSmooth.equals(videoPlayingPath)) {
                    videoPlayingPath = videoPathHD;
                    SHHDChange.setText("سۈزۈك");
                    setTextViewUKIJTuT(R.id.SHHDChange, "سۈزۈك");
                } else {
                    videoPlayingPath = videoPathSmooth;
                    SHHDChange.setText("نورمال");
                    setTextViewUKIJTuT(R.id.SHHDChange, "نورمال");
                }
                onPlayingBufferCache(0);
                showOrHideCache(true);
                // Clears pending starts so that only this quality switch runs on the handler
                // thread.
                mEventHandler.removeMessages(EVENT_PLAY);
                mEventHandler.removeMessages(REPLAY);
                mEventHandler.sendEmptyMessage(REPLAY_SMOOTH_HD);
            }

        };
        // what 0 shows the pause icon (playing) and any other value shows the play icon. It lets
        // the handler thread and timers change the button safely.
        toChangePlayingButtonHandler = new Handler() {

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

    Handler toChangePlayingButtonHandler;

    /**
     * Goes through the handler so the switch is done on the main thread whatever thread calls
     * this.
     */
    public void smoothOrHD() {
        smoothHDChangeHandler.sendEmptyMessage(1);
    }

    /**
     * Finds the views used throughout and applies the bundled UKIJTuT font to the title; it must
     * run before anything reads these fields.
     */
    private void initView() {
        SHHDChange = getTextView(R.id.SHHDChange);
        showCacheInfoRelativeLayout = getView(R.id.showCacheInfoRelativeLayoutGif);
        cacheGif = (GifView) getView(R.id.cacheGif);
        cacheGif.setMovieResource(R.raw.voide_logo);
        percentPanel = getView(R.id.percentPanel);
        percentImage = getView(R.id.percentImage);
        fullScreen_btn = (ImageButton) findViewById(R.id.fullScreen_btn);
        textView_videoTitle = (TextView) findViewById(R.id.textView_videoTitle);
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf");
        textView_videoTitle.setTypeface(typeFace);
        textView_serCount = (TextView) findViewById(R.id.textView_serCount);
        videoViewHolder = (RelativeLayout) findViewById(R.id.videoviewholder);
        videoViewDrawPanel = (RelativeLayout) findViewById(R.id.videoDrawPanel);
        share_imageView = (ImageView) findViewById(R.id.imageView2);
        favourite_imageView = (ImageView) findViewById(R.id.favourite_imageView);
        favouriteLayout = findViewById(R.id.favourite);
        videoSeekBar = (VerticalSeekBar) findViewById(R.id.videoSeekBar);
        layout_top = findViewById(R.id.layout_top);
        series_layout = findViewById(R.id.series_layout);
    }

    /**
     * Finds the control bar views, attaches their listeners, and sets the activity as every
     * listener on the video view before any source is set.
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
        // The keys are set on the class before the view is used, so they are in place when
        // playback starts.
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

        // 设置视频播放器解码模式
        mVV.setDecodeMode(mIsHwDecode ? 0 : 1);
    }

    /**
     * Toggles between two panel sizes. One is exactly the window; the other is three window
     * heights tall, shifted up by one window height so its middle third fills the screen. Both
     * reset the hide timer.
     */
    public void videoToMax() {
        if (isFullScreen) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) videoViewDrawPanel.getLayoutParams();
            margin.topMargin = 0;
            margin.leftMargin = 0;
            margin.width = winW;
            margin.height = winH;
            videoViewDrawPanel.setLayoutParams(margin);
            fullScreen_btn.setImageResource(R.drawable.zhankai);
            isFullScreen = false;
        } else {
            // Example: winH 1080 gives toH 3240 and a top margin of -(3240 - 1080) / 2 = -1080.
            // The width is left as it was.
            int toH = winH * 3;
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) videoViewDrawPanel.getLayoutParams();
            margin.topMargin = ((toH - winH) / 2) * -1;
            margin.height = toH;
            videoViewDrawPanel.setLayoutParams(margin);
            fullScreen_btn.setImageResource(R.drawable.shouqi);
            isFullScreen = true;
        }
        resetTimeHide();
    }

    /**
     * Attaches the click, touch and seek listeners for the top bar, favourites, sharing, volume
     * and episode stepping.
     */
    private void initListener() {
        fullScreen_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoToMax();
                resetTimeHide();
            }
        });
        SHHDChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                smoothOrHD();
                resetTimeHide();
            }
        });
        // Stops playback before leaving the screen.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mVV.stopPlayback();
                pushOutActivity();
            }
        });
        // The request sent depends on the current favourite flag: remove when set, add otherwise.
        // Each runs on a new thread and reports to its handler.
        favouriteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetTimeHide();
                if (favourite) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final JSONObject object = InterfaceUtils.delFavourite(getUrl(R.string.interface_url), delFavouriteHandler,
                                        objectId, type);
                                if (object != null && object.optString("msg").equalsIgnoreCase("OK")) {
                                    // A removal counts as done when the reply is OK and has no
                                    // info object.
                                    if (object.optJSONObject("info") == null) {
                                        favourite = false;
                                    }
                                    sendMessage(delFavouriteHandler, true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToast(thisContext, getRes(R.string.common_net_fail));
                            }
                        }

                    }).start();
                } else {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                final JSONObject object = InterfaceUtils.addFavourite(getUrl(R.string.interface_url), addFavouriteHandler,
                                        objectId, type);
                                // A null reply shows the network failure toast. An OK reply with
                                // an info object marks the item as a favourite; any OK reply
                                // notifies the handler.
                                if (object != null) {
                                    if (object.optString("msg").equalsIgnoreCase("OK")) {
                                        if (object.optJSONObject("info") != null) {
                                            favourite = true;
                                        }
                                        sendMessage(addFavouriteHandler, true);
                                    } else if ("998".equals(object.optString("code"))) {
                                        showToast(thisContext, "سىز تېخى كىرمىدىڭىز ،كىرگەندىن كىيىن مەزمۇننى ساقلىغىلى بولىدۇ");
                                    }
                                } else {
                                    showToast(thisContext, getRes(R.string.common_net_fail));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToast(thisContext, getRes(R.string.common_net_fail));
                            }
                        }

                    }).start();
                }
            }
        });
        // Setting notHide keeps the bars up while the share panel is open; panelHide clears it
        // again.
        share_imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.VISIBLE);
                notHide = true;
                resetTimeHide();
            }
        });
        // The bar is both the input and the display for the music stream volume.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                        AudioManager.ADJUST_SAME
                );
                // Reads the volume back after setting it, so the bar shows the value the system
                // actually applied.
                currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                videoSeekBar.setProgress(currentVolume);
            }
        });
        // A short press on this button goes to the previous episode. Holding it for more than a
        // second while move events arrive seeks back by 5 units every second instead, and marks
        // forwardRunning so the release does not also change episode.
        presVideoBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forwardRunning = false;
                        begin = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!forwardRunning && subIdsArray != null && subIdsArray.length > 0) {
                            changeToVideo(currentItem - 1);
                            onPlayingBufferCache(0);
                            showOrHideCache(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Move events are compared with begin, which is reset after each seek, so
                        // seeks repeat at most once per second while the finger keeps moving.
                        if (System.currentTimeMillis() - begin > 1000) {
                            forwardRunning = true;
                            begin = System.currentTimeMillis();
                            // The target is clamped at 0. For example, mLastPos 3 seeks to 0
                            // rather than -2.
                            if (mLastPos - 5 > 0) {
                                mVV.seekTo(mLastPos - 5);
                            } else {
                                mVV.seekTo(0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                resetTimeHide();
                return true;
            }
        });
        // Same gesture handling as presVideoBtn, but a short press goes to the next episode and a
        // hold seeks forward.
        nextVideoBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forwardRunning = false;
                        begin = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!forwardRunning && subIdsArray != null && subIdsArray.length > 0) {
                            changeToVideo(currentItem + 1);
                            onPlayingBufferCache(0);
                            showOrHideCache(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (System.currentTimeMillis() - begin > 1000) {
                            forwardRunning = true;
                            begin = System.currentTimeMillis();
                            // A forward seek only happens if it stays before the end. For example,
                            // with allLong 100, a position of 96 seeks nowhere.
                            if (mLastPos + 5 < allLong) {
                                mVV.seekTo(mLastPos + 5);
                            }
                        }
                        break;
                    default:
                        break;
                }
                resetTimeHide();
                return true;
            }
        });
        initShare();
        // The dialog is only wired when the series bar was made visible from subIds in onCreate,
        // so subIdsArray is non-null whenever it opens.
        if (series_layout.getVisibility() == View.VISIBLE) {
            series_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    notHide = true;
                    // One label per episode in sorted order. For example, 3 ids give "1", "2", "3"
                    // each followed by the videoplay_num suffix.
                    String[] titles = new String[subIdsArray.length];
                    for (int i = 0; i < subIdsArray.length; i++) {
                        titles[i] = (i + 1) + getString(R.string.videoplay_num);
                    }
                    // Opens a single-choice list with the current episode checked. Both choosing
                    // and cancelling clear notHide and restart the hide timer.
                    chooseSubDialog = new AlertDialog.Builder(thisContext).setTitle(getString(R.string.videoplay_please_choose))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setSingleChoiceItems(titles, currentItem, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    changeToVideo(which);
                                    chooseSubDialog.dismiss();
                                    notHide = false;
                                    resetTimeHide();
                                }

                            }).setNegativeButton(getString(R.string.videoplay_cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    chooseSubDialog.dismiss();
                                    notHide = false;
                                    resetTimeHide();
                                }

                            }).show();
                }

            });
        }
    }

    /**
     * Switches to the episode at index in the sorted subIdsArray. Indices outside the array, such
     * as -1 from the first episode or length from the last, are ignored.
     */
    private void changeToVideo(int index) {

        // The counter updates at once, while the new URL arrives later through subHandler, which
        // queues REPLAY.
        if (index < subIdsArray.length && index >= 0) {
            getPlayVideoDetail(subIdsArray[index]);
            currentItem = index;
            textView_serCount.setText(String.valueOf(currentItem + 1));
        }
    }

    /**
     * State shared by both step buttons: begin is the time of the press or of the last hold seek,
     * and forwardRunning is set once a hold seek has happened.
     */
    long begin;
    boolean forwardRunning;

    /**
     * Fetches an episode on a new thread and sorts its videos into smooth and HD URLs by
     * qualityid. The result goes to subHandler together with the title. Nothing is sent if the
     * reply is not OK.
     */
    private void getPlayVideoDetail(final String objectId) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final JSONObject object = InterfaceUtils.mobilePlayInfo(getUrl(R.string.interface_url), subHandler, objectId);
                    if (object != null && object.optString("msg").equals("OK")) {
                        final JSONObject jPlayInfo = object.optJSONObject("info");
                        jPlayInfo.optJSONArray("videos");
                        final List<FXJson> videoList = new FXJson(jPlayInfo).getFXList("videos");
                        String playSMUrl = "";
                        String playHDUrl = "";
                        for (FXJson oneVideo : videoList) {
                            // Entries with qualityid up to 4 fill the smooth URL, and entries from
                            // 5 to 16 fill the HD URL; higher values are skipped. For example, ids
                            // 2, 8, 20 give smooth from 2 and HD from 8. A later entry in the same
                            // band replaces an earlier one.
                            if (oneVideo.getInt("qualityid") <= 4) {
                                playSMUrl = oneVideo.getStr("playUrl");
                            } else if (oneVideo.getInt("qualityid") <= 16) {
                                playHDUrl = oneVideo.getStr("playUrl");
                            }
                        }
                        // Taking the message from subHandler ties it to that handler's main-thread
                        // queue.
                        Message msg = subHandler.obtainMessage();
                        final Bundle b = new Bundle();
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
                    showToast(thisContext, getRes(R.string.common_net_fail));
                }

            }

        }).start();
    }

    Handler subHandler;

    /**
     * The toast is built and shown on the main thread, so callers may be on any thread.
     */
    public static void showToast(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // The toast shows a custom view so the message can use the bundled UKIJTuT font.
                TextView textView = new TextView(context);
                textView.setText(message);
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundColor(Color.WHITE);
                textView.setPadding(5, 5, 5, 5);
                Typeface f = Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf");
                textView.setTypeface(f);
                Toast toast = new Toast(context);
                toast.setView(textView);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * Target URL attached to every share item; it comes from the shareUrl extra.
     */
    String onclickUrl;
    AlertDialog chooseSubDialog;
    private View sharePanel;
    /**
     * Episode ids sorted by VideoDetailActivity.ID_ORDER, and currentItem is the index of the one
     * playing. subIdsArray stays null when the intent has no subIds.
     */
    String[] subIdsArray;
    String subIds = "";
    int currentItem = 0;

    /**
     * Builds the same text and image for every share target, registers each target's SSO handler,
     * and wires the share panel buttons to directShare. It reads resourceName and onclickUrl, so
     * these must be set before it runs.
     */
    public void initShare() {
        UmengUtil.initShare(thisContext);
        //设置分享内容
        final String shareContent = getRes(R.string.share_msg_before) + resourceName + getRes(R.string.share_msg_after);
        //分享图片
        final Bitmap sharePic = BitmapFactory.decodeResource(getResources(),
                R.drawable.kork1);
        // The shared image is the bundled drawable scaled by ImageViewUtil.zoomImgH with 300.
        final UMImage mUMImgBitmap = new UMImage(thisContext,
                ImageViewUtil.zoomImgH(sharePic, 300));
        //添加QQ支持
        final UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        final QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(shareContent);
        qqShareContent.setTitle(getRes(R.string.share_qq_title));
        qqShareContent.setShareImage(mUMImgBitmap);
        qqShareContent.setTargetUrl(onclickUrl);
        // Each setShareMedia call registers content for one target; directShare later picks the
        // content that matches the SHARE_MEDIA it is given.
        UmengUtil.shareController.setShareMedia(qqShareContent);

        //添加QQ空间支持
        final QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
        final QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(shareContent);
        qzone.setTargetUrl(onclickUrl);
        qzone.setTitle(getRes(
                R.string.share_qzone_title));
        qzone.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(qzone);

        //添加微信
        final UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        final WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(shareContent);
        weixinContent.setShareImage(mUMImgBitmap);
        weixinContent.setTitle(getRes(R.string.share_wx_title));
        weixinContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(weixinContent);

        //添加微信朋友圈
        final UMWXHandler wxCircleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        final CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(shareContent);
        circleMedia.setTitle(shareContent);
        circleMedia.setShareImage(mUMImgBitmap);
        circleMedia.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(circleMedia);

        //添加易信及易信朋友圈
        final UMYXHandler yxCircleHandler = new UMYXHandler(this, "YOUR_YIXIN_APP_ID");
        yxCircleHandler.setToCircle(true);
        yxCircleHandler.addToSocialSDK();
        final UMYXHandler yxHandler = new UMYXHandler(this, "YOUR_YIXIN_APP_ID");
        yxHandler.addToSocialSDK();
        final YiXinShareContent yxShareContent = new YiXinShareContent();
        yxShareContent.setShareContent(shareContent);
        yxShareContent.setTitle(getRes(R.string.share_yx_title));
        yxShareContent.setTargetUrl(onclickUrl);
        yxShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxShareContent);

        final YiXinCircleShareContent yxCircleShareContent = new YiXinCircleShareContent();
        yxCircleShareContent.setShareContent(shareContent);
        yxCircleShareContent.setTitle(getRes(R.string.share_yxf_title));
        yxCircleShareContent.setTargetUrl(onclickUrl);
        yxCircleShareContent.setShareImage(mUMImgBitmap);
        UmengUtil.shareController.setShareMedia(yxCircleShareContent);

        final SinaSsoHandler ssoHandler = new SinaSsoHandler();
        UmengUtil.shareController.getConfig().setSsoHandler(ssoHandler);
        final SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(
                shareContent
        );
        sinaShareContent.setShareImage(mUMImgBitmap);
        sinaShareContent.setTargetUrl(onclickUrl);
        UmengUtil.shareController.setShareMedia(sinaShareContent);
        // The panel starts hidden each time this runs; the share icon shows it and panelHide or
        // the back key hides it.
        sharePanel = findViewById(R.id.sharePanel);
        sharePanel.setVisibility(View.GONE);
        getView(R.id.panelHide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharePanel.setVisibility(View.GONE);
                notHide = false;
                resetTimeHide();
            }
        });
        getView(R.id.share_qq).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.QQ, UmengUtil.snsPostListener);
            }
        });
        getView(R.id.q_zone).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.QZONE, UmengUtil.snsPostListener);
            }
        });
        textViewUKIJTuT(R.id.QWBText).setText("مىكرو بىلوگQ");
        getView(R.id.QWB).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        textViewUKIJTuT(R.id.sineText).setText("شىنلاڭ مىكرو بىلوگى");
        getView(R.id.sine).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.SINA, UmengUtil.snsPostListener);
            }
        });
        textViewUKIJTuT(R.id.wxText).setText("ئۈندىدار");
        getView(R.id.share_wx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.WEIXIN,
                        UmengUtil.snsPostListener
                );
            }
        });
        textViewUKIJTuT(R.id.wxFriendText).setText("دوستلار چەمبىرىكى");
        getView(R.id.wxFriend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.WEIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });
        textViewUKIJTuT(R.id.yxText).setText("تېلدىدار");
        getView(R.id.yx).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.YIXIN, UmengUtil.snsPostListener);
            }
        });
        textViewUKIJTuT(R.id.yxFriendText).setText("تېلدىدار دوستلار چەمبىرىكى");
        getView(R.id.yxFriend).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UmengUtil.shareController.directShare(thisContext, SHARE_MEDIA.YIXIN_CIRCLE, UmengUtil.snsPostListener);
            }
        });
    }

    /**
     * Lets the SSO handler registered for this request code finish the authorization that a share
     * started; other request codes are ignored.
     */
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = UmengUtil.shareController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Wires the play button, progress bar, screen lock and the two layouts that only restart the
     * hide timer.
     */
    private void registerCallbackForControl() {
        mPlaybtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing switches the icon to play first, through the handler, so the button
                // matches the new state.
                if (mVV.isPlaying()) {
                    toChangePlayingButtonHandler.sendEmptyMessage(1);
                    mVV.pause();
                } else {
                    // A position equal to the duration means the video finished, so play restarts
                    // from 0 through EVENT_PLAY instead of resume. Pending EVENT_PLAY and
                    // REPLAY_SMOOTH_HD messages are cleared first.
                    if (mVV.getCurrentPosition() == mVV.getDuration()) {
                        mLastPos = 0;
                        showOrHideCache(true);
                        toChangePlayingButtonHandler.sendEmptyMessage(0);
                        mEventHandler.removeMessages(EVENT_PLAY);
                        mEventHandler.removeMessages(REPLAY_SMOOTH_HD);
                        mEventHandler.sendEmptyMessage(EVENT_PLAY);
                    } else {
                        toChangePlayingButtonHandler.sendEmptyMessage(0);
                        mVV.resume();
                    }
                }
                resetTimeHide();
            }

        });

        // The progress bar's range is the duration set by the update loop, so progress is in the
        // same units as getCurrentPosition.
        SeekBar.OnSeekBarChangeListener osbc1 = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTextViewWithTimeFormat(mCurrPostion, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Stops the update loop while dragging; otherwise each tick would move the thumb
                // back to the playing position.
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Seeks once the finger lifts, then restarts the update loop that was stopped when
                // the drag began.
                int iseekPos = seekBar.getProgress();
                mVV.seekTo(iseekPos);
                Log.v(TAG, "seek to " + iseekPos);
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            }
        };
        mProgress.setOnSeekBarChangeListener(osbc1);
        // The bars are hidden before isLock is set, because updateControlBar ignores every call
        // while locked.
        getView(R.id.lock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getView(R.id.unLock).setVisibility(View.VISIBLE);
                getView(R.id.lock).setVisibility(View.GONE);
                updateControlBar(false);
                isLock = true;
            }

        });
        // isLock is cleared before updateControlBar(true), or the call would be ignored and the
        // bars would stay hidden.
        getView(R.id.unLock).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getView(R.id.lock).setVisibility(View.VISIBLE);
                getView(R.id.unLock).setVisibility(View.GONE);
                isLock = false;
                updateControlBar(true);
                resetTimeHide();
            }

        });
        getView(R.id.seekBarRelativeLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetTimeHide();
            }
        });
        getView(R.id.seekButtonRelativeLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetTimeHide();
            }
        });
    }

    /**
     * Formats a count as mm:ss, or hh:mm:ss once it reaches an hour. For example, 125 gives 02:05
     * and 3725 gives 01:02:05.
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
     * Releases the screen lock. If the player is prepared, it also saves the position, reports it
     * to play history and stops, so onResume's EVENT_PLAY can resume from mLastPos.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Only a prepared player has a position worth saving; in any other state the history stays
        // as it was.
        if (mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            mLastPos = mVV.getCurrentPosition();
            addPlayHistory();
            mVV.stopPlayback();
        } else {
            resetPlayHistory();
        }
    }

    /**
     * Sends the saved position to the play history service on a new thread. The reply is read the
     * same way as the favourite check and updates the icon through checkFavouriteHandler.
     */
    private void addPlayHistory() {
        // Copied before the thread starts, so later updates to mLastPos by the update loop do not
        // change the value sent.
        final int lastPos = mLastPos;
        new Thread(new Runnable() {

            @Override
            public void run() {
                JSONObject object = null;
                try {
                    object = InterfaceUtils.addPlayHistory(getUrl(R.string.interface_url), checkFavouriteHandler, objectId, type,
                            lastPos);
                    if (object != null && object.optString("msg").equals("OK")) {
                        if ("1".equals(object.optJSONObject("info").optString("in", "0"))) {
                            favourite = true;
                        }
                        sendMessage(checkFavouriteHandler, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    CommonActivity.showToast(thisContext, getRes(R.string.common_net_fail));
                }
            }

        }).start();
    }

    private void resetPlayHistory() {
    }

    /**
     * Starts the source already in videoPlayingPath, shows the cache panel, and clears
     * onCreateLoad so onResume restarts playback after a pause.
     */
    public void startToPlay() {
        showOrHideCache(true);
        onCreateLoad = false;
        mEventHandler.sendEmptyMessage(EVENT_PLAY);
        resetTimeHide();
    }

    /**
     * Acquires the wake lock and, once the first play has been issued, queues EVENT_PLAY again,
     * which resumes from mLastPos.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");
        // Keeps the screen on while in the foreground. The lock is released in onPause and onDestroy.
        if (null != mWakeLock && (!mWakeLock.isHeld())) {
            mWakeLock.acquire();
        }
        // On the first resume after onCreate this is still true, because the posted start has not
        // run yet, so playback is not queued twice.
        if (!onCreateLoad) {
            mEventHandler.sendEmptyMessage(EVENT_PLAY);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {

        super.onConfigurationChanged(config);
    }

    /**
     * A tap shorter than 400 ms toggles the bars. For example, a 250 ms tap toggles them and a 600
     * ms press does nothing. Every event is reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((System.currentTimeMillis() - mTouchTime) < 400) {
                updateControlBar(!barShow);
                resetTimeHide();
            }
        }
        return true;
    }

    /**
     * Last value applied by updateControlBar; taps toggle from it.
     */
    private boolean barShow = true;

    /**
     * Shows or hides the lock button, control bar, volume bar and top bar together, and records
     * the state in barShow. Nothing changes while the screen is locked.
     */
    public void updateControlBar(boolean show) {
        if (!isLock) {
            if (show) {
                getView(R.id.lock).setVisibility(View.VISIBLE);
                mController.setVisibility(View.VISIBLE);
                videoSeekBar.setVisibility(View.VISIBLE);
                layout_top.setVisibility(View.VISIBLE);
            } else {
                getView(R.id.lock).setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the layout unchanged when the bars disappear.
                mController.setVisibility(View.INVISIBLE);
                videoSeekBar.setVisibility(View.INVISIBLE);
                layout_top.setVisibility(View.INVISIBLE);
            }
            barShow = show;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases the wake lock, stops the update loop and ends the command thread's looper; messages
     * still queued for EventHandler are not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        // Ends the HandlerThread started in initHandler.
        mHandlerThread.quit();
    }

    /**
     * Nulls the field after release, so later onResume and onPause calls skip the lock.
     */
    private void releaseWakeLock() {
        if (null != mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Buffering info shows and hides the cache panel. Any other info code on the first load hides
     * it, marks the video as playing and seeks to a saved mLastPos. The event is always reported
     * as handled.
     */
    @Override
    public boolean onInfo(int what, int extra) {
        switch (what) {
            // 开始缓冲
            case 701:
                showOrHideCache(true);
                break;
            // 缓冲结束
            case 702:
                showOrHideCache(false);
                break;
            default:
                // This is where REPLAY_SMOOTH_HD resumes: mLastPos was kept and isFirstLoad reset,
                // so the new source seeks back to the old position here.
                if (isFirstLoad) {
                    showOrHideCache(false);
                    isFirstLoad = false;
                    videoPlaying = true;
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
     * Posts to videoPlayingHandler so callers on any thread only change the panel on the main
     * thread: showing uses resetType 2, hiding uses 1.
     */
    public void showOrHideCache(boolean toShow) {
        final Bundle b = new Bundle();
        b.putInt("resetType", toShow ? 2 : 1);
        Message msg = videoPlayingHandler.obtainMessage();
        msg.setData(b);
        videoPlayingHandler.sendMessage(msg);
    }

    @Override
    public void onPlayingBufferCache(int percent) {
        // Sends resetType 3, which shows the cache panel whatever the percent is.
        final Bundle b = new Bundle();
        b.putInt("resetType", 3);
        b.putInt("percent", percent);
        Message msg = videoPlayingHandler.obtainMessage();
        msg.setData(b);
        videoPlayingHandler.sendMessage(msg);
    }

    /**
     * Returns the status to IDLE and wakes a waiting EventHandler so the next command can run,
     * then stops the update loop. When isOnly is set, it stops playback and closes the screen.
     */
    @Override
    public boolean onError(int what, int extra) {

        Log.v(TAG, "onError");
        // The status change and notify share the lock that EventHandler waits on, so the wake-up
        // is tied to the IDLE state it checks.
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);

        if (isOnly) {
            // 播放错误退出播放
            if (null != mVV) {
                mVV.stopPlayback();
            }
            pushOutActivity();
        }
        return true;
    }

    /**
     * Same release as onError: the status goes back to IDLE, EventHandler is woken and the update
     * loop is stopped. When isOnly is set, the screen closes at the end.
     */
    @Override
    public void onCompletion() {
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);

        if (isOnly) {
            if (null != mVV) {
                mVV.stopPlayback();
            }
            pushOutActivity();
        }
    }

    /**
     * Marks the player prepared, which lets onPause save the position, and starts the 200 ms
     * update loop.
     */
    @Override
    public void onPrepared() {
        Log.v(TAG, "onPrepared");
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);

    }

    /**
     * A back press closes the share panel if it is open; otherwise it stops playback and leaves.
     * Super is not called for the back key, so the default back handling never runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (sharePanel.getVisibility() == View.VISIBLE) {
                sharePanel.setVisibility(View.GONE);
            } else {
                mVV.stopPlayback();
                pushOutActivity();
            }
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys move the vertical bar by one step, and its listener then sets the stream
        // volume. Every key press is reported as consumed.
        int nowCurrentVolume = videoSeekBar.getProgress();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                nowCurrentVolume++;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                nowCurrentVolume--;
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
     * Read from the isOnly extra in onCreate.
     */
    private boolean isOnly = false;

    // 开启更新进度的循环消息
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;

    /**
     * Created on the main thread during construction. Each tick copies position and duration to
     * the labels and progress bar, then schedules the next tick in 200 ms; removing
     * UI_EVENT_UPDATE_CURRPOSITION stops the loop.
     */
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:
                    // While the first load is pending, the position is not read, so a saved resume
                    // point is shown and kept until onInfo seeks to it.
                    if (!isFirstLoad) {
                        mLastPos = mVV.getCurrentPosition();
                    }

                    // The duration is read only until the player reports a non-zero value, then
                    // kept until REPLAY clears it.
                    if (allLong == 0) {
                        allLong = mVV.getDuration();
                    }
                    updateTextViewWithTimeFormat(mCurrPostion, mLastPos);
                    updateTextViewWithTimeFormat(mDuration, allLong);
                    mProgress.setMax(allLong);
                    mProgress.setProgress(mLastPos);
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 200);
                    // Within one unit of the end, the play icon is shown 1.1 seconds later. Each
                    // tick that stays at the end posts another delayed switch; a duration of 0 is
                    // skipped because every position would match.
                    if (mLastPos >= allLong - 1) {
                        if (allLong != 0) {
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    toChangePlayingButtonHandler.sendEmptyMessage(1);
                                }

                            }, 1100);
                        }

                    }
                    break;
            }
        }
    };
}
