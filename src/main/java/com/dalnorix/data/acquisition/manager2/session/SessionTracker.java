package com.dalnorix.data.acquisition.manager2.session;

/**
 * A source of a session id, for DataAcquisitionManager.setSessionFromTracker.
 */
public interface SessionTracker {
    boolean hasSession();

    String getSessionId();
}
