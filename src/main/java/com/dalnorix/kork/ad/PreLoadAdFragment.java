/*
 * Plays a queue of pre-roll ads (video, image or GIF) while a single skip countdown runs over
 * their combined time. When isRequestAtFirst is set, onCreateView asks AdApiHelper for ads.
 * getAdInfoSuccess keeps the PRELOAD entries, sums their time and starts playAd at index 0. Image
 * ads load straight away and start the timer. Video ads first get a playable URL through a guest
 * login and an N51A8ApplyPlay request, and the timer waits for onPrepared. countDownRunnable,
 * playNextAd and the player callbacks move through the list and share the three counters and
 * currentAdPosition. finishSelf posts PreLoadAdEndEvent when the list runs out or the total
 * reaches zero.
 */
package com.dalnorix.kork.ad;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.event.PreLoadAdEndEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.player.controller.CoverPanelController;
import com.dalnorix.kork.player.controller.TipsPanelController;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.dalnorix.library.player.core.MediaPlayerFactory;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 贴片广告
 */

public class PreLoadAdFragment extends BaseFragment implements View.OnClickListener, IMediaPlayerCallBack, AdApiHelper.IAdApiListener {
    /**
     * Values of playStatus, which setPlayWhenReady sets; playAd, onPrepared and onResume read it
     * to decide whether playback and the timer may run.
     */
    private static final int PLAY_STATUS_PAUSE = 0;
    private static final int PLAY_STATUS_PLAY = 1;
    /**
     * Click target of the ad on screen; playAd replaces it for each ad, and goToAdAddress opens it
     * only when it starts with "http".
     */
    private String linkUrl = "";
    // 当前广告视图类型
    private AdViewType currentViewType;
    // 总的倒计时时间
    private int currentTotalTime;
    // 当前显示时间或视频播放时间
    private int currentInterval;
    // 当前这一个广告展示期时长
    private int currentPosTime;
    /**
     * Runs the one-second countdown ticks and the delayed orientation reset; onDestroy clears
     * every pending callback on it.
     */
    private Handler timeHandler = new Handler();
    private TextView countDownTextView;
    private ImageView imageView;
    private FrameLayout playLayout;
    private MediaParams mediaParams;
    private boolean isRequestAtFirst;
    private AdApiHelper adApiHelper;
    // 播放列表
    private List<AdInfoBean> adInfoBeanList = new ArrayList<>();
    /**
     * Index in adInfoBeanList of the ad on screen; the player callbacks and the timer read and
     * update the bean at this index.
     */
    private int currentAdPosition;
    // 数据是否准备好
    private boolean isReady;
    /**
     * 视频是否需要在画面恢复后重新播放
     */
    private boolean isNeedRestorePlay;
    private CoverPanelController coverLayout;
    protected TipsPanelController tipsPanelController;
    protected long lastPosition = 0;
    /**
     * Created in onCreate, added as a View to playLayout in onCreateView, and released before each
     * new ad, on surface loss and in finishSelf.
     */
    private IMediaPlayer mediaPlayer;
    /**
     * 当前广告状态，暂停和播放
     */
    private int playStatus = PLAY_STATUS_PAUSE;
    /**
     * 生命周期 pause 后 resume 时是否应该恢复计时器
     */
    private boolean isNeedRestoreTimer;
    private ExternalEventReceiver eventReceiver;

    /**
     * Puts both values in the argument Bundle; isRequestAtFirst decides whether this fragment
     * starts the ad request itself from onCreateView.
     */
    public static PreLoadAdFragment newInstance(MediaParams mediaParams, boolean isRequestAtFirst) {
        PreLoadAdFragment preLoadAdFragment = new PreLoadAdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("MediaParams", mediaParams);
        bundle.putBoolean("isRequestAtFirst", isRequestAtFirst);
        preLoadAdFragment.setArguments(bundle);
        return preLoadAdFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mediaParams = (MediaParams) getArguments().getSerializable("MediaParams");
            isRequestAtFirst = getArguments().getBoolean("isRequestAtFirst");
        }
        // Created here so it already exists when onCreateView adds it to the layout and when
        // setPlayWhenReady is called.
        mediaPlayer = getMediaPlayerCore();
        mediaPlayer.setPlayerEventCallBack(this);
        adApiHelper = new AdApiHelper();
        adApiHelper.setListener(this);
        // The receiver's constructor registers itself, so screen events arrive from here until
        // onDestroy unregisters it.
        eventReceiver = new ExternalEventReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer is stopped while paused, and the flag lets onResume restart it.
        isNeedRestoreTimer = true;
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A VIP user ends the ads at once; the code goes on to the timer check below afterwards.
        if (isRequestAtFirst && AccountManager.getInstance().isUserVip()) {
            finishSelf();
        }
        // The timer comes back only if playback was wanted. For video it also needs isReady,
        // because before onPrepared that callback starts the timer itself.
        if (isNeedRestoreTimer && playStatus == PLAY_STATUS_PLAY) {
            if (currentViewType == AdViewType.Video) {
                if (isReady) {
                    startTimer();
                }
            } else {
                startTimer();
            }
        }
        isNeedRestoreTimer = false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending ad requests and removes both countdown and orientation callbacks before
        // the player is released and the receiver unregistered.
        adApiHelper.cancelAll();
        timeHandler.removeCallbacksAndMessages(null);
        mediaPlayer.release(null, null);
        getContext().unregisterReceiver(eventReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preload_ad, container, false);
        imageView = rootView.findViewById(R.id.ad_image);
        imageView.setOnClickListener(this);
        initCountDownTimerText(rootView);
        playLayout = rootView.findViewById(R.id.player_container);
        playLayout.addView((View) mediaPlayer);
        playLayout.setOnClickListener(this);
        coverLayout = new CoverPanelController(rootView.findViewById(R.id.player_cover_layout));
        coverLayout.setTipsAndProgress(getUpcomingTips());
        tipsPanelController = new TipsPanelController(rootView.findViewById(R.id.player_center_tips));
        tipsPanelController.setOnClickListener(this);
        // Hidden at first; onProgressInSecond shows it while it detects buffering.
        tipsPanelController.close();
        // When false nothing is requested here, and the list stays empty until getAdInfoSuccess is
        // called from elsewhere.
        if (isRequestAtFirst) {
            startRequestAdInfo();
        }
        return rootView;
    }

    private void initCountDownTimerText(View rootView) {
        countDownTextView = rootView.findViewById(R.id.tv_count_down_timer);
        countDownTextView.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // In landscape, back asks for portrait and returns false. The orientation is unlocked 2000
        // ms later; other orientations return true.
        boolean isCanBack = true;
        if (mActivity != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 一定时间后恢复为不指定方向（避免屏幕错乱）
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity != null) {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }
                }, 2000);
                isCanBack = false;
            }
        }
        return isCanBack;
    }

    /**
     * Before any ad is chosen (currentViewType null) only the status is stored, and playAd and
     * onPrepared apply it later. A video starts only once prepared, while an image or GIF starts
     * or stops its timer at once.
     */
    public void setPlayWhenReady(boolean play) {
        if (currentViewType == null) {
            if (play) {
                playStatus = PLAY_STATUS_PLAY;
            } else {
                playStatus = PLAY_STATUS_PAUSE;
            }
        } else if (currentViewType == AdViewType.Video) {
            if (play) {
                playStatus = PLAY_STATUS_PLAY;
                if (mediaPlayer != null && isReady) {
                    mediaPlayer.start();
                    startTimer();
                }
            } else {
                playStatus = PLAY_STATUS_PAUSE;
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                    stopTimer();
                }
            }
        } else {
            if (play) {
                playStatus = PLAY_STATUS_PLAY;
                startTimer();
            } else {
                playStatus = PLAY_STATUS_PAUSE;
                stopTimer();
            }
        }
    }

    protected String getUpcomingTips() {
        return getContext().getString(R.string.player_coming_soon);
    }

    private void startRequestAdInfo() {
        // Sends 0 for a VOD video and 1 for any other video type, together with the episode data
        // from mediaParams.
        adApiHelper.requestN7A2(mediaParams.getVideoId(), mediaParams.getMediaAssetsId(), mediaParams.getCategoryId()
                , mediaParams.getRuntime().getSelectedEpisodeIndex()
                , mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD ? 0 : 1
                , Tools.getEpisodeId(mediaParams));
    }

    private void startPlay() {
        // Shows the full total before the first ad is set up.
        setTimeText(currentTotalTime);
        playAd(0);
    }

    private void setVideoURI(Uri uri) {
        // The URL arrives asynchronously and is dropped if the current ad is no longer a video or
        // the index has run past the list.
        if (currentViewType == AdViewType.Video && currentAdPosition < adInfoBeanList.size()) {
            coverLayout.setTipsAndProgress(getUpcomingTips());
            if (uri == null) {
                //url获取失败 播放下一条
                playNextAd();
            } else {
                // 将.ts地址替换为.m3u8地址后播放
                mediaPlayer.setVideoURI(Uri.parse(uri.toString().replaceFirst("\\.ts", ".m3u8")));
            }
        }
    }

    /**
     * 开始播放第几个广告
     *
     * @param position 广告在播放列表中的位置
     */
    private void playAd(int position) {
        // An index past the end of the list ends the ad session.
        if (position < adInfoBeanList.size()) {
            // Stops any previous video before the view type changes.
            mediaPlayer.release(null, null);
            currentViewType = adInfoBeanList.get(position).viewType;
            // 根据展示时长重新设置时间倒计时
            currentInterval = adInfoBeanList.get(position).aLiveTime;
            // For index 0 the slot time is loaded only when currentPosTime is 0, as
            // getAdInfoSuccess sets it. A later return to index 0 keeps the slot time already
            // counting down.
            if (position <= 0) {
                // 当前第一次播放
                if (currentPosTime == 0) {
                    currentPosTime = adInfoBeanList.get(position).posAliveTime;
                }
            } else {// 初始化这一个广告位展示期时长
                // 如果上一个广告和当前广告是同一个广告位，需要减去上一个广告的播放时间
                currentPosTime = adInfoBeanList.get(position).posAliveTime;
                if (adInfoBeanList.get(position).posId.equals(adInfoBeanList.get(position - 1).posId)) {
                    // This ad shares its slot with the one before it, so the time already spent in
                    // the slot is taken off this ad's slot time. For example, a slot time of 30
                    // after a 10-second ad leaves 20. The bean keeps its slot time, so a replay
                    // takes the same 20.
                    currentPosTime = adInfoBeanList.get(position).posAliveTime - adInfoBeanList.get(position - 1).aLiveTime;
                }
            }
            // Set only after the slot time is worked out, since that step reads the beans by
            // position directly.
            currentAdPosition = position;
            if (currentViewType == AdViewType.Video) {
                // No countdown while the video URL is being fetched; onPrepared starts it.
                stopTimer();
                imageView.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
                coverLayout.setTipsAndProgress(getUpcomingTips());
                // A new video starts from 0, so onPrepared seeks to the beginning and
                // onProgressInSecond doesn't compare against the old ad's position.
                lastPosition = 0;
                getVideoUri(getPlayUri());
            } else {
                // Images need no preparing, so the timer runs at once if playback is wanted.
                if (playStatus == PLAY_STATUS_PLAY) {
                    startTimer();
                }
                imageView.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
                coverLayout.close();
                ImageGlideLoader.getInstance().setImage(imageView, getPlayUri());
            }
            linkUrl = adInfoBeanList.get(position).linkUrl;
            //上报曝光情况
            AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
            BigDataManager.reportAdInfo(true, adInfoBean, PagePathType.p_player.name());
            //上报轮播详情
            new AdApiHelper().requestN7A7(adInfoBean.posId, adInfoBean.adId);
        } else {
            finishSelf();
        }
    }

    private void getVideoUri(final String videoId) {
        // The play-URL request is built and run inside the Runnable given to
        // GuestAccoutUtils.guestLogin.
        GuestAccoutUtils.guestLogin(new Runnable() {
            @Override
            public void run() {
                N51A8ApplyPlay n51ApplyPlay = new N51A8ApplyPlay(
                        "", "", videoId, 0, 0, "", "", "", "");
                n51ApplyPlay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A8ApplyPlay.Response>() {
                    @Override
                    public void onDeliverSuccess(N51A8ApplyPlay.Response response) {
                        // A missing level anywhere down to media, an empty url or a request error
                        // all pass null, and setVideoURI then skips to the next ad.
                        if (response != null && response.video != null && response.video.index != null && response.video.index.media != null) {
                            String url = response.video.index.media.url;
                            if (!TextUtils.isEmpty(url)) {
                                setVideoURI(Uri.parse(url.replaceFirst("\\.ts", ".m3u8")));
                            } else {
                                setVideoURI(null);
                            }
                        } else {
                            setVideoURI(null);
                        }
                    }

                    @Override
                    public void onDeliverError(Exception e) {
                        setVideoURI(null);
                    }
                });
                APIManager.getInstance().execute(n51ApplyPlay);
            }
        });

    }

    private void playNextAd() {
        // Resets the text to the total and stops ticking before the next ad is chosen.
        setTimeText(currentTotalTime);
        stopTimer();
        AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
        // 如果广告当前为视频并且展示时长大于1，并且当前轮播的是同一个广告位下最后一个广告
        if (currentViewType == AdViewType.Video && currentPosTime > 1 && adInfoBean.positionInPos == adInfoBean.posLength - 1) {
            int position;
            if (adInfoBean.type == AdInfoBean.Type.SLIDE) {
                // 轮播类型广告从当前位置查找
                position = AdHelper.getCanPlayPosition(adInfoBeanList, adInfoBean.posId, currentAdPosition);
            } else {
                // 是否有未播放的相同广告位下的其他广告
                position = AdHelper.getCanPlayPosition(adInfoBeanList, adInfoBean.posId);
            }
            if (position != -1) {
                // 如果有则播放
                playAd(position);
            } else {
                // 如果没有则播放下一个广告位的视频
                currentTotalTime = currentTotalTime - currentPosTime;
                playAd(currentAdPosition + 1);
            }
        } else {
            // 其他情况播放下一条广告
            playAd(currentAdPosition + 1);
        }
    }

    /**
     * For video this returns the videoId that getVideoUri sends in its play request, not a stream
     * address; an unknown type gives an empty string.
     */
    private String getPlayUri() {
        //广告播放地址
        String url;
        if (currentViewType == AdViewType.Gif || currentViewType == AdViewType.Image) {
            url = adInfoBeanList.get(currentAdPosition).url;
        } else if (currentViewType == AdViewType.Video) {
            url = adInfoBeanList.get(currentAdPosition).videoId;
        } else {
            url = "";
        }
        return url;
    }

    /**
     * Removing first keeps a single tick chain even when startTimer is called twice; the first
     * tick comes one second later.
     */
    private void startTimer() {
        timeHandler.removeCallbacks(countDownRunnable);
        timeHandler.postDelayed(countDownRunnable, 1000);
        countDownTextView.setVisibility(View.VISIBLE);
        setTimeText(currentTotalTime);
    }

    private void stopTimer() {
        timeHandler.removeCallbacks(countDownRunnable);
    }

    private IMediaPlayer getMediaPlayerCore() {
        return MediaPlayerFactory.newInstance(getContext());
    }

    /**
     * Releases playback and signals the end of the ad session through EventBus; the timer is not
     * stopped here.
     */
    private void finishSelf() {
        mediaPlayer.release(null, null);
        EventBus.getDefault().post(new PreLoadAdEndEvent());
    }

    /**
     * Reports a click only when the index is inside the list, then opens the link in any app that
     * resolves ACTION_VIEW. An exception from startActivity is caught and dropped, so the ad keeps
     * running.
     */
    private void goToAdAddress() {
        if (!TextUtils.isEmpty(linkUrl) && linkUrl.startsWith("http")) {
            if (adInfoBeanList.size() > currentAdPosition) {
                AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
                BigDataManager.reportAdInfo(false, adInfoBean, PagePathType.p_player.name());
            }
            Uri uri = Uri.parse(linkUrl.trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                try {
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The video area and the image open the ad link; the countdown text opens the VIP page.
        switch (v.getId()) {
            case R.id.player_container:
            case R.id.ad_image:
                goToAdAddress();
                break;
            case R.id.tv_count_down_timer:
                // 调用会员页面
                VIPActivity.forward(getContext(), null, true);
                break;
        }
    }

    @Override
    public void onPrepared(Object mp) {
        isReady = true;
        //视频OK后显示倒计时
        currentInterval = (int) (mediaPlayer.getDuration() / 1000);
        adInfoBeanList.get(currentAdPosition).aLiveTime = currentInterval;
        // lastPosition is still set when the player is rebuilt after a surface loss, so playback
        // goes on from there; for a new ad it is 0.
        mediaPlayer.seekTo(lastPosition);
        lastPosition = 0;
        // 当前为播放状态时开始播放并计时
        if (playStatus == PLAY_STATUS_PLAY) {
            mediaPlayer.start();
            startTimer();
        }
        coverLayout.close();
        // onError sets this flag to false for an ad that fails.
        adInfoBeanList.get(currentAdPosition).isCanPlay = true;
    }

    @Override
    public boolean onInfo(Object mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(Object mp, int what, int extra) {
        // 该视频有问题 播放下一个
        adInfoBeanList.get(currentAdPosition).isCanPlay = false;
        playNextAd();
        return false;
    }

    @Override
    public void onBufferingUpdate(Object mp, int percent) {

    }

    @Override
    public void onCompletion(Object mp) {
        // isReady is cleared so timer restarts wait for the next onPrepared.
        isReady = false;
        // If completion arrives while one second is still on the clock, that last tick is counted
        // here so the counters match the finished video.
        if (currentInterval == 1) {
            currentTotalTime--;
            currentInterval--;
            currentPosTime--;
        }
        playNextAd();
    }

    @Override
    public void onSeekComplete(Object mp) {

    }

    @Override
    public void onTimedText(Object mp, TimedText timedText) {

    }

    @Override
    public void onProgressInSecond() {
        // Called about once a second. A position that moved less than 650 ms since the last call
        // (after the start) is taken as buffering. For example, 5000 then 5300 stops the countdown
        // and shows the tips.
        long position = mediaPlayer.getCurrentPosition();
        if (Math.abs(lastPosition - position) < 650 && lastPosition > 0) {
            if (!tipsPanelController.isShown()) {
                stopTimer(); // 缓冲的时候停止倒计时
            }
            tipsPanelController.showBuffering();
        } else {
            // Once playback moves again, the countdown restarts only if the buffering panel had
            // been shown.
            if (tipsPanelController.isShown()) {
                startTimer(); // 没有缓冲画面的时候开始进行倒计时
            }
            tipsPanelController.close();
        }
        // Negative positions are not stored, so the next comparison uses the last valid one.
        if (position >= 0) {
            lastPosition = position;
        }
    }

    @Override
    public void onSurfaceCreated() {
        // A new surface re-fetches the video URL if a video was torn down by mediaPause.
        mediaResume();
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed() {
        // Losing the surface releases the player and marks the video for rebuilding.
        mediaPause();
    }

    @Override
    public void getAdPosInfoError() {
        // On failure the shared ad list is emptied before the session ends.
        AdDataManager.allAdList.clear();
        finishSelf();
    }

    @Override
    public void getAdInfoSuccess(ArrayList<AdInfoBean> adList) {
        // The full list is stored in the static AdDataManager.allAdList before only the PRELOAD
        // entries are taken from it.
        AdDataManager.allAdList = adList;
        adInfoBeanList = adApiHelper.getAdInfoBeanListForAdType(AdType.PRELOAD);
        if (adInfoBeanList.size() == 0) {
            finishSelf();
        } else {
            // The total comes from the whole queue. Slot and show counters are zeroed so playAd(0)
            // loads them from the first ad.
            currentTotalTime = AdHelper.getTotalTime(adInfoBeanList);
            currentPosTime = 0;
            currentInterval = 0;
            startPlay();
        }
    }

    /**
     * Formats the seconds into the skip text and renders it as HTML.
     */
    private void setTimeText(int time) {
        countDownTextView.setText(Html.fromHtml(String.format(
                getContext().getString(R.string.common_ad_skip), time)));
    }

    /**
     * 倒计时
     * 总时长归零则结束广告；否则当前显示时间与展示期时长都大于0时继续计时，
     * 任一归零则切换到下一个广告
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick takes one second off all three counters. For example, a total of 30, a
            // show time of 10 and a slot time of 25 reach a show time of 0 after ten ticks, and
            // playNextAd runs with a total of 20.
            currentTotalTime--;
            currentInterval--;
            currentPosTime--;
            setTimeText(currentTotalTime);
            if (currentTotalTime <= 0) {
                finishSelf();
            } else {
                if (currentInterval > 0 && currentPosTime > 0) {
                    // The next tick is posted only while both the show time and the slot time are
                    // above zero.
                    timeHandler.postDelayed(countDownRunnable, 1000);
                } else {
                    playNextAd();
                }
            }
        }
    };

    /**
     * The player is released rather than paused, and isReady cleared, so nothing restarts the
     * timer until the video is prepared again. Only a video ad is marked for restoring.
     */
    private void mediaPause() {
        stopTimer();
        mediaPlayer.release(null, null);
        isReady = false;
        if (currentViewType == AdViewType.Video) {
            isNeedRestorePlay = true;
        }
    }

    /**
     * Acts once per mediaPause, because the flag is cleared before the URL is fetched again.
     */
    private void mediaResume() {
        if (isNeedRestorePlay) {
            isNeedRestorePlay = false;
            coverLayout.setTipsAndProgress(getUpcomingTips());
            getVideoUri(getPlayUri());
        }
    }

    /**
     * Screen off tears playback down. Screen on restores it unless the lock screen is up, in which
     * case the restore waits for ACTION_USER_PRESENT.
     */
    private final class ExternalEventReceiver extends BroadcastReceiver {
        private boolean isNeedRestoreAfterLock;

        public ExternalEventReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            getContext().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (mediaPlayer != null) {
                    mediaPause();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                isNeedRestoreAfterLock = false;
                KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                // screenOn is true when the keyguard isn't restricting input, meaning the device
                // is already unlocked.
                boolean screenOn = !mKeyguardManager.inKeyguardRestrictedInputMode();
                if (!screenOn) {
                    isNeedRestoreAfterLock = true;
                } else {
                    if (mediaPlayer != null) {
                        mediaResume();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Restores only when the earlier screen-on event found the lock screen showing.
                if (isNeedRestoreAfterLock && mediaPlayer != null) {
                    mediaResume();
                }
            }
        }
    }
}
