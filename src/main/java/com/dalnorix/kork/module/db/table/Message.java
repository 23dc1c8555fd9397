/*
 * ORMLite entity that stores one received push message per row, keyed by the string id.
 * createMessage in STCMsgModule fills it from the server JSON. The COLUMN_ constants name the
 * columns that carry an explicit columnName, so queries can refer to them. Every other field uses
 * ORMLite's default column name, which is the field name.
 */
package com.dalnorix.kork.module.db.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A database table that stores the messages.
 */

@DatabaseTable
public class Message {
    public static final String COLUMN_ACTION            = "action";
    public static final String COLUMN_CONTENT_IMAGE     = "content_image";
    public static final String COLUMN_TOPIC             = "topic";
    public static final String COLUMN_SEND_TIME         = "send_time";
    public static final String COLUMN_IS_READ           = "isRead";
    /**
     * The id comes from the server message, so storing the same message twice fails on this
     * primary key.
     */
    @DatabaseField(id = true)
    public String id;
    @DatabaseField
    public int level;
    @DatabaseField
    public int type;
    @DatabaseField
    public String type_expound;
    @DatabaseField
    public String version;
    @DatabaseField
    public String title;
    @DatabaseField
    public String desc;
    @DatabaseField
    public String expire_time;
    @DatabaseField
    public String source;
    @DatabaseField(columnName = COLUMN_TOPIC)
    public int topic;
    @DatabaseField(columnName = COLUMN_SEND_TIME)
    public int send_time;
    /**
     * Holds the action name that parseAction switches on; action_params keeps the matching JSON
     * text.
     */
    @DatabaseField(columnName = COLUMN_ACTION)
    public String action;
    @DatabaseField
    public String action_params;
    @DatabaseField
    public String content_content;
    @DatabaseField(columnName = COLUMN_CONTENT_IMAGE)
    public String content_image;
    @DatabaseField
    public String sender_image;
    @DatabaseField
    public String sender_name;
    @DatabaseField
    public String remind_style;
    @DatabaseField
    public String show_style;
    @DatabaseField
    public String show_content_title;
    @DatabaseField
    public String show_content_image;
    @DatabaseField
    public int show_content_hide_time;
    /**
     * createMessage never sets this, so new rows start as false (unread).
     */
    @DatabaseField(columnName = COLUMN_IS_READ)
    public boolean isRead;
}
