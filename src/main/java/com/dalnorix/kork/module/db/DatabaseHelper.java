/*
 * Opens the app's SQLite database through ORMLite, builds its tables when the database is first
 * created and extends the schema on upgrade. It also hands out the data access objects the rest of
 * the db package uses. Callers reach it through getInstance, which obtains one shared helper from
 * OpenHelperManager with the application context. The DAO getters wrap getDao for each table
 * class, and getOfflineCacheDao pairs the video and episode DAOs into one OfflineCacheDao.
 */
package com.dalnorix.kork.module.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.dalnorix.kork.App;
import com.dalnorix.kork.module.db.table.Message;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.db.table.UserDo;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    private static final String DB_NAME = "mdata.db";
    /**
     * Raising this number makes SQLite call onUpgrade with the stored version as oldVersion, so a
     * bump only changes the schema if onUpgrade has a case for that old number.
     */
    private static final int DATABASE_VERSION = 2;

    private static DatabaseHelper instance;
    public static DatabaseHelper getInstance() {
        // The helper is created on the first call and reused afterwards, with the context taken
        // from App.instance at that moment.
        if (instance == null) {
            instance = OpenHelperManager.getHelper(App.instance, DatabaseHelper.class);
        }
        return instance;
    }

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        Log.d(TAG, "onCreate: ");
        // A SQLException here is logged and swallowed, so a failed table creation does not reach
        // the caller and the database still opens.
        try {
            TableUtils.createTable(connectionSource, Message.class);
            TableUtils.createTable(connectionSource, OfflineCacheVideo.class);
            TableUtils.createTable(connectionSource, OfflineCacheEpisode.class);
            TableUtils.createTable(connectionSource, UserDo.class);
            Log.d(TAG, "onCreate: done");
        } catch (SQLException e) {
            Log.d(TAG, "onCreate: ", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade() called with: oldVersion = [" + oldVersion + "], newVersion = [" + newVersion + "]");
        // Only oldVersion 1 has a step, which adds the episode, video and user tables with raw
        // SQL; any other oldVersion falls through and leaves the schema unchanged. The episode
        // table keeps episodeIndex and videoId unique together.
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("CREATE TABLE `offlinecacheepisode` (`checkedProductId` VARCHAR , `downloadState` INTEGER , `episodeIndex` INTEGER , `id` INTEGER PRIMARY KEY AUTOINCREMENT , `m3u8Url` VARCHAR , `mediaId` VARCHAR , `posterUrl` VARCHAR , `quality` VARCHAR , `videoId` VARCHAR , `viewedPercent` FLOAT , `viewedPos` INTEGER , `viewedTimestamp` INTEGER , UNIQUE (`episodeIndex`,`videoId`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `offlinecachevideo` (`categoryId` VARCHAR , `mediaAssetsId` VARCHAR , `name` VARCHAR , `nameZh` VARCHAR , `posterUrl` VARCHAR , `totalEpisodeCnt` INTEGER , `videoId` VARCHAR , PRIMARY KEY (`videoId`) )");
                sqLiteDatabase.execSQL("CREATE TABLE `userdo` (`id` VARCHAR , `productsJson` VARCHAR , PRIMARY KEY (`id`) )");
                break;
        }
        Log.d(TAG, "onUpgrade: done");
    }

    public Dao<Message, String> getMessageDao() throws SQLException {
        return getDao(Message.class);
    }
    /**
     * Each call builds a new OfflineCacheDao around the two DAOs that getDao returns for the video
     * and episode classes.
     */
    public OfflineCacheDao getOfflineCacheDao() throws SQLException {
        Dao<OfflineCacheVideo, String> videoDao = getDao(OfflineCacheVideo.class);
        Dao<OfflineCacheEpisode, Integer> episodeDao = getDao(OfflineCacheEpisode.class);
        return new OfflineCacheDao(videoDao, episodeDao);
    }
    public Dao<UserDo, String> getUserDao() throws SQLException {
        return getDao(UserDo.class);
    }
}
