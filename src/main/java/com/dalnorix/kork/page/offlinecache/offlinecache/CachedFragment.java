/*
 * Lists fully cached videos from the OfflineCacheModule singleton and lets them be selected,
 * deleted, browsed by episode or played. The list is loaded in onStart and reloaded whenever the
 * module notifies its observers. The observer is removed in onStop, so such reloads happen only
 * while the fragment is started. Each row shows a check box in edit mode, watch progress, poster,
 * name, finished-episode count and size. A tap toggles selection in edit mode; otherwise it opens
 * the episode list for multi-episode entries or plays a single video directly.
 */
package com.dalnorix.kork.page.offlinecache.offlinecache;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.OfflineUtils;
import com.dalnorix.kork.page.offlinecache.allepisode.CachedEpisodeActivity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.valsarex.kanku.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

public class CachedFragment extends AbsOfflineCacheFragment<OfflineCacheModule.CachedVideo> {
    private static final String TAG = "CachedFragment";
    private OfflineCacheModule offlineCacheModule = OfflineCacheModule.getInstance();
    /**
     * The same adapter object the base class stores from createAdapter, kept here so the item
     * listener can be attached.
     */
    private BaseQuickAdapter<OfflineCacheModule.CachedVideo, BaseViewHolder> adapter;

    /**
     * Every notification reloads the whole list; the argument is not read.
     */
    private Observer cacheDataChangeObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            getDataAndSyncUI();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The list is loaded before the observer is added, so it shows without waiting for a
        // change.
        getDataAndSyncUI();

        offlineCacheModule.addObserver(cacheDataChangeObserver);
    }

    @Override
    public void onStop() {
        super.onStop();

        offlineCacheModule.deleteObserver(cacheDataChangeObserver);
    }

    @Override
    protected BaseQuickAdapter<OfflineCacheModule.CachedVideo, BaseViewHolder> createAdapter() {
        adapter = new BaseQuickAdapter<OfflineCacheModule.CachedVideo, BaseViewHolder>(R.layout.item_already_cached) {

            @Override
            protected void convert(BaseViewHolder helper, OfflineCacheModule.CachedVideo item) {
                ImageView posterIV = helper.getView(R.id.iv_poster);
                TextView nameTV = helper.getView(R.id.channel_name);
                TextView cntSizeTV = helper.getView(R.id.tv_cnt_size);
                TextView viewedTV = helper.getView(R.id.tv_last_viewed);
                CheckStateImageView checkCIV = helper.getView(R.id.civ_check);

                if (isEditMode()) {
                    checkCIV.setVisibility(View.VISIBLE);
                    checkCIV.setChecked(isChecked(item));
                } else {
                    checkCIV.setVisibility(View.GONE);
                }


                // An entry with more than one episode shows progress by episode; a viewed index of
                // -1 means unwatched, and the index is zero-based, so 2 is shown as episode 3.
                if (item.totalEpisodeCnt > 1) {
                    // 连续剧
                    if (item.viewedEpisodeIndex == -1) {
                        viewedTV.setText(R.string.not_watched);
                    } else {
                        viewedTV.setText(getString(R.string.last_viewed_to_the_nth_episode, item.viewedEpisodeIndex + 1));
                    }
                } else {
                    // 单集
                    if (item.viewedPercentOnly == 0.0f) {
                        viewedTV.setText(R.string.not_watched);
                    } else {
                        // The fraction is multiplied by 100 and truncated, so 0.456 shows as 45
                        // percent.
                        viewedTV.setText(getString(R.string.last_viewed_to_x_percent, (int) (item.viewedPercentOnly * 100)));
                    }
                }


                BitmapLoader.getInstance().setBitmap(posterIV, item.posterUrl);
                nameTV.setText(item.name);
                // The finished-episode count and the formatted size are joined by two spaces.
                cntSizeTV.setText(getString(R.string.n_num_video, item.finishedEpisodeCnt) + "  " + Tools.formatSizeForOfflineCache(item.size));
            }
        };

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, final View view, final int position) {
                final OfflineCacheModule.CachedVideo item = (OfflineCacheModule.CachedVideo) adapter.getItem(position);
                // getItem gives null for a position outside the data, so such taps are ignored.
                if (item == null) {

                    return;
                }

                if (isEditMode()) {
                    toggleCheck(item);
                    // toggleCheck does not redraw the row, so it is notified here; the header
                    // count turns the data position into the adapter position.
                    adapter.notifyItemChanged(adapter.getHeaderLayoutCount() + position);
                } else {
                    if (item.totalEpisodeCnt > 1) {
                        CachedEpisodeActivity.start(getContext(), item.videoId);
                    } else {
                        OfflineUtils.play(getContext(), item.videoId, item.assetId, item.categoryId,
                                item.episodeIndexOnly, item.qualityOnly, item.mediaIdOnly);
                    }
                }


            }
        });
        return adapter;
    }

    @Override
    protected void getData(final Action2<List<OfflineCacheModule.CachedVideo>, Exception> cb) {

        // The module's result and error are passed to the base callback unchanged.
        offlineCacheModule.getAlreadyCachedVideos(new Action2<List<OfflineCacheModule.CachedVideo>, Exception>() {
            @Override
            public void call(List<OfflineCacheModule.CachedVideo> cachingVideos, Exception e) {
                cb.call(cachingVideos, e);
            }
        });
    }

    @Override
    protected void doDelete(Set<String> videoIds, Action0 finishCb) {
        // The module is handed finishCb and decides when the base class may reload.
        offlineCacheModule.deleteFinishedVideos(videoIds, finishCb);
    }
}
