/*
 * Wraps the ORMLite DAOs for cached videos and cached episodes in the queries, updates, deletes
 * and counts the offline cache code needs. Episodes are found by their integer id, by mediaId, by
 * videoId with episodeIndex, or by downloadState, and several methods set the finished state apart
 * from every other state. Only insert touches both tables, and it does so in one transaction;
 * every other method works on a single table and passes SQLException on to the caller. Instances
 * come from DatabaseHelper.getOfflineCacheDao, which supplies both DAOs.
 */
package com.dalnorix.kork.module.db;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.DownloadState;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class OfflineCacheDao {
    /**
     * Video rows are keyed by their String videoId, episode rows by an Integer id.
     */
    private Dao<OfflineCacheVideo, String> videoDao;
    private Dao<OfflineCacheEpisode, Integer> episodeDao;

    OfflineCacheDao(Dao<OfflineCacheVideo, String> videoDao, Dao<OfflineCacheEpisode, Integer> episodeDao) {
        this.videoDao = videoDao;
        this.episodeDao = episodeDao;
    }

    /**
     * Both rows are written together: if either createOrUpdate throws, the transaction on the
     * video DAO's connection source rolls back and the call throws SQLException, so neither write
     * from this call is kept.
     */
    public void insert(final OfflineCacheVideo video, final OfflineCacheEpisode episode) throws SQLException {
        ConnectionSource connectionSource = videoDao.getConnectionSource();
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {
                    public Void call() throws Exception {
                        // createOrUpdate inserts when no row has the same id and updates that row
                        // otherwise, so inserting an already cached video again refreshes its
                        // fields.
                        OfflineCacheDao.this.videoDao.createOrUpdate(video);
                        OfflineCacheDao.this.episodeDao.createOrUpdate(episode);
                        return null;
                    }
                });
    }

    @Nullable
    public OfflineCacheEpisode queryEpisode(int episodeId) throws SQLException {
        OfflineCacheEpisode episode = this.episodeDao.queryForId(episodeId);
        return episode;
    }
    @Nullable
    public OfflineCacheEpisode queryEpisodeByMediaId(String mediaId) throws SQLException {
        OfflineCacheEpisode episode = this.episodeDao.queryBuilder()
                .where().eq("mediaId", mediaId)
                .queryForFirst();
        return episode;
    }

    /**
     * Builds one SQL IN clause over the given ids; ids with no row are simply absent from the
     * result.
     */
    public List<OfflineCacheEpisode> queryEpisodes(Iterable<Integer> episodeIds) throws SQLException {
        List<OfflineCacheEpisode> cacheEpisodes = this.episodeDao.queryBuilder()
                .where().in("id", episodeIds)
                .query();
        return cacheEpisodes;
    }

    public List<OfflineCacheEpisode> queryEpisodesByMediaId(Iterable<String> mediaIds) throws SQLException {
        List<OfflineCacheEpisode> cacheEpisodes = this.episodeDao.queryBuilder()
                .where().in("mediaId", mediaIds)
                .query();
        return cacheEpisodes;
    }

    public List<OfflineCacheVideo> queryVideos(Set<String> videoIds) throws SQLException {
        List<OfflineCacheVideo> cacheVideos = this.videoDao.queryBuilder()
                .where().in("videoId", videoIds)
                .query();
        return cacheVideos;
    }

    public void updateEpisode(OfflineCacheEpisode offlineCacheEpisode) throws SQLException {
        this.episodeDao.update(offlineCacheEpisode);
    }

    @Nullable
    public OfflineCacheVideo queryVideo(String videoId) throws SQLException {
        OfflineCacheVideo video = this.videoDao.queryForId(videoId);
        return video;
    }

    public List<OfflineCacheEpisode> queryAllFinishedEpisodes() throws SQLException {
        List<OfflineCacheEpisode> episodes = this.episodeDao.queryBuilder()
                .where().eq("downloadState", DownloadState.DOWNLOAD_STATE_FINISH)
                .query();
        return episodes;
    }

    public List<OfflineCacheEpisode> queryAllNotFinishedEpisodes() throws SQLException {
        List<OfflineCacheEpisode> episodes = this.episodeDao.queryBuilder()
                .where().ne("downloadState", DownloadState.DOWNLOAD_STATE_FINISH)
                .query();
        return episodes;
    }

    public List<OfflineCacheEpisode> queryEpisodesByVideoId(String videoId) throws SQLException {
        List<OfflineCacheEpisode> videos = this.episodeDao.queryBuilder()
                .where().eq("videoId", videoId)
                .query();
        return videos;
    }

    /**
     * Moves every not-yet-finished episode of the video to newDownloadState in one UPDATE, and
     * finished episodes keep their state. For example, if a video has three episodes, one
     * finished, one waiting and one downloading, only the last two change.
     */
    public void updateNotFinishedDownloadStateByVideoId(String videoId, int newDownloadState) throws SQLException {
        UpdateBuilder<OfflineCacheEpisode, Integer> ub = this.episodeDao.updateBuilder();
        ub.where().eq("videoId", videoId).and()
                .ne("downloadState", DownloadState.DOWNLOAD_STATE_FINISH);
        ub.updateColumnValue("downloadState", newDownloadState);
        ub.update();
    }

    /**
     * Overwrites the mediaId, quality, m3u8Url and checkedProductId of the single episode with
     * this id from the auth check result. Other columns, including downloadState, stay as they
     * are.
     */
    public void updateCheckAuthRes(int episodeId, OfflineCacheModule.CheckAuthUrlRes checkAuthUrlRes) throws SQLException {
        UpdateBuilder<OfflineCacheEpisode, Integer> ub = this.episodeDao.updateBuilder();
        ub.where().idEq(episodeId);
        ub.updateColumnValue("mediaId", checkAuthUrlRes.mediaId);
        ub.updateColumnValue("quality", checkAuthUrlRes.quality);
        ub.updateColumnValue("m3u8Url", checkAuthUrlRes.url);
        ub.updateColumnValue("checkedProductId", checkAuthUrlRes.checkedProductId);
        ub.update();
    }

    @Nullable
    public OfflineCacheEpisode queryFirstWaitEpisode() throws SQLException {
        OfflineCacheEpisode episode = this.episodeDao.queryBuilder()
                .where().eq("downloadState", DownloadState.DOWNLOAD_STATE_WAIT)
                .queryForFirst();
        return episode;
    }

    public List<OfflineCacheEpisode> queryEpisodesByDownloadState(int downloadState) throws SQLException {
        List<OfflineCacheEpisode> episodes = this.episodeDao.queryBuilder()
                .where().eq("downloadState", downloadState)
                .query();
        return episodes;
    }

    public List<OfflineCacheEpisode> queryNotFinishedEpisodesByVideoId(String videoId) throws SQLException {
        List<OfflineCacheEpisode> episodes = this.episodeDao.queryBuilder()
                .where().eq("videoId", videoId).and()
                .ne("downloadState", DownloadState.DOWNLOAD_STATE_FINISH)
                .query();
        return episodes;
    }

    public List<OfflineCacheEpisode> queryFinishedEpisodesByVideoId(String videoId) throws SQLException {
        List<OfflineCacheEpisode> episodes = this.episodeDao.queryBuilder()
                .where().eq("videoId", videoId).and()
                .eq("downloadState", DownloadState.DOWNLOAD_STATE_FINISH)
                .query();
        return episodes;
    }

    /**
     * Applies to every row sharing the mediaId and also stamps viewedTimestamp with the current
     * time, so one call records both the position and when it was watched.
     */
    public void updateEpisodeViewedPercentByMediaId(String mediaId, float viewedPercent, int viewedPos) throws SQLException {
        UpdateBuilder<OfflineCacheEpisode, Integer> ub = this.episodeDao.updateBuilder();
        ub.where().eq("mediaId", mediaId);
        ub.updateColumnValue("viewedPercent", viewedPercent);
        ub.updateColumnValue("viewedPos", viewedPos);
        // Dividing milliseconds by 1000 truncates, so 5,999 ms becomes 5; the result is then
        // narrowed to int.
        ub.updateColumnValue("viewedTimestamp", (int) (System.currentTimeMillis() / 1000)); // 秒级时间戳
        ub.update();
    }

    /**
     * Removes all episodes whose mediaId is in the given collection in one DELETE. Cached video
     * rows are not removed here.
     */
    public void deleteEpisodesByMediaId(Iterable<String> mediasIds) throws SQLException {
        DeleteBuilder<OfflineCacheEpisode, Integer> db = this.episodeDao.deleteBuilder();
        db.where().in("mediaId", mediasIds);
        db.delete();
    }

    public void deleteEpisodes(Iterable<Integer> episodeIds) throws SQLException {
        DeleteBuilder<OfflineCacheEpisode, Integer> db = this.episodeDao.deleteBuilder();
        db.where().in("id", episodeIds);
        db.delete();
    }

    /**
     * countOf runs SELECT COUNT(*) with the where clause, so only the count comes back from the
     * database, not the rows.
     */
    public long queryDownloadingEpisodeCnt() throws SQLException {
        QueryBuilder<OfflineCacheEpisode, Integer> qb = this.episodeDao.queryBuilder();
        qb.where().eq("downloadState", DownloadState.DOWNLOAD_STATE_DOWNLOADING);
        long cnt = qb.countOf();
        return cnt;
    }

    /**
     * With no where clause this counts every episode row, whatever its state.
     */
    public long queryEpisodesCnt() throws SQLException {
        QueryBuilder<OfflineCacheEpisode, Integer> qb = this.episodeDao.queryBuilder();
        long cnt = qb.countOf();
        return cnt;
    }

    public long queryNotFinishEpisodeCnt() throws SQLException {
        QueryBuilder<OfflineCacheEpisode, Integer> qb = this.episodeDao.queryBuilder();
        qb.where().ne("downloadState", DownloadState.DOWNLOAD_STATE_FINISH);
        long cnt = qb.countOf();
        return cnt;
    }

    /**
     * Returns null when no episode has both this videoId and this episodeIndex.
     */
    public OfflineCacheEpisode queryEpisodeByVideoIdIndex(String videoId, int episodeIndex) throws SQLException {
        OfflineCacheEpisode episode = this.episodeDao.queryBuilder()
                .where().eq("videoId", videoId)
                .and().eq("episodeIndex", episodeIndex)
                .queryForFirst();
        return episode;
    }

    /**
     * Returns early when both states are equal, since the UPDATE would change nothing. Otherwise
     * every episode in oldSate moves to newState in one statement, for example every downloading
     * row to the waiting state.
     */
    public void updateEpisodeDownloadStateByState(int oldSate, int newState) throws SQLException {
        if (oldSate == newState) {
            return;
        }
        UpdateBuilder<OfflineCacheEpisode, Integer> ub = this.episodeDao.updateBuilder();
        ub.where().eq("downloadState", oldSate);
        ub.updateColumnValue("downloadState", newState);
        ub.update();
    }
}
