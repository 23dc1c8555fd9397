package com.dalnorix.data.acquisition.state;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * Session control for SessionManager.checkSession: on while sessions have a time-out; then a new
 * session is due when there is none yet or the last one timed out.
 */
public class SessionConfig {

    public boolean isEnabled() {
        return STCBigDataConfig.getDefaultSessionIdRefreshTime() > 0;
    }

    public boolean shouldRefresh() {
        DataAcquisitionManager store = DataAcquisitionManager.getInstance();
        return TextUtils.isEmpty(store.getSessionId())
                || AcquisitionContext.getInstance().getSessionManager().isSessionExpired(store.getLastActionTime());
    }
}
