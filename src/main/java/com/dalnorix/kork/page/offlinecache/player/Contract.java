/*
 * Pairs the offline player screen with its presenter: the view side receives display commands
 * (title and source, duration, progress, play state, error, episode picker data), while the
 * presenter side receives lifecycle, control and episode-picker events passed on by the activity.
 * OfflinePlayerActivity implements View and OfflinePlayerPresenter implements Presenter.
 */
package com.dalnorix.kork.page.offlinecache.player;

import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.library.player.core.IMediaPlayer;

import java.util.List;

interface Contract {
    interface View {

        void setLoading();

        void setError();

        void playVideo(String url, String name, String nameZh);

        void close();

        void setDuration(long duration);

        void setProgress(long progress);

        void setPlay(boolean play);

        void setEpisodeSelectItem();

        void setEpisodeSelectItem(List<OfflineCacheModule.CachedEpisode> data, int curIndex);
    }

    interface Presenter {
        void start(String mediaId, IMediaPlayer mediaPlayer);

        void stop();

        void onStartChangeProgress(int progress);

        void onStopChangeProgress(int progress);

        void onVisibleChange(boolean visible);

        void onPlayChanged(boolean play);

        void onBackClick();

        void onLockChanged(boolean lock);

        /**
         * Returns true when the back press is consumed, in which case the activity skips its
         * default back handling.
         */
        boolean onBackPressed();

        void onSelectEpisodePopShow();

        void onSelectEpisodeClick(SelectEpisodeMenuItem.Episode selectEpisode);
    }
}
