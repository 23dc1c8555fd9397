/*
 * Decides what the offline player plays and when it runs. start registers a callback on the player
 * and loads the first episode by media id; loadMedia resolves the episode and its video through
 * the offline cache module and asks the view to play the local cache URL. Whether the player runs
 * is recomputed by playOrPauseByPlayPredict from three flags in PlayPredict (screen visible, not
 * paused by the user, surface alive), each set by lifecycle, control or surface events. Viewing
 * progress is saved when the screen hides, an episode ends or another episode is picked, and
 * restored on the first prepare after each load.
 */
package com.dalnorix.kork.page.offlinecache.player;

import android.media.TimedText;
import android.net.Uri;
import android.util.Log;

import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.library.player.core.IMediaPlayerCallBack;

import java.util.Collections;
import java.util.List;

public class OfflinePlayerPresenter implements Contract.Presenter {
    private static final String TAG = "OfflinePlayerPresenter";
    private Contract.View view;
    private IMediaPlayer mediaPlayer;
    private OfflineCacheEpisode episode;
    private PlayPredict playPredict = new PlayPredict();
    /**
     * Set by every successful load so that only the first onPrepared after it restores the saved
     * viewing position.
     */
    private boolean isFirstOnPrepared;
    /**
     * Mirrors the lock button of the control bar; while true, back presses are consumed.
     */
    private boolean isLock;
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();
    /**
     * Position captured when the surface is destroyed, with -1 meaning nothing to restore;
     * onSurfaceCreated reloads the source when it is set, and the next onPrepared seeks back to it
     * and clears it.
     */
    private long surfaceDestroyProgress = -1;

    OfflinePlayerPresenter(Contract.View view) {
        this.view = view;
    }


    @Override
    public void start(String mediaId, IMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        view.setLoading();
        this.mediaPlayer.setPlayerEventCallBack(new IMediaPlayerCallBack() {
            @Override
            public void onPrepared(Object mp) {
                Log.d(TAG, "onPrepared() called");
                view.setDuration(OfflinePlayerPresenter.this.mediaPlayer.getDuration());
                // Runs on every prepare, so a reloaded or newly picked episode only starts if all
                // PlayPredict conditions hold.
                playOrPauseByPlayPredict();
                if (isFirstOnPrepared) {
                    // Resumes only a partial viewing, strictly between 0 and 1; for example
                    // duration 600000 with viewedPercent 0.25 seeks to 150000.
                    if (episode.viewedPercent > 0 && episode.viewedPercent < 1) {
                        OfflinePlayerPresenter.this.mediaPlayer.seekTo((long) (OfflinePlayerPresenter.this.mediaPlayer.getDuration() * episode.viewedPercent));
                    }
                    isFirstOnPrepared = false;
                }
                // Runs after the resume seek, so when both apply, the position captured at surface
                // loss is the one kept.
                if (surfaceDestroyProgress != -1) {
                    OfflinePlayerPresenter.this.mediaPlayer.seekTo(surfaceDestroyProgress);
                    surfaceDestroyProgress = -1;
                }

            }

            @Override
            public boolean onInfo(Object mp, int what, int extra) {
                return false;
            }

            @Override
            public boolean onError(Object mp, int what, int extra) {
                view.setError();
                return false;
            }

            @Override
            public void onBufferingUpdate(Object mp, int percent) {

            }

            @Override
            public void onCompletion(Object mp) {
                // The next episode is the following index of the same video; playback continues
                // only if it exists and is fully cached, otherwise the screen closes.
                OfflineCacheEpisode next = cacheModule.queryEpisodeByVideoIdIndex(episode.videoId, episode.episodeIndex + 1);
                // Saved before loadMedia replaces the episode field, so the progress is stored for
                // the episode that just finished.
                saveViewedProgress();
                // download state 3: fully cached
                if (next == null || next.downloadState != DownloadState.DOWNLOAD_STATE_FINISH) {
                    view.close();
                } else {
                    loadMedia(next);
                }
            }

            @Override
            public void onSeekComplete(Object mp) {
            }

            @Override
            public void onTimedText(Object mp, TimedText timedText) {

            }

            @Override
            public void onProgressInSecond() {
                view.setProgress(OfflinePlayerPresenter.this.mediaPlayer.getCurrentPosition());
            }

            @Override
            public void onSurfaceCreated() {
                Log.d(TAG, "onSurfaceCreated() called");
                // The player lost its surface earlier, so the source is set again; the loaded
                // episode's id is used, or the id first passed to start if no episode loaded.
                if (surfaceDestroyProgress != -1) {
                    OfflinePlayerPresenter.this.mediaPlayer.setVideoURI(Uri.parse(cacheModule.getCacheUrl(episode != null ? episode.mediaId : mediaId)));
                }
                playPredict.isSurfaceAlive = true;
                playOrPauseByPlayPredict();
            }

            @Override
            public void onSurfaceChanged(int format, int width, int height) {

            }

            @Override
            public void onSurfaceDestroyed() {
                // Captured before the pause below, so the position survives the surface being
                // rebuilt.
                surfaceDestroyProgress = OfflinePlayerPresenter.this.mediaPlayer.getCurrentPosition();
                playPredict.isSurfaceAlive = false;
                playOrPauseByPlayPredict();
            }
        });
        // The callback is registered before loading so that no event from the first load is
        // missed.
        loadMedia(mediaId);
    }

    /**
     * A media id with no matching cached episode reaches the overload as null and shows the error.
     */
    private void loadMedia(String mediaId) {
        view.setLoading();
        OfflineCacheEpisode episode = cacheModule.queryEpisodeByMediaId(mediaId);
        loadMedia(episode);
    }

    private void loadMedia(OfflineCacheEpisode episode) {
        view.setLoading();
        if (episode == null) {
            view.setError();
        } else {
            isFirstOnPrepared = true;
            // The episode field changes only here, so after a failed lookup the earlier episode
            // stays current.
            this.episode = episode;
            OfflineCacheVideo video = cacheModule.queryVideo(episode.videoId);
            if (video == null) {
                view.setError();
            } else {
                String url = cacheModule.getCacheUrl(episode.mediaId);
                String name = video.name;
                String nameZh = video.nameZh;
                // Multi-episode videos get a 1-based number in both titles and show the picker
                // entry; episodeIndex 2 gives "Name 3".
                if (video.totalEpisodeCnt > 1) {
                    name += " " + (episode.episodeIndex + 1);
                    nameZh += " " + (episode.episodeIndex + 1);
                    view.setEpisodeSelectItem();
                }
                view.playVideo(url, name, nameZh);
            }
        }
    }

    @Override
    public void stop() {
        mediaPlayer.release(null, null);
    }

    @Override
    public void onStartChangeProgress(int progress) {

    }

    @Override
    public void onStopChangeProgress(int progress) {
        // Only the end of a drag seeks, to the value reported by the control bar; the start of a
        // drag is ignored.
        mediaPlayer.seekTo(progress);
    }

    @Override
    public void onVisibleChange(boolean visible) {
        // Only a real change re-evaluates playback, but hiding always saves progress, even if the
        // flag was already false.
        if (playPredict.isVisible != visible) {
            playPredict.isVisible = visible;
            playOrPauseByPlayPredict();
        }
        if (!visible) {
            saveViewedProgress();
        }
    }

    @Override
    public void onPlayChanged(boolean play) {
        // Acts only when the request differs from the current flag: isCmdPause false with play
        // false sets it to true and pauses, while play true with the flag false does nothing.
        if (playPredict.isCmdPause == play) {
            playPredict.isCmdPause = !play;
            playOrPauseByPlayPredict();
        }
    }

    @Override
    public void onBackClick() {
        view.close();
    }

    @Override
    public void onLockChanged(boolean lock) {
        isLock = lock;
    }

    @Override
    public boolean onBackPressed() {
        return isLock;
    }

    @Override
    public void onSelectEpisodePopShow() {
        // Fills the picker each time it opens; it reads the current episode, so it relies on a
        // successful earlier load, and on failure an empty list is shown.
        cacheModule.getCachedEpisodesByVideoId(episode.videoId, new Action2<List<OfflineCacheModule.CachedEpisode>, Exception>() {
            @Override
            public void call(List<OfflineCacheModule.CachedEpisode> cachedEpisodes, Exception e) {
                if (e != null) {
                    view.setEpisodeSelectItem(Collections.<OfflineCacheModule.CachedEpisode>emptyList(), episode.episodeIndex);
                } else {
                    view.setEpisodeSelectItem(cachedEpisodes, episode.episodeIndex);
                }
            }
        });
    }

    @Override
    public void onSelectEpisodeClick(SelectEpisodeMenuItem.Episode selectEpisode) {
        // Picking the episode already playing does nothing; otherwise the current episode's
        // progress is saved before the new one replaces it.
        if (!episode.mediaId.equals(selectEpisode.mediaId)) {
            saveViewedProgress();
            loadMedia(selectEpisode.mediaId);
        }
    }

    /**
     * 根据播放预测算法播放或暂停
     */
    private void playOrPauseByPlayPredict() {
        // start or pause is issued on every call, even if the player is already in that state, and
        // the play button is kept in step.
        if (playPredict.isCanPlay()) {
            mediaPlayer.start();
            view.setPlay(true);
        } else {
            mediaPlayer.pause();
            view.setPlay(false);
        }
    }

    /**
     * 保存观看进度
     */
    private void saveViewedProgress() {
        long duration = mediaPlayer.getDuration();
        // Skips saving while the duration is 0 or less, which also avoids dividing by zero;
        // position 30000 of 120000 stores 0.25 and 30000.
        if (duration > 0) {
            long pos = mediaPlayer.getCurrentPosition();
            cacheModule.updateViewedPercent(episode.mediaId, (float) pos / duration, (int) pos);
        }
    }

    /**
     * 播放预测类
     */
    private static class PlayPredict {
        /**
         * 页面是否可见
         */
        private boolean isVisible;
        /**
         * 是否由控制器触发暂停
         */
        private boolean isCmdPause;
        /**
         * Surface是否已经准备
         */
        private boolean isSurfaceAlive;

        /**
         * 是否可以播放
         */
        boolean isCanPlay() {
            // All three must hold, and every flag starts false, so nothing plays until the screen
            // is resumed and the surface is created.
            return isVisible && !isCmdPause && isSurfaceAlive;
        }
    }
}
