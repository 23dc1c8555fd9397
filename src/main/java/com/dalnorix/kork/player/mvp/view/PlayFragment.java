/*
 * Acts as the view side of a presenter-driven video player: it hosts the player's view in a frame
 * layout, sends the control view's button, lock and seek events to the presenter, and builds top
 * and bottom menu items whose visibility follows the video type. Every lifecycle callback is
 * forwarded to the presenter, so setPresenter must run before onCreate, which already calls the
 * presenter. Each show method records a status code and tip text, and the title and preview time
 * are cached too, so that recoveryStatus can redraw the same cover when the view is recreated.
 * Share results leave the fragment as a ShareReturnEvent on the default EventBus.
 */
package com.dalnorix.kork.player.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalnorix.kork.IPresenter;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.VodActivity;
import com.dalnorix.kork.event.ShareReturnEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.player.ShareController;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.contract.PlayContract;
import com.dalnorix.kork.player.mvp.presenter.PlayPresenter;
import com.dalnorix.kork.player.pop.ChannelMenuItem;
import com.dalnorix.kork.player.pop.DlnaMenuItem;
import com.dalnorix.kork.player.pop.DownloadMenuItem;
import com.dalnorix.kork.player.pop.EpisodeMenuItem;
import com.dalnorix.kork.player.pop.PlayBillMenuItem;
import com.dalnorix.kork.player.pop.QualityMenuItem;
import com.dalnorix.kork.utils.ActivityUtils;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.playerview.PlayerControlView;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.kork.view.playerview.menuitem.BtnMenuItem;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayFragment extends BaseFragment implements PlayContract.View {

    /**
     * Status codes record which state or cover the control view last showed, so that
     * recoveryStatus can redraw it on a freshly inflated view.
     */
    protected static final int STATUS_LOADING = 0;
    protected static final int STATUS_PLAY = 1;
    protected static final int STATUS_PAUSE = 2;
    protected static final int STATUS_COVER_VIP_BUY = 3;
    protected static final int STATUS_COVER_TIP = 4;
    protected static final int STATUS_COVER_ERROR = 5;
    protected static final int STATUS_COVER_LOGIN = 6;
    protected View rootView;
    protected FrameLayout playLayout;
    protected PlayerControlView playerControlView;
    protected BaseMenuItem dlnaItem;
    protected BaseMenuItem channelItem;
    protected BaseMenuItem qualityItem;
    protected BaseMenuItem episodeItem;
    protected BaseMenuItem playBillItem;
    protected BaseMenuItem downloadItem;
    protected BaseMenuItem shareItem;
    protected BaseMenuItem goLiveItem;
    protected ShareController shareController;
    protected PlayContract.Presenter playPresenter;
    /**
     * Starts as loading with an empty tip; the show methods overwrite both, and only
     * recoveryStatus reads them.
     */
    protected int status = STATUS_LOADING;
    protected String statusStr = "";
    /**
     * Title, Chinese title and preview time are cached on each update so that recoveryStatus can
     * apply them again after view recreation.
     */
    private String title;
    private String titleZh;
    private int previewTime;

    /**
     * No presenter is attached here; the caller must call setPresenter before the fragment reaches
     * onCreate, or playPresenter is null there.
     */
    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, not per view, so dismissAllPop and onActivityResult
        // can reach it across view recreation.
        shareController = new ShareController(mActivity);
        playPresenter.onCreate();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.player_view_controller_basic_new, container, false);
        playLayout = (FrameLayout) rootView.findViewById(R.id.player_container);
        playerControlView = (PlayerControlView) rootView.findViewById(R.id.player_control_view);
        // Called only after playLayout and playerControlView are bound, so view methods that the
        // presenter calls from here can use them.
        playPresenter.onCreateView();
        // Runs last so the new control view shows the status saved before the old view was
        // destroyed.
        recoveryStatus();
        return rootView;
    }

    /**
     * Replays the saved status through the matching show method. For example, a saved
     * STATUS_COVER_VIP_BUY with tip "t" shows the VIP cover with "t" again. These methods also
     * write status and statusStr back.
     */
    private void recoveryStatus() {
        switch (status) {
            case STATUS_LOADING:
                showPlayLoadingTips(statusStr);
                break;
            case STATUS_PLAY:
                showPlayStateView();
                break;
            case STATUS_PAUSE:
                showPauseStateView();
                break;
            case STATUS_COVER_VIP_BUY:
                showVipBuyTips(statusStr);
                break;
            case STATUS_COVER_TIP:
                playerControlView.showCoverTipsAndReplay(statusStr);
                break;
            case STATUS_COVER_ERROR:
                showPlayErrorTips(statusStr);
                break;
            case STATUS_COVER_LOGIN:
                showLoginTips(statusStr);
                break;
        }
        // Preview time and titles are applied after the cover, from the cached fields.
        setPreviewTime(previewTime);
        updateTitleView(title, titleZh);
    }

    @Override
    public void initView(final MediaParams mediaParams, long maxProgress, IMediaPlayer player) {
        // The player object is cast to View, so any IMediaPlayer passed here must also be a View
        // or the cast throws.
        playLayout.addView((View) player);
        playerControlView.setDuration(maxProgress);
        playerControlView.setOnControlEventListener(new PlayerControlView.OnControlEventListener() {

            @Override
            public void onPlayBtnClicked(boolean isPlay) {
                playPresenter.onPlayBtnClicked(isPlay);
            }

            @Override
            public void onVolumeChanged(int pos) {

            }

            @Override
            public void onFullBtnClicked(boolean isFull) {
                // isFull is not read. The current orientation decides: portrait requests
                // landscape, and any other orientation backs out through the activity's
                // onBackPressed.
                if (mActivity != null && mActivity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ActivityUtils.setRequestedOrientation(mActivity, isVisible() && !playerControlView.isLock(), 2000);
                } else if (mActivity != null) {
                    mActivity.onBackPressed();
                }
            }

            @Override
            public void onLockBtnClicked(boolean lock) {
                if (mActivity != null) {
                    // Locking pins the current landscape side: ROTATION_90 keeps normal landscape,
                    // and any other rotation, including 270, requests reverse landscape.
                    if (mActivity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                }
                // Runs even when mActivity is null. The flag passed is true only when the lock is
                // off and the fragment is visible.
                ActivityUtils.setRequestedOrientation(mActivity, !lock && isVisible(), 2000);
                playPresenter.onLockBtnClicked(lock);
            }

            @Override
            public void onBtnClicked(int btnEnum) {
                // Button codes not listed below are ignored.
                switch (btnEnum) {
                    // quit
                    case PlayerControlView.BTN_ENUM_BACK:
                        if (mActivity != null) {
                            mActivity.onBackPressed();
                        }
                        break;
                    // login
                    case PlayerControlView.BTN_ENUM_LOGIN:
                        LoginActivity.forward(getContext());
                        break;
                    // replay
                    case PlayerControlView.BTN_ENUM_REPLAY:
                        // Replay goes back through the presenter's auth check instead of resuming
                        // the player directly.
                        playPresenter.beginAuthCheck();
                        break;
                    // vip
                    case PlayerControlView.BTN_ENUM_GO_VIP:
                        playPresenter.onGoVipClick();
                        break;
                }
            }

            @Override
            public void onStartChangeProgress(int pos) {
                playPresenter.onStartProgressDrag(pos);
            }

            @Override
            public void onStopChangeProgress(int pos) {
                playPresenter.onStopProgressDrag(pos);
            }
        });
        // Each call to initView builds new menu items, replacing those from any earlier call.
        dlnaItem = new DlnaMenuItem();
        qualityItem = new QualityMenuItem(getContext(), mediaParams);
        episodeItem = new EpisodeMenuItem(getContext(), mediaParams);
        channelItem = new ChannelMenuItem(getContext(), mediaParams);
        playBillItem = new PlayBillMenuItem(getContext(), mediaParams);
        downloadItem = new DownloadMenuItem(mediaParams);
        // The share item hides the bars and opens the full-screen share popup, then attaches a new
        // ShareListener. It reports the click as handled even when mActivity is null.
        shareItem = new BtnMenuItem(null, R.drawable.ic_player_n_share) {
            @Override
            public boolean onMenuClicked(Context context) {
                if (PlayFragment.this.mActivity != null) {
                    playerControlView.hideAllBar();
                    shareController.showPopupWindowFullScreen(PlayFragment.this.getContext(), new ShareController.Content(mediaParams));
                    shareController.setShareListener(new ShareListener());
                }
                return true;
            }
        };
        shareItem.setContentDesc("player_share_menu");
        goLiveItem = new BtnMenuItem(null, R.drawable.ic_player_n_back_live) {
            @Override
            public boolean onMenuClicked(Context context) {
                playPresenter.goToLiveMode();
                return true;
            }
        };
        goLiveItem.setOnlyShowLandscape(false);
        goLiveItem.setContentDesc("player_golive_menu");
        List<BaseMenuItem> topMenuItems = new ArrayList<>();
        topMenuItems.add(goLiveItem);
        topMenuItems.add(dlnaItem);
        topMenuItems.add(shareItem);
        topMenuItems.add(downloadItem);
        playerControlView.setTopMenuItems(topMenuItems);
        List<BaseMenuItem> bottomMenuItems = new ArrayList<>();
        bottomMenuItems.add(qualityItem);
        bottomMenuItems.add(episodeItem);
        bottomMenuItems.add(channelItem);
        bottomMenuItems.add(playBillItem);
        playerControlView.setBottomMenuItems(bottomMenuItems);
        // Applies the type-based visibility at once, so the menus are right before any
        // configuration change.
        onConfigurationChanged(mediaParams);
    }

    @Override
    public void onConfigurationChanged(MediaParams params) {
        // Visibility by type: VOD shows quality, download and share, and shows episode only when
        // getAllIndex() is above 1, so 3 shows it and 1 hides it. LIVE and any other type, such as
        // PLAYBACK, show channel and play bill and hide episode and share. goLive appears only for
        // PLAYBACK, and dlna depends only on preview and the dlna flag.
        goLiveItem.setShow(params.getRuntime().getVideoType() == MediaParams.VideoType.PLAYBACK);
        dlnaItem.setShow(!params.getRuntime().isPreView() && params.getRuntime().isCanShowDlnaBtn());
        qualityItem.setShow(params.getRuntime().getVideoType() == MediaParams.VideoType.VOD);
        downloadItem.setShow(params.getRuntime().getVideoType() == MediaParams.VideoType.VOD);
        boolean isSupportDownload = params.getRuntime().isSupportDownload() == Boolean.TRUE;
        // Only the icon switches on download support; visibility was already set by video type
        // above.
        downloadItem.setIconResId(isSupportDownload ? R.drawable.ic_play_download_fullscreen : R.drawable.ic_play_nodownload_fullscreen);
        if (params.getRuntime().getVideoType() == MediaParams.VideoType.VOD) {
            episodeItem.setShow(params.getRuntime().getAllIndex() > 1);
            channelItem.setShow(false);
            playBillItem.setShow(false);
            shareItem.setShow(true);
        } else if (params.getRuntime().getVideoType() == MediaParams.VideoType.LIVE) {
            channelItem.setShow(true);
            playBillItem.setShow(true);
            episodeItem.setShow(false);
            shareItem.setShow(false);
        } else {
            channelItem.setShow(true);
            playBillItem.setShow(true);
            episodeItem.setShow(false);
            shareItem.setShow(false);
        }
        // Both menus are notified so the control view picks up the new show flags and icon.
        playerControlView.notifyTopMenuItemsChanged();
        playerControlView.notifyBottomMenuItemChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        playPresenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        playPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playPresenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        playPresenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the player view before the presenter's teardown; initView adds it to the next
        // layout.
        playLayout.removeAllViews();
        playPresenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        playPresenter.onDestroy();
    }

    /**
     * The status is stored even when the control view does not exist yet, so recoveryStatus shows
     * this tip once the view is created.
     */
    @Override
    public void showPlayLoadingTips(String tip) {
        status = STATUS_LOADING;
        statusStr = tip;
        if (playerControlView != null) {
            playerControlView.showCoverTipsAndLoading(tip);
        }
    }

    @Override
    public void showPlayBufferTips() {
        // No null check on the control view here, so this must only be called while the view
        // exists.
        playerControlView.showBuffering();
    }

    @Override
    public void dismissPlayBufferTips() {
        playerControlView.hideBuffering();
    }

    @Override
    public void showPlayCompleteTips(String tip) {
        status = STATUS_COVER_TIP;
        statusStr = tip;
        playerControlView.showCoverTipsAndReplay(tip);
    }

    /**
     * Stores STATUS_COVER_TIP with the tip and shows the replay cover. The lock is released only
     * when the view is locked and the activity is in landscape.
     */
    @Override
    public void showPlayErrorTips(String tip) {
        status = STATUS_COVER_TIP;
        statusStr = tip;
        if (playerControlView != null) {
            playerControlView.showCoverTipsAndReplay(tip);
        }
        if ((playerControlView != null && playerControlView.isLock())
                && (mActivity != null && mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE)) {
            dismissAndResetLockView();
        }
    }

    @Override
    public boolean isErrorReplayShow() {
        // When the error replay cover is shown, this also sets `status`, as well as returning the view's state.
        boolean shown = playerControlView.isCoverErrorReplayShow();
        if (shown) {
            status = STATUS_COVER_ERROR;
        }
        return shown;
    }

    /**
     * Order matters: popups close and the lock is released before the VIP cover is drawn.
     */
    @Override
    public void showPreviewCompleteTips(String tip) {
        dismissAllPop();
        dismissAndResetLockView();
        showVipBuyTips(tip);
    }

    @Override
    public void dismissAndResetLockView() {
        playerControlView.setLock(false);
    }

    @Override
    public void showVipBuyTips(String tip) {
        status = STATUS_COVER_VIP_BUY;
        statusStr = tip;
        playerControlView.showCoverVipBuy(tip);
    }

    /**
     * Shows the login cover and also a toast with the same tip.
     */
    @Override
    public void showLoginTips(String tip) {
        status = STATUS_COVER_LOGIN;
        statusStr = tip;
        playerControlView.showCoverLogin(tip);
        CustomToast.show(mActivity, tip);
    }

    @Override
    public void showShareTips(String tip) {
        CustomToast.show(mActivity, tip);
    }

    @Override
    public void showPlayStateView() {
        status = STATUS_PLAY;
        playerControlView.showPlayOrPause(true);
        // A VodActivity host is notified each time the play state is shown, not only on the first
        // start.
        if (mActivity != null && mActivity instanceof VodActivity) {
            ((VodActivity) mActivity).onVideoStartPlay();
        }
    }

    @Override
    public void showPauseStateView() {
        status = STATUS_PAUSE;
        playerControlView.showPlayOrPause(false);
    }

    @Override
    public void showLiveBottomBar() {
        // Live playback resets progress to 0 and switches the bottom bar to live mode; the VOD and
        // playback bars below are identical.
        playerControlView.setProgress(0);
        playerControlView.setShowProgressBarOrLive(false);
    }

    @Override
    public void showVodBottomBar(long pos) {
        playerControlView.setShowProgressBarOrLive(true);
        playerControlView.setProgress(pos);
    }

    @Override
    public void showPlayBackBottomBar(long pos) {
        playerControlView.setShowProgressBarOrLive(true);
        playerControlView.setProgress(pos);
    }

    @Override
    public void dismissAllPop() {
        // The share listener is cleared before the popup closes; the next share click attaches a
        // new one.
        playerControlView.dismissPop();
        if (shareController != null) {
            shareController.setShareListener(null);
            shareController.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        playerControlView.setOrientation(newConfig.orientation);
        playPresenter.onConfigurationChanged();
        dismissAllPop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to the share controller so share flows that open another
        // activity can finish.
        if (shareController != null) {
            shareController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dismissSoftInput() {
        if (rootView != null) {
            Tools.hideSoftInput(getContext(), rootView);
        }
    }

    /**
     * Returns to the loading status but leaves statusStr and the previewTime field unchanged, so a
     * later recoveryStatus applies the cached preview time again.
     */
    @Override
    public void resetAllView() {
        status = STATUS_LOADING;
        playerControlView.hideBuffering();
        playerControlView.hideCover();
        playerControlView.showBarSomeTime();
        playerControlView.showPlayOrPause(false);
        playerControlView.setPreviewTime(0);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean isAlive() {
        // Alive means the activity exists and is not finishing, and the fragment is added and not
        // detached.
        return mActivity != null && !mActivity.isFinishing() && isAdded() && !isDetached();
    }

    @Override
    public boolean isShown() {
        return isAlive() && isVisible();
    }

    @Override
    public void showMessage(String message) {
        CustomToast.show(getContext(), message);
    }

    @Override
    public void setPresenter(IPresenter presenter) {
        // The cast means only a PlayPresenter is accepted; any other IPresenter throws
        // ClassCastException.
        playPresenter = (PlayPresenter) presenter;
    }

    @Override
    public boolean onBackPressed() {
        return playPresenter.onBackPressed();
    }

    /**
     * A new surface puts the loading cover up with the presenter's tip.
     */
    @Override
    public void onSurfaceCreated(String loadingTip) {
        showPlayLoadingTips(loadingTip);
    }

    @Override
    public void onSurfaceChanged(int format, int width, int height) {
    }

    @Override
    public void onSurfaceDestroyed() {
        dismissAllPop();
    }

    @Override
    public void updateQualityView(String text) {
        // qualityItem exists only after initView, so this must not be called earlier.
        qualityItem.setBtnText(text);
    }

    @Override
    public void updateTitleView(String title, String titleZh) {
        this.title = title;
        this.titleZh = titleZh;
        playerControlView.setTitle(title, titleZh);
    }

    @Override
    public void updateBottomView(long max, long position) {
        // Progress is set before the duration on each update.
        playerControlView.setProgress(position);
        playerControlView.setDuration(max);
    }

    @Override
    public void setPreviewTime(int time) {
        previewTime = time;
        playerControlView.setPreviewTime(time);
    }

    @Override
    public boolean isLock() {
        // Reports unlocked when the control view does not exist yet.
        return playerControlView != null && playerControlView.isLock();
    }

    /**
     * Static, so it holds no reference to the fragment. It turns a finished share into a
     * ShareReturnEvent carrying the result code, and onStart does nothing.
     */
    private static class ShareListener implements SocializeListeners.SnsPostListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            EventBus.getDefault().post(new ShareReturnEvent(eCode));
        }

    }
}
