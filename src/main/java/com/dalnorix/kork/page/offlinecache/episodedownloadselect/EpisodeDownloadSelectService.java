/*
 * Fetches and merges what the episode picker needs, and overlays locally stored cache states on
 * it. getVideoAndEpisodeInfo starts two requests, one for the video info and one for the episode
 * index list. Each request stores its response in a one-slot array and calls a shared finish
 * action, and the second completion merges both into VideoEpisodeData. The callback then receives
 * either the data or the exception hit while merging. syncDownloadState writes each episode's
 * state from the database into the given list in place.
 */
package com.dalnorix.kork.page.offlinecache.episodedownloadselect;

import android.util.SparseArray;

import com.dalnorix.kork.entity.N39A24GetVideoInfo;
import com.dalnorix.kork.entity.N39A30GetVideoIndexList;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.utils.action.Action2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pinwheel.agility.net.HttpClientAgent;

public class EpisodeDownloadSelectService {
    private OfflineCacheModule cacheModule = OfflineCacheModule.getInstance();

    /**
     * 请求大节目和分集信息数据
     */
    void getVideoAndEpisodeInfo(String videoId, final Action2<VideoEpisodeData, Exception> cb) {
        //请求vod信息和分集信息
        final N39A24GetVideoInfo.Response[] videoInfoResp = new N39A24GetVideoInfo.Response[1];
        // One-element arrays let the anonymous callbacks write results into variables they can
        // only capture as final.
        final N39A30GetVideoIndexList.Response[] indexListResp = new N39A30GetVideoIndexList.Response[1];
        final int[] finishCnt = {0};
        final Action0 finishFn = new Action0() {
            @Override
            public void call() {
                // Error callbacks also count here, so the merge runs after both requests end,
                // whichever finishes last.
                finishCnt[0]++;
                if (finishCnt[0] == 2) {//完成两个请求后合并数据
                    try {
                        VideoEpisodeData data = new VideoEpisodeData();
                        // A failed request leaves its slot null, so the dereference throws and the
                        // catch hands the exception to cb. A failed index-list request, for
                        // example, ends as an error.
                        data.viewType = videoInfoResp[0].i.arg_list.vod_info.view_type;
                        data.name = videoInfoResp[0].i.name;
                        data.timeLen = videoInfoResp[0].i.arg_list.vod_info.time_len;
                        data.episodes = new ArrayList<>();
                        //清晰度列表
                        List<String> qs = Arrays.asList(videoInfoResp[0].i.arg_list.vod_info.definition.split(","));
                        data.qualities = new ArrayList<>();
                        for (String q : qs) {
                            data.qualities.add(MediaParams.QualityType.valueOf(q.toUpperCase()));
                        }
                        //分集
                        for (N39A30GetVideoIndexList.Response.Index index : indexListResp[0].il.i.index_list.index) {
                            Episode episode = new Episode();
                            episode.index = index.index;
                            episode.name = index.name;
                            // -1 marks an episode with no cache record until syncDownloadState
                            // fills in the real state.
                            episode.downloadState = -1;
                            data.episodes.add(episode);
                        }
                        cb.call(data, null);
                    } catch (Exception e) {
                        cb.call(null, e);
                    }

                }
            }
        };
        //第一个请求
        N39A24GetVideoInfo videoInfoReq = new N39A24GetVideoInfo(videoId);
        videoInfoReq.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A24GetVideoInfo.Response>() {
            @Override
            public void onDeliverSuccess(N39A24GetVideoInfo.Response response) {
                videoInfoResp[0] = response;
                finishFn.call();
            }

            @Override
            public void onDeliverError(Exception e) {
                finishFn.call();
            }
        });
        APIManager.getInstance().execute(videoInfoReq);


        //第二个请求
        N39A30GetVideoIndexList indexListReq = new N39A30GetVideoIndexList(videoId, 9999, "asc");
        indexListReq.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A30GetVideoIndexList.Response>() {
            @Override
            public void onDeliverSuccess(N39A30GetVideoIndexList.Response response) {
                indexListResp[0] = response;
                finishFn.call();
            }

            @Override
            public void onDeliverError(Exception e) {
                finishFn.call();
            }
        });
        APIManager.getInstance().execute(indexListReq);

    }

    static class VideoEpisodeData {
        List<Episode> episodes;
        String name;
        int timeLen;
        int viewType;
        List<MediaParams.QualityType> qualities;
    }

    /**
     * clone is shallow, which is enough because name is an immutable String and the other fields
     * are ints. It returns null only when super.clone throws.
     */
    static class Episode implements Cloneable {
        int index;
        int downloadState;
        String name;

        @Override
        public Episode clone() {
            Episode episode = null;
            try {
                episode = (Episode) super.clone();

            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return episode;
        }
    }

    /**
     * 从数据库同步各章节的下载状态
     */
    public void syncDownloadState(String videoId, List<Episode> data) {
        // Keys each database record by episodeIndex so list episodes can be matched by their
        // index. If two records share an index, the later one wins.
        List<OfflineCacheEpisode> dbEpisodes = cacheModule.queryEpisodesByVideoId(videoId);
        SparseArray<OfflineCacheEpisode> indexEpisodeMap = new SparseArray<>();
        for (OfflineCacheEpisode dbEpisode : dbEpisodes) {
            indexEpisodeMap.put(dbEpisode.episodeIndex, dbEpisode);
        }
        for (Episode datum : data) {
            OfflineCacheEpisode episode = indexEpisodeMap.get(datum.index);
            if (episode != null) {
                datum.downloadState = episode.downloadState;
            } else {
                // An episode whose record is gone goes back to -1 and can be queued again from the
                // picker.
                datum.downloadState = -1;
            }
        }

    }

}
