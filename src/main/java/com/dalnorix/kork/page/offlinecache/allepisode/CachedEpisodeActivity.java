/*
 * Shows the cached episodes of one video, identified by the videoId extra, using the shared
 * episode-list base. getData fetches episodes from OfflineCacheModule and prepends a
 * MoreEpisodePlaceHolder, which fills the leading slot the base skips. The adapter draws that slot
 * as a "cache more episodes" row that opens episode download selection. Tapping a real episode
 * plays it through OfflineUtils, or toggles its check in edit mode. While started, an observer on
 * the cache module reloads the list on every change. Deletes go through the module by episode ID.
 */
package com.dalnorix.kork.page.offlinecache.allepisode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.OfflineUtils;
import com.dalnorix.kork.page.offlinecache.episodedownloadselect.EpisodeDownloadSelectActivity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.valsarex.kanku.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class CachedEpisodeActivity extends AbsEpisodeActivity<OfflineCacheModule.CachedEpisode> {

    private static final String START_ARG_VIDEO_ID = "videoId";

    /**
     * onCreate reads the video ID back from this extra.
     */
    public static void start(Context context, String videoId) {
        Intent starter = new Intent(context, CachedEpisodeActivity.class);
        starter.putExtra(START_ARG_VIDEO_ID, videoId);
        context.startActivity(starter);
    }

    private String videoId;
    private String videoPosterUrl;

    /**
     * The same object the base class holds, kept here so the click handler and binding can use it.
     */
    private BaseQuickAdapter<OfflineCacheModule.CachedEpisode, BaseViewHolder> adapter;

    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();

    /**
     * Registered on the module while the screen is started, and reloads on each notification.
     */
    private Observer cacheDataChangeObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            getDataAndSyncUI();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter already exists at this point, since the base onCreate built it; it reads
        // videoPosterUrl only when rows bind.
        videoId = getIntent().getStringExtra(START_ARG_VIDEO_ID);
        OfflineCacheVideo video = cacheModule.queryVideo(videoId);
        // If the video is not found, the base title stays and rows without their own poster fall
        // back to a null videoPosterUrl.
        if (video != null) {
            videoPosterUrl = video.posterUrl;
            setTitle(video.name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDataAndSyncUI();
        // Removed again in onStop, so a stopped screen does no reloads.
        cacheModule.addObserver(cacheDataChangeObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        cacheModule.deleteObserver(cacheDataChangeObserver);
    }

    @Override
    protected BaseQuickAdapter<OfflineCacheModule.CachedEpisode, BaseViewHolder> createAdapter() {
        adapter = new BaseQuickAdapter<OfflineCacheModule.CachedEpisode, BaseViewHolder>(R.layout.item_cached_episode) {

            @Override
            protected void convert(BaseViewHolder helper, OfflineCacheModule.CachedEpisode item) {
                TextView nameTV = helper.getView(R.id.channel_name);
                TextView lastViewedTV = helper.getView(R.id.tv_last_viewed);
                TextView sizeTV = helper.getView(R.id.tv_size);
                ImageView posterIV = helper.getView(R.id.iv_poster);
                CheckStateImageView checkIV = helper.getView(R.id.civ_check);
                // Check boxes show only in edit mode; the placeholder branch below hides its box
                // again.
                if (isEditMode()) {
                    checkIV.setVisibility(View.VISIBLE);
                    checkIV.setChecked(isChecked(item));
                } else {
                    checkIV.setVisibility(View.GONE);
                }
                if (!(item instanceof MoreEpisodePlaceHolder)) {
                    lastViewedTV.setVisibility(View.VISIBLE);
                    sizeTV.setVisibility(View.VISIBLE);
                    // episodeIndex is zero-based, so index 0 shows as episode 1.
                    nameTV.setText(getString(R.string.nth_episode, item.episodeIndex + 1));
                    if (item.viewedPercent == 0) {
                        lastViewedTV.setText(R.string.not_watched);
                    } else {
                        // viewedPercent is a fraction, and the int cast truncates it; for example,
                        // 0.456 becomes 45.
                        lastViewedTV.setText(getString(R.string.last_viewed_to_x_percent, (int) (item.viewedPercent * 100)));
                    }
                    sizeTV.setText(Tools.formatSizeForOfflineCache(item.size));
                    // Falls back to the video's poster when the episode has none of its own.
                    BitmapLoader.getInstance().setBitmap(posterIV, !TextUtils.isEmpty(item.posterUrl) ? item.posterUrl : videoPosterUrl);
                } else {
                    lastViewedTV.setVisibility(View.GONE);
                    sizeTV.setVisibility(View.GONE);
                    checkIV.setVisibility(View.GONE);
                    nameTV.setText(R.string.cache_more_episodes);
                    posterIV.setImageResource(R.drawable.ic_cache_more);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OfflineCacheModule.CachedEpisode item = (OfflineCacheModule.CachedEpisode) adapter.getItem(position);
                // A null item means nothing sits at that position, so the tap is ignored.
                if (item != null) {
                    if (isEditMode()) {
                        if (!(item instanceof MoreEpisodePlaceHolder)) {
                            toggleCheck(item);
                            // notifyItemChanged counts header views, so the header count is added
                            // to the data position.
                            adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
                        }
                    } else {
                        if (item instanceof MoreEpisodePlaceHolder) {
                            // The video is looked up again on each tap, and if it is no longer in
                            // the cache the tap does nothing.
                            OfflineCacheVideo video = cacheModule.queryVideo(videoId);
                            if (video != null) {
                                EpisodeDownloadSelectActivity.start(CachedEpisodeActivity.this, videoId, video.categoryId, video.mediaAssetsId);
                            }
                        } else {
                            OfflineCacheVideo video = cacheModule.queryVideo(videoId);
                            if (video != null) {
                                // OfflineUtils chooses offline or online playback from the current
                                // network state.
                                OfflineUtils.play(CachedEpisodeActivity.this, video.videoId, video.mediaAssetsId, video.categoryId, item.episodeIndex, item.quality, item.mediaId);
                            }
                        }
                    }
                }
            }
        });
        return adapter;
    }


    @Override
    protected void getData(final Action2<List<OfflineCacheModule.CachedEpisode>, Exception> cb) {
        cacheModule.getCachedEpisodesByVideoId(videoId, new Action2<List<OfflineCacheModule.CachedEpisode>, Exception>() {
            @Override
            public void call(List<OfflineCacheModule.CachedEpisode> cachedEpisodes, Exception e) {
                // Errors pass through with a null list, and the base then leaves the screen
                // unchanged.
                if (e != null) {
                    cb.call(null, e);
                } else {
                    // The placeholder goes at index 0 because the base treats the first item as
                    // non-selectable. This inserts into the list the module returned.
                    cachedEpisodes.add(0, new MoreEpisodePlaceHolder());
                    cb.call(cachedEpisodes, null);
                }
            }
        });
    }

    @Override
    protected void doDelete(Set<Integer> episodeIds, Action0 finishCb) {
        // Hands the checked IDs and the completion callback straight to the module.
        cacheModule.deleteEpisodesByEpisodeId(episodeIds, finishCb);
    }

    /**
     * Carries no data of its own; only its type is tested, via instanceof, to draw and route the
     * leading row.
     */
    private static class MoreEpisodePlaceHolder extends OfflineCacheModule.CachedEpisode {
    }

}
