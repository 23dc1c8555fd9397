/*
 * Extends the play presenter for on-demand video. On completion it records play history, releases
 * the player, and then either shows the completion tip or advances to the next episode by posting
 * EpisodeChangeEvent. Episode changes and related-video clicks reset and release the player, then
 * show the loading tip. Video info turns integral reporting on or off.
 */
package com.dalnorix.kork.player.mvp.presenter;

import android.content.Context;

import com.dalnorix.kork.event.EpisodeChangeEvent;
import com.dalnorix.kork.event.RelateClickEvent;
import com.dalnorix.kork.event.VideoInfoEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayTipsType;
import com.dalnorix.kork.player.mvp.contract.PlayContract;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.library.player.core.OnReleaseListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VodPlayPresenter extends PlayPresenter {
    public VodPlayPresenter(Context context, MediaParams mediaParams, PlayContract.View playView) {
        super(context, mediaParams, playView);
    }

    @Override
    public void onCompletion(Object ext) {
        super.onCompletion(ext);
        // The position is set to 1 before the record is written, so the record saved next carries
        // position 1.
        mediaParams.getRuntime().setMediaPosition(1L);
        playRequestManager.addPlayRecordByParams();
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean success, Object args) {
                // At or beyond the last index from Tools.getEpisodeMaxVideoIndex, playback stops
                // with the completion tip; otherwise the next index comes from
                // Tools.getNextVideoIndex.
                if (mediaParams.getRuntime().getSelectedEpisodeIndex() >= Tools.getEpisodeMaxVideoIndex(mediaParams)) {
                    playView.showPlayCompleteTips(getPlayTips(PlayTipsType.COMPLETE));
                } else {
                    mediaParams.getRuntime().resetByChangeEpisode();
                    mediaParams.getRuntime().setSelectedEpisodeIndex(Tools.getNextVideoIndex(mediaParams));
                    EventBus.getDefault().post(new EpisodeChangeEvent());
                }
            }
        }, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveVideoInfoEvent(VideoInfoEvent videoInfoEvent) {
        if (videoInfoEvent.getResponse() != null) {
            try {
                // Only an aAbstract of exactly "1" enables reporting; any exception while reading
                // the nested fields, such as a null along the chain, disables it. A null response
                // leaves the setting unchanged.
                if ("1".equals(videoInfoEvent.getResponse().arg_list.vod_info.aAbstract)) {
                    setEnableIntegralReport(true);
                } else {
                    setEnableIntegralReport(false);
                }
            } catch (Exception e) {
                setEnableIntegralReport(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRelateClick(RelateClickEvent relateClickEvent) {
        reset();
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean success, Object args) {
                playView.showPlayLoadingTips(getPlayTips(PlayTipsType.LOAD));
            }
        }, null);
    }

    /**
     * Priority 1 makes EventBus deliver this before default-priority main-thread subscribers of
     * the same event.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void receiveEpisodeChange(EpisodeChangeEvent episodeChangeEvent) {
        reset();
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean success, Object args) {
                playView.showPlayLoadingTips(getPlayTips(PlayTipsType.LOAD));
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Play history is also saved whenever the screen pauses, after the base pause handling.
        playRequestManager.addPlayRecordByParams();
    }
}
