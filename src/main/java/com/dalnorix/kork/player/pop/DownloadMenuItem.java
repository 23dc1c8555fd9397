/*
 * Offers offline downloads for the video in MediaParams. onMenuClicked first asks
 * PlayRequestManager for a permission code, and only the allowed case can lead to the episode
 * panel. onCreateContentView reads the already-cached episodes from OfflineCacheModule into a map
 * keyed by episode index and builds either an episode grid or a single-title card, with each
 * item's download badge taken from that map. Taps go through handleClick, which queues a download
 * task; on success a callback records a local waiting entry and redraws, so the map and the views
 * stay in step without another query.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.VIPActivity;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.EpisodeExistsException;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.player.module.PlayRequestManager;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.view.DownloadStateView;
import com.dalnorix.kork.view.episode.EpisodeGridView;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util2.UIUtils;

public class DownloadMenuItem extends BaseMenuItem {

    /**
     * Shared OfflineCacheModule instance, used both to read cached episodes and to queue
     * downloads.
     */
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();
    private MediaParams mediaParams;
    /**
     * Set only when the single-episode card is built and returned by getOnViewClickListener; it
     * stays null for the grid.
     */
    private OnClickListener onClickListener;

    public DownloadMenuItem(MediaParams mediaParams) {
        // No title; the item shows only its icon.
        super(null, R.drawable.ic_player_n_cache);
        this.mediaParams = mediaParams;
    }

    @Override
    public View onCreateContentView(final Context context) {
        View view = null;
        final List<OfflineCacheEpisode> episodes = cacheModule.queryEpisodesByVideoId(mediaParams.getVideoId());
        final SparseArray<OfflineCacheEpisode> episodeIndexCacheDataMap = new SparseArray<>();
        episodeIndexCacheDataMap.clear();
        for (OfflineCacheEpisode episode : episodes) {
            // Keyed by episode index; if two cached rows share an index, the later one wins.
            episodeIndexCacheDataMap.put(episode.episodeIndex, episode);
        }
        EpisodeList episode = mediaParams.getRuntime().getEpisode();
        final List<EpisodeList.Episode> episodeList = new ArrayList<>();
        if (episode != null)
            episodeList.addAll(episode.getEpisodeList());
        // More than one episode gives a grid, exactly one gives the single-title card, and none
        // leaves view null.
        if (episodeList.size() > 1) {
            EpisodeGridView episodeGridView = new EpisodeGridView(context);
            view = episodeGridView;
            episodeGridView.setTabNormalColor(0xFFFFFFFF);
            episodeGridView.setTabSelectedColor(context.getResources().getColor(R.color.n_purple));
            episodeGridView.setColumnCnt(6);
            // With 6 columns and 24 items per page, each grid page holds 4 rows.
            episodeGridView.setPageCnt(24);
            episodeGridView.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2px(context, 378), ViewGroup.LayoutParams.WRAP_CONTENT));
            episodeGridView.setConverter(R.layout.item_download_menu, new EpisodeGridView.Converter<EpisodeList.Episode>() {
                @Override
                public void convert(ViewHolder holder, EpisodeList.Episode item) {
                    TextView indexTV = holder.getView(R.id.tv_index);
                    DownloadStateView dsv = holder.getView(R.id.download_state_view);
                    refreshDsv(episodeIndexCacheDataMap, item, dsv);
                    // The int addition runs before the string concatenation, so index 4 is shown
                    // as "5".
                    indexTV.setText(item.getIndex() + 1 + "");
                }
            });
            episodeGridView.setOnItemClickListener(new EpisodeGridView.OnItemClickListener<EpisodeList.Episode>() {
                @Override
                public void onClicked(int position, final EpisodeList.Episode episode) {
                    // After a successful add, a WAIT entry is put in the local map and the grid
                    // redraws, so the badge appears without querying the module again.
                    handleClick(episode, episodeIndexCacheDataMap, context, new Action0() {
                        @Override
                        public void call() {
                            OfflineCacheEpisode offlineCacheEpisode = new OfflineCacheEpisode();
                            offlineCacheEpisode.downloadState = DownloadState.DOWNLOAD_STATE_WAIT;
                            offlineCacheEpisode.episodeIndex = episode.getIndex();
                            episodeIndexCacheDataMap.put(episode.getIndex(), offlineCacheEpisode);
                            episodeGridView.notifyDataSetChanged();
                        }
                    });
                }
            });
            episodeGridView.setData(episodeList);
            // Opens the grid on the page that holds the currently selected episode.
            episodeGridView.scrollToIndexPage(mediaParams.getRuntime().getSelectedEpisodeIndex());
        } else if (episodeList.size() == 1) {
            final EpisodeList.Episode item = episodeList.get(0);
            view = LayoutInflater.from(context).inflate(R.layout.item_download_menu_film, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dp2px(context, 378), UIUtils.dp2px(context, 200)));
            final TextView indexTV = view.findViewById(R.id.tv_index);
            final DownloadStateView dsv = view.findViewById(R.id.download_state_view);
            // The single card shows the media name instead of an episode number.
            indexTV.setText(mediaParams.getRuntime().getMediaName());
            refreshDsv(episodeIndexCacheDataMap, item, dsv);
            onClickListener = new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialog, View view) {
                    switch (view.getId()) {
                        // Only taps on the index text start a download; clicks on other views do
                        // nothing.
                        case R.id.tv_index:
                            handleClick(item, episodeIndexCacheDataMap, context, new Action0() {
                                @Override
                                public void call() {
                                    OfflineCacheEpisode offlineCacheEpisode = new OfflineCacheEpisode();
                                    offlineCacheEpisode.downloadState = DownloadState.DOWNLOAD_STATE_WAIT;
                                    offlineCacheEpisode.episodeIndex = item.getIndex();
                                    episodeIndexCacheDataMap.put(item.getIndex(), offlineCacheEpisode);
                                    // Unlike the grid, which redraws everything, the card updates
                                    // just its one badge and then requests a new layout.
                                    refreshDsv(episodeIndexCacheDataMap, item, dsv);
                                    dsv.requestLayout();
                                }
                            });
                            break;
                    }
                }
            };
        }
        return view;
    }

    @Override
    public OnClickListener getOnViewClickListener() {
        return onClickListener;
    }

    /**
     * Maps the module's download states onto three badge states: wait, pause, error and network
     * error all show as waiting, downloading shows as downloading and finish shows as done. Any
     * other state value leaves the badge as it was, and an episode with no entry hides the badge.
     */
    private void refreshDsv(SparseArray<OfflineCacheEpisode> episodeIndexCacheDataMap, EpisodeList.Episode item, DownloadStateView dsv) {
        OfflineCacheEpisode cacheE = episodeIndexCacheDataMap.get(item.getIndex());
        if (cacheE != null) {
            dsv.setVisibility(View.VISIBLE);
            switch (cacheE.downloadState) {
                case DownloadState.DOWNLOAD_STATE_WAIT:
                case DownloadState.DOWNLOAD_STATE_PAUSE:
                case DownloadState.DOWNLOAD_STATE_ERROR:
                case DownloadState.DOWNLOAD_STATE_NET_ERROR:
                    dsv.setState(DownloadStateView.STATE_WAIT);
                    break;
                case DownloadState.DOWNLOAD_STATE_DOWNLOADING:
                    dsv.setState(DownloadStateView.STATE_DOWNLOADING);
                    break;
                case DownloadState.DOWNLOAD_STATE_FINISH:
                    dsv.setState(DownloadStateView.STATE_OK);
                    break;

            }
        } else {
            dsv.setVisibility(View.GONE);
        }
    }

    /**
     * With no cache entry, a task is queued with the video, category and asset ids, the episode
     * index and the current playback quality. The callback shows an "already queued" toast for
     * EpisodeExistsException, a failure toast for any other exception, and on null runs
     * refreshUICB and then shows a success toast. With an existing entry that is not finished, a
     * toast says it is already listed; a finished entry gets no response.
     */
    private void handleClick(EpisodeList.Episode item, SparseArray<OfflineCacheEpisode> episodeIndexCacheDataMap, final Context context, final Action0 refreshUICB) {
        OfflineCacheEpisode cacheEpisode = episodeIndexCacheDataMap.get(item.getIndex());
        if (cacheEpisode == null) {
            OfflineCacheModule.getInstance().addDownloadTask(
                    mediaParams.getVideoId(),
                    mediaParams.getCategoryId(),
                    mediaParams.getMediaAssetsId(),
                    item.getIndex(),
                    mediaParams.getRuntime().getQuality(),
                    new Action1<Exception>() {
                        @Override
                        public void call(Exception e) {
                            if (e != null) {
                                if (e instanceof EpisodeExistsException) {
                                    CustomToast.show(context, R.string.already_in_the_cache_queue);
                                } else {
                                    CustomToast.show(context, R.string.add_to_download_queue_failed);
                                }
                            } else {
                                refreshUICB.call();
                                CustomToast.show(context, R.string.successfully_added_to_the_download_queue);
                            }
                        }
                    });
        } else {
            if (cacheEpisode.downloadState != DownloadState.DOWNLOAD_STATE_FINISH) {
                CustomToast.show(context, R.string.this_video_is_already_in_the_cache_list);
            }
        }
    }

    @Override
    public boolean onMenuClicked(Context context) {
        PlayRequestManager requestManager = new PlayRequestManager(mediaParams);
        // Code 0 means caching is not supported, 1 sends the user to login, 2 allows downloads, 3
        // opens the VIP screen and 4 reports a network error. Every path returns true except case
        // 2 without the single-episode shortcut.
        switch (requestManager.checkDownloadPermission()) {
            case 0:
                CustomToast.show(context, R.string.this_video_does_not_support_offline_caching);
                break;
            case 1:
                LoginActivity.forward(context);
                break;
            case 2:
                ArrayList<EpisodeList.Episode> episodeList = null;
                if (mediaParams.getRuntime().getEpisode() != null) {
                    episodeList = mediaParams.getRuntime().getEpisode().getEpisodeList();
                }
                // A title whose only episode has index 0 is queued at once instead of opening the
                // panel. Example: a film with one episode at index 0 queues index 0, breaks and
                // returns true. A list with one episode at index 3 falls through to return false.
                if (episodeList != null && episodeList.size() == 1 && episodeList.get(0).getIndex() == 0) {
                    OfflineCacheModule.getInstance().addDownloadTask(
                            mediaParams.getVideoId(),
                            mediaParams.getCategoryId(),
                            mediaParams.getMediaAssetsId(),
                            0,
                            mediaParams.getRuntime().getQuality(),
                            new Action1<Exception>() {
                                @Override
                                public void call(Exception e) {
                                    if (e != null) {
                                        CustomToast.show(context, R.string.add_to_download_queue_failed);
                                    } else {
                                        CustomToast.show(context, R.string.successfully_added_to_the_download_queue);
                                    }
                                }
                            });
                    break;
                }
                return false;
            case 3:
                VIPActivity.forward(context, mediaParams, true);
                break;
            case 4:
                CustomToast.show(context, R.string.tips_network_err);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // The single-card listener captures this panel's views, so it is dropped when the panel
        // closes.
        onClickListener = null;
    }
}
