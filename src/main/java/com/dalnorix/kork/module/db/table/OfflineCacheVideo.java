/*
 * ORMLite table that describes one offline-cached video, keyed by videoId, with names, poster URL,
 * episode count and category or asset ids.
 */
package com.dalnorix.kork.module.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A table stores the video of cached video.
 */

@DatabaseTable
public class OfflineCacheVideo {
    public static final String COLUMN_VIDEO_ID  = "videoId";
    /**
     * Primary key stored under the column name given by COLUMN_VIDEO_ID.
     */
    @DatabaseField(id = true, columnName = COLUMN_VIDEO_ID)
    public String videoId;

    @DatabaseField
    public String name;

    @DatabaseField
    public String nameZh;

    @DatabaseField
    public String posterUrl;

    @DatabaseField
    public int totalEpisodeCnt;

    @DatabaseField
    public String categoryId;

    @DatabaseField
    public String mediaAssetsId;
}
