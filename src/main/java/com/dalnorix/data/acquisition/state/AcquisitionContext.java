package com.dalnorix.data.acquisition.state;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.parser.DataParserFactory;
import com.dalnorix.data.acquisition.data2.parser.IDataParser;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.page.IPageManager;
import com.dalnorix.data.acquisition.manager2.page.PageManagerImpl;
import com.dalnorix.data.acquisition.manager2.playAction.ISTCPlayActionManager;
import com.dalnorix.data.acquisition.manager2.playAction.PlayActionManagerImpl;
import com.dalnorix.data.acquisition.manager2.session.SessionManager;
import com.dalnorix.data.acquisition.manager2.useraction.UserActionManager;
import com.dalnorix.data.acquisition.manager2.useraction.UserActionReporter;

/**
 * The SDK's process-wide parts: the state store, its storage, the page, play, user action and session
 * managers (all sharing one DataConfig recorder) and the JSON parser.
 */
public class AcquisitionContext {
    private static volatile AcquisitionContext instance;

    private final GlobalStorage globalStorage = new GlobalStorage();
    private final SessionConfig sessionConfig = new SessionConfig();
    private final DataConfig dataConfig = new DataConfig();
    private volatile IDataParser parser;

    public static AcquisitionContext getInstance() {
        if (instance == null) {
            synchronized (AcquisitionContext.class) {
                if (instance == null) {
                    instance = new AcquisitionContext();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the stored state; called by STCBigData.init once the context is known.
     */
    public void loadState() {
        globalStorage.load();
    }

    public DataAcquisitionManager getState() {
        return DataAcquisitionManager.getInstance();
    }

    public GlobalStorage getGlobalStorage() {
        return globalStorage;
    }

    public DataConfig getDataConfig() {
        return dataConfig;
    }

    public ISTCPlayActionManager getPlayState() {
        return PlayActionManagerImpl.getInstance(getState(), dataConfig);
    }

    public IPageManager getPageStack() {
        return PageManagerImpl.getInstance(getState(), dataConfig);
    }

    public UserActionReporter getUserActionReporter() {
        return UserActionManager.getInstance(getState(), dataConfig);
    }

    public SessionManager getSessionManager() {
        return SessionManager.getInstance(getState(), dataConfig);
    }

    public SessionConfig getSessionConfig() {
        return sessionConfig;
    }

    /**
     * Gson or FastJson, whichever is on the class path; null (and tried again next time) if neither.
     */
    public IDataParser getParser() {
        if (parser == null) {
            parser = DataParserFactory.createParser();
        }
        return parser;
    }

    /**
     * Another user is logged in: their actions belong to a new session.
     */
    public void onUserChanged() {
        getSessionManager().restartSession();
    }
}
