/*
 * Keeps a process-wide cache of per-video statistics and metadata. The cache is loaded from
 * CacheManager when the singleton is first created and is written back only when save2Native is
 * called. Network fetches split video ids into batches of VIDEO_ID_MAX and send one request per
 * batch. Each response is merged into the cache through the matching addFromObj overload before
 * being forwarded to the caller's listener. getVideoData reads from that cache and hands back a
 * blank VideoData for unknown or empty ids.
 */
package com.dalnorix.kork.module;

import android.text.TextUtils;
import android.util.Log;

import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N39A6GetDataByVideoId;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.action.Action0;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.pinwheel.agility.net.HttpClientAgent.OnRequestAdapter;
import org.pinwheel.agility.util.BaseUtils;

public final class VideoDataProvider {
	/**
	 * Largest number of ids sent in one request; each batching loop below flushes after this many
	 * elements.
	 */
	public static final int VIDEO_ID_MAX = 20;
	private static final String TAG = "VideoDataProvider";
	private static final String KEY_CACHE = "video_data";
	private static VideoDataProvider instance = null;

	public static synchronized VideoDataProvider getInstance() {
		if (instance == null) {
			instance = new VideoDataProvider();
		}

		return instance;
	}

	/**
	 * Maps video id to VideoData. This is the object persisted by save2Native, so in-memory
	 * updates are not stored until that method runs.
	 */
	private VideoDataCache cache;

	private VideoDataProvider() {
		cache = CacheManager.getInstance().getObject(KEY_CACHE, VideoDataCache.class);

		// A missing stored object leaves the provider with an empty cache rather than null, so
		// later lookups need no null check.
		if (cache == null) {
			cache = new VideoDataCache();
		}
	}

	public void save2Native() {
		CacheManager.getInstance().setObject(KEY_CACHE, cache);
	}

	public VideoDataCache.VideoData getVideoData(String videoId) {
        VideoDataCache.VideoData result;

		if (TextUtils.isEmpty(videoId)) {
			result = new VideoDataCache.VideoData();
		} else {
            result = cache.datas.get(videoId);

            // The fallback object is not put into the cache, so changes a caller makes to it are
            // not kept.
            if (result == null) {
            	result = new VideoDataCache.VideoData();
            }
		}

		return result;
	}

	/**
	 * i is compared before it is incremented, so the batch flushes on the 20th id: 45 ids give
	 * requests of 20, 20 and 5. The same listener gets one callback per request.
	 */
	public void addFromNetwork(Set<String> videoIds, OnRequestAdapter listener) {
		int i = 1;
		Set<String> idList = new HashSet<>();
		for (String videoId:videoIds) {
			idList.add(videoId);

			if (i++ >= VIDEO_ID_MAX) {
				fromNetwork(idList, listener);
				i = 1;
				idList = new HashSet<>();
			}
		}

		if (idList.size() > 0) {
			fromNetwork(idList, listener);
		}
	}

	/**
	 * Uses the same batching as addFromNetwork, but each batch goes through the info-list request,
	 * whose merge also fills episode, duration and corner-mark fields.
	 */
	public void addFromNetworkFoTime(Set<String> videoIds, OnRequestAdapter listener) {
		int i = 1;
		Set<String> idList = new HashSet<>();
		for (String videoId:videoIds) {
			idList.add(videoId);

			if (i++ >= VIDEO_ID_MAX) {
				fromNetworkForTime(idList, listener);
				i = 1;
				idList = new HashSet<>();
			}
		}

		if (idList.size() > 0) {
			fromNetworkForTime(idList, listener);
		}
	}

    private void fromNetwork(Set<String> videoIds, final OnRequestAdapter listener) {
        N39A6GetDataByVideoId n39AGetDataByVideoId = new N39A6GetDataByVideoId(videoIds);
        n39AGetDataByVideoId.setOnRequestAdapter(new OnRequestAdapter<N39A6GetDataByVideoId.Response>() {
            @Override
            public void onDeliverSuccess(N39A6GetDataByVideoId.Response obj) {
                // The singleton cache is updated before the listener runs, so the listener can
                // read fresh values through getVideoData.
                VideoDataProvider.getInstance().addFromObj(obj);

                if (listener != null) {
                	listener.onDeliverSuccess(obj);
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                if (listener != null) {
                    listener.onDeliverError(e);
                }
            }
        });
        APIManager.getInstance().execute(n39AGetDataByVideoId);
    }

    private void fromNetworkForTime(Set<String> videoIds, final OnRequestAdapter listener) {
        N39A20GetVideoInfoList n39A20GetVideoInfoList = new N39A20GetVideoInfoList(videoIds);
        n39A20GetVideoInfoList.setOnRequestAdapter(new OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
			@Override
			public void onDeliverSuccess(N39A20GetVideoInfoList.Response obj) {
				VideoDataProvider.getInstance().addFromObj(obj);

				if (listener != null) {
					listener.onDeliverSuccess(obj);
				}
			}

			@Override
			public void onDeliverError(Exception e) {
				if (listener != null) {
					listener.onDeliverError(e);
				}
			}
		});
		// Unlike fromNetwork, this request is given an explicit N39A20GetVideoInfoList.DataParser
		// before it is executed.
		n39A20GetVideoInfoList.setDataParser(new N39A20GetVideoInfoList.DataParser());
		APIManager.getInstance().execute(n39A20GetVideoInfoList);
	}

	public void requestVideosInfo(Collection<String> videoIds, final Action0 finishCB) {
		// Ceiling division gives the number of requests the loop below sends: 45 ids give (45 +
		// 19) / 20 = 3. The loop flushes on element count rather than set size, so duplicate ids
		// still keep the count in step.
		final int requestCnt = (videoIds.size() + VIDEO_ID_MAX - 1) / VIDEO_ID_MAX;
		// A one-element array lets the anonymous callback increment a counter captured from this
		// method.
		final int[] finishCnt = new int[] {0};
		final Action0 finishFunc = new Action0() {
			@Override
			public void call() {
				finishCnt[0]++;
				// Success and error both count, so finishCB runs once every batch has answered
				// either way. With an empty collection requestCnt is 0, no request is sent and
				// finishCB is not called.
				if (finishCnt[0] >= requestCnt) {
					finishCB.call();
				}
			}
		};
		OnRequestAdapter listener = new OnRequestAdapter() {
			@Override
			public void onDeliverSuccess(Object obj) {
				finishFunc.call();
			}

			@Override
			public void onDeliverError(Exception e) {
				finishFunc.call();
			}
		};
		int i = 0;
		Set<String> idList = new HashSet<>();
		for (String videoId : videoIds) {
			idList.add(videoId);

			i++;
			if (i >= VIDEO_ID_MAX) {
				fromNetworkForTime(idList, listener);
				i = 0;
				idList = new HashSet<>();
			}
		}

		if (idList.size() > 0) {
			fromNetworkForTime(idList, listener);
		}
	}

    public void addFromObj(N39A6GetDataByVideoId.Response data) {
        if (data == null || data.l == null || data.l.il == null) {
            return;
        }

        for (N39A6GetDataByVideoId.Response.Il n39Data : data.l.il) {
            if (TextUtils.isEmpty(n39Data.id)) {
                continue;
            }

            VideoDataCache.VideoData videoData = new VideoDataCache.VideoData();

            // An existing entry is updated in place, so fields this response does not carry, such
            // as time_len or alias_name, keep their earlier values.
            if (cache.datas.containsKey(n39Data.id)) {
            	videoData = cache.datas.get(n39Data.id);
            }

            videoData.videoId = n39Data.id;
            videoData.score = n39Data.arg_list.score;
            videoData.total_click = n39Data.arg_list.total_click;
            videoData.collect_count = n39Data.arg_list.collect_count;
            videoData.good = n39Data.arg_list.good;
            videoData.bad = n39Data.arg_list.bad;

            cache.datas.put(videoData.videoId, videoData);
        }
    }

    public void addFromObj(N39A20GetVideoInfoList.Response data) {
		if (data == null || data.l == null || data.l.il == null) {
			return;
		}

		for (N39A20GetVideoInfoList.Response.Info infoBean:data.l.il) {
			// Entries lacking an id or any of the arg_list, dynamic_data or base_info blocks are
			// skipped instead of being partly stored.
			if (infoBean == null
					|| TextUtils.isEmpty(infoBean.id)
					|| infoBean.arg_list == null
					|| infoBean.arg_list.dynamic_data == null
					|| infoBean.arg_list.base_info == null) {
				continue;
			}

			VideoDataCache.VideoData videoData = new VideoDataCache.VideoData();

			if (cache.datas.containsKey(infoBean.id)) {
				videoData = cache.datas.get(infoBean.id);
			}

			videoData.videoId = infoBean.id;

			videoData.score = infoBean.arg_list.score;

			// If total_click fails to parse, collect_count is not attempted and both keep their
			// previous values. The entry is still stored with its other fields.
			try {
				videoData.total_click = Integer.parseInt(infoBean.arg_list.dynamic_data.total_click);
				videoData.collect_count = Integer.parseInt(infoBean.arg_list.dynamic_data.collect_count);
			} catch (NumberFormatException e) {
				Log.e(TAG, "Server data invalid with total_click:" + infoBean.arg_list.dynamic_data.total_click + " or collect_count:" + infoBean.arg_list.dynamic_data.collect_count);
			}

			// Numeric strings are converted with 0 passed as the fallback, and video_new_index and
			// new_index below are both filled from the same field.
			videoData.video_new_index = BaseUtils.string2Int(infoBean.arg_list.base_info.video_new_index,0);

			videoData.time_len = BaseUtils.string2Int(infoBean.arg_list.base_info.time_len_second,0);

			videoData.viewType = BaseUtils.string2Int(infoBean.arg_list.base_info.view_type,0);

			videoData.new_index_release_time = infoBean.arg_list.base_info.new_index_release_time;

			videoData.new_index = BaseUtils.string2Int(infoBean.arg_list.base_info.video_new_index,0);

			videoData.all_index = BaseUtils.string2Int(infoBean.arg_list.base_info.all_index, 0);

			// corner_mark is optional. Without it the corner image url is set to null, even if an
			// earlier response had set one.
			videoData.upleftCornerUrl = infoBean.arg_list.corner_mark == null ? null : infoBean.arg_list.corner_mark.corner_mark_img_1;

			videoData.alias_name = infoBean.arg_list.base_info.alias_name;

			cache.datas.put(videoData.videoId, videoData);
		}
	}
}
