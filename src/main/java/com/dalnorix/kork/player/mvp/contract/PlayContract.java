/*
 * Declares the contract between the player screen and its presenter: the presenter starts URL
 * fetches and authorisation checks, reacts to user input and event objects, and pushes tips,
 * bottom bars and state views to the View. Because Presenter also extends IMediaPlayer and
 * IMediaPlayerCallBack, it both controls playback and receives the player's callbacks.
 */
package com.dalnorix.kork.player.mvp.contract;

import com.dalnorix.kork.IPresenter;
import com.dalnorix.kork.IView;
import com.dalnorix.kork.event.CheckAuthEvent;
import com.dalnorix.kork.event.DlnaChangeEvent;
import com.dalnorix.kork.event.GetUrlEvent;
import com.dalnorix.kork.event.NetTypeChangeEvent;
import com.dalnorix.kork.event.QualityChangeEvent;
import com.dalnorix.kork.event.ShareReturnEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayTipsType;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;

public interface PlayContract {

    interface Presenter extends IPresenter, IMediaPlayerCallBack, IMediaPlayer {
        /**
         * Maps a PlayTipsType to display text; the presenters shown pass the result straight to
         * View methods such as showPlayCompleteTips and showPlayLoadingTips.
         */
        String getPlayTips(PlayTipsType type);

        void beginGetVideoUrl();

        void beginGetVideoPreviewUrl();

        long getVideoDuration();

        long getVideoDurationWithPreview();

        void goToLiveMode();

        boolean onBackPressed();

        void onConfigurationChanged();

        void onGoVipClick();

        void receiveQualityChange(QualityChangeEvent qualityChangeEvent);

        void receiveDlnaChange(DlnaChangeEvent dlnaChangeEvent);

        void receiveShareEvent(ShareReturnEvent shareReturnEvent);

        void receiveNetTypeChangeEvent(NetTypeChangeEvent netTypeChangeEvent);

        void receiveGetUrl(GetUrlEvent getUrlEvent);

        void receiveCheckAuth(CheckAuthEvent checkAuthEvent);

        /**
         * LivePlayPresenter calls this once release completes after a playbill change, so it is
         * the step that starts the next item.
         */
        void beginAuthCheck();

        void reset();

        void onPlayBtnClicked(boolean isOnPlayBtnClicked);

        void onLockBtnClicked(boolean isLock);

        void onStopProgressDrag(int progress);

        void onStartProgressDrag(int progress);

        void pauseWithoutAd();

        void startPlayAfterAd();
    }

    /**
     * Screen side that shows and hides tips, bottom bars and play or pause state views;
     * isErrorReplayShow and isLock let callers ask what is currently shown.
     */
    interface View extends IView {
        void initView(MediaParams mediaParams, long preViewDuration, final IMediaPlayer mMediaPlayer);

        void onSurfaceCreated(String url);

        void showPlayLoadingTips(String tips);

        void showLoginTips(String tips);

        void showVipBuyTips(String tips);

        void showPlayErrorTips(String tips);

        void showPlayCompleteTips(String tips);

        void showPreviewCompleteTips(String tips);

        void showShareTips(String tips);

        void showPlayBufferTips();

        void dismissPlayBufferTips();

        void showVodBottomBar(long lastPosition);

        void showLiveBottomBar();

        void showPlayBackBottomBar(long lastPosition);

        void updateBottomView(long currentPosition, long totalDuration);

        void dismissSoftInput();

        void dismissAllPop();

        void dismissAndResetLockView();

        void showPauseStateView();

        void showPlayStateView();

        void updateQualityView(String quality);

        void setPreviewTime(int total);

        void onSurfaceChanged(int width, int height, int padding);

        void resetAllView();

        void onConfigurationChanged(MediaParams mediaParams);

        boolean isErrorReplayShow();

        boolean isLock();

        void updateTitleView(String watching, String title);
    }
}
