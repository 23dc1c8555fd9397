/*
 * Holds the state and text a play presenter needs: the shared MediaParams, the resume position and
 * restore flag, localized tip strings, and the title for the current VOD, live or playback item.
 * It also refreshes the runtime quality list from a play response, hands out new player cores and
 * decides whether a pause ad applies.
 */
package com.dalnorix.kork.player.mvp.model;

import android.content.Context;

import com.dalnorix.kork.IModel;
import com.dalnorix.kork.ad.AdDataManager;
import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.VideoQuality;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.MediaPlayerFactory;
import com.valsarex.kanku.R;

public class PlayModel implements IModel {
    private Context context;
    private MediaParams mediaParams;
    private boolean isNeedRestorePlay;
    /**
     * Stays -1 until setLastPosition stores a real position.
     */
    private long lastPosition = -1;

    public PlayModel(MediaParams mediaParams, Context context) {
        this.mediaParams = mediaParams;
        this.context = context;
    }

    public MediaParams getMediaParams() {
        return mediaParams;
    }

    public long getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    public boolean isNeedRestorePlay() {
        return isNeedRestorePlay;
    }

    public void setNeedRestorePlay(boolean needRestorePlay) {
        isNeedRestorePlay = needRestorePlay;
    }

    public String getLoginTips() {
        return context.getString(R.string.token_error);
    }

    public String getVIPTips() {
        // Uses the same string resource as getLoginTips.
        return context.getString(R.string.token_error);
    }

    public String getPreCompleteTips() {
        return context.getString(R.string.txt_vip_channel_tips);
    }

    public String getPlayErrorTips() {
        // Fills the format's first placeholder with an empty string.
        return String.format(context.getString(R.string.player_tips_error), "");
    }

    public String getUpcomingTips() {
        return context.getString(R.string.player_coming_soon);
    }

    public String getShareCompleteTips() {
        return context.getString(R.string.share_edit_post_finish);
    }

    public String getPlayCompleteTips() {
        return context.getString(R.string.player_replay);
    }

    public String getNetworkTips() {
        // Wraps the literal WIFI between two resource strings.
        return context.getString(R.string.txt_network_type_tips0) + "WIFI" + context.getString(R.string.txt_network_type_tips1);
    }

    /**
     * VOD titles append a two-digit episode number when there is more than one episode: selected
     * index 0 gives "Name 01", index 11 gives "Name 12", and from index 99 the number grows to
     * three digits. Live uses the media name, playback uses the playbill entry name, and any other
     * type gets an empty title.
     */
    public String getTitleTips() {
        String titleTips = "";
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD) {
            String name = mediaParams.getRuntime().getMediaName();
            // An empty name gives an empty title, so an episode number is never shown on its own.
            if ("".equals(name)) {
                titleTips = "";
            } else {
                titleTips = name;
                if (mediaParams.getRuntime().getEpisode() != null && mediaParams.getRuntime().getEpisode().size() > 1) {
                    String episode = String.valueOf(mediaParams.getRuntime().getSelectedEpisodeIndex() + 1);
                    episode = episode.length() == 1 ? "0" + episode : episode;
                    titleTips = titleTips + " " + episode;
                }
            }
        } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE) {
            titleTips = mediaParams.getRuntime().getMediaName();
        } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.PLAYBACK) {
            titleTips = mediaParams.getRuntime().getPlayBillName();
        }
        return titleTips;
    }

    /**
     * Applies the same VOD rule to the Zh name; for any other video type it returns an empty
     * string.
     */
    public String getTitleTipsZh() {
        String titleTips = "";
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD) {
            String name = mediaParams.getRuntime().getMediaNameZh();
            if ("".equals(name)) {
                titleTips = "";
            } else {
                titleTips = name;
                if (mediaParams.getRuntime().getEpisode() != null && mediaParams.getRuntime().getEpisode().size() > 1) {
                    String episode = String.valueOf(mediaParams.getRuntime().getSelectedEpisodeIndex() + 1);
                    episode = episode.length() == 1 ? "0" + episode : episode;
                    titleTips = titleTips + " " + episode;
                }
            }
        }
        return titleTips;
    }

    public void setPreViewMode(boolean isPreview, int previewTime) {
        mediaParams.getRuntime().setPreView(isPreview);
        // Preview time is forced to 0 when preview is off, whatever value was passed.
        mediaParams.getRuntime().setPreViewTime(isPreview ? previewTime : 0);
    }

    public void updateQualityList(N51A8ApplyPlay.Response response) {
        // VideoQuality.getQualityList also sets the runtime's current quality from the primary
        // media.
        mediaParams.getRuntime().setQualityList(VideoQuality.getQualityList(mediaParams, response));
    }

    public IMediaPlayer getMediaPlayerCore() {
        // Each call creates a new player from the factory.
        return MediaPlayerFactory.newInstance(context);
    }

    public boolean isNeedShowPauseAd() {
        // A pause ad applies only to non-VIP users, and only when AdDataManager has one.
        return !AccountManager.getInstance().isUserVip() && AdDataManager.isHavePauseAd();
    }

    @Override
    public void destroy() {

    }
}
