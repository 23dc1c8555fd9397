/*
 * Keeps an in-memory cache of the server's play-history list per user and sends add, delete and
 * fetch requests for it. Every request is wrapped in RequestAdapterWrapper. Its success path
 * stores the returned list under the current user's id, then forwards to the caller and posts a
 * RequestRecordFinishEvent. The isRecorded lookups and getAll read only that cache, so their
 * answers depend on the last accepted server response. Every read and write keys on
 * AccountManager's current user id, so switching users exposes a different cached list.
 */
package com.dalnorix.kork.module;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N40AAddVideo;
import com.dalnorix.kork.entity.N40AGetVideoList;
import com.dalnorix.kork.entity.N40ARemoveVideo;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.event.RequestRecordFinishEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.IOUtils;

public final class RecordManager {

    private static volatile RecordManager instance = null;

    /**
     * Maps user id to the last accepted list response; release sets it to null, which is why
     * readers check it for null.
     */
    private Map<String, N40AVideoList> dataMap;

    private RecordManager() {
        dataMap = new HashMap<>();
    }

    /**
     * 单例,线程安全
     */
    public synchronized static RecordManager getInstance() {
        // Lazily creates the instance; after release the next call builds a fresh, empty one.
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    public ArrayList<N40AVideoList.Index> getAll() {
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        // Returns the cached list itself, not a copy, so changes by callers alter the cache; any
        // missing link, such as a cached response whose l is null, yields a new empty list.
        return (dataMap == null || dataMap.size() == 0 || dataMap.get(userId) == null || dataMap.get(userId).l == null || dataMap.get(userId).l.il == null) ? new ArrayList<N40AVideoList.Index>(0) : dataMap.get(userId).l.il;
    }


    /**
     * @return a copy of the recorded item, or null if the episode is not recorded
     */
    public N40AVideoList.Index isRecorded(String video_id, int episode_index) {
        N40AVideoList.Index recordItem = null;
        // A negative episode, empty id or empty cache returns null without touching the account.
        if (dataMap == null || dataMap.size() == 0 || TextUtils.isEmpty(video_id) || episode_index < 0) {
            return recordItem;
        }
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        if (dataMap.get(userId) != null) {
            for (N40AVideoList.Index record : getAll()) {
                // equalsIgnoreCase(null) is false, so records without a video_id entry are
                // skipped.
                if (video_id.equalsIgnoreCase(record.arg_list.get("video_id"))) {
                    // A missing or non-numeric index parses to 0, so such a record matches episode
                    // 0; "3" gives 3, "abc" gives 0.
                    int index = BaseUtils.string2Int(record.arg_list.get("video_index"), 0);
                    if (index == episode_index) {
                        // The match is cloned so callers can edit it without changing the cache.
                        recordItem = IOUtils.clone(record);
                        break;
                    }
                }
            }
        }
        return recordItem;
    }

    /**
     * @return a copy of the recorded item, or null if the video is not recorded
     */
    public N40AVideoList.Index isRecorded(String video_id) {
        N40AVideoList.Index recordItem = null;
        if (dataMap == null || dataMap.size() == 0 || TextUtils.isEmpty(video_id)) {
            return recordItem;
        }
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        if (dataMap.get(userId) != null) {
            // Returns the first record in list order for this video, whatever its episode.
            for (N40AVideoList.Index record : getAll()) {
                if (video_id.equalsIgnoreCase(record.arg_list.get("video_id"))) {
                    recordItem = IOUtils.clone(record);
                    break;
                }
            }
        }
        return recordItem;
    }

    public void insert(String video_id, final int video_type,
                       int video_index, String tstv_begin_time,
                       String tstv_time_len, long played_time_len,
                       long video_time_len, String media_asset_id,
                       String category_id, final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {

        N40AAddVideo recordVideo = new N40AAddVideo("add_playlist_v2");
        if (listener != null) {
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        } else {
            // Without a listener the inner adapter stores the response and ignores errors; the
            // wrapper also stores it, so the same list is written twice.
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
                @Override
                public void onDeliverSuccess(N40AVideoList result) {
                    update(result);
                }

                @Override
                public void onDeliverError(Exception error) {
                }
            }));
        }
        recordVideo.nns_video_id = video_id;
        recordVideo.nns_video_type = video_type;
        recordVideo.nns_video_index = video_index;
        recordVideo.nns_tstv_begin_time = tstv_begin_time;
        recordVideo.nns_tstv_time_len = tstv_time_len;
        recordVideo.nns_played_time_len = played_time_len;
        recordVideo.nns_media_asset_id = media_asset_id;
        recordVideo.nns_category_id = category_id;
        // video_time_len is divided by 1000 with truncation, e.g. 125999 gives 125, while
        // played_time_len is sent unscaled.
        recordVideo.nns_time_len = video_time_len / 1000;
        APIManager.getInstance().execute(recordVideo);
    }

    public void insert(MediaParams mediaParams,
                       final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        N40AAddVideo recordVideo = new N40AAddVideo("add_playlist_v2");
        if (listener != null) {
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        } else {
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
                @Override
                public void onDeliverSuccess(N40AVideoList result) {
                    update(result);
                }

                @Override
                public void onDeliverError(Exception error) {
                }
            }));
        }
        recordVideo.nns_video_id = mediaParams.getVideoId();
        // The enum ordinal is sent, so reordering the enum constants changes the value the server
        // receives.
        recordVideo.nns_video_type = mediaParams.getRuntime().getVideoType().ordinal();
        recordVideo.nns_video_index = mediaParams.getRuntime().getSelectedEpisodeIndex();
        // Time-shift start and length are fixed to "0" in this overload.
        recordVideo.nns_tstv_begin_time = "0";
        recordVideo.nns_tstv_time_len = "0";
        recordVideo.nns_played_time_len = mediaParams.getRuntime().getMediaPosition();
        recordVideo.nns_media_asset_id = mediaParams.getMediaAssetsId();
        recordVideo.nns_category_id = mediaParams.getCategoryId();
        // Unlike the other overload, this length is multiplied by 60, e.g. 45 gives 2700, into the
        // same field.
        recordVideo.nns_time_len = mediaParams.getRuntime().getTime_len() * 60;
        APIManager.getInstance().execute(recordVideo);
    }

    /**
     * A null or empty set sends nothing, and the listener is never called.
     */
    public void remove(final Set<String> record_ids, final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        if (record_ids != null && !record_ids.isEmpty()) {
            StringBuilder record_ids_string = new StringBuilder();
            for (String record_id : record_ids) {
                // Ids are joined with a trailing comma in the set's iteration order, e.g.
                // {"a","b"} gives "a,b,".
                record_ids_string.append(record_id).append(",");
            }
            N40ARemoveVideo recordVideo = new N40ARemoveVideo("delete_playlist_v2");
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(listener));
            recordVideo.nns_playlist_id = record_ids_string.toString();
            APIManager.getInstance().execute(recordVideo);
        }
    }

    public void remove(String record_id, final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        // An empty id sends nothing and leaves the listener uncalled.
        if (!record_id.isEmpty()) {
            N40ARemoveVideo recordVideo = new N40ARemoveVideo("delete_playlist_v2");
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(listener));
            recordVideo.nns_playlist_id = record_id;
            APIManager.getInstance().execute(recordVideo);
        }
    }

    /**
     * 清空
     */
    public void removeAll(final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        // Deletes only the records returned by the last accepted fetch; with nothing cached for
        // this user no request is sent, and an empty cached list sends an empty id string.
        if (dataMap.get(userId) != null) {
            StringBuilder playlist_id_string = new StringBuilder();
            for (N40AVideoList.Index index : getAll())
                playlist_id_string.append(index.id).append(",");

            N40ARemoveVideo recordVideo = new N40ARemoveVideo("delete_playlist_v2");
            recordVideo.setOnRequestAdapter(new RequestAdapterWrapper(listener));
            recordVideo.nns_playlist_id = playlist_id_string.toString();
            APIManager.getInstance().execute(recordVideo);
        }
    }


    /**
     * 更新历史记录
     */
    private void update(N40AVideoList recordVideoList) {
        // Only results with state 0 or 10001 are accepted; a null response or any other state
        // leaves the cache as it was.
        if (recordVideoList == null || recordVideoList.result == null || !(recordVideoList.result.state == 0 || recordVideoList.result.state == 10001)) {
            return;
        }
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        // The whole entry for the user is replaced, not merged.
        dataMap.put(userId, recordVideoList);
    }


    /**
     * Even without a listener the wrapper still refreshes the cache and posts the finish event.
     */
    public void sync() {
        sync(null);
    }

    /**
     * 同步历史记录数据
     */
    public void sync(final HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        // Fetches the full list, whose response replaces the current user's cache entry.
        N40AGetVideoList recordVideos = new N40AGetVideoList("get_playlist_v2");
        recordVideos.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        APIManager.getInstance().execute(recordVideos);
    }


    public static void release() {
        if (instance != null) {
            // Clears the current user's list before the map and instance are dropped.
            instance.clearAll();
            instance.dataMap = null;
            instance = null;
        }
    }


    public void clearAll() {
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        if (dataMap != null && dataMap.get(userId) != null && dataMap.get(userId).l != null && dataMap.get(userId).l.il != null) {
            // Empties the cached list in place without contacting the server, so lists earlier
            // returned by getAll also become empty.
            dataMap.get(userId).l.il.clear();
        }
    }


    /**
     * Updates the cache before the caller's listener runs, so the listener sees the new data via
     * getAll; the finish event follows either outcome so subscribers can stop waiting.
     */
    private class RequestAdapterWrapper extends HttpClientAgent.OnRequestAdapter<N40AVideoList> {
        private HttpClientAgent.OnRequestAdapter<N40AVideoList> requestAdapter;

        public RequestAdapterWrapper(HttpClientAgent.OnRequestAdapter<N40AVideoList> requestAdapter) {
            this.requestAdapter = requestAdapter;
        }

        @Override
        public void onDeliverSuccess(N40AVideoList result) {
            update(result);
            if (requestAdapter != null) {
                requestAdapter.onDeliverSuccess(result);
            }
            EventBus.getDefault().post(new RequestRecordFinishEvent());
        }

        @Override
        public void onDeliverError(Exception error) {
            // Errors leave the cache unchanged.
            if (requestAdapter != null) {
                requestAdapter.onDeliverError(error);
            }
            EventBus.getDefault().post(new RequestRecordFinishEvent());
        }
    }
}
