/*
 * Keeps a TCP message connection open, stores each received message in the database and posts it
 * on EventBus. Qualifying image messages are shown as a popup dialog. init runs once on the main
 * process: it records host and port, registers for EventBus and calls reStart, which builds and
 * starts a task and closes any previous one. reStart runs again on disconnect, on error, or when
 * the report tags change after a user change. Popups are debounced and held back until
 * onStartupDialogStageFinish or showStartupCachedMsgDialog releases them; the startup listener is
 * finished by a dialog dismiss or an image load failure. parseAction is a separate static helper
 * that maps a stored action and its JSON to one callback.
 */
package com.dalnorix.kork.module.msg;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.MsgDialogActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.event.MsgDialogDismissEvent;
import com.dalnorix.kork.event.MsgRecvEvent;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.db.DatabaseHelper;
import com.dalnorix.kork.module.db.table.Message;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.Debouncer;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.utils.action.Action1;
import com.dalnorix.library.message.STCMsg;
import com.dalnorix.library.message.TcpRequestTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.util2.NumberUtils;

/**
 * Use to provide the msg functions, include:
 * 1. store messages as they are received.
 * 2. alert message when in visible activities.
 * 3. parse the action of a message to the page it should open.
 */

public class STCMsgModule {
    private static final String TAG = "STCMsgModule";
    /**
     * Topic value of ordinary messages; onMessage considers only this topic for a popup.
     */
    public static final int TOPIC_NORMAL = 0;

    /**
     * Gson target for the m_open_player params; video_type and video_index arrive as strings and
     * parseAction converts them to ints.
     */
    public static class ParamsMOpenPlayer {
        public String type;

        public String video_type;
        public String media_asset_id;
        public String category_id;
        public String video_id;
        public String video_series_id;
        public String video_import_id;
        public String cp_id;
        public String category_type;
        public String video_index;
        public String video_name;

    }

    public static class ParamsMOpenMediaAssetList {
        public String type;

        public String media_asset_name;
        public String media_asset_id;
        public String category_id;
        public String category_type;
        public String category_name;
    }

    /**
     * parseAction reads only url, and only the value sign_in_page leads to a callback.
     */
    public static class ParamsMOpenAppAppointPage {
        public String type;

        public String url;
        public String ext_data;
    }

    public static class ParamsMOpenSpecialPage {
        public String type;

        public String special_type;
        public String special_name;
        public String special_id;
    }

    public static class ParamsMOpenWeb {
        public String type;

        public String url;
        public String ext_data;
    }

    /**
     * Action names matched in parseAction; the message-detail action reads no params.
     */
    private static final String ACTION_M_OPEN_WEB               = "m_open_web";
    private static final String ACTION_M_OPEN_SPECIAL_PAGE      = "m_open_special_page";
    private static final String ACTION_M_OPEN_PLAYER            = "m_open_player";
    private static final String ACTION_M_OPEN_APP_APPOINT_PAGE  = "m_open_app_appoint_page";
    private static final String ACTION_M_OPEN_MEDIA_ASSET_LIST  = "m_open_media_asset_list";
    private static final String ACTION_M_OPEN_MESSAGE_DETAIL    = "m_open_message_detail";

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile STCMsgModule instance = null;
    private Context appContext;
    /**
     * Tags last handed to the task. Null means not yet computed; getReportTags fills it lazily and
     * recvUserChanged replaces it.
     */
    private Map<String, String> reportTags;
    private TcpRequestTask tcpRequestTask;
    private Handler handler;
    private DatabaseHelper databaseHelper;
    /**
     * Set by showStartupCachedMsgDialog. It is cleared after onFinish runs, whether from a dismiss
     * event, a failed image load or an empty cache.
     */
    private StartupMsgDialogShowListener startupMsgDialogShowListener;
    /**
     * Stays false until onStartupDialogStageFinish; while it is false, debounced popups are cached
     * instead of shown.
     */
    private boolean isStartupDialogFinish = false;
    /**
     * Only the latest held-back popup is kept, because a newer one overwrites both this field and
     * startupMsgContentImage.
     */
    private String startupMsgId;
    private String startupMsgContentImage;
    /**
     * Becomes true only after init succeeds on the main process, so calls from other processes
     * return early every time.
     */
    private boolean isInited = false;
    private String host;
    private int port;
    /**
     * DEBOUNCE_DIALOG_TIME is a compile-time constant, so it already equals 1000 here even though
     * it is declared below.
     */
    private Debouncer<Pair<String, String>> msgDialogDebouncer = new Debouncer<>(DEBOUNCE_DIALOG_TIME);
    private static final int DEBOUNCE_DIALOG_TIME = 1000;

    /**
     * Rebuilds the tags and reconnects only when some value differs, such as a new userId after
     * login. The task obtains the tags through getReportTags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvUserChanged(UserChangedEvent event) {
        Log.d(TAG, "recvUserChanged: begin");
        Map<String, String> newReportTags = createReportTags();
        if (!newReportTags.equals(reportTags)) {
            Log.d(TAG, "recvUserChanged: tags changed");
            reportTags = newReportTags;
            reStart();
        }
    }

    /**
     * Receive the msg dialog dismiss event, mean startup msg dialog finish show
     * @param event the dismiss event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recvMsgDialogDismiss(MsgDialogDismissEvent event) {
        // Clearing the listener after onFinish stops a later dismiss from finishing it twice.
        if (startupMsgDialogShowListener != null) {
            startupMsgDialogShowListener.onFinish();
            startupMsgDialogShowListener = null;
        }
    }

    private STCMsgModule() {
        // Bound to the main looper so showDialog runs Glide and starts activities on the UI
        // thread, whatever thread delivers messages.
        handler = new Handler(Looper.getMainLooper());
    }

    public static STCMsgModule getInstance() {
        if (instance == null) {
            synchronized (STCMsgModule.class) {
                if (instance == null) {
                    instance = new STCMsgModule();
                }
            }
        }

        return instance;
    }

    public void init(Context context, String host, int port) {
        Log.d(TAG, "init() called with: context = [" + context + "], host = [" + host + "], port = [" + port + "]");
        // Repeat calls return here; a call from a non-main process returns below before any state
        // is set.
        if (isInited) {
            return;
        }

        if (!Tools.isMainProcess(context)) {
            return;
        }

        // reStart passes appContext, host and port to the builder, so they must be set before it
        // runs.
        this.host = host;
        this.port = port;
        appContext = context.getApplicationContext();
        databaseHelper = DatabaseHelper.getInstance();
        EventBus.getDefault().register(this);
        reStart();
        isInited = true;
    }

    /**
     * Parse the action of the message.
     * @param action in message
     * @param actionParams in message
     * @param cb callback when the par result success.
     */
    public static void parseAction(@Nullable String action, String actionParams, ParseActionResultCallback cb) {
        // A null action, like an empty one via case "", calls unsupportedAction; any other
        // unlisted action calls no callback.
        if (action == null) {
            cb.unsupportedAction();
            return;
        }

        switch (action) {
            case ACTION_M_OPEN_MESSAGE_DETAIL : {
                cb.openMsgDetail();
                break;
            }

            case ACTION_M_OPEN_APP_APPOINT_PAGE : {
                ParamsMOpenAppAppointPage params = new Gson().fromJson(actionParams, ParamsMOpenAppAppointPage.class);
                if ("sign_in_page".equals(params.url)) {
                    cb.openSigninPage();
                }
                // Any url other than sign_in_page ends here with no callback.
                break;
            }

            case ACTION_M_OPEN_MEDIA_ASSET_LIST : {
                ParamsMOpenMediaAssetList params = new Gson().fromJson(actionParams, ParamsMOpenMediaAssetList.class);
                cb.openMediaAssetList(params.media_asset_name, params.media_asset_id, params.category_id);
                break;
            }

            case ACTION_M_OPEN_WEB : {
                ParamsMOpenWeb params = new Gson().fromJson(actionParams, ParamsMOpenWeb.class);
                cb.openWeb(params.url);
                break;
            }
            case ACTION_M_OPEN_SPECIAL_PAGE : {
                ParamsMOpenSpecialPage params = new Gson().fromJson(actionParams, ParamsMOpenSpecialPage.class);
                cb.openSpecialPage(params.special_name, params.special_id);
                break;
            }
            case ACTION_M_OPEN_PLAYER : {
                ParamsMOpenPlayer params = new Gson().fromJson(actionParams, ParamsMOpenPlayer.class);
                // video_type is a string index into VideoType.values(). An index below 0, or one
                // equal to or greater than the number of constants, calls unsupportedAction
                // instead of openPlayer.
                MediaParams.VideoType[] videoTypes = MediaParams.VideoType.values();
                int videoTypeIndex = NumberUtils.string2Int(params.video_type, 0);
                if (videoTypeIndex < 0 || videoTypeIndex >= videoTypes.length) {
                    cb.unsupportedAction();
                    break;
                }
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        videoTypes[videoTypeIndex],
                        params.video_id,
                        params.media_asset_id,
                        params.category_id
                )
                        .setVideoIndex(NumberUtils.string2Int(params.video_index, 0))
                        .setVideoName(params.video_name)
                        ;
                // The builder is handed back without being started, so the caller decides how to
                // launch the player.
                cb.openPlayer(builder);
                break;
            }
            case "": {
                cb.unsupportedAction();
                break;
            }
        }
    }

    /**
     * Start liston msg.
     */
    private synchronized void reStart() {
        // Synchronized so reconnects from onDisconnected, onError and recvUserChanged never build
        // two tasks at once. The old task is closed before the new one replaces it.
        Log.d(TAG, "reStart: begin");
        if (tcpRequestTask != null) {
            Log.d(TAG, "reStart: close last task.");
            tcpRequestTask.close();
        }

        // Each call builds a fresh task with its own callback and runs it on a new thread.
        tcpRequestTask = STCMsg.getInstance().with(appContext).build(host, port, new STCMsg.MsgCallback() {
            @Override
            public int onMessage(String msg) {
                Log.d(TAG, "onMessage() called with: msg = [" + msg + "]");
                try {
                    // Parsing, conversion and the insert share one try block. An exception
                    // anywhere drops the message with no event and no popup, for example when Gson
                    // leaves content, sender or show_content null, or when the insert fails.
                    APIMessage apiMessage = new Gson().fromJson(msg, APIMessage.class);
                    Message message = createMessage(apiMessage);
                    databaseHelper.getMessageDao().create(message);
                    // Posted only after the row was inserted.
                    EventBus.getDefault().post(new MsgRecvEvent(message));

                    if (message.topic == TOPIC_NORMAL &&
                            "popup".equals(message.remind_style) &&
                            "image".equals(message.show_style)) {
                        // popup image messages are shown in a dialog
                        handlePopMsg(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public int onConnected() {
                Log.d(TAG, "onConnected() called");
                return 0;
            }

            @Override
            public int onDisconnected() {
                Log.d(TAG, "onDisconnected() called");
                // A dropped connection replaces the task right away through reStart.
                reStart();
                return 0;
            }

            @Override
            public int onTagsChanged(HashMap<String, String> newTags) {
                Log.d(TAG, "onTagsChanged() called with: newTags = [" + newTags + "]");
                return 0;
            }

            @Override
            public int onError(int code, String msg) {
                Log.d(TAG, "onError() called with: code = [" + code + "], msg = [" + msg + "]");
                // Errors also reconnect by replacing the task, with no delay between attempts.
                reStart();
                return 0;
            }

            @Override
            public Map<String, String> getReportTags() {
                // Tags are computed the first time the task asks. The same map is returned until
                // recvUserChanged swaps it.
                if (reportTags == null) {
                    reportTags = createReportTags();
                }
                Log.d(TAG, "getReportTags() returned: " + reportTags);
                return reportTags;
            }
        });
        new Thread(tcpRequestTask).start();
    }

    /**
     * Create the report tags.
     * @return the report tags.
     */
    private Map<String, String> createReportTags() {
        Map<String, String> tags = new HashMap<>();
        tags.put("version", "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release");
        // Colons are stripped and letters uppercased, so aa:bb:cc becomes AABBCC.
        tags.put("mac", Tools.getMacAddress().replaceAll(":", "").toUpperCase());
        tags.put("userId", AccountManager.getInstance().getCurrentUserInfo().userId);
        tags.put("deviceId", Tools.getUniqueId());
        tags.put("languageType", Tools.getLanguage());
        return tags;
    }

    /**
     * Handle the message with `popup remind style` and `image show style` .
     * @param message the pop msg.
     */
    private void handlePopMsg(Message message) {
        if (!App.instance.hasActivityVisible()) {
            // if all activity not visible, do nothing.
            return;
        }

        // A level 1 message shows over any activity. Other levels are dropped, not cached, while
        // any visible activity is a PlayerActivity; for example, a level 2 popup during playback
        // never appears.
        boolean isNeedShowDialog = true;
        if (message.level != 1) {
            for (Activity activity : App.instance.getVisibleActivities()) {
                if (activity instanceof PlayerActivity) {
                    // Only a level 1 msg is shown while PlayerActivity is visible.
                    isNeedShowDialog = false;
                    break;
                }
            }
        }

        if (isNeedShowDialog) {
            // Only the id and the image go through the debouncer, because the dialog is opened by
            // id and needs only the image to be preloaded.
            msgDialogDebouncer.call(Pair.create(message.id, message.show_content_image), new Action1<Pair<String, String>>() {
                @Override
                public void call(Pair<String, String> pair) {
                    if (isStartupDialogFinish) {
                        // When the startup dialog finish, we can show the dialog.
                        showDialog(pair.first, pair.second);
                    } else {
                        // When the startup dialog not finish, we should cache the msg, and show it when the startup dialog finish.
                        Log.d(TAG, "put off msg dialog due to startup stage.");
                        startupMsgId = pair.first;
                        startupMsgContentImage = pair.second;
                    }
                }
            });
        }
    }

    /**
     * Create the message by received msg.
     */
    @NonNull
    private Message createMessage(APIMessage apiMessage) {
        // action_params is re-serialized from its raw JSON element into a string. parseAction
        // later parses that string into the params class for the action.
        Message message = new Message();
        message.level = apiMessage.level;
        message.version = apiMessage.version;
        message.id = apiMessage.id;
        message.topic = apiMessage.topic;
        message.type = apiMessage.type;
        message.type_expound = apiMessage.type_expound;
        message.title = apiMessage.title;
        message.action = apiMessage.action;
        message.action_params = new Gson().toJson(apiMessage.action_params);
        message.content_content = apiMessage.content.content;
        message.content_image = apiMessage.content.image;
        message.desc = apiMessage.desc;
        message.source = apiMessage.source;
        message.send_time = apiMessage.send_time;
        message.expire_time = apiMessage.expire_time;
        message.sender_name = apiMessage.sender.name;
        message.sender_image = apiMessage.sender.image;
        message.remind_style = apiMessage.remind_style;
        message.show_style = apiMessage.show_style;
        message.show_content_title = apiMessage.show_content.title;
        message.show_content_image = apiMessage.show_content.image;
        message.show_content_hide_time = apiMessage.show_content.hide_time;
        return message;
    }

    private void showDialog(final String msgId, final String show_content_img) {
        // Posts to the main thread and downloads the image with Glide first. Only when the file is
        // ready does it open MsgDialogActivity over the top activity, using the message id.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Glide.with(appContext).load(show_content_img).downloadOnly(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        Activity top = App.instance.getTopActivity();
                        if (top != null) {
                            MsgDialogActivity.start(top, msgId);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // No dialog will open, so no dismiss event will finish the startup listener.
                        if (startupMsgDialogShowListener != null) {
                            startupMsgDialogShowListener.onFinish();
                            startupMsgDialogShowListener = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Called when the startup dialog stage finish.
     */
    public void onStartupDialogStageFinish() {
        // Opens any cached popup. Passing null replaces any listener set earlier.
        isStartupDialogFinish = true;
        showStartupCachedMsgDialog(null);
    }

    /**
     * When the startup msg dialog cache, this method can force to show the cached dialog, and listener the show process.
     * CAUTION: pass null as arg, will make the listener never callback.
     * @param listener listen the startup msg dialog show result.
     */
    public void showStartupCachedMsgDialog(StartupMsgDialogShowListener listener) {
        // The listener is stored before showing so that a dismiss event or a load failure can
        // finish it later. onShow only means the dialog was requested, not that it is on screen.
        startupMsgDialogShowListener = listener;
        if (startupMsgId != null && startupMsgContentImage != null) {
            showDialog(startupMsgId, startupMsgContentImage);
            // Clearing the cache keeps the same popup from being shown twice.
            startupMsgId = null;
            startupMsgContentImage = null;
            if (listener != null) {
                listener.onShow();
            }
        } else {
            // With nothing cached, the listener is finished at once and cleared.
            if (listener != null) {
                listener.onFinish();
                startupMsgDialogShowListener = null;
            }
        }
    }

    /**
     * Gson shape of an incoming message; createMessage flattens its nested content, sender and
     * show_content into flat Message columns.
     */
    private static class APIMessage {
        public int level;
        public String version;
        public String id;
        public int topic;
        public int type;
        public String type_expound;
        public String title;
        public String action;
        /**
         * Kept as a raw JsonElement because its shape depends on the action.
         */
        public JsonElement action_params;
        public ContentBean content;
        public String desc;
        public String source;
        public int send_time;
        public String expire_time;
        public SenderBean sender;
        public String remind_style;
        public String show_style;
        public ShowContentBean show_content;

        public static class ContentBean {
            public String content;
            public String image;
        }

        public static class SenderBean {
            public String image;
            public String name;
        }

        public static class ShowContentBean {
            public String title;
            public String image;
            public int hide_time;
        }
    }

    /**
     * onShow fires when a cached popup is requested. onFinish fires after dismissal or an image
     * load failure, or at once if nothing was cached.
     */
    public interface StartupMsgDialogShowListener {
        void onShow();
        void onFinish();
    }

    /**
     * Each call to parseAction invokes at most one of these methods.
     */
    public interface ParseActionResultCallback {
        void openMsgDetail();
        void unsupportedAction();
        void openSigninPage();
        void openMediaAssetList(String mediaAssetName, String mediaAssetId, String categoryId);
        void openWeb(String url);
        void openSpecialPage(String specialName, String specialId);
        void openPlayer(PlayerActivity.Builder builder);
    }
}
