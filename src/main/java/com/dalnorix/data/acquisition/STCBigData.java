package com.dalnorix.data.acquisition;

import android.app.Application;
import android.content.Context;

import com.dalnorix.data.acquisition.beanExternal.ErrorBean;
import com.dalnorix.data.acquisition.beanExternal.IInitData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.type.Strategy;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;
import com.dalnorix.data.acquisition.manager2.crash.CrashReporter;
import com.dalnorix.data.acquisition.manager2.lifecycle.LifecycleManager;
import com.dalnorix.data.acquisition.manager2.report.ReportManager;
import com.dalnorix.data.acquisition.manager2.startup.StartUpManager;
import com.dalnorix.data.acquisition.state.AcquisitionContext;
import com.dalnorix.data.acquisition.utils.ContextHolder;
import com.dalnorix.data.acquisition.utils.ReportUrlConfig;

import java.util.Map;

/**
 * The app's entry to usage reporting. init first; records go out once setReportUrl has given the
 * report URL, and the ones that could not be sent are kept and sent again then.
 */
public class STCBigData {
    public static Context mContext;

    public static void init(Context context, IInitData initData) {
        mContext = context.getApplicationContext();
        ContextHolder.setContext(mContext);
        DataAcquisitionManager.getInstance().setInitData(initData);
        AcquisitionContext ac = AcquisitionContext.getInstance();
        ac.loadState();
        // The managers register for app events when they are created.
        ac.getPageStack();
        ac.getPlayState();
        ac.getUserActionReporter();
        startUp();
        reportManager();
        LifecycleManager.getInstance().register(mContext);
        if (mContext instanceof Application) {
            new CrashReporter((Application) mContext);
        }
        ac.getSessionManager().checkSession();
    }

    /**
     * The base report URL from the server's start-up answer. Records kept from failed sends go out
     * again now.
     */
    public static void setReportUrl(String url) {
        ReportUrlConfig.setReportUrl(url);
        reportManager().clear();
    }

    /**
     * A user action: name, the page it came from, its target and values.
     */
    public static void onEvent(String eventName, String eventSource, String eventTarget, Map<String, Object> eventValue) {
        if (!STCBigDataConfig.isREPORT()) {
            return;
        }
        UserActionData data = new UserActionData();
        data.event_name = eventName;
        data.event_source = eventSource;
        data.event_target = eventTarget;
        data.event_time = String.valueOf(System.currentTimeMillis());
        data.page_sid = DataAcquisitionManager.getInstance().getPageSid2();
        data.putAllEventValue(eventValue);
        AcquisitionContext.getInstance().getUserActionReporter().report(data);
    }

    public static ISTCPage pageCreate(IPageData pageData) {
        return AcquisitionContext.getInstance().getPageStack().pageCreate(pageData);
    }

    public static ISTCPlayAction playActionCreate(IPlayData playData) {
        return AcquisitionContext.getInstance().getPlayState().playActionCreate(playData);
    }

    /**
     * How long the app took to start, in ms.
     */
    public static void sendStartUpData(long duration) {
        startUp().reportStartUp(duration, 0);
    }

    public static void sendErrorData(final ErrorBean errorBean) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AcquisitionContext.getInstance().getDataConfig().record(errorBean,
                        STCBigDataConfig.getStrategy() == Strategy.BATCH ? null : ErrorBean.class, true);
            }
        });
    }

    /**
     * The app is closing: the pending batch is kept to be sent on a later start.
     */
    public static void release() {
        reportManager().flushNow();
    }

    private static StartUpManager startUp() {
        return StartUpManager.getInstance(DataAcquisitionManager.getInstance(),
                AcquisitionContext.getInstance().getDataConfig());
    }

    private static ReportManager reportManager() {
        return ReportManager.getInstance(AcquisitionContext.getInstance().getParser());
    }
}
