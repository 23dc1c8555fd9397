/*
 * Singleton that creates session ids and reports each new session. Starting a session puts a UUID
 * into the data store, saves the generation time in ConfigPreferences, sends an
 * AppSessionBean_SDKPrivate via sendBean, and records the last action time. Event codes 256 and
 * 512 always start a new session. checkSession also starts one unconditionally, unless session
 * control is enabled, in which case the session config's shouldRefresh decides.
 */
package com.dalnorix.data.acquisition.manager2.session;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanInternal.AppSessionBean_SDKPrivate;
import com.dalnorix.data.acquisition.config.ConfigPreferences;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.utils.Tools;

/**
 * SessionManager.
 *  生成sessionId并发送会话数据
 */
public class SessionManager extends BaseDataManager implements SessionPolicy {
    private static volatile SessionManager instance;

    /**
     * Computed once per instance as the configured refresh time multiplied by 1000; for example,
     * 30 gives 30000.
     */
    long timeoutMillis = STCBigDataConfig.getDefaultSessionIdRefreshTime() * 1000;

    final String sessionIdKey = "kSTCBigDataAppSessionIDGenerateTimeKey";



    private SessionManager(DataAcquisitionManager dataStore, DataConfig dataRecorder) {
        super(dataStore, dataRecorder);
    }

    /**
     * Only the first call uses the arguments; later calls ignore them and return the existing
     * instance.
     */
    public static SessionManager getInstance(DataAcquisitionManager dataStore, DataConfig dataRecorder) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(dataStore, dataRecorder);
                }
            }
        }
        return instance;
    }
    @Override
    public void onEvent(int msgWhat, Object message) {
        switch (msgWhat) {
            case 256:
                refreshSession(true);
                break;
            case 512:
                refreshSession(true);
                break;
        }
    }

    @Override
    public void checkSession() {
          if (AcquisitionContext.getInstance().getSessionConfig().isEnabled()){//会话控制 可控
            if (AcquisitionContext.getInstance().getSessionConfig().shouldRefresh()){
                refreshSession(true);
            }
          }else{
            refreshSession(true);
          }
    }

    /**
     * 判断是否超时
     */
    private boolean exceedsTimeout(long lastSaveTimeMillis, long currentTimeMillis) {
        // The comparison is strict, so a gap exactly equal to timeoutMillis does not count as
        // expired.
        return currentTimeMillis - lastSaveTimeMillis > timeoutMillis;
    }

    public void startNewSession() {
        generateSessionId();
        String sessionId = getDataStore().getSessionId();
        AppSessionBean_SDKPrivate bean = new AppSessionBean_SDKPrivate(getDataStore());
        bean.setSession_id(sessionId);
        sendBean(bean, AppSessionBean_SDKPrivate.class);
        // Dividing nanoTime by 1,000,000 gives a monotonic millisecond count, which is the scale
        // isSessionExpired compares against.
        long now = System.nanoTime() / 1000000;
        getDataStore().setLastActionTime(now);

    }

    /**
     *
     * @param isStart true-应用刚启动controller 无条件刷新，否则判断是否超时
     */
    private void refreshSession(boolean isStart) {

        if (isStart) {
            startNewSession();
        } else {
            if (isStoredTimeout()) { //判断是否超时
                startNewSession();
            }
        }
    }

    /**
     * 重新生成sessionId
     */
    private void generateSessionId() {
        String sessionId = Tools.getUUID();
        getDataStore().setSessionId(sessionId);

        saveGenerateTime();// 更新当前sessionId生成时间
    }

    /**
     * 存储当前时间
     */
    private void saveGenerateTime() {
        // The raw nanoTime is stored as text by putValue and read back through getLong.
        long now = System.nanoTime();
        ConfigPreferences.getInstance().putValue(sessionIdKey,now);
    }

    /**
     * 判断当前时间与preference中存储的值
     * 是否超时
     *
     */
    private boolean isStoredTimeout() {
        // A missing or unparsable value defaults to now, so the first check reports no timeout.
        // Each check also overwrites the stored time.
        long oldTime = ConfigPreferences.getInstance().getLong(sessionIdKey,System.nanoTime());
        long now = System.nanoTime();
        boolean isTimeout = exceedsTimeout(oldTime, now);
        saveGenerateTime();// 更新当前sessionId生成时间

        return isTimeout;
    }

    @Override
    public boolean isSessionExpired(long lastActionTime) {
        long timeNow = System.nanoTime() /1000000;
        return exceedsTimeout(lastActionTime,timeNow);
    }

    @Override
    public void restartSession() {
        // refreshSession(true) generates another id and saves the time again, so the id sent in
        // the bean comes from that second pass.
        generateSessionId();
        saveGenerateTime();
        refreshSession(true);
    }


}
