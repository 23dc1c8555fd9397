/*
 * Reads and updates the Message table through the shared DatabaseHelper for the message center
 * screens. A screen calls onCreate to take the helper and onDestroy to drop it. Each public method
 * in between runs synchronously and reports through its callback before returning, giving either a
 * result or the caught exception. getMsgBeans and hasMsgUnread share the whereValidMsg filter, so
 * the list and the unread check see the same set of messages.
 */
package com.dalnorix.kork.page.msgcenter;

import android.content.Context;
import android.support.annotation.Nullable;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.dalnorix.kork.module.db.DatabaseHelper;
import com.dalnorix.kork.module.db.table.Message;
import com.dalnorix.kork.utils.ObjectsUtils;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.kork.utils.action.Action2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MsgService {
    /**
     * Lists the valid messages newest first, turning each into a MsgBean whose checked flag starts
     * false.
     */
    public void getMsgBeans(Action2<List<MsgBean>, Exception> callback) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        try {
            QueryBuilder<Message, String> queryBuilder = this.dbHelper.getMessageDao().queryBuilder();
            Where<Message, String> where = queryBuilder.where();
            this.whereValidMsg(where);
            // false means descending order, so the latest send_time comes first.
            queryBuilder.orderBy("send_time", false);
            List<Message> messages = queryBuilder.query();

            List<MsgBean> msgBeans = new ArrayList<>();
            for (Message message : messages) {
                MsgBean msgBean = new MsgBean();
                msgBean.id = message.id;
                // send_time holds seconds and Date takes milliseconds; the long literal keeps the
                // product in long range, so 1500000000 becomes 1500000000000.
                msgBean.date = new Date(message.send_time * 1000L);
                msgBean.title = message.title;
                msgBean.senderName = message.sender_name;
                msgBean.senderAvatar = message.sender_image;
                msgBean.action = message.action;
                msgBean.actionParams = message.action_params;
                msgBean.isRead = message.isRead;

                msgBeans.add(msgBean);
            }

            callback.call(msgBeans, null);
        } catch (Exception e) {
            callback.call(null, e);
        }
    }

    public void hasMsgUnread(Action2<Boolean, Exception> callback) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        try {
            QueryBuilder<Message, String> queryBuilder = this.dbHelper.getMessageDao().queryBuilder();
            Where<Message, String> where = queryBuilder.where();
            // Adds isRead = false on top of the valid-message filter; any count above zero yields
            // true.
            this.whereValidMsg(where).and().eq("isRead", false);

            callback.call(queryBuilder.countOf() > 0, null);
        } catch (Exception e) {
            callback.call(null, e);
        }
    }

    @Nullable
    public Message queryForId(String msgId) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        Message message = null;
        try {
            message = this.dbHelper.getMessageDao().queryForId(msgId);
        } catch (Exception ignored) {
        }
        return message;
    }

    /**
     * Keeps rows with topic 0 that carry a non-empty action or a non-empty content_image. A column
     * counts as present only if it is neither null nor an empty string. The built clause is
     * returned so callers can chain further conditions.
     */
    private Where<Message, String> whereValidMsg(Where<Message, String> where) throws SQLException {
        return where.and(where.eq("topic", 0),
                where.or(
                        where.and(
                                where.isNotNull("action"),
                                where.ne("action", "")
                        ),
                        where.and(
                                where.isNotNull("content_image"),
                                where.ne("content_image", "")
                        )
                )
        );
    }

    public void deleteMsgs(List<String> ids, Action1<Exception> callback) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        try {
            // All ids go into one deleteIds call; the callback receives null on success or the
            // exception.
            this.dbHelper.getMessageDao().deleteIds(ids);
            callback.call(null);
        } catch (Exception e) {
            callback.call(e);
        }
    }

    public void setRead(String msgId, Action1<Exception> callback) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        try {
            UpdateBuilder<Message, String> updateBuilder = this.dbHelper.getMessageDao().updateBuilder();
            // Only the isRead column of the row with this id is changed.
            updateBuilder.where().idEq(msgId);
            updateBuilder.updateColumnValue("isRead", true);
            updateBuilder.update();

            callback.call(null);
        } catch (Exception e) {
            callback.call(e);
        }
    }

//    #region --- 消息详情
    public void getMsgDetail(String msgId, Action2<MsgDetailBean, Exception> callback) {
        ObjectsUtils.requireNonNull(this.dbHelper);

        try {
            Message message = this.dbHelper.getMessageDao().queryForId(msgId);
            // A missing row is reported as a null detail with a null error, which the detail
            // screen treats as a failure.
            if (message == null)
                callback.call(null, null);
            else {
                MsgDetailBean msgDetailBean = new MsgDetailBean();
                msgDetailBean.id = msgId;
                // content_image holds comma-separated image URLs, so "a.jpg,b.jpg" gives a
                // two-item list. A null value throws here and reaches the callback as its error.
                msgDetailBean.imgs = Arrays.asList(message.content_image.split(","));
                callback.call(msgDetailBean, null);
            }
        } catch (Exception e) {
            callback.call(null, e);
        }
    }

    static class MsgDetailBean {
        public String id;
        /**
         * A fixed-size list backed by the split array.
         */
        public List<String> imgs;
    }
//    #endregion

    static class MsgBean {
        public String id;
        public Date date;
        public String title;
        public String senderName;
        public String senderAvatar;
        public String action;
        public String actionParams;
        public boolean isRead;
        /**
         * Selection flag used only by the list's edit mode; it is not stored in the database and
         * starts false.
         */
        public boolean checked;
    }

    /**
     * Null until onCreate and again after onDestroy; each public method passes it to
     * ObjectsUtils.requireNonNull before use.
     */
    private DatabaseHelper dbHelper;

    public void onCreate(Context context) {
        // Takes the shared helper instance; the context argument is not used.
        this.dbHelper = DatabaseHelper.getInstance();
    }

    public void onDestroy() {
        // Drops the reference, so the service should not be used after its screen is destroyed.
        this.dbHelper = null;
    }
}
