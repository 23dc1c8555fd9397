/*
 * Lets the user pick single episodes of a video to cache offline at a chosen quality, and shows
 * each episode's current cache state. onCreate reads the launch extras, shows a loading state and
 * asks EpisodeDownloadSelectService for the video and episode data. On success it settles a
 * default quality, builds the list and fills in download states from the database. While the page
 * is started it observes OfflineCacheModule, so each cache change re-reads the states and rebinds
 * only the cells that changed, and it refreshes the storage line every five seconds. Tapping an
 * uncached episode adds a download task, the quality label opens a picker, and the bottom bar
 * opens OfflineCacheActivity.
 */
package com.dalnorix.kork.page.offlinecache.episodedownloadselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.module.offlinecache.EpisodeExistsException;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.offlinecache.OfflineCacheActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.BottomSelectDialog;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.DownloadStateView;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 各剧集下载选择
 */
public class EpisodeDownloadSelectActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EpisodeDownloadSelectAc";
    public static final String START_ARG_VIDEO_ID = "videoId";
    public static final String START_ARG_CATEGORY_ID = "categoryId";
    public static final String START_ARG_MEDIA_ASSETS_ID = "mediaAssetsId";
    /**
     * This extra holds a Serializable QualityType. When it is absent, onCreate leaves quality null
     * and the first successful load picks a default.
     */
    public static final String START_ARG_QUALITY = "quality";
    private ActionBarController actionBarController;
    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;
    private TextView qualityTV;
    private TextView cacheCntTV;
    private TextView storageTV;
    /**
     * Stays null until the first successful load, which is why syncDownloadState does nothing
     * before then.
     */
    private BaseQuickAdapter<EpisodeDownloadSelectService.Episode, BaseViewHolder> adapter;
    private EpisodeDownloadSelectService service = new EpisodeDownloadSelectService();
    /**
     * Starts as an empty list rather than null, so the quality picker opened before loading
     * finishes shows no entries instead of failing.
     */
    private List<MediaParams.QualityType> qualities = Collections.emptyList();
    /**
     * Quality passed to every new download task. It comes from the intent, or is defaulted after
     * loading, or is changed through the picker.
     */
    private MediaParams.QualityType quality;
    private String videoId;
    private String categoryId;
    private String mediaAssetsId;

    /**
     * Launches with a preselected quality, which the page keeps instead of choosing a default.
     */
    public static void start(Context context, String videoId, String categoryId,
                             String mediaAssetsId, MediaParams.QualityType quality) {
        Intent starter = new Intent(context, EpisodeDownloadSelectActivity.class);
        starter.putExtra(START_ARG_VIDEO_ID, videoId);
        starter.putExtra(START_ARG_CATEGORY_ID, categoryId);
        starter.putExtra(START_ARG_MEDIA_ASSETS_ID, mediaAssetsId);
        starter.putExtra(START_ARG_QUALITY, quality);
        context.startActivity(starter);
    }

    /**
     * Launches without a quality. The page then takes the last quality in the video's list, or STD
     * when that list is empty.
     */
    public static void start(Context context, String videoId, String categoryId,
                             String mediaAssetsId) {
        Intent starter = new Intent(context, EpisodeDownloadSelectActivity.class);
        starter.putExtra(START_ARG_VIDEO_ID, videoId);
        starter.putExtra(START_ARG_CATEGORY_ID, categoryId);
        starter.putExtra(START_ARG_MEDIA_ASSETS_ID, mediaAssetsId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode_download_select);

        Intent intent = getIntent();
        videoId = intent.getStringExtra(START_ARG_VIDEO_ID);
        categoryId = intent.getStringExtra(START_ARG_CATEGORY_ID);
        mediaAssetsId = intent.getStringExtra(START_ARG_MEDIA_ASSETS_ID);
        // getSerializableExtra returns null when the extra is missing, as it is after the
        // four-argument start.
        quality = (MediaParams.QualityType) intent.getSerializableExtra(START_ARG_QUALITY);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));

        recyclerView = findViewById(R.id.recycler_view);
        loadStatusView = findViewById(R.id.load_status_view);
        qualityTV = findViewById(R.id.tv_quality);
        cacheCntTV = findViewById(R.id.tv_cache_cnt);
        storageTV = findViewById(R.id.tv_storage);

        qualityTV.setOnClickListener(this);
        findViewById(R.id.layout_bottom_cache_state).setOnClickListener(this);

        initActionBar();
        showLoading();
        // Called before any data arrives, so a null quality shows the label with an empty value
        // until loading finishes.
        showQuality();
        requestDataAndSyncUI();
    }

    /**
     * Shared cache module. Its observer notifications drive syncDownloadState, and it also
     * supplies the cache size and episode count.
     */
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();


    /**
     * Runs on any change the module reports and rereads states for the episodes currently shown.
     */
    private Observer cacheChangeObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            syncDownloadState();
        }
    };

    /**
     * Created with the Looper of the thread constructing the activity, so the posted runnable runs
     * there.
     */
    private Handler handler = new Handler();

    /**
     * Reposts itself every 5000 ms so the cached and free storage figures stay current while the
     * page is started. onStop removes it.
     */
    private Runnable refreshStorageRunnable = new Runnable() {
        @Override
        public void run() {
            fillStorageTV();
            handler.postDelayed(this, 5 * 1000);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Syncs right away because changes made while the page was stopped were not observed.
        syncDownloadState();
        cacheModule.addObserver(cacheChangeObserver);

        // Removing any pending post before posting keeps exactly one repeating chain alive.
        handler.removeCallbacks(refreshStorageRunnable);
        handler.post(refreshStorageRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering stops updates to a page that is not visible. onStart registers again and
        // resyncs.
        cacheModule.deleteObserver(cacheChangeObserver);
        handler.removeCallbacks(refreshStorageRunnable);
    }

    private void initActionBar() {
        actionBarController.setTitle(getString(R.string.b_cache));
    }

    /**
     * Builds an HTML label with a colored value part followed by a ▼ marker. toUygString supplies
     * the display text for the quality.
     */
    private void showQuality() {
        Spanned quality = Html.fromHtml(String.format("%s: <font color='#7550d5'>%s▼</font>",
                getString(R.string.current_quality),
                this.quality == null ? "" : this.quality.toUygString()));
        qualityTV.setText(quality);
    }

    /**
     * The callback either shows the retryable error state or, on success, stores the qualities,
     * settles the quality, rebuilds the list and overlays the download states.
     */
    private void requestDataAndSyncUI() {
        service.getVideoAndEpisodeInfo(videoId, new Action2<EpisodeDownloadSelectService.
                VideoEpisodeData, Exception>() {
            @Override
            public void call(EpisodeDownloadSelectService.VideoEpisodeData videoEpisodeData,
                             Exception e) {
                if (e != null) {
                    showError();
                } else {
                    qualities = videoEpisodeData.qualities;
                    // A quality passed in the intent is kept. Otherwise the last entry is used, so
                    // a two-entry list yields index 1.
                    if (quality == null) {
                        try {
                            quality = qualities.get(qualities.size() - 1);
                        } catch (IndexOutOfBoundsException e1) {
                            quality = MediaParams.QualityType.STD;
                        }
                    }
                    showQuality();
                    syncRecyclerView(videoEpisodeData);
                    showContent();
                    // Episodes arrive with state -1, so this fills in their real states from the
                    // database.
                    syncDownloadState();
                }
            }
        });
    }

    /**
     * Replaces the layout manager and adapter on every load. The click handler reads videoId,
     * categoryId, mediaAssetsId and quality from fields at tap time.
     */
    private void syncRecyclerView(final EpisodeDownloadSelectService.VideoEpisodeData data) {
        // A video with one episode gets the full-width line layout. With 12 episodes, for example,
        // the 5-column grid fills 3 rows.
        final boolean widthMatch = data.episodes.size() <= 1;
        if (widthMatch) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        }
        adapter = new BaseQuickAdapter<EpisodeDownloadSelectService.Episode, BaseViewHolder>(
                widthMatch ? R.layout.item_episode_download_line : R.layout.item_episode_download_grid) {
            @Override
            protected void convert(BaseViewHolder helper, EpisodeDownloadSelectService.Episode item) {
                TextView nameTV = helper.getView(R.id.channel_name);


                DownloadStateView downloadStateView = helper.getView(R.id.download_state_view);
                TextView durationTV = helper.getView(R.id.tv_duration);
                // State -1 means the episode has no cache record and hides the indicator. Waiting,
                // paused and both error states share one indicator state, while downloading and
                // finished each get their own.
                switch (item.downloadState) {
                    case -1:
                        downloadStateView.setVisibility(View.GONE);
                        break;
                    case DownloadState.DOWNLOAD_STATE_WAIT:
                    case DownloadState.DOWNLOAD_STATE_PAUSE:
                    case DownloadState.DOWNLOAD_STATE_ERROR:
                    case DownloadState.DOWNLOAD_STATE_NET_ERROR:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setState(2);
                        break;
                    case DownloadState.DOWNLOAD_STATE_DOWNLOADING:
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setState(1);
                        break;
                    case DownloadState.DOWNLOAD_STATE_FINISH:
                        //已下载
                        downloadStateView.setVisibility(View.VISIBLE);
                        downloadStateView.setState(0);
                        break;
                }
                // Hidden first because view holders are reused. Only the single-episode branch
                // shows the duration again.
                if (durationTV != null) {
                    durationTV.setVisibility(View.GONE);
                }

                // A single episode shows the video name and duration. timeLen is multiplied as
                // minutes, so 90 becomes 5,400,000 ms for Tools.generateTime.
                if (data.episodes.size() == 1) {
                    nameTV.setText(data.name);
                    if (data.timeLen != 0) {
                        durationTV.setVisibility(View.VISIBLE);
                        durationTV.setText(Tools.generateTime(data.timeLen * 60 * 1000));
                    }
                } else {
                    // Grid cells show a 1-based number, so index 0 is labelled "1".
                    nameTV.setText("" + (item.index + 1));
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                EpisodeDownloadSelectService.Episode item = ((BaseQuickAdapter<EpisodeDownloadSelectService.
                        Episode, ?>) adapter).getItem(position);
                if (item != null) {
                    // Only episodes with no cache record start a download. mDilaog stays up until
                    // the callback, which dismisses it before showing a toast with the outcome.
                    if (item.downloadState == -1) {
                        mDilaog.show();
                        OfflineCacheModule.getInstance().addDownloadTask(videoId, categoryId,
                                mediaAssetsId, item.index, quality, new Action1<Exception>() {
                                    @Override
                                    public void call(Exception e) {
                                        mDilaog.dismiss();
                                        if (e != null) {
                                            // An episode that already exists gets its own message.
                                            // Any other exception is reported as a generic
                                            // failure.
                                            if (e instanceof EpisodeExistsException) {
                                                CustomToast.show(EpisodeDownloadSelectActivity.this, R.string.already_in_the_cache_queue);
                                            } else {
                                                CustomToast.show(EpisodeDownloadSelectActivity.this, R.string.add_to_download_queue_failed);
                                            }
                                        } else {
                                            CustomToast.show(EpisodeDownloadSelectActivity.this, R.string.successfully_added_to_the_download_queue);
                                        }
                                    }
                                });

                    } else if (item.downloadState != DownloadState.DOWNLOAD_STATE_FINISH) {
                        // Waiting, running, paused or failed episodes only get a toast. Finished
                        // episodes fall through with no action.
                        CustomToast.show(EpisodeDownloadSelectActivity.this, R.string.this_video_is_already_in_the_cache_list);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
        // Every item still carries state -1 here. requestDataAndSyncUI calls syncDownloadState
        // right after, which replaces those states.
        adapter.setNewData(data.episodes);
    }

    /**
     * Refreshes states without rebuilding the list. It snapshots clones of the current items, lets
     * the service overwrite downloadState in place, then diffs the snapshot against the updated
     * list so only changed cells rebind. It also refreshes the cached-episode count.
     */
    private void syncDownloadState() {
        if (adapter != null) {
            final List<EpisodeDownloadSelectService.Episode> data = adapter.getData();


            //old
            final List<EpisodeDownloadSelectService.Episode> oldData = new ArrayList<>();
            // The clones are required because the service mutates the adapter's own objects.
            // Without copies, old and new would match and the diff would report no change.
            for (EpisodeDownloadSelectService.Episode datum : data) {
                oldData.add(datum.clone());
            }
            service.syncDownloadState(videoId, data);

            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldData.size();
                }

                @Override
                public int getNewListSize() {
                    return data.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Items are matched by episode index. Order is never changed by a sync, so
                    // move detection is turned off below.
                    return oldData.get(oldItemPosition).index == data.get(newItemPosition).index;
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    EpisodeDownloadSelectService.Episode old = oldData.get(oldItemPosition);
                    EpisodeDownloadSelectService.Episode n = data.get(newItemPosition);
                    // If only downloadState changes, say from -1 to finished, the contents differ
                    // and just that position is rebound.
                    return old.downloadState == n.downloadState && TextUtils.equals(old.name, n.name) && old.index == n.index;
                }
            }, false);

            diffResult.dispatchUpdatesTo(adapter);

            // On error the previous count text is left unchanged.
            cacheModule.getEpisodesCnt(new Action2<Integer, Exception>() {
                @Override
                public void call(Integer cnt, Exception e) {
                    if (e == null) {
                        cacheCntTV.setText("" + cnt);
                    }
                }
            });
        }
    }

    private void fillStorageTV() {
        // Shows the module's cached size next to the device's free external storage, both run
        // through the offline-cache size formatter.
        storageTV.setText(getString(R.string.s_cached_remaining_s_avaliable,
                Tools.formatSizeForOfflineCache(cacheModule.getCacheMemorySize()),
                Tools.formatSizeForOfflineCache(Tools.getAvailableExternalMemorySize())));
    }

    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        loadStatusView.showProgress();
    }

    private void showError() {
        recyclerView.setVisibility(View.GONE);
        // The retry button returns to the loading state and repeats the whole request.
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestDataAndSyncUI();
            }
        });
    }

    private void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        loadStatusView.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quality:
                final BottomSelectDialog dialog = new BottomSelectDialog(this);
                // Keeps a local reference so the selected position maps into the same list that
                // built the dialog, even if qualities is replaced before the tap.
                final List<MediaParams.QualityType> tmpQualities = qualities;
                List<String> uygs = new ArrayList<>();
                for (MediaParams.QualityType tmpQuality : tmpQualities) {
                    uygs.add(tmpQuality.toUygString());
                }
                // indexOf passes -1 when the current quality is not in the video's list, for
                // example a quality given in the intent.
                dialog.setData(uygs, tmpQualities.indexOf(quality));
                dialog.setOnSelectionClickListener(new BottomSelectDialog.OnSelectionClickListener() {
                    @Override
                    public void onSelectionClick(int position, String item) {
                        // Only the field and the label change here. The field is read when the
                        // next episode is added.
                        quality = tmpQualities.get(position);
                        showQuality();
                    }
                });
                dialog.show();
                break;
            case R.id.layout_bottom_cache_state:
                startActivity(new Intent(this, OfflineCacheActivity.class));
                break;
        }
    }

}
