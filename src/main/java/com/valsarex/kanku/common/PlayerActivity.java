/*
 * Plays video through a BVideoView inside an abstract activity. Subclasses supply HD, smooth and
 * current URLs through initPlayer and implement the hooks for previous/next, control bar, lock and
 * full-screen changes. Each load request goes through resetToEventHandler to EventHandler on a
 * background HandlerThread, which waits on SYNC_Playing until a player callback reports
 * PLAYER_IDLE, then sets the path and starts. On the UI thread, mUIHandler polls the position
 * every 100 ms into the progress bar and time labels, while small AsyncTasks switch the buffering
 * overlay, play button and control bar. A 30-second Timer armed with the buffering overlay brings
 * up a retry button, and an accelerometer listener switches between portrait and full-screen
 * landscape while the player is unlocked.
 */
package com.valsarex.kanku.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BVideoView;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.util.FontManager;
import com.valsarex.kanku.util.sensor.OrientationSensorListener;
import com.valsarex.kanku.view.GifView;
import com.valsarex.kanku.view.VerticalSeekBar;

import java.util.Timer;
import java.util.TimerTask;

public abstract class PlayerActivity<E> extends CommonActivity<E> implements BVideoView.OnPreparedListener,
        BVideoView.OnCompletionListener, BVideoView.OnErrorListener, BVideoView.OnInfoListener,
        BVideoView.OnPlayingBufferCacheListener {

    /**
     * Vertical bar that shows and sets the STREAM_MUSIC volume; its max and progress are loaded
     * from AudioManager in initPlayParams.
     */
    VerticalSeekBar videoSeekBar;
    private ImageButton prevVideoBtn, nextVideoBtn;
    private ImageButton playFirstReloadBtn;
    private ImageButton playBtn;
    private ImageButton fullScreenBtn;
    /**
     * Label that switches between the smooth and HD URLs. It is shown only when both URLs are
     * present.
     */
    TextView SHHDChange;
    TextView duration;
    View durationAndCurrent;
    TextView current;
    SeekBar progress;
    View showCacheInfoRelativeLayout;
    private Button showCache_retry;
    private GifView cacheGif;

    /**
     * videoPlayingPath is the URL that EventHandler actually loads; the SHHDChange click sets it
     * to either videoPathHD or videoPathSmooth.
     */
    public String videoPathHD;
    public String videoPathSmooth;
    public String videoPlayingPath;
    /**
     * Window height and width, read in initPlayer. screenLandscape sizes the full-screen panels
     * from them.
     */
    public int winH;
    public int winW;
    // handler标识
    private final int EVENT_PLAY = 0;
    // UI事件标识
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    // 重新播放
    private final int REPLAY = 1;

    // 标清高清切换
    private final int REPLAY_SMOOTH_HD = 2;
    /**
     * Reload request that restarts the current URL from zero without starting it automatically,
     * unlike REPLAY. These codes go to eventHandler, so REPLAY sharing the value 1 with
     * UI_EVENT_UPDATE_CURRPOSITION on mUIHandler causes no clash.
     */
    private final int REPLAY_OVER = 3;
    /**
     * Monitor shared by the event thread and the player callbacks: EventHandler waits on it until
     * mPlayerStatus is PLAYER_IDLE, and onCompletion and onError set IDLE under it and notify.
     */
    private final Object SYNC_Playing = new Object();

    /**
     * Set when playback is resumed rather than freshly loaded. The next non-buffering onInfo then
     * restarts polling and hides the overlay instead of running the first-load setup.
     */
    private boolean isResetStart = false;

    private OrientationSensorListener listener;
    private Sensor sensor;
    private SensorManager sm;
    private Handler handler;

    public boolean isVideoMoreOne = false;    //是否多视频播放
    /**
     * Marks that the layout is in the full-screen state for the orientation handler, which
     * switches only when this flag disagrees with the tilt range it reads.
     */
    private boolean isFullScreenBtn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the views must exist before initPlayerView looks them up, and
        // initHandler must run before any initPlayer call posts to eventHandler.
        super.onCreate(savedInstanceState);
        //视频播放保持屏幕不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initPlayerView();
        timer = new Timer();

        // 获取传感器管理器
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The sensor listener reports its orientation readings to orientationHandler.
        // registerlistener skips registration if the device has no accelerometer.
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(orientationHandler);
        registerlistener();
        initHandler();
    }


    //自定义播放地址
    public void initPlayer(String videoPathHD, String videoPathSmooth, String videoPlayingPath, Boolean autoStart, boolean isVideoMoreOne, boolean isHwDecode) {
        // Six-argument form: it also takes isVideoMoreOne and the decode mode. isHwDecode is
        // stored before initPlayParams because that method passes it to setDecodeMode (0 for
        // hardware, 1 otherwise).
        Log.e("initPlayer", "initPlayer2");
        this.videoPathHD = videoPathHD;
        this.videoPathSmooth = videoPathSmooth;
        this.videoPlayingPath = videoPlayingPath;
        // The HD path is trimmed before the emptiness check and the smooth path is not, so a
        // smooth path made only of spaces still counts as present.
        if (videoPathHD != null && !videoPathHD.trim().equals("") && videoPathSmooth != null && !videoPathSmooth.equals("")) {
            SHHDChange.setVisibility(View.VISIBLE);
        } else {
            SHHDChange.setVisibility(View.GONE);
        }
        this.autoStart = autoStart;
        this.isHwDecode = isHwDecode;
        this.isVideoMoreOne = isVideoMoreOne;
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; onResume acquires it and onPause releases it.
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "PlayerActivity");
        winH = getWindowMaxH();
        winW = getWindowMaxW();
        initPlayParams();
        initAction();
        // Posts the first load to the event thread. It loads videoPlayingPath and seeks to
        // mLastPos if that is above zero. isReloadUrl = true makes the first non-buffering onInfo
        // run the playback-started setup.
        resetToEventHandler(EVENT_PLAY);
        controlBarIsShow = false;
        isReloadUrl = true;
    }

    /**
     * Four-argument form: it does the same setup but leaves isHwDecode and isVideoMoreOne at their
     * current values (false unless set earlier). It also sets the SHHDChange visibility after the
     * load is posted, not before.
     */
    public void initPlayer(String videoPathHD, String videoPathSmooth, String videoPlayingPath, Boolean autoStart) {
        Log.e("initPlayer", "initPlayer1");
        this.videoPathHD = videoPathHD;
        this.videoPathSmooth = videoPathSmooth;
        this.videoPlayingPath = videoPlayingPath;
        this.autoStart = autoStart;
        // 获取电源管理器对象
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        this.wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "PlayerActivity");
        winH = getWindowMaxH();
        winW = getWindowMaxW();
        initPlayParams();
        initAction();
        resetToEventHandler(EVENT_PLAY);
        controlBarIsShow = false;
        isReloadUrl = true;
        if (videoPathHD != null && !videoPathHD.trim().equals("") && videoPathSmooth != null && !videoPathSmooth.equals("")) {
            SHHDChange.setVisibility(View.VISIBLE);
        } else {
            SHHDChange.setVisibility(View.GONE);
        }
    }

    /**
     * Intended for live streams: it hides the volume bar, position controls, time labels and
     * previous/next buttons, since a live stream has no fixed length to seek within.
     */
    public void hideBtnOnLive() {
        videoSeekBar.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        duration.setVisibility(View.GONE);
        current.setVisibility(View.GONE);
        prevVideoBtn.setVisibility(View.GONE);
        nextVideoBtn.setVisibility(View.GONE);
        durationAndCurrent.setVisibility(View.GONE);
    }

    //自定义播放地址
    public void resetPlayUrl(String videoPathHD, String videoPathSmooth, String videoPlayingPath) {
        // Loads new URLs from position zero and starts them automatically (REPLAY). isPlayOver is
        // cleared so a completion before polling resumes does not trigger the end-of-video step.
        Log.e("resetPlayUrl", "resetPlayUrl1");
        isPlayOver = false;
        this.videoPathHD = videoPathHD;
        this.videoPathSmooth = videoPathSmooth;
        this.videoPlayingPath = videoPlayingPath;
        resetToEventHandler(REPLAY);
        resetTimeHide();
        if (videoPathHD != null && !videoPathHD.trim().equals("") && videoPathSmooth != null && !videoPathSmooth.equals("")) {
            SHHDChange.setVisibility(View.VISIBLE);
        } else {
            SHHDChange.setVisibility(View.GONE);
        }
    }

    //自定义播放地址
    public void resetPlayUrl() {
        // Reloads the current URL from zero but without autostart (REPLAY_OVER). ChangePlayBtn
        // "resetStart" calls this after the last video ends.
        Log.e("resetPlayUrl", "resetPlayUrl2");
        isPlayOver = false;
        resetToEventHandler(REPLAY_OVER);
        resetTimeHide();
        if (videoPathHD != null && !videoPathHD.trim().equals("") && videoPathSmooth != null && !videoPathSmooth.equals("")) {
            SHHDChange.setVisibility(View.VISIBLE);
        } else {
            SHHDChange.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every control by id. The content view must already contain these ids when onCreate
     * calls this, or the setVisibility calls below fail. The buffering overlay shows the animated
     * GIF from a raw resource.
     */
    public void initPlayerView() {
        Log.e("initPlayerView", "initPlayerView");
        showCache_retry = (Button) getView(R.id.showCache_retry);
        FontManager.infoApplicationFont(this);
        FontManager.setViewFonts(showCache_retry);
        SHHDChange = getTextView(R.id.SHHDChange);
        setTextViewUKIJTuT(R.id.SHHDChange, "نورمال");
        showCacheInfoRelativeLayout = getView(R.id.showCacheInfoRelativeLayoutGif);
        cacheGif = (GifView) getView(R.id.cacheGif);
        cacheGif.setMovieResource(R.raw.voide_logo);
        fullScreenBtn = (ImageButton) findViewById(R.id.fullScreen_btn);

        lockBtn = findViewById(R.id.lock);
        lockBtn.setVisibility(View.GONE);
        unLockBtn = findViewById(R.id.unLock);
        videoViewDrawPanel = (RelativeLayout) findViewById(R.id.videoDrawPanel);

        controlBar = findViewById(R.id.controlbar);
        controlBar.setVisibility(View.GONE);
        videoSeekBar = (VerticalSeekBar) findViewById(R.id.videoSeekBar);
        videoSeekBar.setVisibility(View.GONE);
        progress = (SeekBar) findViewById(R.id.media_progress);
        playBtn = (ImageButton) findViewById(R.id.play_btn);
        playFirstReloadBtn = (ImageButton) findViewById(R.id.play_first_reload);
        duration = (TextView) findViewById(R.id.time_total);
        durationAndCurrent = findViewById(R.id.time_current_and_time_total);
        current = (TextView) findViewById(R.id.time_current);
        prevVideoBtn = (ImageButton) findViewById(R.id.presVideoBtn);
        nextVideoBtn = (ImageButton) findViewById(R.id.nextVideoBtn);
        playView = (BVideoView) findViewById(R.id.video_view);
    }

    // 设置AK，从百度云申请的授权AccessKey
    private String AK = "YOUR_ACCESS_KEY";
    // 设置SK，从百度云申请的安全验证码
    private String SK = "YOUR_SECRET_KEY";
    // 记录播放位置
    public int mLastPos = 0;
    // 播放状态
    public enum PLAYER_STATUS {
        /**
         * Lifecycle tracked across threads: EventHandler sets PREPARING after start, onPrepared
         * sets PREPARED, and onCompletion or onError returns it to IDLE.
         */
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
    }

    public PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    // 播放器
    public BVideoView playView = null;

    /**
     * autoStart is set by initPlayer and by the reload cases. isReloadUrl marks that a URL was
     * just loaded and that the first-playback setup in onInfo is still pending.
     */
    private boolean autoStart = false;
    private boolean isReloadUrl = true;

    /**
     * Background thread whose looper runs EventHandler, so the blocking wait for PLAYER_IDLE never
     * stalls the UI thread.
     */
    private HandlerThread mHandlerThread;
    private EventHandler eventHandler;

    private boolean isHwDecode = false;
    /**
     * Screen wake lock created in initPlayer, acquired in onResume and released in onPause. Until
     * initPlayer runs it is null and both calls do nothing.
     */
    private PowerManager.WakeLock wakeLock = null;
    private static final String POWER_LOCK = "PlayerActivity";

    @Override
    protected void onPause() {
        // 当暂停时，需要及时去掉这个延迟的Message
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        // The position is saved only when the player is PREPARED; while preparing,
        // getCurrentPosition would not reflect the stream, so mLastPos keeps its last polled
        // value.
        releaseWakeLock();
        unregisterlistener();
        if (playView != null && mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED) {
            mLastPos = playView.getCurrentPosition();
        }
        // Records whether the video was playing so that onResume resumes only videos the user had
        // not paused.
        if (playView != null && playView.isPlaying()) {
            isPlaying = true;
            playView.pause();
        } else {
            isPlaying = false;
        }
        super.onPause();
        Log.e("onPause", "onPause");
    }

    /**
     * Whether playback is wanted: set when play is requested or first playback begins, cleared on
     * user pause. onResume and ChangeCacheView(true) resume the player only while it is true.
     */
    private boolean isPlaying = false;


    @Override
    protected void onResume() {
        Log.e("onResume", "onResume");
        // Re-registers the rotation listener that onPause removed. The wake lock is re-acquired
        // only while the field still holds it.
        registerlistener();
        super.onResume();
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // Restores playback that onPause interrupted. isResetStart routes the next onInfo to the
        // resume branch.
        if (playView != null && isPlaying) {
            isResetStart = true;
            resetStartPlaying();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("onConfigurationChanged", "onConfigurationChanged");
    }

    public boolean notHide = false;         //不隐藏
    private boolean isFullScreen = false;
    /**
     * Starts true, so sensor rotation is ignored until playback begins and one of the unlock paths
     * clears it.
     */
    private boolean isLocked = true;
    boolean controlBarIsShow = false;
    private RelativeLayout videoViewDrawPanel;
    View controlBar;
    private View lockBtn;
    private View unLockBtn;
    /**
     * currentVolume caches the stream volume after each change; maxVolume is the volume bar's
     * upper bound, read from AudioManager.
     */
    int currentVolume;
    int maxVolume;
    AudioManager audioManager;
    /**
     * Touch-down time for the previous/next buttons, also reset after every scrub step to pace the
     * next one. forwardRunning is true while a long press is scrubbing instead of clicking.
     */
    Long actionDownTime = 0l;
    boolean forwardRunning = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume key presses are consumed here and show the volume bar; other keys get the default
        // handling. Volume keys move it by one
        // step. setProgress keeps the value within 0..max, and the bar's listener applies it to
        // STREAM_MUSIC.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        // Works from the bar's current progress rather than the system volume, so the bar and the
        // stream stay in step: progress 7 becomes 8 on volume up, and the listener then sets
        // stream volume 8.
        int nowCurrentVolume = videoSeekBar.getProgress();
        controlBarIsShow = true;
        videoSeekBar.setVisibility(View.VISIBLE);

        // Keeps the now-visible volume bar on screen for another 5 seconds.
        resetTimeHide();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                nowCurrentVolume = nowCurrentVolume + 1;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                nowCurrentVolume = nowCurrentVolume - 1;
                break;
        }
        if (currentVolume < 0 && currentVolume > maxVolume) {
            return true;
        }
        videoSeekBar.setProgress(nowCurrentVolume);
        videoSeekBar.resetTheme();
        return true;
    }


    /**
     * Must run after initPlayerView, since it configures playView and videoSeekBar. It registers
     * this activity for all five player callbacks and sets the decode mode from isHwDecode.
     */
    public void initPlayParams() {
        Log.e("initPlayParams", "initPlayParams");
        BVideoView.setAKSK(AK, SK);

        playView.setOnPreparedListener(this);
        playView.setOnCompletionListener(this);
        playView.setOnErrorListener(this);
        playView.setOnInfoListener(this);
        playView.setOnPlayingBufferCacheListener(this);

        //这个是播放器进入播放前的 默认布局 ，全部进入小框！
        playView.offsetLeftAndRight(0);
        //播放前，不显示播放的进度
        playView.showCacheInfo(false);
        //动画缓存
        playView.setPersistentDrawingCache(600);

        // 设置解码模式
        playView.setDecodeMode(isHwDecode ? 0 : 1);


        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//获取系统最大音量
        videoSeekBar.setMax(maxVolume);//seekbar设置最大值
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取当前值
        videoSeekBar.setProgress(currentVolume);//seekbar设置当前值
    }

    /**
     * Wires every control. It also creates hideRun, so resetTimeHide does nothing until this has
     * run once.
     */
    private void initAction() {
        Log.e("initAction", "initAction");
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the bar's value to the stream without the system volume dialog, then
                // sets the bar to the volume that was actually applied, so a device that rounds or
                // limits the value keeps bar and stream equal.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);//0表示改变音量时不显示系统的音量对话框，1则表示显示
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                videoSeekBar.setProgress(currentVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                resetTimeHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                resetTimeHide();
            }
        });
        // Short tap calls onPrevClick; a held press scrubs back instead. Both buttons share
        // forwardRunning and actionDownTime.
        prevVideoBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forwardRunning = false;
                        actionDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release after a scrub, the player seeks to the position built up in
                        // mLastPos instead of changing video.
                        if (!forwardRunning) {
                            onPrevClick();
                        } else {
                            forwardRunning = false;
                            playView.seekTo(mLastPos);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Scrub steps fire only on ACTION_MOVE: the first after more than 1000 ms
                        // of holding, then every 300 ms while scrubbing. A finger held perfectly
                        // still produces no move events and so never steps.
                        if (System.currentTimeMillis() - actionDownTime > 1000 || (System.currentTimeMillis() - actionDownTime > 300 && forwardRunning)) {
                            forwardRunning = true;
                            actionDownTime = System.currentTimeMillis();
                            // Shows the buffering overlay, which pauses the player and arms the
                            // 30-second timer while scrubbing.
                            new ChangeCacheView(false).execute();
                                // Steps back 5 units and stops at zero: mLastPos 3 gives 3 - 5 =
                                // -2, which is not above zero, so it becomes 0.
                                if (mLastPos - 5 > 0) {
                                    mLastPos = mLastPos - 5;
                                } else {
                                    mLastPos = 0;
                                }
                            // The three-argument TimeFormat with false updates the current-time
                            // label directly. mUIHandler leaves mLastPos alone while
                            // forwardRunning is set, so polling does not overwrite the scrub
                            // value.
                            new TimeFormat(current, mLastPos, false).execute();
                            resetTimeHide();
                       }
                        break;
                }
                resetTimeHide();
                return true;
            }
        });

        // Mirror of the previous button: a tap calls onNextClick (its boolean result is ignored
        // here), a hold scrubs forward.
        nextVideoBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        forwardRunning = false;
                        actionDownTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!forwardRunning){
                            onNextClick();
                        }else{
                            forwardRunning = false;
                            playView.seekTo(mLastPos);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (System.currentTimeMillis() - actionDownTime > 1000 || (System.currentTimeMillis() - actionDownTime > 300 && forwardRunning)) {
                            forwardRunning = true;
                            actionDownTime = System.currentTimeMillis();
                            new ChangeCacheView(false).execute();
                            // Steps forward 5 units, capped at the duration from the last poll:
                            // with allLong 100, mLastPos 97 gives 102, which is not below 100, so
                            // it becomes 100.
                            if (mLastPos + 5 < allLong) {
                                mLastPos = mLastPos + 5;
                            } else {
                                mLastPos = allLong;
                            }
                            new TimeFormat(current, mLastPos, false).execute();
                            resetTimeHide();
                        }
                        break;
                }
                resetTimeHide();
                return true;
            }
        });


        timeHide = new Handler();
        // Fires 5 seconds after the last resetTimeHide. While notHide is set it re-arms itself.
        // Otherwise it toggles a visible bar, which hides it because the bar is shown.
        hideRun = new Runnable() {
            @Override
            public void run() {
                if (notHide) {
                    resetTimeHide();
                } else if (controlBarIsShow) {
                    new ChangeControlBar().execute();
                }
            }
        };

        // 重新启动播放（常用播放第一集）
        playFirstReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The network check only warns; the resume below still runs.
                if (!NetWorkStatue()) {
                    showToast(PlayerActivity.this, R.string.net_error);
                }
                // Switches the button to the pause icon before resuming and unlocks rotation.
                new ChangePlayBtn("stop").execute();
                isLocked = false;
                playView.resume(); // 如果停止播放，重播
                resetTimeHide();
            }
        });
        // 暂停和播放（常用暂停和播放）
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetWorkStatue()) {
                    showToast(PlayerActivity.this, R.string.net_error);
                }
                resetTimeHide();
                // Pausing clears isPlaying so onResume and the buffering overlay will not resume
                // the video on their own; otherwise resetStartPlaying either resumes or reloads
                // from the end.
                if (playView.isPlaying()) {
                    isPlaying = false;
                    new ChangePlayBtn("play").execute();
                    playView.pause();
                } else {
                    resetStartPlaying();
                }
            }
        });
        // 进度条设置
        progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Suppressed during a button scrub, because scrubbing writes the label itself and
                // polling keeps moving the bar.
                if (!forwardRunning) {
                    new TimeFormat(current, progress).execute();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 取消更新任务，防止一开始拖动，就有updatePosition去更新位置
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
                resetTimeHide();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drop at exactly the duration marks the video as over, so the completion
                // callback runs the end-of-video step. Polling restarts right after the seek.
                int seekPos = seekBar.getProgress();
                //视频播放结束
                if (playView.getDuration() == seekPos) {
                    isPlayOver = true;
                }
                playView.seekTo(seekPos);
                mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
                resetTimeHide();
            }
        });
        //锁按钮
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lock: hides the bar, calls onLock and shows the unlock button.
                new ChangeControlBar(true, true).execute();
            }
        });
        //开锁按钮
        unLockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlock: calls onUnLock, hides the unlock button and shows the bar.
                new ChangeControlBar(false, true).execute();
                resetTimeHide();
            }
        });

        // 标清高清切换
        SHHDChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTimeHide();
                // Does nothing unless both URLs are present. If the current path equals the smooth
                // one it switches to HD; any other current path, including one equal to neither,
                // switches to smooth.
                if (videoPathHD != null && !videoPathHD.trim().equals("") && videoPathSmooth != null && !videoPathSmooth.equals("")) {
                    if (videoPlayingPath.equals(videoPathSmooth)) {
                        videoPlayingPath = videoPathHD;
                        showToastBlack(getRes(R.string.toHDOK));

                        setTextViewUKIJTuT(R.id.SHHDChange, "سۈزۈك");
                        // 重启播放器
                        resetToEventHandler(REPLAY_SMOOTH_HD);
                    } else {
                        showToastBlack(getRes(R.string.toSHOK));
                        setTextViewUKIJTuT(R.id.SHHDChange, "نورمال");
                        videoPlayingPath = videoPathSmooth;
                        // 重启播放器
                        resetToEventHandler(REPLAY_SMOOTH_HD);
                    }
                    // REPLAY_SMOOTH_HD keeps mLastPos, so the other quality resumes at the same
                    // position.
                    new ChangePlayBtn("stop").execute();
                }
            }
        });

        //点击播放画面
        playView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //视频重置隐藏时间
                resetTimeHide();
                // A tap is a down and an up less than 400 ms apart, and it toggles the control
                // bar; longer presses only restart the hide countdown. Returning true consumes
                // every touch on the video.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    mTouchTime = System.currentTimeMillis();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if((System.currentTimeMillis() - mTouchTime) < 400){
                        new ChangeControlBar().execute();
                    }
                }
                return true;
            }
        });

        // 全屏设置
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetTimeHide();
                // isFullScreen picks the direction. The button always requests sensor-landscape or
                // fixed portrait, and then updates isFullScreenBtn, the flag the orientation
                // handler compares against.
                if (!isFullScreen) {
                    isFullScreenBtn = false;
                    screenLandscape(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    isFullScreenBtn = true;
                    screenPortrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });


        // 缓冲失败后重试
        showCache_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the retry does nothing except show the warning.
                if (!NetWorkStatue()) {
                    showToast(getApplicationContext(), R.string.net_error);
                }else{
                    mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
                    cacheGif.setPaused(false);
                    showCache_retry.setVisibility(View.GONE);
                    // isBufferEndPlaying must be true again, or onInfo would keep pausing the
                    // player. startTime re-arms the 30-second timeout in case buffering stalls
                    // again.
                    isBufferEndPlaying = true;
                    isLocked = false;
                    resetStartPlaying();
                    startTime();
                }
            }
        });
    }
    /**
     * Duration from the last poll. It is the progress bar's max and the cap for forward scrubbing.
     */
    private int allLong = 0;

    private void resetStartPlaying() {
        Log.e("resetStartPlaying", "resetStartPlaying");
        isPlaying = true;
        // At the very end (position equals duration) resuming cannot continue, so it reloads
        // through EVENT_PLAY, which seeks to mLastPos if that is above zero. Otherwise it resumes
        // in place with the pause icon shown.
        if (playView.getCurrentPosition() == playView.getDuration()) {
            new ChangeCacheView(false).execute();
            // When the bar is hidden this shows it; ChangeControlBar with no arguments toggles,
            // and only while unlocked.
            if(!controlBarIsShow){
                new ChangeControlBar().execute();
            }
            resetToEventHandler(EVENT_PLAY);
        } else {
            isResetStart = true;
            new ChangePlayBtn("stop").execute();
            playView.resume();
        }
    }

    public abstract void onPrevClick();

    public abstract boolean onNextClick();

    public abstract void onShowControlBar();

    public abstract void onHideControlBar();

    public abstract void onLock();

    public abstract void onUnLock();

    public abstract void onFullScreen();

    public abstract void onOutFullScreen();

    //注册手机旋转监听
    private void registerlistener() {
        // The sensor may be absent, since getDefaultSensor can return null; then no listener is
        // registered.
        if (sm != null && listener != null && sensor != null)
            // samplingPeriodUs 传感器数据传递到程序的刷新频率，这里使用 SENSOR_DELAY_UI
            sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    //注销手机旋转监听
    private void unregisterlistener() {
        if (sm != null && listener != null)
            sm.unregisterListener(listener);
    }

    private Timer timer;
    /**
     * A cancelled Timer cannot take new tasks, so a fresh one is created each time. Only one
     * 30-second timeout is pending at a time.
     */
    private void startTime() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new ScheduleRunTask(), 30000);
    }

    private class ScheduleRunTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so it only sends a message. timerHandler was created on
            // the main thread and does the view work there.
            timerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Called when buffering ends. It cancels the timeout and resets the GIF and retry button that
     * timerHandler may have changed.
     */
    private void stopTimer(){
        if (timer != null) {
            timer.cancel();
        }
        cacheGif.setPaused(false);
        showCache_retry.setVisibility(View.GONE);
    }


    private void screenLandscape(int requestedOrientation) {
        // Full-screen height is the shorter window side: with winW 1080 and winH 1920 the video
        // panel gets 1080. The two draw panels are set to winW, read at initPlayer time.
        int side = winW < winH ? winW : winH;
        ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) videoViewDrawPanel.getLayoutParams();
        temp.topMargin = 0;
        temp.height = side;
        videoViewDrawPanel.setLayoutParams(temp);
        fullScreenBtn.setImageResource(R.drawable.shouqi); //收起
        isFullScreen = true;
        RelativeLayout temp2 = (RelativeLayout) findViewById(R.id.drawPanel1);
        ViewGroup.MarginLayoutParams temp3 = (ViewGroup.MarginLayoutParams) temp2.getLayoutParams();
        temp3.height = winW;
        temp2.setLayoutParams(temp3);
        ((RelativeLayout) findViewById(R.id.drawPanel2)).setLayoutParams(temp3);
        setRequestedOrientation(requestedOrientation);
        onFullScreen();
    }

    private void screenPortrait(int requestedOrientation) {
        ViewGroup.MarginLayoutParams temp = (ViewGroup.MarginLayoutParams) videoViewDrawPanel.getLayoutParams();
        temp.topMargin = 0;
        // Portrait restores a fixed 250 dp height for the video panel and both draw panels.
        temp.height = dpToPx(250);
        videoViewDrawPanel.setLayoutParams(temp);
        fullScreenBtn.setImageResource(R.drawable.zhankai);
        isFullScreen = false;
        RelativeLayout temp2 = (RelativeLayout) findViewById(R.id.drawPanel1);
        ViewGroup.MarginLayoutParams temp3 = (ViewGroup.MarginLayoutParams) temp2.getLayoutParams();
        temp3.height = dpToPx(250);
        temp2.setLayoutParams(temp3);
        ((RelativeLayout) findViewById(R.id.drawPanel2)).setLayoutParams(temp3);
        setRequestedOrientation(requestedOrientation);
        onOutFullScreen();
    }

    /**
     * Main-thread handler that runs hideRun; resetTimeHide is its only scheduler.
     */
    Handler timeHide;
    Runnable hideRun;

    /**
     * Must run before any resetToEventHandler call. EventHandler is bound to the new thread's
     * looper, so its handleMessage runs there.
     */
    private void initHandler() {
        Log.e("onCompletion", "onCompletion");
        // 初始化事件Handler
        mHandlerThread = new HandlerThread("event handler thread",
                Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        eventHandler = new EventHandler(mHandlerThread.getLooper());
    }

    /**
     * Time of the last ACTION_DOWN on the video view, used to tell taps from presses.
     */
    long mTouchTime;

    private void resetTimeHide() {
        if (null != hideRun) {
            // Removing the pending run first means only the most recent call counts, so any touch
            // pushes the hide back a full 5 seconds.
            timeHide.removeCallbacks(hideRun);
            timeHide.postDelayed(hideRun, 5 * 1000); // 5秒钟自动消失
        }
    }

    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Every load shows the buffering overlay first; the overlay is hidden again when
            // onInfo reports 702 or the first non-buffering event.
            new ChangeCacheView(false).execute();

            switch (msg.what) {

                case EVENT_PLAY:
                    Log.e("EventHandler", "EVENT_PLAY");
                    // 如果已经在播放了，需要先stop。这里需要同步等待player stop；
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (SYNC_Playing) {
                            while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                                try {
                                    SYNC_Playing.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    playView.setVideoPath(videoPlayingPath);

                    playView.start();

                    // Resumes at the saved position; mLastPos 0 means start from the beginning.
                    if (mLastPos > 0) {
                        playView.seekTo(mLastPos);
                    }
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                case REPLAY:
                    Log.e("EventHandler", "REPLAY");
                    // 先释放自己，再重新播放
                    playView.stopPlayback();

                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (SYNC_Playing) {
                            while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                                try {
                                    SYNC_Playing.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    playView.pause();
                    playView.setVideoPath(videoPlayingPath);
                    // New URL from zero with autostart. isReloadUrl reruns the first-playback
                    // setup in onInfo.
                    isReloadUrl = true;
                    autoStart = true;
                    mLastPos = 0;

                    playView.start();
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                case REPLAY_OVER:
                    Log.e("EventHandler", "REPLAY_OVER");
                    // 先释放自己，再重新播放
                    playView.stopPlayback();

                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (SYNC_Playing) {
                            while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                                try {
                                    SYNC_Playing.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    playView.pause();
                    playView.setVideoPath(videoPlayingPath);
                    isReloadUrl = true;
                    // Same reload as REPLAY but with autoStart false, used when the last video has
                    // ended.
                    autoStart = false;
                    mLastPos = 0;

                    playView.start();
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                // 标清高清切换
                case REPLAY_SMOOTH_HD:
                    Log.e("EventHandler", "REPLAY_SMOOTH_HD");
                    // 先释放自己，再重新播放
                    playView.stopPlayback();

                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                        synchronized (SYNC_Playing) {
                            while (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
                                try {
                                    SYNC_Playing.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    playView.pause();
                    playView.setVideoPath(videoPlayingPath);
                    autoStart = true;
                    playView.start();
                    playView.seekTo(mLastPos);
                    mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCompletion() {
        Log.e("onCompletion", "onCompletion");
        //必须确保native already released，才能start player again
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        //播放结束
        if (isPlayOver) {
            isPlayOver = false;
            new ChangePlayBtn("resetStart").execute();
        }
    }

    @Override
    public boolean onError(int arg1, int arg2) {
        // Leaves the player idle with the play icon and buffering overlay. isBufferEndPlaying =
        // false makes later onInfo calls pause the player until the retry button sets it true
        // again.
        isResetStart = true;
        isBufferEndPlaying = false;
        new ChangePlayBtn("play").execute();
        new ChangeCacheView(false).execute();

        // must be assured that "already released", then start player again.
        synchronized (SYNC_Playing) {
            mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
            SYNC_Playing.notify();
        }
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        return true;
    }

    @Override
    public void onPrepared() {
        mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
        //直播自动播放
        if (isLiving) {
            mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
            isPlaying = true;
            isLocked = false;
            new ChangeCacheView(true).execute();
            isReloadUrl = false;
            new ChangePlayBtn("stop").execute();
            isLocked = false;
            controlBarIsShow = true;
            new ChangeControlBar().execute();
        }
        Log.e("onPrepared", "onPrepared");
    }

    /**
     * Set by subclasses for live streams; it moves the first-playback setup from onInfo to
     * onPrepared.
     */
    public boolean isLiving = false;

    // UI handler：刷新播放进度
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:
                    // Losing the network stops polling (no re-post), pauses, shows the overlay and
                    // fires timerHandler at once, so the retry button appears without the
                    // 30-second wait.
                    if (!NetWorkStatue()){
                        playView.pause();
                        showCacheInfoRelativeLayout.setVisibility(View.VISIBLE);
                        timerHandler.sendEmptyMessage(0);
                    }else {
                        allLong = playView.getDuration();
                        progress.setMax(allLong);
                        new TimeFormat(duration, allLong).execute();
                        // During a button scrub mLastPos holds the scrub target and is not
                        // overwritten.
                        if (!forwardRunning) {
                            mLastPos = playView.getCurrentPosition();
                        }

                        // Within 10 units of the end counts as over: with allLong 600 a position
                        // of 590 sets isPlayOver, 589 clears it. A zero duration or position
                        // always clears it.
                        if (mLastPos > 0 && allLong > 0 && mLastPos >= (allLong - 10) ) {
                            isPlayOver = true;
                        } else {
                            isPlayOver = false;
                        }

                        progress.setProgress(mLastPos);
                        // Re-posts itself every 100 ms; onPause, onCompletion, onError,
                        // timerHandler and drag start remove it to stop polling.
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, 100);
                    }
                    break;
            }
        }
    };

    private Handler timerHandler;
    /**
     * False after a buffering timeout or an error. While false, onInfo pauses the player and
     * ignores the event.
     */
    private boolean isBufferEndPlaying = true;
    //手机旋转监听
    private Handler orientationHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Ignored while locked. Readings exactly on 45, 135, 225, 315 or 0 fall in no range
            // and leave the layout as it is; the flag check keeps repeated readings in one range
            // from reapplying the same layout.
            if (!isLocked && msg.what == OrientationSensorListener.ORIENTATION_CHANGED) {
                int orientation = msg.arg1;
                if ((orientation > 45 && orientation < 135)) {
                    //全屏
                    if (!isFullScreenBtn) {
                        isFullScreenBtn = true;
                        screenLandscape(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else if ((orientation > 135 && orientation < 225)) {
                    //退出全屏
                    if (isFullScreenBtn) {
                        isFullScreenBtn = false;
                        screenPortrait(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                } else if ((orientation > 225 && orientation < 315)) {
                    //全屏
                    if (!isFullScreenBtn) {
                        isFullScreenBtn = true;
                        screenLandscape(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                    if (isFullScreenBtn) {
                        //退出全屏
                        isFullScreenBtn = false;
                        screenPortrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        }
    };


    {
        // Created in an instance initializer, so it exists before onCreate and is bound to the
        // thread constructing the activity. Runs when buffering times out or the network is lost.
        timerHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                timer.cancel();
                cacheGif.setPaused(true);
                // mLastPos of 1 or less means playback had not really started, which picks the
                // first retry text; otherwise the second.
                if(mLastPos <= 1){
                    showCache_retry.setText(R.string.showCache_btn1);
                }else{
                    showCache_retry.setText(R.string.showCache_btn2);
                }
                showCache_retry.setVisibility(View.VISIBLE);
                new ChangePlayBtn("stop").execute();            //暂停按钮
                isBufferEndPlaying = false;
                isLocked = true;
                // Locks and hides the control bar without showing the unlock button, so the retry
                // button is the only control left.
                new ChangeControlBar(true,false).execute();
                mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
            }
        };
    }

    @Override
    public boolean onInfo(int what, int extra) {
        // After a timeout or an error every info event pauses the player, which keeps a late
        // stream from playing behind the retry screen.
        if (!isBufferEndPlaying){
            playView.pause();
            return true;
        }
        switch (what) {
            case 701: // 开始缓冲
                new ChangeCacheView(false).execute();
                break;
            case 702: // 缓冲结束
                new ChangeCacheView(true).execute();
                break;
            default:
                // Any other code is taken as playback having begun. The first one after a load
                // runs the full start-up: polling, pause icon, unlock and a visible control bar.
                // After a resume only polling restarts and the overlay hides.
                if (isReloadUrl) {
                    mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
                    isPlaying = true;
                    isLocked = false;
                    new ChangeCacheView(true).execute();
                    isReloadUrl = false;
                    new ChangePlayBtn("stop").execute();
                    isLocked = false;
                    controlBarIsShow = true;
                    new ChangeControlBar().execute();
                }else if (isResetStart ) {
                    mUIHandler.sendEmptyMessage(UI_EVENT_UPDATE_CURRPOSITION);
                    isResetStart = false;
                    new ChangeCacheView(true).execute();
                    new ChangePlayBtn("play").execute();
                }
                break;
        }
        return true;
    }

    private boolean isPlayOver = false;

    ChangeControlBar changeControlBar;

    /**
     * Every control-bar change goes through this task, so the view changes run in onPostExecute on
     * the UI thread. doInBackground records the task in changeControlBar.
     */
    class ChangeControlBar extends AsyncTask<Void, Void, Void> {
        private boolean lock = true;
        private boolean changeWithLock = false;
        private boolean controlBarToShow = false;

        public ChangeControlBar() {
        }

        /**
         * Two-argument form changes the lock state. lock true hides the bar, with the unlock
         * button shown (and onLock) only if controlBarToShow; lock false with controlBarToShow
         * shows the bar, and without it leaves the bar hidden behind the unlock button.
         */
        public ChangeControlBar(boolean lock, boolean controlBarToShow) {
            this.lock = lock;
            this.controlBarToShow = controlBarToShow;
            changeWithLock = true;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (changeControlBar != null) {
                changeControlBar.isCancelled();
            }
            changeControlBar = this;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                if (changeWithLock) {
                    isLocked = lock;
                    if (isLocked) {
                        hideControlBar();
                        if (controlBarToShow) {
                            onLock();
                            unLockBtn.setVisibility(View.VISIBLE);
                        } else {
                            unLockBtn.setVisibility(View.GONE);
                        }
                    } else {
                        if (controlBarToShow) {
                            onUnLock();
                            unLockBtn.setVisibility(View.GONE);
                            showControlBar();
                        } else {
                            onLock();
                            unLockBtn.setVisibility(View.VISIBLE);
                            hideControlBar();
                        }
                    }
                } else if (!isLocked) {
                    if (controlBarIsShow) {
                        hideControlBar();
                    } else {
                        showControlBar();

                    }
                }
            }
        }

        public void hideControlBar() {
            controlBarIsShow = false;
            lockBtn.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
            videoSeekBar.setVisibility(View.GONE);
            onHideControlBar();
        }

        public void showControlBar() {
            controlBarIsShow = true;
            lockBtn.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
            videoSeekBar.setVisibility(View.VISIBLE);
            onShowControlBar();
            // Showing the bar starts the 5-second countdown to hide it again.
            resetTimeHide();
        }

    }


    /**
     * Only the newest kind of request stays queued: pending messages of every other kind are
     * removed before posting, though a duplicate of the same kind is kept. One already running on
     * the event thread is not affected.
     */
    public void resetToEventHandler(int what) {
        Log.e("resetToEventHandler", "resetToEventHandler");
        // 取消一开始的seek等待。
        if (what != EVENT_PLAY) {
            eventHandler.removeMessages(EVENT_PLAY);
        }
        // 取消上次的REPLAY操作，或上次未执行的REPLAY操作
        if (what != REPLAY) {
            eventHandler.removeMessages(REPLAY);
        }
        // 取消上次的REPLAY_OVER操作，或上次未执行的REPLAY_OVER操作
        if (what != REPLAY_OVER) {
            eventHandler.removeMessages(REPLAY_OVER);
        }
        // 取消上次的REPLAY_SMOOTH_HD操作，或上次未执行的REPLAY_SMOOTH_HD操作
        if (what != REPLAY_SMOOTH_HD) {
            eventHandler.removeMessages(REPLAY_SMOOTH_HD);
        }

        eventHandler.sendEmptyMessage(what);
    }


    @Override
    public void onPlayingBufferCache(int percent) {
        Log.e("onPlayingBufferCache", "onPlayingBufferCache");
        // Only the end-of-video check is done here; the percentage is not used.
        if (playView.getCurrentPosition() == playView.getDuration()) {
            isPlayOver = true;
        }
    }

    @Override
    protected void onDestroy() {
        Log.e("onDestroy", "onDestroy");
        // Quitting the looper stops EventHandler; a handleMessage still waiting on SYNC_Playing is
        // not woken by this.
        if (null != mHandlerThread)
            mHandlerThread.quit();
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            // Nulling the field leaves onResume nothing to re-acquire until initPlayer creates a
            // new lock.
            wakeLock = null;
        }
    }

    @Override
    protected void onRestart() {
        Log.e("OnRestart", "OnRestart");

        // Refreshes both labels from the last polled values after the activity comes back from
        // being stopped.
        new TimeFormat(duration,allLong).execute();
        new TimeFormat(current,mLastPos).execute();

        super.onRestart();
    }

    @Override
    public void finish() {
        Log.e("finish", "视频关闭");
        // Stops the stream before the activity closes.
        playView.stopPlayback();
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.e("onSaveInstance", "mLastPos" + mLastPos);
        // Saves position, duration, play intent and the three URLs under fixed keys;
        // onRestoreInstanceState reads back the same keys.
        outState.putInt("mLastPos", mLastPos);
        outState.putInt("allLong", allLong);
        outState.putBoolean("isPlaying", isPlaying);
        outState.putString("videoPlayingPath", videoPlayingPath);
        outState.putString("videoPathHD", videoPathHD);
        outState.putString("videoPathSmooth", videoPathSmooth);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e("onRestoreInstanceState", "mLastPos" + mLastPos);
        mLastPos = savedInstanceState.getInt("mLastPos");
        allLong = savedInstanceState.getInt("allLong");
        isPlaying = savedInstanceState.getBoolean("isPlaying");
        videoPlayingPath = savedInstanceState.getString("videoPlayingPath");
        videoPathHD = savedInstanceState.getString("videoPathHD");
        videoPathSmooth = savedInstanceState.getString("videoPathSmooth");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Formats a time value for a label, treating it as seconds: 3725 gives 01:02:05, 125 gives
     * 02:05, and zero or less gives 00:00. The text is set in onPostExecute on the UI thread.
     */
    class TimeFormat extends android.os.AsyncTask<Void, Void, Void> {

        String formatTime;
        long time;
        boolean stop = true;
        TextView textView;

        public TimeFormat(TextView textView, long time) {
            this.time = time;
            this.textView = textView;
        }

        public TimeFormat(TextView textView, long time, boolean stop) {
            this.time = time;
            this.stop = stop;
            this.textView = textView;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (textView.getTag()!=null && stop) {
                AsyncTask asyncTask = (AsyncTask) textView.getTag();
                asyncTask.isCancelled();
            }
            // Tags the label with the latest task, so the label records which task last wrote it.
            textView.setTag(this);
            if (time > 0) {
                int hh = (int) (time / 3600);
                int mm = (int) (time % 3600 / 60);
                int ss = (int) (time % 60);
                if (hh != 0) {
                    formatTime = String.format("%02d:%02d:%02d", hh, mm, ss);
                } else {
                    formatTime = String.format("%02d:%02d", mm, ss);
                }
            } else {
                formatTime = "00:00";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                textView.setText(formatTime);
            }
        }
    }


    ChangePlayBtn changePlayBtn;

    /**
     * Changes the play button for a status string. "play" shows the play icon, "stop" the pause
     * icon, "start" the reload button plus a locked bar, and "resetStart" ends the current video.
     * Any other string does nothing.
     */
    class ChangePlayBtn extends AsyncTask<Void, Void, Void> {

        String toStatus;

        public ChangePlayBtn(String toStatus) {
            this.toStatus = toStatus;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (changePlayBtn != null) {
                changePlayBtn.isCancelled();
            }
            changePlayBtn = this;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                if ("play".equals(toStatus)) {
                    playFirstReloadBtn.setVisibility(View.GONE);
                    playBtn.setImageResource(R.drawable.play_btn_style);
                } else if ("stop".equals(toStatus)) {
                    playFirstReloadBtn.setVisibility(View.GONE);
                    playBtn.setImageResource(R.drawable.pause_btn_style);
                } else if ("start".equals(toStatus)) {
                    playFirstReloadBtn.setVisibility(View.VISIBLE);
                    new ChangeControlBar(true, false).execute();
                } else if ("resetStart".equals(toStatus)) {
                    // With several videos, onNextClick returning false means no next video, so the
                    // current one is reset to its start without autoplay. A single video is always
                    // reset.
                    if (isVideoMoreOne) {
                        if (!onNextClick()) {
                            playBtn.setImageResource(R.drawable.play_btn_style);
                            resetPlayUrl();
                        }
                    } else {
                        playBtn.setImageResource(R.drawable.play_btn_style);
                        resetPlayUrl();
                    }
                }
            }
        }
    }

    private boolean isFirstReload = true;

    ChangeCacheView changeCacheView;

    /**
     * true hides the buffering overlay, resumes if playback is wanted and cancels the timeout;
     * false shows it, pauses the player and arms the 30-second timeout.
     */
    class ChangeCacheView extends AsyncTask<Void, Void, Void> {
        boolean toHide = false;

        public ChangeCacheView(boolean toHide) {
            this.toHide = toHide;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (changeCacheView != null) {
                changeCacheView.isCancelled();
            }
            changeCacheView = this;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isCancelled()) {
                if (toHide) {
                    showCacheInfoRelativeLayout.setVisibility(View.GONE);
                    if (isPlaying) {
                        new ChangePlayBtn("stop").execute();
                        playView.resume();
                    }
                    stopTimer();
                } else {
                    showCacheInfoRelativeLayout.setVisibility(View.VISIBLE);
                    playView.pause();
                    startTime();
                }
            }

        }
    }

}
