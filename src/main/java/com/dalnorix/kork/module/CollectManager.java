/*
 * Keeps each user's favorites list in memory and sends add, delete and fetch requests through
 * APIManager. Every request gets a RequestAdapterWrapper. Its success callback stores the response
 * as the current user's list before calling the caller's listener. It posts
 * RequestCollectFinishEvent on success and error alike. isCollected, updateState and getAll read
 * only that stored list, so they reflect favorites only after sync or another request has
 * succeeded. Lists are keyed by the user id read at the moment each call runs.
 */
package com.dalnorix.kork.module;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N40AAddVideo;
import com.dalnorix.kork.entity.N40AGetVideoList;
import com.dalnorix.kork.entity.N40ARemoveVideo;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.event.RequestCollectFinishEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 收藏的影片管理器
 */
public final class CollectManager {
    /**
     * Created on demand and discarded by release; the map inside holds one response per user id.
     */
    private static volatile CollectManager instance = null;
    private Map<String, N40AVideoList> dataMap;

    public static synchronized CollectManager getInstance() {
        if (instance == null) {
            instance = new CollectManager();
        }
        return instance;
    }

    /**
     * Empties and drops the map and the instance, so the next getInstance builds a fresh, empty
     * manager.
     */
    public static void release() {
        if (instance != null) {
            instance.clearAll();
            instance.dataMap = null;
            instance = null;
        }
    }

    private CollectManager() {
        dataMap = new HashMap<>();
    }

    /**
     * 收藏是否已存在
     */
    public String isCollected(String video_id) {
        // The current user id is read before the emptiness checks, so AccountManager must return
        // user info even here.
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        // Returns null, meaning not collected, when nothing is cached for this user or video_id is
        // empty.
        if (dataMap == null || dataMap.size() == 0 ||
                TextUtils.isEmpty(video_id) || !dataMap.containsKey(userId)) {
            return null;
        }

        N40AVideoList data = dataMap.get(userId);
        if (data.l == null || data.l.il == null) {
            return null;
        }
        ArrayList<N40AVideoList.Index> list = data.l.il;
        for (N40AVideoList.Index index : list) {
            // Matches video_id case-insensitively against each entry's video_id argument and
            // returns that entry's collect id, the form remove expects.
            if (video_id.equalsIgnoreCase(index.arg_list.get("video_id"))) {
                return index.id;
            }
        }

        return null;
    }

    /**
     * 添加收藏
     */
    public void insert(String video_id, int video_type, int video_index,
                       String tstv_begin_time, String tstv_time_len,
                       long played_time_len, long time_len,
                       String media_asset_id,
                       String category_id, HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        N40AAddVideo request = new N40AAddVideo("add_collect_v2");
        request.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        request.nns_video_id = video_id;
        request.nns_video_type = video_type;
        request.nns_video_index = video_index;
        request.nns_tstv_begin_time = tstv_begin_time;
        request.nns_tstv_time_len = tstv_time_len;
        request.nns_played_time_len = played_time_len;
        request.nns_media_asset_id = media_asset_id;
        request.nns_category_id = category_id;
        // Long division truncates, e.g. a time_len of 90500 is sent as 90.
        request.nns_time_len = time_len / 1000;
        APIManager.getInstance().execute(request);
    }

    /**
     * 添加收藏
     */
    public void insert(MediaParams params, HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        N40AAddVideo request = new N40AAddVideo("add_collect_v2");
        request.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        request.nns_video_id = params.getVideoId();
        request.nns_video_type = MediaParams.convertVideoType(params.getRuntime().getVideoType());
        request.nns_video_index = params.getRuntime().getSelectedEpisodeIndex();
        // A missing day or time selection is sent as an empty string.
        request.nns_tstv_begin_time = params.getRuntime().getSelectedDay() == null ? "" :
                params.getRuntime().getSelectedDay().getText();
        request.nns_tstv_time_len = params.getRuntime().getSelectedTime() == null ? "" :
                params.getRuntime().getSelectedTime().getText();
        request.nns_played_time_len = params.getRuntime().getMediaPosition();
        request.nns_media_asset_id = params.getMediaAssetsId();
        request.nns_category_id = params.getCategoryId();
        // The runtime length is multiplied by 60, e.g. 45 is sent as 2700.
        request.nns_time_len = params.getRuntime().getTime_len() * 60;
        APIManager.getInstance().execute(request);
    }

    /**
     * 收藏状态切换
     */
    public void updateState(MediaParams params, HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        // The add-or-delete choice depends on the cached list, not the server: no collect id found
        // means add, otherwise that single id is deleted.
        String collectId = isCollected(params.getVideoId());
        if (TextUtils.isEmpty(collectId)) {
            insert(params, listener);
        } else {
            Set<String> set = new HashSet<>();
            set.add(collectId);
            remove(set, listener);
        }
    }

    /**
     * 批量取消收藏
     */
    public void remove(Set<String> collect_ids, HttpClientAgent.OnRequestAdapter<N40AVideoList> listener) {
        // A null or empty set sends nothing and never calls the listener.
        if (collect_ids == null || collect_ids.isEmpty()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Iterator iterator = collect_ids.iterator();
        while (iterator.hasNext()) {
            sb.append((String) iterator.next()).append(",");
        }

        // Drops the trailing comma, e.g. ids a and b build "a,b," and then "a,b"; the order
        // follows the set's iteration.
        String ids = sb.toString().substring(0, sb.length() - 1);
        N40ARemoveVideo request = new N40ARemoveVideo("delete_collect_v2");
        request.setOnRequestAdapter(new RequestAdapterWrapper(listener));
        request.nns_collect_id = ids;
        APIManager.getInstance().execute(request);
    }

    /**
     * 获取全部影片列表
     */
    public ArrayList<N40AVideoList.Index> getAll() {
        // Returns the cached list itself, or a new empty list when nothing is cached for the
        // current user.
        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        if (dataMap == null || dataMap.size() == 0 || dataMap.get(userId) == null
                || dataMap.get(userId).l == null || dataMap.get(userId).l.il == null) {
            return new ArrayList<>(0);
        } else {
            return dataMap.get(userId).l.il;
        }
    }

    public void update(N40AVideoList collects) {
        // Only responses with result state 0 or 10001 replace the cache; anything else, or a call
        // on a released manager, is ignored.
        if (dataMap == null || collects == null || collects.result == null ||
                !(collects.result.state == 0 || collects.result.state == 10001)) {
            return;
        }

        String userId = AccountManager.getInstance().getCurrentUserInfo().userId;
        // Stored under whichever user is logged in when update runs, replacing that user's
        // previous list.
        dataMap.put(userId, collects);
    }

    /**
     * 同步用户收藏列表
     */
    public void sync() {
        N40AGetVideoList get = new N40AGetVideoList("get_collect_list_v2");
        // No caller listener here; the wrapper alone stores the list and posts the finish event.
        get.setOnRequestAdapter(new RequestAdapterWrapper(null));
        APIManager.getInstance().execute(get);
    }

    public void clearAll() {
        if (dataMap != null) {
            dataMap.clear();
        }
    }

    /**
     * An inner class so it can update the enclosing manager's cache.
     */
    private class RequestAdapterWrapper extends HttpClientAgent.OnRequestAdapter<N40AVideoList> {

        private HttpClientAgent.OnRequestAdapter<N40AVideoList> requestAdapter;

        public RequestAdapterWrapper(HttpClientAgent.OnRequestAdapter<N40AVideoList> adapter) {
            requestAdapter = adapter;
        }

        @Override
        public void onDeliverSuccess(N40AVideoList n40AVideoList) {
            // Every successful response through the wrapper, including add and delete replies,
            // goes to update, which replaces the cached list if its state is accepted.
            CollectManager.this.update(n40AVideoList);
            if (requestAdapter != null) {
                requestAdapter.onDeliverSuccess(n40AVideoList);
            }
            // Posted after the listener runs, so subscribers see the cache already updated.
            EventBus.getDefault().post(new RequestCollectFinishEvent());
        }

        @Override
        public void onDeliverError(Exception e) {
            if (requestAdapter != null) {
                requestAdapter.onDeliverError(e);
            }
            // Errors post the same event, so subscribers cannot tell success from failure by the
            // event alone.
            EventBus.getDefault().post(new RequestCollectFinishEvent());
        }
    }
}
