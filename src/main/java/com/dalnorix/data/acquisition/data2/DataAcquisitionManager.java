/*
 * Process-wide singleton that answers the reporting layer's questions about the current session,
 * page, playback and device. It draws on three sources: the global record
 * (GlobalDetect_SDKPrivate) once AcquisitionContext's global storage reports ready, the page stack
 * and play state held by AcquisitionContext, and the host-supplied IInitData. setSessionId,
 * setEventSource and setLastActionTime update the in-memory record at once and queue a save on
 * AsyncExecutor. Before storage is ready, the session and time setters park the value in a local
 * field that the matching getter returns instead. Media getters read the last playing action while
 * playing, and otherwise mostly read the current page's event value.
 */
package com.dalnorix.data.acquisition.data2;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.beanInternal.GlobalDetect_SDKPrivate;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;
import com.dalnorix.data.acquisition.manager2.session.SessionTracker;
import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.utils.ContextHolder;
import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.Tools;

public class DataAcquisitionManager {
    /**
     * Volatile so that the double-checked locking in getInstance gives other threads a fully
     * constructed object.
     */
    private static volatile DataAcquisitionManager instance;
    /**
     * In-memory global record read by the getters and saved by the queued tasks; volatile so that
     * a record installed by setGlobalDetect is seen on the executor's threads.
     */
    private volatile GlobalDetect_SDKPrivate globalDetect;
    /**
     * Last user id computed by getUserId2. Empty means none has been computed yet; a later
     * different value triggers onUserChanged.
     */
    private String cachedUserId = "";
    /**
     * Generated device id, used only when IInitData supplies none; it is kept so that later calls
     * return the same generated id.
     */
    private String cachedDeviceId = "";
    /**
     * Generated MAC value, used only when IInitData supplies none, and kept like cachedDeviceId.
     */
    private String cachedMacId = "";


    private String pendingSessionId = ""; // 缓存的 session ID（在 Global 初始化前）

    /**
     * Set through setInitData and null until then; each getter that reads it has its own fallback
     * for null (empty string, PHONE, or a generated id).
     */
    private IInitData initData = null;

    private DataAcquisitionManager() {
    }

    /**
     * The unsynchronized first test keeps later calls lock-free. The second test inside the lock
     * stops two threads that both saw null from each creating an instance.
     */
    public static DataAcquisitionManager getInstance() {
        if (instance == null) {
            synchronized (DataAcquisitionManager.class) {
                if (instance == null) {
                    instance = new DataAcquisitionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前的sessionId
     *
     * @param sessionId
     */
    public void setSessionId(final String sessionId) {
        // Writes the in-memory record first so getSessionId sees the new id immediately, then
        // queues the storage write off the caller's thread. The task sets the id again on whatever
        // record getGlobalDetect returns when it runs, so the save still carries the id if
        // setGlobalDetect swapped the record in between.
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            getGlobalDetect().setSession_id(sessionId);
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setSession_id(sessionId);
                    AcquisitionContext.getInstance().getGlobalStorage().save(gdsdkp);
                }
            });
        } else {
            // Global 未初始化，缓存 session ID
            pendingSessionId = sessionId;
        }
    }

    /**
     * Mirrors setSessionId: it reads the global record once storage is ready, and otherwise the
     * parked value, which is empty if none was set.
     */
    public String getSessionId() {
        // 优先从 Global 读取
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            return getGlobalDetect().getSession_id();
        }
        return pendingSessionId;
    }

    /**
     * 全局播放态标志
     *
     * @return boolean
     */
    boolean isPlaying2() {
        // Switch for the media getters below: while this is true they read the last playing
        // action; otherwise some read the current page and others return empty or a constant.
        return AcquisitionContext.getInstance().getPlayState().isPlaying();
    }

    public String getPageSid2() {
        // Falls back in order: the current page's sid, then the last playing action's page sid.
        // Only when the page stack holds no pages at all does it make a UUID. That UUID is not
        // stored, so each such call returns a new one; if pages exist but yield no sid, the empty
        // value is returned.
        String currentPageSid = AcquisitionContext.getInstance().getPageStack().getCurrentPageSid();
        if (TextUtils.isEmpty(currentPageSid)) {
            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() != null) {
                currentPageSid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getPageSid();
            }
        }

        /**
         * 系统初始化是首页
         */
        if (TextUtils.isEmpty(currentPageSid)) {
            if (!AcquisitionContext.getInstance().getPageStack().hasPage()) {
                currentPageSid = Tools.getUUID();
            }
        }

        return currentPageSid;
    }

    /**
     * Empty when not playing. While playing it is the last playing action's play sid, or empty
     * with a debug log when no action is recorded.
     */
    public String getPlaySid2() {
        String playSid = "";
        if (isPlaying2()) {
            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                playSid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getPlaySid();
            }
        }

        return playSid;
    }


    /**
     * 优先取当前页面的 pageId，否则取最后一次播放的 pageId
     *
     * @return
     */
    public String getPageId2() {
        // With neither a current page id nor a last playing action, it returns the fixed marker
        // p_system_init, the same marker getEventSource2 uses for an empty page stack.
        String pageId = AcquisitionContext.getInstance().getPageStack().getCurrentPageId();
        if (TextUtils.isEmpty(pageId)) {
            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                pageId = "p_system_init";
            } else {
                pageId = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getPageId();
            }
        }
        return pageId;
    }

    /**
     * Once storage is ready, the stored value is returned even if it is empty. Before that, an
     * empty page stack gives p_system_init; otherwise the current page's params supply the value,
     * and the result is empty when the page, its data or its params are null.
     */
    public String getEventSource2() {
        // 优先从 Global 读取
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            return getGlobalDetect().getEvent_source();
        }
        if (!AcquisitionContext.getInstance().getPageStack().hasPage()) {
            return "p_system_init";
        }
        String sr = "";
        if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null
                && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null &&
                AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null) {
            sr = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventSource();
        }
        return sr;
    }


    /**
     * Same two-step write as setSessionId. Before storage is ready the value is not parked, so
     * getEventSource2 keeps deriving the value from the page stack until then.
     */
    public void setEventSource(final String eventSource) {
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            getGlobalDetect().setEvent_source(eventSource);
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setEvent_source(eventSource);
                    AcquisitionContext.getInstance().getGlobalStorage().save(gdsdkp);
                }
            });
        }
    }

    /**
     * Returns -1 while storage is not ready and setLastActionTime has not yet parked a time.
     */
    public long getLastActionTime() {
        // 优先从 Global 读取
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            return getGlobalDetect().getLast_action_time();
        }
        return lastActionTime;
    }

    /**
     * Same pattern as setSessionId; before readiness the time is kept in lastActionTime for
     * getLastActionTime.
     */
    public void setLastActionTime(final long time) {
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady()) {
            getGlobalDetect().setLast_action_time(time);
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setLast_action_time(time);
                    AcquisitionContext.getInstance().getGlobalStorage().save(gdsdkp);
                }
            });
        } else {
            // Global 未初始化，缓存变量
            lastActionTime = time;
        }
    }

    /**
     * Field used by the two methods above; -1 is what getLastActionTime returns until a time is
     * parked here.
     */
    private long lastActionTime = -1;

    /**
     * 播放中取最后一次播放的参数，否则取当前页面的参数
     *
     * @return
     */
    public String getAssetId() {
        // Starts empty and changes only when a branch finds a value. While playing, it takes the
        // asset id from the last action's play params and logs when the action or the params are
        // missing. When not playing, it takes the current page's event value: a missing page or
        // page data returns empty without a log, while missing params or event value log first.
        String media_assetid = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_assetid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getAsset_id();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_assetid = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getAsset_id();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_assetid;
    }

    /**
     * Same two-branch lookup as getAssetId, applied to the category id.
     */
    public String getCategoryId() {
        String media_categoryid = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_categoryid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getCategory_id();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_categoryid = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getCategory_id();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_categoryid;
    }

    /**
     * Same two-branch lookup as getAssetId, applied to the video id.
     */
    public String getVideoId() {
        String media_videoid = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_videoid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getVideo_id();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_videoid = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getVideo_id();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_videoid;
    }

    /**
     * Same two-branch lookup as getAssetId, applied to the video name.
     */
    public String getVideoName() {
        String media_videoname = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_videoname = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getVideo_name();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_videoname = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getVideo_name();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_videoname;
    }

    /**
     * Filled only while playing, from the play params' video type enum name in lower case. When
     * not playing it stays empty, unlike getPlayVideoType.
     */
    public String getVideoType() {
        String media_videotype = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_videotype = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getVideo_type().name().toLowerCase();
                }
            }
        } else {

        }
        return media_videotype;
    }

    /**
     * Same two-branch lookup as getAssetId, applied to the episode id.
     */
    public String getEpisodeId() {
        String media_episodeid = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_episodeid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getEpisode_id();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_episodeid = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getEpisode_id();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_episodeid;
    }

    /**
     * Same two-branch lookup as getAssetId, applied to the media id.
     */
    public String getMediaId() {
        String media_mediaid = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_mediaid = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getMedia_id();
                }
            }
        } else {
            if (AcquisitionContext.getInstance().getPageStack().getCurrentPage() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData() != null) {
                if (AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams() != null && AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue() != null) {
                    media_mediaid = AcquisitionContext.getInstance().getPageStack().getCurrentPage().getData().getPageParams().getEventValue().getMedia_id();
                } else {
                    Logger.debug("-HEARTBEAT", "current page data is null");
                }
            } else {

            }
        }
        return media_mediaid;
    }

    /**
     * Playing only: the start time from the play params, made into text with String.valueOf. It is
     * empty when not playing or when the action or its params are missing.
     */
    public String getPlaybillStartTime() {
        String media_PlaybillStartime = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_PlaybillStartime = String.valueOf(AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getPlaybill_start_time());
                }
            }
        }
        return media_PlaybillStartime;
    }

    /**
     * Playing only, like getPlaybillStartTime: the length from the play params is made into text
     * with String.valueOf.
     */
    public String getPlaybillLength() {
        String media_playbilllength = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_playbilllength = String.valueOf(AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getPlaybill_length());
                }
            }
        }
        return media_playbilllength;
    }

    /**
     * Playing only: the playbill name from the play params, or empty otherwise.
     */
    public String getPlaybillName() {
        String media_Playbillname = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_Playbillname = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getPlaybill_name();
                }
            }
        }
        return media_Playbillname;
    }

    /**
     * Same value as getVideoType while playing, but returns the constant view when not playing, so
     * the result is never empty in that state.
     */
    public String getPlayVideoType() {
        String media_Categorytype = "";
        if (isPlaying2()) {

            if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction() == null) {
                Logger.debug("-HEARTBEAT", "has no playingAction");
            } else {
                if (AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData() == null || AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams() == null) {
                    Logger.debug("-HEARTBEAT", "playing data is null");
                } else {
                    media_Categorytype = AcquisitionContext.getInstance().getPlayState().getLastPlayingAction().getData().getPlayParams().getVideo_type().name().toLowerCase();
                }
            }
        } else {
            media_Categorytype = "view";
        }
        return media_Categorytype;
    }

    /**
     * Computes an id when storage is not ready, or is ready and writable. When storage is ready
     * but read-only, it returns the stored id and skips computation and caching. With no init data
     * or an empty user id, the result is gt_ plus getDeviceId. An id starting with AND loses those
     * three characters, and if the rest equals the device id it also becomes gt_ plus the device
     * id. Example: with device id D1, ANDD1 gives gt_D1 and ANDX9 gives X9.
     */
    public String getUserId2() {
        String userId = "";
        if (
                (AcquisitionContext.getInstance().getGlobalStorage().isReady() && AcquisitionContext.getInstance().getGlobalStorage().canWrite()) || !AcquisitionContext.getInstance().getGlobalStorage().isReady()
                ) {
            if (initData == null || TextUtils.isEmpty(initData.getUserId())) {
                userId = "gt_" + getDeviceId();
            } else {
                userId = getInitData().getUserId();
                if (null != userId && userId.startsWith("AND")) {
                    userId = userId.substring(3);
                    if (userId.equals(getDeviceId())) {
                        userId = "gt_" + getDeviceId();
                    }
                }
            }

            // The first computed id fills the cache and is saved without calling onUserChanged;
            // this save runs on the calling thread, unlike the setters above.
            if (TextUtils.isEmpty(cachedUserId)) {
                cachedUserId = userId;

                if (AcquisitionContext.getInstance().getGlobalStorage().isReady() && AcquisitionContext.getInstance().getGlobalStorage().canWrite()) {
                    getGlobalDetect().setUser_id(userId);
                    AcquisitionContext.getInstance().getGlobalStorage().save(getGlobalDetect());
                }
            }

            // A later call that computes a different id updates the cache, notifies
            // AcquisitionContext through onUserChanged, and saves the new id when storage is ready
            // and writable. On the call that first filled the cache, the ids are equal, so this
            // block does not run.
            if (!cachedUserId.equals(userId)) {
                cachedUserId = userId;

                AcquisitionContext.getInstance().onUserChanged();

                if (AcquisitionContext.getInstance().getGlobalStorage().isReady() && AcquisitionContext.getInstance().getGlobalStorage().canWrite()) {
                    getGlobalDetect().setUser_id(userId);
                    AcquisitionContext.getInstance().getGlobalStorage().save(getGlobalDetect());
                }
            }
        }

        // 优先从 Global 读取
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady() && !AcquisitionContext.getInstance().getGlobalStorage().canWrite()) {
            return getGlobalDetect().getUser_id();
        }

        return userId;
    }

    /**
     * Getters backed by init data read this reference at call time, so replacing it changes their
     * results from then on. getUserId2 may then compute a different id and call onUserChanged.
     */
    public void setInitData(IInitData initData) {
        this.initData = initData;
    }

    public String getSdkVersion() {
        return "v2.16.4";
    }


    /**
     * @return GlobalDetect_SDKPrivate
     */
    public GlobalDetect_SDKPrivate getGlobalDetect() {
        // When no record has been set, it logs a warning, then creates and keeps an empty record
        // so that callers get an object rather than null.
        if (globalDetect == null) {
            Logger.warn("-GLOBAL", "globalDetect is null");
            globalDetect = new GlobalDetect_SDKPrivate();
        }
        return globalDetect;
    }

    /**
     * Replaces the record used by all reads. A queued save uses whichever record is current when
     * its task runs.
     */
    public void setGlobalDetect(GlobalDetect_SDKPrivate globalDetect) {
        this.globalDetect = globalDetect;
    }

    /**
     * Starts from the host's apk version, which is empty without init data. When storage is ready
     * and writable and the stored version is empty or differs, the host value is saved
     * asynchronously. When storage is ready but read-only, the result is the stored version, a
     * fixed separator, then the host value; for example, stored 1.0 and host 2.0 give 1.0, the
     * separator, and 2.0.
     */
    public String getMainApkVersion() {
        String rs = "";
        if (initData != null) {
            rs = initData.getApkVersion();
        }
        if (AcquisitionContext.getInstance().getGlobalStorage().canWrite() && AcquisitionContext.getInstance().getGlobalStorage().isReady() && (TextUtils.isEmpty(getGlobalDetect().getMain_apk_version()) || !TextUtils.equals(getGlobalDetect().getMain_apk_version(), rs))) {
            // rs is reassigned above and so is not effectively final; this final copy lets the
            // anonymous Runnable capture it.
            final String apkVersion = rs;
            AsyncExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    GlobalDetect_SDKPrivate gdsdkp = getGlobalDetect();
                    gdsdkp.setMain_apk_version(apkVersion);
                    AcquisitionContext.getInstance().getGlobalStorage().save(gdsdkp);
                }
            });
        }
        // 优先从 Global 读取
        if (AcquisitionContext.getInstance().getGlobalStorage().isReady() && !AcquisitionContext.getInstance().getGlobalStorage().canWrite()) {
            return getGlobalDetect().getMain_apk_version() + "@dalnorix@" + rs;
        }
        return rs;
    }

    public String getSpId() {
        if (initData != null) {
            return initData.getSpId();
        }
        return "";
    }

    /**
     * 需要缓存起来
     *
     * @return
     */
    public String getDeviceId() {
        // A non-empty host-supplied id always wins. Otherwise the first such call generates an id
        // through Tools.getUniqueId and later calls reuse it. An empty generated value is not
        // cached, so generation is tried again on the next call.
        String rs = "";
        if (initData != null) {
            rs = initData.getDeviceId();
        }

        if (TextUtils.isEmpty(rs)) {
            if (TextUtils.isEmpty(cachedDeviceId)) {
                rs = Tools.getUniqueId(ContextHolder.getContext());
                cachedDeviceId = rs;
            } else {
                rs = cachedDeviceId;
            }
        }

        return rs;
    }

    /**
     * 需要缓存起来
     *
     * @return
     */
    public String getMacId() {
        // Same rule as getDeviceId, with Tools.getMacAddress as the generator.
        String rs = "";
        if (initData != null) {
            rs = initData.getMacId();
        }

        if (TextUtils.isEmpty(rs)) {
            if (TextUtils.isEmpty(cachedMacId)) {
                rs = Tools.getMacAddress();
                cachedMacId = rs;
            } else {
                rs = cachedMacId;
            }
        }

        return rs;
    }

    /**
     * Falls back to PHONE only when there is no init data. Whatever a non-null IInitData returns,
     * null included, is passed through.
     */
    public ClientType getClientType() {
        ClientType type = ClientType.PHONE;
        if (initData != null) {
            type = initData.getClientType();
        }
        return type;
    }


    /**
     * Plain pass-through of init data that is empty without it; the getters down to getPlatformId
     * work the same way, and a null from init data is returned unchanged.
     */
    public String getSystemVersion() {
        String rt = "";
        if (initData != null) {
            rt = initData.getSystemVersion();
        }
        return rt;
    }

    public String getSystemName() {
        String rt = "";
        if (initData != null) {
            rt = initData.getSystemName();
        }
        return rt;
    }

    public String getNetWorkType() {
        String rt = "";
        if (initData != null) {
            rt = initData.getNetWorkType();
        }
        return rt;
    }

    public String getRegionCode() {
        String rt = "";
        if (initData != null) {
            rt = initData.getRegionCode();
        }
        return rt;
    }

    public String getLatitude() {
        String rt = "";
        if (initData != null) {
            rt = initData.getLatitude();
        }
        return rt;
    }

    public String getLongitude() {
        String rt = "";
        if (initData != null) {
            rt = initData.getLongitude();
        }
        return rt;
    }

    public String getPlatformId() {
        String rt = "";
        if (initData != null) {
            rt = initData.getPlatformId();
        }
        return rt;
    }


    public IInitData getInitData() {
        return initData;
    }

    /**
     * A null tracker or one without a session is ignored, so the current id stays. Otherwise the
     * id goes through setSessionId, including its parking before storage is ready.
     */
    public void setSessionFromTracker(SessionTracker tracker) {
        if (tracker != null && tracker.hasSession()) {
            setSessionId(tracker.getSessionId());
        }
    }
}
