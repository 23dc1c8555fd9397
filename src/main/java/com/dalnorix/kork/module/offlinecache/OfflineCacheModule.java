/*
 * Runs offline downloading of HLS videos: video and episode rows live in a database reached
 * through OfflineCacheDao, while an HLSCache instance fetches, pauses, deletes and serves the
 * media files. Each episode row carries a download state, and tryStartDownloadNext starts a new
 * episode only when none is in the downloading state: it takes the first waiting one, asks the
 * server for a play URL and hands that URL to HLSCache. HLSCache finish and error callbacks post
 * state changes to the main thread and then start the next episode. List queries and deletes run
 * on one background executor and post their results back to the main thread, and every stored
 * state change notifies the registered observers. init must run first, in the main process,
 * because the other methods use the context, hlsCache and dbHelper that it sets.
 */
package com.dalnorix.kork.module.offlinecache;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.common.collect.ArrayListMultimap;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.MainActivity;
import com.dalnorix.kork.entity.N39A24GetVideoInfo;
import com.dalnorix.kork.entity.N39A30GetVideoIndexList;
import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.module.db.DatabaseHelper;
import com.dalnorix.kork.module.db.OfflineCacheDao;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.page.offlinecache.GetEpisodeId;
import com.dalnorix.kork.page.offlinecache.GetVideoId;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;
import com.dalnorix.kork.utils.Observable;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.mobile.libhlscache.HLSCache;
import com.dalnorix.mobile.libhlscache.bean.CacheVideoConfig;
import com.dalnorix.mobile.libhlscache.bean.OnResultListener;
import com.dalnorix.mobile.libhlscache.bean.Progress;
import com.valsarex.kanku.R;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.pinwheel.agility.net.HttpClientAgent;

/**
 * Process-wide singleton. hlsCache, dbHelper and context stay null until init succeeds, and
 * addDownloadTask is the only public method here that checks hlsCache for null before using it.
 */
public class OfflineCacheModule {
    private static final String TAG = "OfflineCacheModule";
    /**
     * Volatile, so that with the double-checked locking in getInstance no thread can see a
     * reference to an object that is only partly built.
     */
    private static volatile OfflineCacheModule instance;

    /**
     * The first check skips locking once the instance exists. The second check, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static OfflineCacheModule getInstance() {
        if (instance == null) {
            synchronized (OfflineCacheModule.class) {
                if (instance == null) {
                    instance = new OfflineCacheModule();
                }
            }
        }
        return instance;
    }

    private OfflineCacheModule() {
    }

    /**
     * Notified after each stored state change, insert or delete. The notification carries no
     * payload or null, so observers have to query again to learn what changed.
     */
    private Observable observable = new Observable();

    public void addObserver(Observer observer) {
        observable.addObserver(observer);
    }

    public void deleteObserver(Observer observer) {
        observable.deleteObserver(observer);
    }

    // Episode download states: 0 waiting, 1 caching, 2 paused, 3 finished, 4 error, 5 waiting for network
    private HLSCache hlsCache;
    /**
     * Assigned only in init, after the HLSCache result listener is attached. Every database access
     * in this class goes through it.
     */
    private DatabaseHelper dbHelper;
    /**
     * The Application passed to init. getCachePath, the completion notification and the storage
     * monitor all depend on it.
     */
    private Application context;
    /**
     * HLSCache errors and completions, and cleanup after deletes, are posted here, so
     * tryStartDownloadNext and the observer notifications for them run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Single-threaded, so list queries, deletes and notification building run off the main thread
     * one at a time, in the order they were submitted.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Interval of downloadingMonitorRunnable in milliseconds: 10 × 1000 = 10,000 ms, or 10
     * seconds.
     */
    private static final int STORAGE_MONITOR_INTERVAL = 10 * 1000;
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes. When free external memory falls below this, the
     * monitor pauses every download.
     */
    private static final long STORAGE_THRESHOLD_SIZE = 100 * 1024 * 1024;

    /**
     * Sets up the cache directory, attaches the HLSCache result listener, requeues network-failed
     * episodes when downloads are currently allowed, resumes episodes left in the downloading
     * state, and then tries to start the next waiting episode.
     */
    public void init(Application application) {
        // In any process other than the main one, init does nothing and every field stays null.
        if (!Tools.isMainProcess(application)) {
            return;
        }

        context = application;
        // getCachePath reads context, so context has to be assigned on the line above first. If no
        // external dir is available, hlsCache stays null and addDownloadTask returns without
        // calling its callback.
        File offlineCache = getCachePath();
        if (offlineCache == null) {
            Log.d(TAG, "init fail: no external dir");
            return;
        }
        hlsCache = new HLSCache(offlineCache.getAbsolutePath());
        hlsCache.addResultListener(new OnResultListener() {
            @Override
            public void onDownloadError(final String mediaId, final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A ConnectException or SocketException marks the episode network-waiting
                        // (5) and does not start the next episode. Any other exception marks it
                        // failed (4) and moves the queue on.
                        if (e instanceof ConnectException || e instanceof SocketException) {
                            updateEpisodeDownloadStateToDbByMediaId(mediaId, DownloadState.DOWNLOAD_STATE_NET_ERROR);
                        } else {
                            updateEpisodeDownloadStateToDbByMediaId(mediaId, DownloadState.DOWNLOAD_STATE_ERROR);
                            tryStartDownloadNext();
                        }
                    }
                });
            }

            @Override
            public void onDownloadFinish(final String mediaId) {
                // The notification work goes to the executor because it queries the database for
                // the video name.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = null;
                        // When an activity of the app is visible, the notification gets an empty
                        // intent. Otherwise tapping it opens MainActivity in a fresh task, because
                        // of the NEW_TASK and CLEAR_TASK flags set below.
                        if (App.instance.hasActivityVisible()) {
                            intent = new Intent();
                        } else {
                            intent = new Intent(context, MainActivity.class);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                        // The title is the video name, plus a 1-based episode number when the
                        // video has more than one episode. For example, episodeIndex 2 of a
                        // 10-episode video gives "Name 3". If a row is missing or the query fails,
                        // the name stays empty.
                        StringBuilder name = new StringBuilder();
                        try {
                            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                            OfflineCacheEpisode episode = dao.queryEpisodeByMediaId(mediaId);
                            if (episode != null) {
                                OfflineCacheVideo video = dao.queryVideo(episode.videoId);
                                if (video != null) {
                                    name.append(video.name);
                                    if (video.totalEpisodeCnt > 1) {
                                        name.append(" ").append(episode.episodeIndex + 1);
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        // The notification is shown only when the cache_completion_notification
                        // preference is on. The state update below happens either way.
                        if (PreferencesHelper.getInstance().getBoolean("cache_completion_notification")) {
                            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.ic_logo)
                                    .setContentTitle(context.getString(R.string.xxx_download_complete, name.toString()))
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setSound(alarmSound);
                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                            // Every completion uses the same notification id, so a new completion
                            // notification replaces the one already showing instead of stacking.
                            notificationManager.notify(100, builder.build());
                        }
                    }
                });
                // Posted separately from the executor task, so the state update and the start of
                // the next episode do not wait for the notification to be built.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEpisodeDownloadStateToDbByMediaId(mediaId, DownloadState.DOWNLOAD_STATE_FINISH);
                        tryStartDownloadNext();
                    }
                });
            }
        });
        dbHelper = DatabaseHelper.getInstance();
        Log.d(TAG, "init done: dir " + offlineCache.getAbsolutePath());

        // network type 2 is the mobile network
        int networkType = NetworkMonitorReceiver.getNetworkType(context);
        // With WiFi, or with mobile data when the user allows it, every network-waiting episode
        // (5) is set back to waiting (0) so the queue picks it up again.
        if (networkType == NetworkMonitorReceiver.NETWORK_WIFI ||
                (PreferencesHelper.getInstance().getBoolean("allow_mobile_net_downlaods") && networkType == NetworkMonitorReceiver.NETWORK_MOBILE)) {
            try {
                dbHelper.getOfflineCacheDao().updateEpisodeDownloadStateByState(DownloadState.DOWNLOAD_STATE_NET_ERROR, DownloadState.DOWNLOAD_STATE_WAIT);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Runs before tryStartDownloadNext. Any episode it resumes keeps the downloading state, so
        // canStartDownload then returns false and no second download starts alongside it.
        continueDownload();
        tryStartDownloadNext();
    }

    /**
     * Runs on the main thread. It is started or restarted by each successful doDownload, it
     * reschedules itself every 10 seconds while downloads are allowed, and tryStartDownloadNext
     * removes it once no waiting episode is left.
     */
    private Runnable downloadingMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            long size = Tools.getAvailableExternalMemorySize();
            boolean isPauseAll = false;
            // Below the 100 MiB threshold, it shows a toast and pauses every download.
            if (size < STORAGE_THRESHOLD_SIZE) {
                CustomToast.show(context, R.string.There_is_not_enough_disk_space_to_pause_the_download);
                pauseAll();
                isPauseAll = true;
            }

            int networkType = NetworkMonitorReceiver.getNetworkType(context);
            boolean allowMobileNet = PreferencesHelper.getInstance().getBoolean("allow_mobile_net_downlaods");
            // On mobile data without the allow preference, it pauses everything silently, with no
            // toast.
            if (!allowMobileNet && networkType == NetworkMonitorReceiver.NETWORK_MOBILE) {
                pauseAll();
                isPauseAll = true;
            }
            // Once it has paused everything it stops rescheduling itself. Only the next successful
            // doDownload starts it again.
            if (!isPauseAll) {
                mainHandler.postDelayed(this, STORAGE_MONITOR_INTERVAL);
            }
        }
    };

    /**
     * Total size on disk of the whole offline cache directory, finished and partial files
     * together.
     */
    public long getCacheMemorySize() {
        File path = getCachePath();
        return Tools.getFileOrDirectorySize(path);
    }

    @Nullable
    private File getCachePath() {
        // Android returns null from getExternalFilesDir when shared storage is not available. It
        // also depends on context having been set by init.
        return context.getExternalFilesDir("offline_cache");
    }

    /**
     * Rejects an episode that is already stored (same videoId and episodeIndex) with
     * EpisodeExistsException. Otherwise it fetches the video info, rejects videos without offline
     * support, stores the episode as waiting (0) and calls cb(null) before trying to start the
     * queue. If the duplicate check itself throws SQLException, the error is printed and the add
     * goes ahead.
     */
    public void addDownloadTask(final String videoId, final String categoryId, final String mediaAssetsId, final int episodeIndex, final MediaParams.QualityType quality, final Action1<Exception> cb) {
        if (hlsCache == null) {
            return;
        }
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            OfflineCacheEpisode episode = dao.queryEpisodeByVideoIdIndex(videoId, episodeIndex);
            if (episode != null) {
                cb.call(new EpisodeExistsException());
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        getVideoInfo(videoId, episodeIndex, new Action2<GetVideoInfoRes, Exception>() {
            @Override
            public void call(GetVideoInfoRes getVideoInfoRes, Exception e) {
                if (e != null) {
                    cb.call(e);
                    return;
                }

                // This flag is true only when the server field equals the string "1". Any other
                // value, or a missing one, means offline download is unsupported.
                if (!getVideoInfoRes.supportOfflineDownload) {
                    cb.call(new UnsupportedOfflineDownloadException());
                    return;
                }

                try {
                    // Inserts the video row and the episode row together. The episode has no
                    // mediaId or URL yet; tryStartDownloadNext fills them in after the auth
                    // request.
                    addEpisodeToDb(videoId, categoryId, mediaAssetsId, episodeIndex, quality, getVideoInfoRes);
                    cb.call(null);
                    tryStartDownloadNext();
                } catch (SQLException e1) {
                    cb.call(e1);
                }

            }
        });

    }

    /**
     * Stores the paused state (2) first, then pauses HLSCache by the episode's mediaId. episode is
     * null when the row is missing or the query fails. The queue is then tried again, because the
     * paused episode no longer counts as downloading.
     */
    public void pauseEpisode(final int episodeId) {
        OfflineCacheEpisode episode = updateEpisodeDownloadStateToDbByEpisodeId(episodeId, DownloadState.DOWNLOAD_STATE_PAUSE);
        if (episode!=null){
            hlsCache.pause(episode.mediaId);
        }
        tryStartDownloadNext();
    }

    public void pauseNotFinishedVideo(String videoId) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            // The unfinished episodes are read before the bulk update so their mediaIds are at
            // hand for the HLSCache pause calls.
            List<OfflineCacheEpisode> episodes = dao.queryNotFinishedEpisodesByVideoId(videoId);
            dao.updateNotFinishedDownloadStateByVideoId(videoId, DownloadState.DOWNLOAD_STATE_PAUSE);
            for (OfflineCacheEpisode episode : episodes) {
                hlsCache.pause(episode.mediaId);
            }
            tryStartDownloadNext();
            observable.setChanged();
            observable.notifyObservers(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every unfinished episode of the video goes back to waiting (0). The queue then starts them
     * one by one, each with a fresh auth request.
     */
    public void resumeNotFinishedVideo(String videoId) {
        try {
            dbHelper.getOfflineCacheDao().updateNotFinishedDownloadStateByVideoId(videoId, DownloadState.DOWNLOAD_STATE_WAIT);
            tryStartDownloadNext();
            observable.setChanged();
            observable.notifyObservers(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one CachedVideo for each video that has at least one finished episode and posts the
     * list to cb on the main thread. A video with no finished episode is never queried, so it
     * never appears in the list.
     */
    public void getAlreadyCachedVideos(final Action2<List<CachedVideo>, Exception> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao offlineCacheDao = dbHelper.getOfflineCacheDao();
                    List<OfflineCacheEpisode> finishedEpisodes = offlineCacheDao.queryAllFinishedEpisodes();
                    // Guava's ArrayListMultimap keeps each video's episodes in query order, and
                    // get returns an empty list for an absent key. Every key here has at least one
                    // episode.
                    ArrayListMultimap<String, OfflineCacheEpisode> videoIdEpisodeMap = ArrayListMultimap.create();
                    for (OfflineCacheEpisode episode : finishedEpisodes) {
                        videoIdEpisodeMap.put(episode.videoId, episode);
                    }
                    // Only videos whose IDs appear among the finished episodes are loaded.
                    List<OfflineCacheVideo> finishedVideos = offlineCacheDao.queryVideos(videoIdEpisodeMap.keySet());
                    final List<CachedVideo> res = new ArrayList<>();
                    for (OfflineCacheVideo video : finishedVideos) {
                        CachedVideo cachedVideo = new CachedVideo();
                        cachedVideo.videoId = video.videoId;
                        cachedVideo.assetId = video.mediaAssetsId;
                        cachedVideo.categoryId = video.categoryId;
                        cachedVideo.name = video.name;
                        cachedVideo.posterUrl = video.posterUrl;
                        cachedVideo.size = 0;
                        // size sums the total bytes HLSCache reports for each finished episode. An
                        // episode with no progress adds nothing.
                        for (OfflineCacheEpisode episode : videoIdEpisodeMap.get(video.videoId)) {
                            Progress progress = hlsCache.getProgress(episode.mediaId);
                            if (progress != null) {
                                cachedVideo.size += progress.getTotalBytes();
                            }
                        }
                        cachedVideo.totalEpisodeCnt = video.totalEpisodeCnt;
                        cachedVideo.finishedEpisodeCnt = videoIdEpisodeMap.get(video.videoId).size();

                        if (cachedVideo.totalEpisodeCnt > 1) {
                            // The list is never empty, because the video ID came from one of these
                            // episodes, so Collections.max always has an element to return.
                            OfflineCacheEpisode max = Collections.max(videoIdEpisodeMap.get(video.videoId), new Comparator<OfflineCacheEpisode>() {
                                @Override
                                public int compare(OfflineCacheEpisode o1, OfflineCacheEpisode o2) {
                                    return o1.viewedTimestamp - o2.viewedTimestamp;
                                }
                            });

                            // If finished episodes 0, 1 and 2 have viewed timestamps 0, 500 and
                            // 300, the maximum is 500 and viewedEpisodeIndex is 1. If every
                            // timestamp is 0, it is -1, meaning no episode has been watched.
                            cachedVideo.viewedEpisodeIndex = max.viewedTimestamp == 0 ? -1 : max.episodeIndex;
                        } else if (cachedVideo.totalEpisodeCnt == 1) {
                            // A single-episode video has exactly this one finished episode, and
                            // its fields fill the fields ending in Only.
                            OfflineCacheEpisode episode = videoIdEpisodeMap.get(video.videoId).get(0);
                            cachedVideo.viewedPercentOnly = episode.viewedPercent;
                            cachedVideo.episodeIndexOnly = episode.episodeIndex;
                            cachedVideo.qualityOnly = episode.quality;
                            cachedVideo.mediaIdOnly = episode.mediaId;
                        } else {
                            // A video whose totalEpisodeCnt is 0 or negative is left out of the
                            // result.
                            continue;
                        }

                        res.add(cachedVideo);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(res, null);
                        }
                    });
                } catch (final SQLException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one row per video that has unfinished episodes, showing a single representative
     * episode. The priority is caching, then waiting, then paused, then a failed or
     * network-waiting one. A video with only failed or network-waiting episodes shows that
     * episode's state, failed (4) or network-waiting (5). Unlike the other queries, this one
     * passes any exception, not only SQLException, to cb.
     */
    public void getCachingVideos(final Action2<List<CachingVideo>, Exception> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    List<OfflineCacheEpisode> notFinishedEpisodes = dao.queryAllNotFinishedEpisodes();
                    // A set, so a video with several unfinished episodes is loaded only once.
                    Set<String> notFinishedVideoIds = new HashSet<>();
                    for (OfflineCacheEpisode episode : notFinishedEpisodes) {
                        notFinishedVideoIds.add(episode.videoId);
                    }
                    List<OfflineCacheVideo> videos = dao.queryVideos(notFinishedVideoIds);
                    Map<String, List<OfflineCacheEpisode>> videoIdEpisodesMap = new HashMap<>();
                    for (OfflineCacheEpisode episode : notFinishedEpisodes) {
                        List<OfflineCacheEpisode> episodes = videoIdEpisodesMap.get(episode.videoId);
                        if (episodes == null) {
                            episodes = new ArrayList<>();
                            videoIdEpisodesMap.put(episode.videoId, episodes);
                        }
                        episodes.add(episode);
                    }
                    final List<CachingVideo> cachingVideos = new ArrayList<>();

                    for (OfflineCacheVideo video : videos) {
                        CachingVideo resVideo = new CachingVideo();
                        // The row is added before it is filled, so every loaded video yields a row
                        // even if no episode matches a listed state.
                        cachingVideos.add(resVideo);
                        resVideo.name = video.name;
                        resVideo.posterUrl = video.posterUrl;
                        resVideo.isMultiEpisode = video.totalEpisodeCnt > 1;
                        resVideo.videoId = video.videoId;
                        List<OfflineCacheEpisode> episodes = videoIdEpisodesMap.get(video.videoId);
                        OfflineCacheEpisode cachingEpisode = null;
                        OfflineCacheEpisode waitEpisode = null;
                        OfflineCacheEpisode errorEpisode = null;
                        OfflineCacheEpisode pauseEpisode = null;
                        // For each state, the loop records the first episode in query order; later
                        // episodes in the same state are ignored.
                        for (OfflineCacheEpisode episode : episodes) {
                            if (cachingEpisode == null && episode.downloadState == DownloadState.DOWNLOAD_STATE_DOWNLOADING) {
                                cachingEpisode = episode;
                            }
                            if (waitEpisode == null && episode.downloadState == DownloadState.DOWNLOAD_STATE_WAIT) {
                                waitEpisode = episode;
                            }
                            if (errorEpisode == null && (episode.downloadState == DownloadState.DOWNLOAD_STATE_ERROR || episode.downloadState == DownloadState.DOWNLOAD_STATE_NET_ERROR)) {
                                errorEpisode = episode;
                            }
                            if (pauseEpisode == null && episode.downloadState == DownloadState.DOWNLOAD_STATE_PAUSE) {
                                pauseEpisode = episode;
                            }
                        }
                        if (cachingEpisode != null) {
                            cpyEpisodeFields(cachingEpisode, resVideo);
                        } else if (waitEpisode != null) {
                            cpyEpisodeFields(waitEpisode, resVideo);
                        } else if (pauseEpisode != null) {
                            cpyEpisodeFields(pauseEpisode, resVideo);
                        } else {
                            // This default of 4 survives only when no episode was failed or
                            // network-waiting either, and then the progress fields stay unset.
                            resVideo.downloadState = DownloadState.DOWNLOAD_STATE_ERROR;
                            if (errorEpisode != null) {
                                cpyEpisodeFields(errorEpisode, resVideo);
                            }
                        }
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(cachingVideos, null);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns one CachingEpisode per unfinished episode of the video, with byte counts taken from
     * HLSCache. When HLSCache has no progress for an episode, both counts stay at 0.
     */
    public void getCachingEpisodesByVideoId(final String videoId, final Action2<List<CachingEpisode>, Exception> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    List<OfflineCacheEpisode> episodes = dao.queryNotFinishedEpisodesByVideoId(videoId);
                    final List<CachingEpisode> cachingEpisodes = new ArrayList<>();
                    for (OfflineCacheEpisode episode : episodes) {
                        CachingEpisode cachingEpisode = new CachingEpisode();
                        cachingEpisode.mediaId = episode.mediaId;
                        cachingEpisode.downloadState = episode.downloadState;
                        cachingEpisode.episodeIndex = episode.episodeIndex;
                        cachingEpisode.posterUrl = episode.posterUrl;
                        cachingEpisode.episodeId = episode.id;
                        cachingEpisode.quality = episode.quality;
                        Progress progress = hlsCache.getProgress(episode.mediaId);
                        if (progress != null) {
                            cachingEpisode.downloadedBytes = progress.getDownloadedBytes();
                            cachingEpisode.totalBytes = progress.getTotalBytes();
                        }
                        cachingEpisodes.add(cachingEpisode);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(cachingEpisodes, null);
                        }
                    });
                } catch (final SQLException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike pauseEpisode, this makes no HLSCache call. The episode only goes back to waiting and
     * restarts through the queue, with a new auth request, once no other episode is downloading.
     */
    public void resumeEpisode(final int episodeId) {
        updateEpisodeDownloadStateToDbByEpisodeId(episodeId, DownloadState.DOWNLOAD_STATE_WAIT);
        tryStartDownloadNext();
    }

    /**
     * Returns null both when the row is missing and when the query throws, and the error is not
     * logged.
     */
    @Nullable
    public OfflineCacheVideo queryVideo(String videoId) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            OfflineCacheVideo video = dao.queryVideo(videoId);
            return video;
        } catch (SQLException e) {
        }
        return null;
    }

    /**
     * A query failure is swallowed and gives an empty list, which looks the same as a video with
     * no episodes.
     */
    public List<OfflineCacheEpisode> queryEpisodesByVideoId(String videoId) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            return dao.queryEpisodesByVideoId(videoId);
        } catch (SQLException e) {
        }
        return Collections.emptyList();
    }

    /**
     * Returns the finished episodes of one video. Each size is the total bytes HLSCache reports,
     * or 0 when it has no progress entry.
     */
    public void getCachedEpisodesByVideoId(final String videoId, final Action2<List<CachedEpisode>, Exception> cb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    List<OfflineCacheEpisode> episodes = dao.queryFinishedEpisodesByVideoId(videoId);
                    final List<CachedEpisode> res = new ArrayList<>();
                    for (OfflineCacheEpisode episode : episodes) {
                        CachedEpisode cachedEpisode = new CachedEpisode();
                        cachedEpisode.episodeIndex = episode.episodeIndex;
                        cachedEpisode.posterUrl = episode.posterUrl;
                        cachedEpisode.mediaId = episode.mediaId;
                        cachedEpisode.episodeId = episode.id;
                        cachedEpisode.quality = episode.quality;
                        cachedEpisode.viewedPercent = episode.viewedPercent;
                        Progress progress = hlsCache.getProgress(episode.mediaId);
                        if (progress != null) {
                            cachedEpisode.size = progress.getTotalBytes();
                        }

                        res.add(cachedEpisode);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(res, null);
                        }
                    });
                } catch (final SQLException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cb.call(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes, in place and on the calling thread, the byte counts of CachingEpisode objects
     * that were built earlier. An episode with no HLSCache progress is reset to 0 of 0.
     */
    public void updateProgressE(List<CachingEpisode> episodes) {
        for (CachingEpisode episode : episodes) {
            Progress progress = hlsCache.getProgress(episode.mediaId);
            if (progress != null) {
                episode.downloadedBytes = progress.getDownloadedBytes();
                episode.totalBytes = progress.getTotalBytes();
            } else {
                episode.downloadedBytes = 0;
                episode.totalBytes = 0;
            }
        }
    }

    /**
     * Uses the progressMediaId that cpyEpisodeFields stored, so only the representative episode of
     * each row is refreshed. The counts are reset to 0 when HLSCache has no progress.
     */
    public void updateProgressV(List<CachingVideo> videos) {
        for (CachingVideo video : videos) {
            Progress progress = hlsCache.getProgress(video.progressMediaId);
            if (progress != null) {
                video.progressBytes = progress.getDownloadedBytes();
                video.progressTotalBytes = progress.getTotalBytes();
            } else {
                video.progressBytes = 0;
                video.progressTotalBytes = 0;
            }
        }
    }

    /**
     * Returns whatever HLSCache.proxyHLSVideo gives for the mediaId. This one-argument overload is
     * different from the four-argument call in doDownload that starts a download.
     */
    public String getCacheUrl(String mediaId) {
        return hlsCache.proxyHLSVideo(mediaId);
    }

    /**
     * Stores the playback position for the episode. Failures are ignored, and no observer is
     * notified.
     */
    public void updateViewedPercent(String mediaId, float percent, int viewedPos) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            dao.updateEpisodeViewedPercentByMediaId(mediaId, percent, viewedPos);
        } catch (SQLException e) {
        }
    }

    @Nullable
    public OfflineCacheEpisode queryEpisodeByMediaId(String mediaId) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            return dao.queryEpisodeByMediaId(mediaId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both for a missing row and for a query error. The error is printed.
     */
    @Nullable
    public OfflineCacheEpisode queryEpisodeByVideoIdIndex(String videoId, int episodeIndex) {
        try {
            return dbHelper.getOfflineCacheDao().queryEpisodeByVideoIdIndex(videoId, episodeIndex);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gathers the IDs of all finished episodes of the given videos and removes them in one call.
     * If a query throws, the error is printed and finishCb is never called.
     */
    public void deleteFinishedVideos(final Iterable<String> videoIds, final Action0 finishCb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    List<Integer> episodeIds = new ArrayList<>();
                    for (String videoId : videoIds) {
                        List<OfflineCacheEpisode> episodes = dao.queryFinishedEpisodesByVideoId(videoId);
                        for (OfflineCacheEpisode episode : episodes) {
                            episodeIds.add(episode.id);
                        }
                    }
                    _deleteEpisodesByEpisodeId(episodeIds);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishCb.call();
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as deleteFinishedVideos, but for unfinished episodes. A download in progress is removed
     * from HLSCache along with its row.
     */
    public void deleteNotFinishedVideos(final Iterable<String> videoIds, final Action0 finishCb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    List<Integer> episodeIds = new ArrayList<>();
                    for (String videoId : videoIds) {
                        List<OfflineCacheEpisode> episodes = dao.queryNotFinishedEpisodesByVideoId(videoId);
                        for (OfflineCacheEpisode episode : episodes) {
                            episodeIds.add(episode.id);
                        }
                    }
                    _deleteEpisodesByEpisodeId(episodeIds);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishCb.call();
                        }
                    });
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * finishCb is always posted, because _deleteEpisodesByEpisodeId catches its own SQLException.
     */
    public void deleteEpisodesByEpisodeId(final Iterable<Integer> episodeIdsSet, final Action0 finishCb) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                _deleteEpisodesByEpisodeId(episodeIdsSet);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishCb.call();
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread, unlike the executor-based queries. The long count
     * is cast to int.
     */
    public void getCachingEpisodeCnt(Action2<Integer, Exception> cb) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            long cnt = dao.queryNotFinishEpisodeCnt();
            cb.call((int) cnt, null);
        } catch (SQLException e) {
            cb.call(null, e);
        }
    }

    /**
     * Counts every stored episode, whatever its state, synchronously. cb gets null and the error
     * when the query fails.
     */
    public void getEpisodesCnt(Action2<Integer, Exception> cb) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            long cnt = dao.queryEpisodesCnt();
            cb.call((int) cnt, null);
        } catch (SQLException e) {
            cb.call(null, e);
        }
    }

    /**
     * Loads the episodes first so their mediaIds are known, deletes their cached files in
     * HLSCache, and only then deletes the rows. Afterwards the queue is retried on the main
     * thread, because a deleted episode may have been the one downloading.
     */
    private void _deleteEpisodesByEpisodeId(Iterable<Integer> episodeIdsSet) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            List<OfflineCacheEpisode> episodes = dao.queryEpisodes(episodeIdsSet);
            for (OfflineCacheEpisode episode : episodes) {
                hlsCache.deleteCache(episode.mediaId);
            }
            dao.deleteEpisodes(episodeIdsSet);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    tryStartDownloadNext();
                    observable.setChanged();
                    observable.notifyObservers();
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the stored m3u8Url and mediaId without a new auth request; an episode lacking them
     * goes back to waiting (0).
     */
    private void continueDownload() {
        // Picks up episodes still marked downloading (1), as left from an earlier run.
        try {
            List<OfflineCacheEpisode> episodes = dbHelper.getOfflineCacheDao().queryEpisodesByDownloadState(DownloadState.DOWNLOAD_STATE_DOWNLOADING);
            for (OfflineCacheEpisode episode : episodes) {
                if (episode.m3u8Url == null || episode.mediaId == null) {
                    updateEpisodeDownloadStateToDbByEpisodeId(episode.id, DownloadState.DOWNLOAD_STATE_WAIT);
                } else {
                    doDownload(episode.m3u8Url, episode.mediaId);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the chosen episode the row's representative: its state, IDs and quality. The byte
     * counts stay at their previous values, 0 for a new row, when HLSCache has no progress.
     */
    private void cpyEpisodeFields(OfflineCacheEpisode cachingEpisode, CachingVideo resVideo) {
        resVideo.downloadState = cachingEpisode.downloadState;
        resVideo.progressMediaId = cachingEpisode.mediaId;
        resVideo.progressEpisodeIndex = cachingEpisode.episodeIndex;
        resVideo.progressEpisodeId = cachingEpisode.id;
        resVideo.progressQuality = cachingEpisode.quality;
        Progress progress = hlsCache.getProgress(resVideo.progressMediaId);
        if (progress != null) {
            resVideo.progressBytes = progress.getDownloadedBytes();
            resVideo.progressTotalBytes = progress.getTotalBytes();
        }
    }

    /**
     * Stores the auth result on the episode row. Later lookups by mediaId, such as those in the
     * HLSCache callbacks and in doDownload, rely on the row holding that mediaId.
     */
    private void setCheckAuthInfoToDb(int episodeId, CheckAuthUrlRes res) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            dao.updateCheckAuthRes(episodeId, res);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the HLSCache download with a default CacheVideoConfig. On success, it checks whether
     * the episode was deleted or paused while the request was running and acts on it, and it
     * restarts the storage and network monitor.
     */
    private void doDownload(String url, final String mediaId) {
        CacheVideoConfig config = new CacheVideoConfig();
        hlsCache.proxyHLSVideo(url, mediaId, config, new HLSCache.ProxyHLSVideoCallback() {
            @Override
            public void onSuccess(String localUrl, int[] bandWidths) {
                Log.d(TAG, "onSuccess() called with: localUrl = [" + localUrl + "], bandWidths = [" + Arrays.toString(bandWidths) + "]");
                try {
                    OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
                    OfflineCacheEpisode episode = dao.queryEpisodeByMediaId(mediaId);
                    // If the row was deleted during the request, the freshly created cache is
                    // deleted too. If it was paused, HLSCache is paused to match.
                    if (episode == null) {
                        hlsCache.deleteCache(mediaId);
                    } else if (episode.downloadState == DownloadState.DOWNLOAD_STATE_PAUSE) {
                        hlsCache.pause(mediaId);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // Removing any pending run before posting keeps a single copy of the monitor
                // scheduled, however many downloads succeed.
                mainHandler.removeCallbacks(downloadingMonitorRunnable);
                mainHandler.post(downloadingMonitorRunnable);
            }

            @Override
            public void onFail(Exception e) {
                Log.d(TAG, "onFail() called with: e = [" + e + "]");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEpisodeDownloadStateToDbByMediaId(mediaId, DownloadState.DOWNLOAD_STATE_ERROR);
                        tryStartDownloadNext();
                    }
                });
            }
        });
    }

    /**
     * Writes and notifies only when the state really changes, so setting an episode to its current
     * state neither touches the database nor wakes observers.
     */
    private void updateEpisodeDownloadStateToDbByMediaId(String mediaId, int newDownloadState) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            OfflineCacheEpisode episode = dao.queryEpisodeByMediaId(mediaId);
            if (episode != null && episode.downloadState != newDownloadState) {
                episode.downloadState = newDownloadState;
                dao.updateEpisode(episode);
                observable.setChanged();
                observable.notifyObservers();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same rule as the mediaId variant, but it returns the episode, changed or not. It returns
     * null for a missing row or a failed query.
     */
    private OfflineCacheEpisode updateEpisodeDownloadStateToDbByEpisodeId(int episodeId, int newDownloadState) {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            OfflineCacheEpisode episode = dao.queryEpisode(episodeId);
            if (episode != null && episode.downloadState != newDownloadState) {
                episode.downloadState = newDownloadState;
                dao.updateEpisode(episode);
                observable.setChanged();
                observable.notifyObservers();
            }
            return episode;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the video row and a waiting (0) episode row with a null mediaId and m3u8Url, and
     * inserts both in one dao call. An SQLException reaches the caller, which passes it to its
     * callback.
     */
    private Pair<OfflineCacheVideo, OfflineCacheEpisode> addEpisodeToDb(String videoId, String categoryId, String mediaAssetsId, int episodeIndex, MediaParams.QualityType quality, GetVideoInfoRes getVideoInfoRes) throws SQLException {
        OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
        OfflineCacheVideo video = new OfflineCacheVideo();
        video.videoId = videoId;
        video.categoryId = categoryId;
        video.mediaAssetsId = mediaAssetsId;
        video.name = getVideoInfoRes.name;
        video.nameZh = getVideoInfoRes.nameZh;
        video.posterUrl = getVideoInfoRes.posterUrl;
        video.totalEpisodeCnt = getVideoInfoRes.totalEpisodeCnt;
        OfflineCacheEpisode episode = new OfflineCacheEpisode();
        episode.episodeIndex = episodeIndex;
        episode.mediaId = null;
        episode.quality = quality;
        episode.videoId = videoId;
        episode.m3u8Url = null;
        episode.posterUrl = getVideoInfoRes.episodePosterUrl;
        episode.downloadState = DownloadState.DOWNLOAD_STATE_WAIT;

        dao.insert(video, episode);
        observable.setChanged();
        observable.notifyObservers();

        return Pair.create(video, episode);
    }

    /**
     * True only when the count of downloading episodes is exactly 0. A failed count query counts
     * as false, so nothing new starts.
     */
    private boolean canStartDownload() {
        try {
            OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            if (dao.queryDownloadingEpisodeCnt() == 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Result holder filled in by the two parallel requests in getVideoInfo.
     */
    private static class GetVideoInfoRes {
        String nameZh;
        String name;
        String posterUrl;
        String episodePosterUrl;
        boolean supportOfflineDownload;
        int totalEpisodeCnt;
    }

    /**
     * Sends the two requests at once and merges their results. The one-element arrays give the
     * anonymous handlers a mutable error slot and counter. Only a failure of the first request, or
     * an error while reading its response, fails the whole call. If only the second request fails,
     * cb still gets the result, with a null episodePosterUrl.
     */
    private void getVideoInfo(final String videoId, final int episodeIndex, final Action2<GetVideoInfoRes, Exception> cb) {
        final GetVideoInfoRes getVideoInfoRes = new GetVideoInfoRes();

        final Exception[] exception = {null};

        final int[] finishCnt = {0};

        // Reports the result once both requests have finished
        final Action0 finishFunc = new Action0() {
            @Override
            public void call() {
                finishCnt[0]++;
                // cb runs when the second of the two completions arrives, in whichever order the
                // two requests finish.
                if (finishCnt[0] == 2) {
                    if (exception[0] != null) {
                        cb.call(null, exception[0]);
                    } else {
                        cb.call(getVideoInfoRes, null);
                    }
                }
            }
        };

        N39A24GetVideoInfo req = new N39A24GetVideoInfo(videoId);
        req.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A24GetVideoInfo.Response>() {
            @Override
            public void onDeliverSuccess(N39A24GetVideoInfo.Response response) {
                // Any exception while reading the nested response fields, such as one from a null
                // part of the response, is recorded and reported to cb instead of the result.
                try {
                    getVideoInfoRes.name = response.i.name;
                    getVideoInfoRes.nameZh = response.i.arg_list.vod_info.alias_name;
                    getVideoInfoRes.posterUrl = response.i.img_h;
                    getVideoInfoRes.supportOfflineDownload = "1".equals(response.i.arg_list.vod_info.offline_download_support);
                    getVideoInfoRes.totalEpisodeCnt = response.i.arg_list.vod_info.index_count;
                } catch (Exception e) {
                    exception[0] = e;
                }
                finishFunc.call();
            }

            @Override
            public void onDeliverError(Exception e) {
                exception[0] = e;
                finishFunc.call();
            }
        });
        APIManager.getInstance().execute(req);

        N39A30GetVideoIndexList listReq = new N39A30GetVideoIndexList(videoId,9999, "asc");
        listReq.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A30GetVideoIndexList.Response>() {

            @Override
            public void onDeliverSuccess(N39A30GetVideoIndexList.Response response) {
                try {
                    // Scans for the entry whose index equals episodeIndex and takes its image. An
                    // exception here is swallowed, and the poster then stays null.
                    for (N39A30GetVideoIndexList.Response.Index indexS : response.il.i.index_list.index) {
                        if (indexS.index == episodeIndex) {
                            getVideoInfoRes.episodePosterUrl = indexS.img;
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                finishFunc.call();
            }

            @Override
            public void onDeliverError(Exception e) {
                finishFunc.call();
            }
        });
        APIManager.getInstance().execute(listReq);
    }

    /**
     * Performs a guest login, then sends N51A8ApplyPlay for the episode with the quality's enum
     * name. cb gets the chosen URL, the parsed quality, the mediaId and checked_product_id, or an
     * exception.
     */
    private void checkAuthAndGetUrl(final String videoId, final String categoryId, final String mediaAssetsId, final int episodeIndex, final MediaParams.QualityType quality, final Action2<CheckAuthUrlRes, Exception> cb) {
        GuestAccoutUtils.guestLogin(new Runnable() {
            @Override
            public void run() {
                N51A8ApplyPlay n51A8ApplyPlay = new N51A8ApplyPlay(categoryId, mediaAssetsId, videoId, 0, episodeIndex, quality.name(), "", "", "");
                n51A8ApplyPlay.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A8ApplyPlay.Response>() {
                    @Override
                    public void onDeliverSuccess(N51A8ApplyPlay.Response response) {
                        try {
                            // Only the state string "0" counts as success. Any other state turns
                            // the result object's toString into the exception message.
                            if ("0".equals(response.result.state)) {
                                CheckAuthUrlRes checkAuthUrlRes = new CheckAuthUrlRes();
                                // Uses url_backup when url is null or empty, as TextUtils.isEmpty
                                // decides.
                                checkAuthUrlRes.url = TextUtils.isEmpty(response.video.index.media.url) ? response.video.index.media.url_backup : response.video.index.media.url;
                                // The quality is trimmed and upper-cased before valueOf, so " abc
                                // " is looked up as "ABC". A name that matches no constant throws
                                // IllegalArgumentException, which the catch below routes to the
                                // error path.
                                checkAuthUrlRes.quality = MediaParams.QualityType.valueOf(response.video.index.media.quality.trim().toUpperCase());
                                checkAuthUrlRes.mediaId = response.video.index.media.id;
                                checkAuthUrlRes.checkedProductId = response.arg_list.checked_product_id;
                                cb.call(checkAuthUrlRes, null);
                            } else {
                                cb.call(null, new Exception(response.result.toString()));
                            }
                        } catch (Exception e) {
                            onDeliverError(e);
                        }
                    }

                    @Override
                    public void onDeliverError(Exception e) {
                        cb.call(null, e);
                    }
                });
                APIManager.getInstance().execute(n51A8ApplyPlay);
            }
        });
    }

    /**
     * Marks the first waiting episode as downloading before the asynchronous auth request. A
     * second call made meanwhile then finds a downloading episode and returns. When the auth
     * fails, the episode is marked failed (4) and the method calls itself to try the next waiting
     * episode.
     */
    private void tryStartDownloadNext() {
        if (!canStartDownload()) {
            return;
        }
        try {
            final OfflineCacheDao dao = dbHelper.getOfflineCacheDao();
            final OfflineCacheEpisode waitEpisode = dao.queryFirstWaitEpisode();
            if (waitEpisode == null) {
                // With nothing left to start, the storage and network monitor is unscheduled.
                mainHandler.removeCallbacks(downloadingMonitorRunnable);
                return;
            }
            final OfflineCacheVideo video = dao.queryVideo(waitEpisode.videoId);
            assert video != null;
            updateEpisodeDownloadStateToDbByEpisodeId(waitEpisode.id, DownloadState.DOWNLOAD_STATE_DOWNLOADING);
            checkAuthAndGetUrl(video.videoId, video.categoryId, video.mediaAssetsId, waitEpisode.episodeIndex, waitEpisode.quality, new Action2<CheckAuthUrlRes, Exception>() {
                @Override
                public void call(CheckAuthUrlRes res, Exception e) {
                    if (e != null) {
                        updateEpisodeDownloadStateToDbByEpisodeId(waitEpisode.id, DownloadState.DOWNLOAD_STATE_ERROR);
                        tryStartDownloadNext();
                    } else {
                        // The auth result is stored before the download starts, so the HLSCache
                        // callbacks can find the episode by this mediaId.
                        setCheckAuthInfoToDb(waitEpisode.id, res);
                        doDownload(res.url, res.mediaId);
                    }
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks HLSCache to pause every unfinished episode. Only downloading (1) and waiting (0)
     * episodes are stored as paused, so failed (4) and network-waiting (5) episodes keep their
     * states. The queue is not retried, and nothing remains waiting for it to start.
     */
    private void pauseAll() {
        try {
            List<OfflineCacheEpisode> episodes = dbHelper.getOfflineCacheDao().queryAllNotFinishedEpisodes();
            for (OfflineCacheEpisode episode : episodes) {
                hlsCache.pause(episode.mediaId);
                if (episode.downloadState == DownloadState.DOWNLOAD_STATE_DOWNLOADING || episode.downloadState == DownloadState.DOWNLOAD_STATE_WAIT) {
                    updateEpisodeDownloadStateToDbByEpisodeId(episode.id, DownloadState.DOWNLOAD_STATE_PAUSE);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Row model for one unfinished episode. equals and hashCode cover every field, byte counts
     * included, so two snapshots of the same episode taken at different progress are unequal.
     */
    public static class CachingEpisode implements GetEpisodeId {
        public int episodeIndex;
        public int downloadState;
        public String posterUrl;
        public long totalBytes;
        public long downloadedBytes;
        public String mediaId;
        public int episodeId;
        public MediaParams.QualityType quality;

        @Override
        public int getEpisodeId() {
            return episodeId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CachingEpisode that = (CachingEpisode) o;

            if (episodeIndex != that.episodeIndex) return false;
            if (downloadState != that.downloadState) return false;
            if (totalBytes != that.totalBytes) return false;
            if (downloadedBytes != that.downloadedBytes) return false;
            if (episodeId != that.episodeId) return false;
            if (mediaId != null ? !mediaId.equals(that.mediaId) : that.mediaId != null)
                return false;
            if (posterUrl != null ? !posterUrl.equals(that.posterUrl) : that.posterUrl != null)
                return false;
            return quality == that.quality;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier hash. Each long is folded into an int by XOR-ing its high and
            // low 32 bits.
            int result = mediaId != null ? mediaId.hashCode() : 0;
            result = 31 * result + episodeIndex;
            result = 31 * result + (posterUrl != null ? posterUrl.hashCode() : 0);
            result = 31 * result + downloadState;
            result = 31 * result + (int) (totalBytes ^ (totalBytes >>> 32));
            result = 31 * result + (int) (downloadedBytes ^ (downloadedBytes >>> 32));
            result = 31 * result + episodeId;
            result = 31 * result + (quality != null ? quality.hashCode() : 0);
            return result;
        }
    }

    /**
     * Parsed result of the auth request. doDownload uses only url and mediaId, but the whole
     * object is passed to setCheckAuthInfoToDb.
     */
    public static class CheckAuthUrlRes {
        public String url;
        public MediaParams.QualityType quality;
        public String mediaId;
        public String checkedProductId;
    }

    /**
     * Row model for one finished episode. size is HLSCache's total byte count, or 0 when it has no
     * progress entry.
     */
    public static class CachedEpisode implements GetEpisodeId {
        public int episodeIndex;
        public String posterUrl;
        public long size;
        public float viewedPercent;
        public String mediaId;
        public int episodeId;
        public MediaParams.QualityType quality;

        @Override
        public int getEpisodeId() {
            return episodeId;
        }
    }

    /**
     * Row model for a video with finished episodes. The fields ending in Only are filled in only
     * for single-episode videos, and viewedEpisodeIndex only for multi-episode ones.
     */
    public static class CachedVideo implements GetVideoId {
        public String name;
        public String posterUrl;
        public long size;
        public int episodeIndexOnly;
        public MediaParams.QualityType qualityOnly;
        public float viewedPercentOnly;
        public String mediaIdOnly;
        public int totalEpisodeCnt;
        public int finishedEpisodeCnt;
        public int viewedEpisodeIndex;
        public String videoId;
        public String categoryId;
        public String assetId;

        @Override
        public String getVideoId() {
            return videoId;
        }
    }

    /**
     * Row model for a video with unfinished episodes. The fields starting with progress describe
     * its single representative episode, chosen in getCachingVideos.
     */
    public static class CachingVideo implements GetVideoId {
        public String name;
        public String posterUrl;
        public boolean isMultiEpisode;
        public long progressTotalBytes;
        public long progressBytes;
        public int downloadState;

        public int progressEpisodeIndex;
        public int progressEpisodeId;
        public String progressMediaId;
        public MediaParams.QualityType progressQuality;
        public String videoId;

        @Override
        public String getVideoId() {
            return videoId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CachingVideo that = (CachingVideo) o;

            if (downloadState != that.downloadState) return false;
            if (progressTotalBytes != that.progressTotalBytes) return false;
            if (progressBytes != that.progressBytes) return false;
            if (progressEpisodeIndex != that.progressEpisodeIndex) return false;
            if (progressEpisodeId != that.progressEpisodeId) return false;
            if (isMultiEpisode != that.isMultiEpisode) return false;
            if (name != null ? !name.equals(that.name) : that.name != null) return false;
            if (posterUrl != null ? !posterUrl.equals(that.posterUrl) : that.posterUrl != null)
                return false;
            if (progressMediaId != null ? !progressMediaId.equals(that.progressMediaId) : that.progressMediaId != null)
                return false;
            if (progressQuality != that.progressQuality) return false;
            // Every field takes part, byte counts included, so a refreshed progress value makes
            // the same video compare unequal.
            return videoId != null ? videoId.equals(that.videoId) : that.videoId == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (posterUrl != null ? posterUrl.hashCode() : 0);
            result = 31 * result + downloadState;
            result = 31 * result + (progressMediaId != null ? progressMediaId.hashCode() : 0);
            result = 31 * result + (int) (progressTotalBytes ^ (progressTotalBytes >>> 32));
            result = 31 * result + (int) (progressBytes ^ (progressBytes >>> 32));
            result = 31 * result + progressEpisodeIndex;
            result = 31 * result + progressEpisodeId;
            result = 31 * result + (progressQuality != null ? progressQuality.hashCode() : 0);
            result = 31 * result + (isMultiEpisode ? 1 : 0);
            result = 31 * result + (videoId != null ? videoId.hashCode() : 0);
            return result;
        }
    }

}
