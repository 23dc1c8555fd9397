/*
 * Shows a rotating sequence of pause-screen ads, each an image, GIF or video. onCreateView starts
 * at position 0, and playAd sets a per-ad countdown and a per-position countdown for the chosen
 * bean. Images load at once and start a one-second countdown. Video ids are first turned into
 * stream URLs through a guest login and a play request, and onPrepared then starts playback and
 * the timer. The countdown runnable, the completion callback and the error callback all lead into
 * playNextAd, which goes back to the first ad after the last one. Screen, surface and lock events
 * pause and resume through two restore flags, and the end is announced by posting PauseAdEndEvent.
 */
package com.dalnorix.kork.ad;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.event.PauseAdEndEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;

/**
 * The fragment is its own player callback and click listener, so player events and taps on the
 * image, the video container and the close button are all handled here.
 */
public class PauseAdFragment extends BaseFragment implements View.OnClickListener, IMediaPlayerCallBack {
    private ImageView imageView;
    private FrameLayout playLayout;
    private LinearLayout coverLayout;
    private IMediaPlayer mediaPlayer;
    private String linkUrl = "";
    private Handler timeHandler = new Handler();
    /**
     * Beans are changed in place during play: onPrepared overwrites aLiveTime with the real video
     * length and sets isCanPlay.
     */
    private List<AdInfoBean> adInfoBeanList = new ArrayList<>();
    private AdViewType currentViewType;
    /**
     * Seconds left for the current ad. The countdown and onCompletion lower this together with
     * currentPosTime.
     */
    private int currentInterval;
    private int currentPosTime;
    private int currentAdPosition;
    /**
     * Set by mediaPause and read by mediaResume, so a released video can be fetched and started
     * again.
     */
    private boolean isNeedRestorePlay;
    private boolean isNeedRestoreTimer;
    /**
     * Each bean's show event is reported only once per fragment instance, even when the list wraps
     * around. Membership uses the beans' equals and hashCode.
     */
    private HashSet<AdInfoBean> reportedShowAds = new HashSet<>();

    public static PauseAdFragment newInstance() {
        return new PauseAdFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is built here, before onCreateView, because that method adds it as a child of
        // the player container.
        mediaPlayer = getMediaPlayerCore();
        mediaPlayer.setPlayerEventCallBack(this);
        adInfoBeanList = new AdApiHelper().getAdInfoBeanListForAdType(AdType.PAUSE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver's constructor registers it, so creating it here is the registration. onStop
        // unregisters it.
        eventReceiver = new ExternalEventReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen releases the player and ends the pause ad.
        mediaPlayer.release(null, null);
        EventBus.getDefault().post(new PauseAdEndEvent());
        getContext().unregisterReceiver(eventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so the runnable cannot run after the fragment is
        // destroyed.
        timeHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pause_ad, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.ad_image);
        imageView.setOnClickListener(this);
        playLayout = (FrameLayout) rootView.findViewById(R.id.player_container);
        playLayout.addView((View) mediaPlayer);
        playLayout.setOnClickListener(this);
        coverLayout = (LinearLayout) rootView.findViewById(R.id.player_cover_layout);
        coverLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.delete_ad_btn).setOnClickListener(this);
        // With an empty list, playAd(0) goes straight to finishSelf, which posts the end event.
        playAd(0);
        return rootView;
    }

    private void playAd(int position) {
        if (position < adInfoBeanList.size()) {
            // Releases whatever the previous ad was playing before this ad is set up.
            mediaPlayer.release(null, null);
            currentViewType = adInfoBeanList.get(position).viewType;

            // 设置剩余时间
            currentInterval = adInfoBeanList.get(position).aLiveTime;
            // Consecutive ads sharing a posId split one position budget. The earlier ad's length
            // is taken off this ad's posAliveTime, so 30 seconds with a previous aLiveTime of 10
            // leaves 20. The bean keeps its posAliveTime, so a replay takes the same 20.
            currentPosTime = adInfoBeanList.get(position).posAliveTime;
            if (position > 0 && position < adInfoBeanList.size()
                    && adInfoBeanList.get(position).posId.equals(adInfoBeanList.get(position - 1).posId)) {
                currentPosTime = adInfoBeanList.get(position).posAliveTime
                        - adInfoBeanList.get(position - 1).aLiveTime;
            }

            currentAdPosition = position;
            // For videos the countdown waits for onPrepared, when the duration is known. Images
            // start counting at once.
            if (currentViewType == AdViewType.Video) {
                stopTimer();
                imageView.setVisibility(View.GONE);
                playLayout.setVisibility(View.VISIBLE);
                coverLayout.setVisibility(View.VISIBLE);
                getVideoUri(getPlayUri());
            } else {
                startTimer();
                imageView.setVisibility(View.VISIBLE);
                playLayout.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
                ImageGlideLoader.getInstance().setImage(imageView, getPlayUri());
            }
            linkUrl = adInfoBeanList.get(position).linkUrl;
            AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
            if (!reportedShowAds.contains(adInfoBean)) {
                BigDataManager.reportAdInfo(true, adInfoBean, PagePathType.p_player.name());
                reportedShowAds.add(adInfoBean);
            }
            // This request is sent every time an ad is shown, unlike the one-time show report
            // above.
            new AdApiHelper().requestN7A7(adInfoBean.posId, adInfoBean.adId);
        } else {
            finishSelf();
        }
    }

    private void setVideoURI(Uri uri) {
        // The play request answers asynchronously. If the fragment is no longer visible or the
        // current ad is no longer a video, the answer is ignored. A null uri skips to the next ad.
        if (currentViewType == AdViewType.Video && currentAdPosition < adInfoBeanList.size() && isVisible()) {
            coverLayout.setVisibility(View.VISIBLE);
            if (uri == null) {
                playNextAd();
            } else {
                // Only the first ".ts" match in the string is swapped, so "a.ts" becomes "a.m3u8".
                mediaPlayer.setVideoURI(Uri.parse(uri.toString().replaceFirst("\\.ts", ".m3u8")));
            }
        }
    }

    private void getVideoUri(final String videoId) {
        // The play request is built and sent only after the guest login callback runs.
        GuestAccoutUtils.guestLogin(new Runnable() {
            @Override
            public void run() {
                N51A8ApplyPlay n51ApplyPlay = new N51A8ApplyPlay("", "", videoId, 0, 0, "", "", "", "");
                n51ApplyPlay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A8ApplyPlay.Response>() {
                    @Override
                    public void onDeliverSuccess(N51A8ApplyPlay.Response response) {
                        // A missing level anywhere in response.video.index.media, an empty url or
                        // a request error all pass null to setVideoURI, which moves to the next
                        // ad.
                        if (null != response && null != response.video && null != response.video.index
                                && null != response.video.index.media) {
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
                    public void onDeliverError(Exception error) {
                        setVideoURI(null);
                    }
                });

                APIManager.getInstance().execute(n51ApplyPlay);
            }
        });
    }

    private void playNextAd() {
        stopTimer();
        AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
        // This covers a video that ends as the last ad of its position while the position still
        // has time left. In that case getCanPlayPosition picks an index to replay inside the same
        // posId, and -1 falls back to the next index. Example: a two-ad position whose second ad
        // ends with currentPosTime 5 replays an ad from that position.
        if (currentViewType == AdViewType.Video && currentPosTime > 0 && adInfoBean.positionInPos == adInfoBean.posLength - 1) {
            int position = AdHelper.getCanPlayPosition(adInfoBeanList, adInfoBean.posId);
            if (position != -1) {
                playAd(position);
            } else {
                playAd(currentAdPosition + 1);
            }
        } else {
            playAd(currentAdPosition + 1);
        }
    }

    private String getPlayUri() {
        String uri = "";
        // Images and GIFs use url, videos use videoId, and any other view type gives an empty
        // string.
        if (currentViewType == AdViewType.Gif || currentViewType == AdViewType.Image) {
            uri = adInfoBeanList.get(currentAdPosition).url;
        } else if (currentViewType == AdViewType.Video) {
            uri = adInfoBeanList.get(currentAdPosition).videoId;
        }
        return uri;
    }

    private void startTimer() {
        // Removing the callback first keeps at most one tick pending, so repeated calls never
        // speed up the countdown.
        timeHandler.removeCallbacks(countDownRunnable);
        timeHandler.postDelayed(countDownRunnable, 1000);
    }

    private void stopTimer() {
        timeHandler.removeCallbacks(countDownRunnable);
    }

    private IMediaPlayer getMediaPlayerCore() {
        return new TextureMediaPlayer(getContext());
    }

    private void finishSelf() {
        // A non-empty list starts again at index 0, so the ads loop until an end event closes the
        // fragment.
        if (adInfoBeanList.size() <= 0) {
            mediaPlayer.release(null, null);
            EventBus.getDefault().post(new PauseAdEndEvent());
        } else {
            playAd(0);
        }
    }

    private void goToAdAddress() {
        // Only links that start with "http" (this includes https) are opened. The click is
        // reported before the browser intent is built, and the intent is started only if some app
        // can handle it.
        if (!TextUtils.isEmpty(linkUrl) && linkUrl.startsWith("http")) {
            if (adInfoBeanList.size() > currentAdPosition) {
                AdInfoBean adInfoBean = adInfoBeanList.get(currentAdPosition);
                BigDataManager.reportAdInfo(false, adInfoBean, PagePathType.p_player.name());
            }
            Uri uri = Uri.parse(linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Tools.isIntentAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * The player is released, not paused, so resuming a video fetches the URL again and plays it
     * from the beginning.
     */
    private void mediaPause() {
        stopTimer();
        mediaPlayer.release(null, null);
        if (currentViewType == AdViewType.Video) {
            isNeedRestorePlay = true;
        }
        isNeedRestoreTimer = true;
    }

    private void mediaResume() {
        // A pending video restore takes priority over restarting the image timer.
        if (isNeedRestorePlay) {
            isNeedRestorePlay = false;
            coverLayout.setVisibility(View.VISIBLE);
            getVideoUri(getPlayUri());
        } else if (isNeedRestoreTimer) {
            startTimer();
        }
    }

    @Override
    public void onPrepared(Object mp) {
        // Milliseconds become whole seconds, so 15400 gives 15. Storing the value in aLiveTime
        // means the next ad with the same posId subtracts the real length.
        currentInterval = (int) (mediaPlayer.getDuration() / 1000);
        adInfoBeanList.get(currentAdPosition).aLiveTime = currentInterval;
        mediaPlayer.start();
        startTimer();
        coverLayout.setVisibility(View.GONE);
        adInfoBeanList.get(currentAdPosition).isCanPlay = true;
    }

    @Override
    public boolean onInfo(Object mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(Object mp, int what, int extra) {
        // A playback error skips to the next ad in the same way as a failed URL lookup.
        playNextAd();
        return false;
    }

    @Override
    public void onBufferingUpdate(Object mp, int percent) {

    }

    @Override
    public void onCompletion(Object mp) {
        // If playback ends with one tick still counted, that second is used up here. Example:
        // interval 1 and posTime 3 become 0 and 2, so playNextAd sees the budget the timer would
        // have left.
        if (currentInterval == 1) {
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

    }

    @Override
    public void onSurfaceCreated() {
        // A new surface means the view is shown again, so any paused playback or timer is
        // restored.
        mediaResume();
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {

    }

    @Override
    public void onSurfaceDestroyed() {
        // Losing the surface pauses playback in the same way as a screen-off event.
        mediaPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ad_image:
            case R.id.player_container:
                goToAdAddress();
                break;

            case R.id.delete_ad_btn:
                // The close button only announces the end. Removing the fragment is up to whoever
                // receives the event.
                EventBus.getDefault().post(new PauseAdEndEvent());
                break;
        }
    }

    private ExternalEventReceiver eventReceiver;
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Both counters drop once per second, and whichever reaches zero first ends the ad.
            // Example: interval 10 with posTime 6 ends after 6 ticks.
            currentInterval--;
            currentPosTime--;
            if (currentInterval <= 0 || currentPosTime <= 0) {
                playNextAd();
            } else {
                timeHandler.postDelayed(this, 1000);
            }
        }
    };

    private final class ExternalEventReceiver extends BroadcastReceiver {
        private boolean isNeedRestoreAfterLock;

        public ExternalEventReceiver() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // The receiver registers itself with the fragment's context as soon as it is built.
            getContext().registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 关屏时停止播放
                if (mediaPlayer != null) {
                    mediaPause();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 亮屏后检查是否需要继续播放
                isNeedRestoreAfterLock = false;
                KeyguardManager mKeyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
                // If the keyguard is still showing, resuming waits until USER_PRESENT arrives
                // after the unlock.
                if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                    isNeedRestoreAfterLock = true;
                } else {
                    if (mediaPlayer != null) {
                        mediaResume();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁后继续当前的播放状态
                if (isNeedRestoreAfterLock && mediaPlayer != null) {
                    mediaResume();
                }
            }
        }

    }
}
