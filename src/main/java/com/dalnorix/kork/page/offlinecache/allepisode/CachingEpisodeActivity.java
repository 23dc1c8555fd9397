/*
 * Lists one video's offline-cache episodes with a "cache more episodes" placeholder row first, and
 * lets the user pause or resume downloads, check episodes for deletion, or open the episode
 * download picker. Rows come from OfflineCacheModule through getData, which inserts the
 * placeholder at index 0, and the adapter draws each row from its download state. The inherited
 * getDataAndSyncUI refreshes the list when the module notifies its observers, once a second while
 * the activity is started, and right after a pause or resume tap. Both the observer and the
 * polling loop are set up in onStart and removed in onStop, so refreshes happen only between those
 * two calls.
 */
package com.dalnorix.kork.page.offlinecache.allepisode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.episodedownloadselect.EpisodeDownloadSelectActivity;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.valsarex.kanku.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class CachingEpisodeActivity extends AbsEpisodeActivity<OfflineCacheModule.CachingEpisode> {
    /**
     * Intent extra key written by start() and read back in onCreate.
     */
    private static final String START_ARG_VIDEO_ID = "videoId";

    private String videoId;
    /**
     * Fallback poster for episodes with no poster URL of their own; it stays null if queryVideo
     * returned nothing in onCreate.
     */
    private String videoPosterUrl;
    /**
     * Kept in a field so handleItemClick can redraw a single row after toggling its check state.
     */
    private BaseQuickAdapter<OfflineCacheModule.CachingEpisode, BaseViewHolder> adapter;
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();


    public static void start(Context from, String videoId) {
        Intent starter = new Intent(from, CachingEpisodeActivity.class);
        starter.putExtra(START_ARG_VIDEO_ID, videoId);
        from.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra(START_ARG_VIDEO_ID);
        // queryVideo can return null, and then the title and the fallback poster are left unset.
        OfflineCacheVideo video = cacheModule.queryVideo(videoId);
        if (video != null) {
            videoPosterUrl = video.posterUrl;
            setTitle(video.name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        cacheModule.addObserver(cacheDataChangeObserver);
        // Removing any pending tick before posting keeps a single polling chain, because the
        // runnable reposts itself.
        handler.removeCallbacks(syncProgressRunnable);
        handler.post(syncProgressRunnable);

    }

    @Override
    protected void onStop() {
        super.onStop();
        cacheModule.deleteObserver(cacheDataChangeObserver);
        // Without this removal the self-reposting runnable would keep polling after the activity
        // stops.
        handler.removeCallbacks(syncProgressRunnable);
    }

    /**
     * Called by the module's java.util.Observable notifications, so data changes show up without
     * waiting for the next poll.
     */
    private Observer cacheDataChangeObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            getDataAndSyncUI();
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, which
     * is the main thread, so the runnable can touch views.
     */
    private Handler handler = new Handler();
    /**
     * Each run refreshes and then reschedules itself 1000 ms later, forming a once-per-second poll
     * that stops only when its callbacks are removed.
     */
    private Runnable syncProgressRunnable = new Runnable() {
        @Override
        public void run() {
            getDataAndSyncUI();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected BaseQuickAdapter<OfflineCacheModule.CachingEpisode, BaseViewHolder> createAdapter() {
        adapter = new BaseQuickAdapter<OfflineCacheModule.CachingEpisode, BaseViewHolder>(R.layout.item_caching_episode) {
            @NonNull
            private String calcProgressSizeString(long downloadedBytes, long totalBytes) {
                if (totalBytes == -1)
                    totalBytes = 0;

                return String.format("%.1fM/%.1fM", (double) downloadedBytes / 1024 / 1024
                        , (double) (totalBytes) / 1024 / 1024);
            }

            @Override
            protected void convert(BaseViewHolder helper, OfflineCacheModule.CachingEpisode item) {
                TextView tvName = helper.getView(R.id.channel_name);
                TextView tvStateTxt = helper.getView(R.id.tv_state);
                ImageView ivState = helper.getView(R.id.iv_state);
                ImageView ivPoster = helper.getView(R.id.iv_poster);
                ProgressBar pb = helper.getView(R.id.progress_bar);
                CheckStateImageView civCheckState = helper.getView(R.id.civ_check);
                // Poster taps go to the OnItemChildClickListener below instead of the whole-row
                // listener.
                helper.addOnClickListener(R.id.iv_poster);

                // Real rows make the state views visible again because recycled views may last
                // have shown a placeholder row, which hides them.
                if (!(item instanceof MoreEpisodePlaceHolder)) {
                    tvStateTxt.setVisibility(View.VISIBLE);
                    ivState.setVisibility(View.VISIBLE);
                    pb.setVisibility(View.VISIBLE);

                    // episodeIndex is zero-based, so index 0 is shown as episode 1.
                    tvName.setText(getString(R.string.nth_episode, item.episodeIndex + 1));

                    BitmapLoader.getInstance().setBitmap(ivPoster,
                            TextUtils.isEmpty(item.posterUrl) ? videoPosterUrl : item.posterUrl);

                    // Percentage of bytes downloaded. For example, 3 MB of 12 MB gives 100.0 * 3 /
                    // 12 = 25.
                    pb.setProgress((int) (100.0 * item.downloadedBytes / item.totalBytes));

                    if (isEditMode()) {
                        civCheckState.setVisibility(View.VISIBLE);
                        civCheckState.setChecked(isChecked(item));
                    } else {
                        civCheckState.setVisibility(View.GONE);
                    }

                    // The switch only records these choices, and they are applied after it: 0 is
                    // gray (wait, pause, finish and any unlisted state), 1 is purple
                    // (downloading), 2 is red (both error states).
                    boolean showSelectedPB = false;
                    int stateTextColor = 0;
                    switch (item.downloadState) {
                        case DownloadState.DOWNLOAD_STATE_WAIT: {
                            tvStateTxt.setText(R.string.wait_cache);
                            // Resource id 0 clears the action icon, since waiting rows show none.
                            ivState.setImageResource(0);
                        }
                        break;

                        case DownloadState.DOWNLOAD_STATE_DOWNLOADING: {
                            showSelectedPB = true;
                            tvStateTxt.setText(getString(R.string.caching) + ": "
                                    + calcProgressSizeString(item.downloadedBytes, item.totalBytes));
                            stateTextColor = 1;
                            // The icon shows what a tap will do: pause while downloading, and the
                            // download icon for paused or failed rows, which matches the
                            // pause/resume branches in handleItemClick.
                            ivState.setImageResource(R.drawable.ic_offline_cache_pause);
                        }
                        break;

                        case DownloadState.DOWNLOAD_STATE_PAUSE: {
                            tvStateTxt.setSelected(false);
                            tvStateTxt.setText(getString(R.string.paused) + ": "
                                    + calcProgressSizeString(item.downloadedBytes, item.totalBytes));
                            ivState.setImageResource(R.drawable.ic_offline_cache_downloading);
                        }
                        break;

                        case DownloadState.DOWNLOAD_STATE_FINISH: {
                            tvStateTxt.setText(R.string.download_completed);
                            ivState.setImageResource(0);
                        }
                        break;

                        case DownloadState.DOWNLOAD_STATE_ERROR: {
                            tvStateTxt.setText(getString(R.string.download_error));
                            stateTextColor = 2;
                            ivState.setImageResource(R.drawable.ic_offline_cache_downloading);
                        }
                        break;

                        case DownloadState.DOWNLOAD_STATE_NET_ERROR: {
                            tvStateTxt.setText(getString(R.string.network_anomaly));
                            stateTextColor = 2;
                            ivState.setImageResource(R.drawable.ic_offline_cache_downloading);
                        }
                        break;
                    }

                    switch (stateTextColor) {
                        case 0:
                            tvStateTxt.setTextColor(getResources().getColor(R.color.cache_progress_gray));
                            break;

                        case 1:
                            tvStateTxt.setTextColor(getResources().getColor(R.color.cache_progress_purple));
                            break;

                        case 2:
                            tvStateTxt.setTextColor(getResources().getColor(R.color.cache_progress_red));
                            break;
                    }

                    // Both branches set a drawable explicitly, so a recycled row never keeps the
                    // highlighted drawable from a downloading episode.
                    if (showSelectedPB) {
                        pb.setProgressDrawable(getResources()
                                .getDrawable(R.drawable.pb_offline_cache_selected));
                    } else {
                        pb.setProgressDrawable(getResources()
                                .getDrawable(R.drawable.pb_offline_cache));
                    }
                } else {
                    // The placeholder row has no download state, so only its label and the "more"
                    // icon are shown.
                    tvStateTxt.setVisibility(View.GONE);
                    ivState.setVisibility(View.GONE);
                    pb.setVisibility(View.GONE);
                    civCheckState.setVisibility(View.GONE);
                    tvName.setText(R.string.cache_more_episodes);
                    ivPoster.setImageResource(R.drawable.ic_cache_more);
                }
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null for a position outside the data, hence the check before
                // dispatching.
                OfflineCacheModule.CachingEpisode cachingEpisode = (OfflineCacheModule.CachingEpisode) adapter.getItem(position);
                if (cachingEpisode != null) {
                    handleItemClick(cachingEpisode, false, position);
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                OfflineCacheModule.CachingEpisode cachingEpisode = (OfflineCacheModule.CachingEpisode) adapter.getItem(position);
                if (cachingEpisode != null) {
                    // Poster taps reach the same handler as row taps, flagged with clickPoster set
                    // to true.
                    handleItemClick(cachingEpisode, true, position);
                }
            }
        });

        return adapter;
    }

    @Override
    protected void getData(final Action2<List<OfflineCacheModule.CachingEpisode>, Exception> cb) {
        // On success the module's list is changed in place by prepending the placeholder, so the
        // "cache more" row comes first. On failure the callback gets a null list and the
        // exception.
        cacheModule.getCachingEpisodesByVideoId(videoId, new Action2<List<OfflineCacheModule.CachingEpisode>, Exception>() {
            @Override
            public void call(List<OfflineCacheModule.CachingEpisode> cachingEpisodes, Exception e) {
                if (e != null) {
                    cb.call(null, e);
                } else {
                    cachingEpisodes.add(0, new MoreEpisodePlaceHolder());
                    cb.call(cachingEpisodes, null);
                }
            }
        });
    }

    @Override
    protected void doDelete(Set<Integer> episodeIds, Action0 finishCb) {
        // finishCb is passed straight to the module, which decides when to call it.
        cacheModule.deleteEpisodesByEpisodeId(episodeIds, finishCb);
    }

    /**
     * In edit mode a tap toggles the row's check state and the placeholder ignores it. Otherwise
     * the placeholder opens the download picker, and an episode is paused or resumed according to
     * its current state.
     */
    private void handleItemClick(OfflineCacheModule.CachingEpisode item, boolean clickPoster, final int position) {
        if (isEditMode()) {
            if (!(item instanceof MoreEpisodePlaceHolder)) {
                toggleCheck(item);
                // position counts data items only, so adding the header count turns it into the
                // adapter position that notifyItemChanged needs.
                adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
            }
        } else {
            // The video is looked up fresh on each tap. If it is gone, a placeholder tap does
            // nothing.
            OfflineCacheVideo video = cacheModule.queryVideo(videoId);
            if (item instanceof MoreEpisodePlaceHolder) { // 缓存更多
                if (video != null) {
                    EpisodeDownloadSelectActivity.start(this, videoId,
                            video.categoryId, video.mediaAssetsId);
                }
            } else {
                // Waiting or downloading episodes are paused, and paused or failed ones are
                // resumed. A finished episode matches no case, so it only gets the refresh below.
                switch (item.downloadState) {
                    case DownloadState.DOWNLOAD_STATE_WAIT:
                    case DownloadState.DOWNLOAD_STATE_DOWNLOADING:
                        cacheModule.pauseEpisode(item.episodeId);
                        break;

                    case DownloadState.DOWNLOAD_STATE_PAUSE:
                    case DownloadState.DOWNLOAD_STATE_ERROR:
                    case DownloadState.DOWNLOAD_STATE_NET_ERROR:
                        cacheModule.resumeEpisode(item.episodeId);
                        break;
                }
                // Refreshes at once so the tapped row shows its new state without waiting up to a
                // second for the poll.
                getDataAndSyncUI();
            }
        }
    }

    /**
     * Marker type with no members of its own. Rows are told apart with instanceof, and its
     * inherited episode fields keep their default values.
     */
    private class MoreEpisodePlaceHolder extends OfflineCacheModule.CachingEpisode {
    }
}
