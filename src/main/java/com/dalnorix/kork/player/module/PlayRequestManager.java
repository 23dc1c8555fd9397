/*
 * Issues the network requests a player needs for one media item, driven by a shared MediaParams
 * whose runtime state it reads and updates. Most request methods fill in a quality if none is set,
 * build a request from the selected category, asset, video, episode, day and time, tag it with TAG
 * and hand it to APIManager. Results reach subscribers asynchronously as EventBus events, with a
 * null payload when a request fails. Other methods write straight into the runtime: the resume
 * position from play records and the offline cache, the episode list, and the cast-button flag,
 * which originalMap caches per episode original id. cancelAll drops pending requests by tag, and
 * checkDownloadPermission turns network, login and auth state into a download code.
 */
package com.dalnorix.kork.player.module;

import android.util.Log;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N39A24GetVideoInfo;
import com.dalnorix.kork.entity.N39A30GetMediaByOriginalId;
import com.dalnorix.kork.entity.N39A30GetVideoIndexList;
import com.dalnorix.kork.entity.N39A32GetVideoRecomVideo;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.entity.N51A9ApplyPreView;
import com.dalnorix.kork.event.CheckAuthEvent;
import com.dalnorix.kork.event.GetUrlEvent;
import com.dalnorix.kork.event.RelateRecommendEvent;
import com.dalnorix.kork.event.VideoInfoEvent;
import com.dalnorix.kork.event.VodIndexListEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.module.RecordManager;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public class PlayRequestManager {

    /**
     * Used both as the log tag and as the request tag; because it is static, every instance tags
     * its requests with the same value.
     */
    public static final String TAG = PlayRequestManager.class.getSimpleName();

    /**
     * Shared with the caller and set only in the constructor. Only the first three request methods
     * check it for null; the others dereference it directly.
     */
    private MediaParams mediaParams;

    /**
     * Caches the getMediaByOriginalId answer per episode original id so repeated checks skip the
     * network. Only successful responses are stored, so an id whose request failed is queried
     * again on the next check.
     */
    private HashMap<String, Boolean> originalMap = new HashMap<>();

    public PlayRequestManager(MediaParams mediaParams) {
        this.mediaParams = mediaParams;
    }

    /**
     * 鉴权
     */
    public void checkAuthByParams() {
        if (null != mediaParams) {
            // The request sends getQuality().name(), so a missing quality is filled in with
            // autoSetQuality first.
            if (mediaParams.getRuntime().getQuality() == null) {
                mediaParams.getRuntime().autoSetQuality();
            }

            Log.i(TAG, "checkAuthByParams");
            // Day and time are read now, before guestLogin runs the callback; when absent they are
            // sent as empty strings.
            PlayBill.Day day = mediaParams.getRuntime().getSelectedDay();
            final PlayBill.Time time = mediaParams.getRuntime().getSelectedTime();
            // The request is built only when guestLogin runs this runnable, so episode index,
            // quality and ids are read at that moment rather than at the call.
            GuestAccoutUtils.guestLogin(new Runnable() {
                @Override
                public void run() {
                    N51A7CheckAuthByMedia request = new N51A7CheckAuthByMedia(
                            mediaParams.getCategoryId(),
                            mediaParams.getMediaAssetsId(),
                            mediaParams.getVideoId(),
                            formatVideoType(),
                            mediaParams.getRuntime().getSelectedEpisodeIndex(),
                            mediaParams.getRuntime().getQuality().name(),
                            day == null ? "" : day.getText(),
                            time == null ? "" : time.getBegin(),
                            time == null ? "" : time.getTimeLen());

                    request.setTag(TAG);
                    request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A7CheckAuthByMedia.Response>() {
                        @Override
                        public void onDeliverSuccess(N51A7CheckAuthByMedia.Response data) {
                            Log.i(TAG, "N51A7CheckAuthByMedia:" + data);
                            // A response without a result is reported exactly like a transport
                            // error, as a CheckAuthEvent carrying null.
                            if (data != null && data.result != null) {
                                EventBus.getDefault().post(new CheckAuthEvent(data));
                            } else {
                                EventBus.getDefault().post(new CheckAuthEvent(null));
                            }
                        }

                        @Override
                        public void onDeliverError(Exception error) {
                            EventBus.getDefault().post(new CheckAuthEvent(null));
                        }
                    });

                    APIManager.getInstance().execute(request);
                }
            });

            // Runs right away, without waiting for the guest login. It settles the cast-button
            // flag for the selected episode, from originalMap when this original id was checked
            // before, otherwise by querying.
            EpisodeList episodeList = mediaParams.getRuntime().getEpisode();
            if (episodeList != null) {
                EpisodeList.Episode episode = episodeList.getEpisode(mediaParams.getRuntime().getSelectedEpisodeIndex());
                if (episode != null) {
                    /** {@link #getMediaByOriginalId(String)} */
                    Boolean result = originalMap.get(episode.getOriginalId());
                    if (result != null) {
                        mediaParams.getRuntime().setCanShowDlnaBtn(result);
                    } else {
                        getMediaByOriginalId(episode.getOriginalId());
                    }
                }
            }
        }
    }

    /**
     * 获取播放的地址
     */
    public void getUriByParams() {
        if (null != mediaParams) {
            if (mediaParams.getRuntime().getQuality() == null) {
                mediaParams.getRuntime().autoSetQuality();
            }
            PlayBill.Day day = mediaParams.getRuntime().getSelectedDay();
            PlayBill.Time time = mediaParams.getRuntime().getSelectedTime();
            // Same nine parameters as the auth request, but sent at once with no guest login step.
            N51A8ApplyPlay request = new N51A8ApplyPlay(
                    mediaParams.getCategoryId(),
                    mediaParams.getMediaAssetsId(),
                    mediaParams.getVideoId(),
                    formatVideoType(),
                    mediaParams.getRuntime().getSelectedEpisodeIndex(),
                    mediaParams.getRuntime().getQuality().name(),
                    day == null ? "" : day.getText(),
                    time == null ? "" : time.getBegin(),
                    time == null ? "" : time.getTimeLen());

            request.setTag(TAG);
            request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A8ApplyPlay.Response>() {
                @Override
                public void onDeliverSuccess(N51A8ApplyPlay.Response data) {
                    // The response is forwarded as-is, even when null, so subscribers must handle
                    // null data.
                    EventBus.getDefault().post(new GetUrlEvent(data));
                }

                @Override
                public void onDeliverError(Exception error) {
                    EventBus.getDefault().post(new GetUrlEvent(null));
                }
            });

            APIManager.getInstance().execute(request);
        }
    }

    /**
     * 请求预览的播放地址
     */
    public void getPreUriByParams() {
        if (null != mediaParams) {
            if (mediaParams.getRuntime().getQuality() == null) {
                mediaParams.getRuntime().autoSetQuality();
            }
            PlayBill.Day day = mediaParams.getRuntime().getSelectedDay();
            PlayBill.Time time = mediaParams.getRuntime().getSelectedTime();
            // Like the auth request, this is sent only after guestLogin runs the callback. Its
            // result posts the same GetUrlEvent as getUriByParams, so the event type alone does
            // not tell a preview address from a full one.
            GuestAccoutUtils.guestLogin(new Runnable() {
                @Override
                public void run() {
                    N51A9ApplyPreView request = new N51A9ApplyPreView(
                            mediaParams.getCategoryId(),
                            mediaParams.getMediaAssetsId(),
                            mediaParams.getVideoId(),
                            formatVideoType(),
                            mediaParams.getRuntime().getSelectedEpisodeIndex(),
                            mediaParams.getRuntime().getQuality().name(),
                            day == null ? "" : day.getText(),
                            time == null ? "" : time.getBegin(),
                            time == null ? "" : time.getTimeLen());

                    request.setTag(TAG);
                    request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N51A8ApplyPlay.Response>() {
                        @Override
                        public void onDeliverSuccess(N51A8ApplyPlay.Response data) {
                            EventBus.getDefault().post(new GetUrlEvent(data));
                        }

                        @Override
                        public void onDeliverError(Exception error) {
                            EventBus.getDefault().post(new GetUrlEvent(null));

                        }
                    });

                    APIManager.getInstance().execute(request);
                }
            });
        }
    }

    /**
     * 获取视频信息
     *
     * @param isRetry 是否为重试
     */
    public void getVideoInfoByParams(final boolean isRetry) {
        // Sets the resume position before the info request goes out. An episode index above zero
        // looks up that episode's record; zero or below uses the video's latest record, which may
        // also change the selected episode. Both lookups run synchronously.
        if (mediaParams.getRuntime().getSelectedEpisodeIndex() > 0) {
            getPlayRecordIndexByParams();
        } else {
            getPlayRecordByParams();
        }

        N39A24GetVideoInfo request = new N39A24GetVideoInfo(mediaParams.getVideoId());
        request.setTag(TAG);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A24GetVideoInfo.Response>() {
            @Override
            public void onDeliverSuccess(N39A24GetVideoInfo.Response data) {
                if (data != null && data.i != null) {
                    // isRetry is passed unchanged into every event, success or failure, so the
                    // subscriber can tell a retry's answer apart.
                    EventBus.getDefault().post(new VideoInfoEvent(isRetry, data.i));
                } else {
                    EventBus.getDefault().post(new VideoInfoEvent(isRetry, null));
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                EventBus.getDefault().post(new VideoInfoEvent(isRetry, null));
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 获取视频信息的章节列表
     */
    public void getVideoIndexListByParams() {

        mediaParams.getRuntime().getViewType();

        String sort = "asc";//集数按升序排列

        N39A30GetVideoIndexList request = new N39A30GetVideoIndexList(mediaParams.getVideoId(), mediaParams.getRuntime().getAllIndex(), sort);
        request.setTag(TAG);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A30GetVideoIndexList.Response>() {
            @Override
            public void onDeliverSuccess(N39A30GetVideoIndexList.Response data) {
                // The converted list is stored on the runtime before the event is posted, so
                // subscribers that read the runtime see the new list.
                EpisodeList episodeList = EpisodeList.convertFrom(mediaParams, data);
                mediaParams.getRuntime().setEpisodeList(episodeList);
                EventBus.getDefault().post(new VodIndexListEvent(episodeList));
                EpisodeList.Episode episode = episodeList.getEpisode(mediaParams.getRuntime().getSelectedEpisodeIndex());
                // Queries the cast flag only when the selected episode has no cached answer, the
                // same rule checkAuthByParams applies.
                if (episode != null && originalMap.get(episode.getOriginalId()) == null) {
                    getMediaByOriginalId(episode.getOriginalId());
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                EventBus.getDefault().post(new VodIndexListEvent(null));
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 根据集的标识判断是否上画
     * {@link EpisodeList.Episode#getOriginalId()}
     */
    public void getMediaByOriginalId(final String originalId) {
        // Sends two ids: the runtime's own original id and the one of the episode being checked.
        N39A30GetMediaByOriginalId request = new N39A30GetMediaByOriginalId(mediaParams.getRuntime().getOriginalId(), originalId);
        request.setTag(TAG);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A30GetMediaByOriginalId.Response>() {
            @Override
            public void onDeliverSuccess(N39A30GetMediaByOriginalId.Response data) {
                // A response missing video_info or nns_tag counts as unsupported and is cached as
                // false.
                if (data != null && data.video_info != null && data.video_info.nns_tag != null) {
                    if (data.video_info.nns_tag.contains("26")) {//支持上画时显示上画按钮
                        mediaParams.getRuntime().setCanShowDlnaBtn(true);
                        originalMap.put(originalId, true);
                    } else {
                        mediaParams.getRuntime().setCanShowDlnaBtn(false);
                        originalMap.put(originalId, false);
                    }
                } else {
                    mediaParams.getRuntime().setCanShowDlnaBtn(false);
                    originalMap.put(originalId, false);
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                // An error only clears the flag and leaves originalMap untouched, so the next
                // check for this id queries again.
                mediaParams.getRuntime().setCanShowDlnaBtn(false);
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 记录播放记录的信息
     */
    public void addPlayRecordByParams() {
        // A record is written only for VOD playback that has advanced past zero and is not a
        // preview.
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD
                && mediaParams.getRuntime().getMediaPosition() > 0
                && !mediaParams.getRuntime().isPreView()) {
            //如果播放超过0，记录
            RecordManager.getInstance().insert(mediaParams, null);
            // For example, position 30000 with duration 120000 gives 0.25; a duration of zero or
            // less yields 0 instead of dividing by zero.
            float viewedPercent = mediaParams.getRuntime().getPlayerDuration() > 0
                    ? mediaParams.getRuntime().getMediaPosition() /
                    (float) mediaParams.getRuntime().getPlayerDuration() : 0f;//已观看百分比
            // The position is narrowed to int for the offline cache, so values beyond the int
            // range wrap.
            OfflineCacheModule.getInstance().updateViewedPercent(mediaParams.getRuntime().getMediaId(),
                    viewedPercent, (int) mediaParams.getRuntime().getMediaPosition());
        }
    }

    /**
     * 获取播放记录的开始时间
     */
    public void getPlayRecordByParams() {
        // Looks up the video's latest play record. played_time_len and video_index are parsed
        // through string2Int with 0 passed as the default.
        final N40AVideoList.Index index = RecordManager.getInstance().isRecorded(
                mediaParams.getVideoId());
        if (index != null) {
            int time = BaseUtils.string2Int(index.arg_list.get("played_time_len"), 0);
            int selectedEpisodeIndex = BaseUtils.string2Int(index.arg_list.get("video_index"), 0);
            // Replaces the selected episode with the recorded one, so later calls that read the
            // selected index use it.
            mediaParams.getRuntime().setSelectedEpisodeIndex(selectedEpisodeIndex);

            //在查询缓存表，看看有没有更为新的观看记录
            OfflineCacheEpisode episode = OfflineCacheModule.getInstance().queryEpisodeByVideoIdIndex(
                    mediaParams.getVideoId(), selectedEpisodeIndex);
            // A nonzero viewedPos in the offline cache takes precedence. Zero is treated as having
            // no position, so the record's time is used instead.
            if (episode != null && episode.viewedPos != 0) {
                mediaParams.getRuntime().setMediaPosition(episode.viewedPos);//如果缓存表存在更为新的观看记录，就使用缓存表中的记录
            } else {
                mediaParams.getRuntime().setMediaPosition(time);
            }
        } else {
            // A video with no record starts from position 0.
            mediaParams.getRuntime().setMediaPosition(0L);
        }
    }

    /**
     * 获取指定集播放记录的开始时间
     */
    public void getPlayRecordIndexByParams() {
        // Looks up both the record and the offline cache entry for the currently selected episode.
        // The cache is preferred whenever its position is nonzero, whether or not a record exists.
        final N40AVideoList.Index index = RecordManager.getInstance().isRecorded(
                mediaParams.getVideoId(), mediaParams.getRuntime().getSelectedEpisodeIndex());
        OfflineCacheEpisode episode = OfflineCacheModule.getInstance().queryEpisodeByVideoIdIndex(
                mediaParams.getVideoId(), mediaParams.getRuntime().getSelectedEpisodeIndex());
        if (episode != null && episode.viewedPos != 0) {
            mediaParams.getRuntime().setMediaPosition(episode.viewedPos);
        } else if (index != null) {
            // The record's time is multiplied by 1000 here, so a stored "90" becomes 90000.
            mediaParams.getRuntime().setMediaPosition(BaseUtils.string2Int(index.arg_list
                    .get("played_time_len"), 0) * 1000);
        } else {
            // When neither source has a position, playback starts from 0.
            mediaParams.getRuntime().setMediaPosition(0L);
        }
    }

    /**
     * 获取关联推荐信息
     */
    public void getRelateRecomByParams() {
        // Keyed by video, asset and category. A response missing l or l.il is reported as null,
        // the same as an error.
        N39A32GetVideoRecomVideo request = new N39A32GetVideoRecomVideo(mediaParams.getVideoId(),
                mediaParams.getMediaAssetsId(), mediaParams.getCategoryId());
        request.setTag(TAG);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A32GetVideoRecomVideo.Response>() {
            @Override
            public void onDeliverSuccess(N39A32GetVideoRecomVideo.Response data) {
                if (data != null && data.l != null && data.l.il != null) {
                    EventBus.getDefault().post(new RelateRecommendEvent(data.l.il));
                } else {
                    EventBus.getDefault().post(new RelateRecommendEvent(null));
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                EventBus.getDefault().post(new RelateRecommendEvent(null));
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * Maps the runtime video type to the code the requests send: VOD gives 0, any other type gives
     * 1.
     */
    private int formatVideoType() {
        return (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD ? 0 : 1);
    }

    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // Cancels every request tagged with TAG. Because TAG is static, this also reaches requests
        // issued by other instances of this class.
        APIManager.getInstance().cancel(TAG);
    }


    //region 下载相关
    public static final int DOWNLOAD_PERMISSION_NO = 0; //无法下载
    public static final int DOWNLOAD_PERMISSION_LOGIN = 1;   //需要登录
    public static final int DOWNLOAD_PERMISSION_OK = 2; //可以下载
    public static final int DOWNLOAD_PERMISSION_BUY = 3; //需要购买
    public static final int DOWNLOAD_PERMISSION_NEED_NETWORK = 4; //需要网络

    /**
     * Checks run in a fixed order. Network type 1 returns NEED_NETWORK before anything else.
     * Otherwise an item that does not support download gives NO; a supported item with no login
     * gives LOGIN; a logged-in user with auth passed gets OK; failed auth with a nonempty product
     * list gives BUY; anything else stays NO.
     */
    public int checkDownloadPermission() {
        int downloadPermission = DOWNLOAD_PERMISSION_NO;

        if (NetworkMonitorReceiver.getNetworkType(App.instance) == 1) {
            return DOWNLOAD_PERMISSION_NEED_NETWORK;
        }

        // Both flags are nullable Booleans, and null counts as false.
        boolean supportDownload = mediaParams.getRuntime().isSupportDownload() != null && mediaParams.getRuntime().isSupportDownload();
        boolean checkAuthPass = mediaParams.getRuntime().isCheckAuthPass() != null &&
                mediaParams.getRuntime().isCheckAuthPass();

        if (supportDownload) {
            if (!AccountManager.getInstance().isUserLogin()) {
                downloadPermission = DOWNLOAD_PERMISSION_LOGIN;
            } else {
                if (checkAuthPass) {
                    downloadPermission = DOWNLOAD_PERMISSION_OK;
                } else if (!mediaParams.getRuntime().getProductArrayList().isEmpty()) {
                    downloadPermission = DOWNLOAD_PERMISSION_BUY;
                }
            }
        }

        return downloadPermission;
    }
    //endregion
}
