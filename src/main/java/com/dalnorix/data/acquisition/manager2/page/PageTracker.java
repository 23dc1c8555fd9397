/*
 * Records one page's lifecycle through pageReady, pageLoaded and pageLeave, all skipped unless
 * STCBigDataConfig.isREPORT() is true. pageReady assigns a fresh page sid, builds a ready
 * performance bean and registers the page with the page manager, and pageLoaded builds a loaded
 * bean. The two beans are sent together once, as soon as the ready bean exists and either
 * pageLoaded or pageLeave runs. An open_page user action goes out at most once per pageReady, at
 * the first of pageReady (if already loaded), pageLoaded or pageLeave that finds a pending source.
 */
package com.dalnorix.data.acquisition.manager2.page;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.type.PerformanceEventType;
import com.dalnorix.data.acquisition.beanExternal.type.UserActionType;
import com.dalnorix.data.acquisition.beanInternal.BaseBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.PerformanceBean_SDKPrivate;
import com.dalnorix.data.acquisition.beanInternal.UserActionData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.manager2.BaseDataManager;
import com.dalnorix.data.acquisition.manager2.bean.PerformanceBeanBuilder;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.utils.Tools;
import com.dalnorix.data.acquisition.utils.Logger;
import com.dalnorix.data.acquisition.utils.TimingTrace;

import java.util.ArrayList;

/**
 * 页面统计追踪器
 *
 * */
public class PageTracker extends BaseDataManager implements ISTCPage, ISTCPageInternal {
    /**
     * Construction time from System.nanoTime, passed to both performance builders as the page's
     * starting point.
     */
    private long createdNanos;
    private String pageSid;
    private PageManagerImpl pageManager;

    private IPageData pageData;

    /**
     * Source captured in pageReady for the open_page action and emptied once that action is sent.
     */
    private String pendingOpenSource;

    /**
     * Set by pageLoaded or pageLeave so that a later pageReady sends open_page at once instead of
     * waiting.
     */
    private boolean loaded;

    private PerformanceBean_SDKPrivate readyData = null;
    private PerformanceBean_SDKPrivate loadedData = null;
    /**
     * Makes the performance report one-shot: once true, no more ready or loaded beans are built or
     * sent.
     */
    private boolean dataReported;

    public PageTracker(PageManagerImpl pageManager, DataAcquisitionManager ctx, DataConfig dataConfig, IPageData data) {
        super(ctx, dataConfig);

        pageSid = "";
        pendingOpenSource = "";
        createdNanos = 0;
        this.pageManager = pageManager;
        pageData = data;
        createdNanos = System.nanoTime();

        dataReported = false;
    }

    @Override
    public void pageReady() {
        if (STCBigDataConfig.isREPORT()) {
            TimingTrace.begin();

            // A new sid is drawn on every call; beans and the open_page action built afterwards
            // carry the latest one.
            pageSid = Tools.getUUID();
            if (!dataReported && getData() != null && getData().getPageParams() != null) {

                PerformanceBeanBuilder readyDataBuilder = new PerformanceBeanBuilder(getDataStore(), getData(), pageSid, createdNanos, PerformanceEventType.ready_page.name().toLowerCase());
                readyData = readyDataBuilder.build();
            }

            // Read before this page writes its own event source into the store below.
            pendingOpenSource = getDataStore().getEventSource2();
            if (loaded) {
                sendOpenPage();
            }
            if (getData() != null && getData().getPageParams() != null) {
                getDataStore().setEventSource(getData().getPageParams().getEventSource());
            }
            pageManager.addPage(this);
            Logger.debug("-PAGE    ", "pageReady");

            TimingTrace.end("pageReady");
        }
    }

    @Override
    public void pageLoaded() {
        if (STCBigDataConfig.isREPORT()) {
            TimingTrace.begin();

            sendOpenPage();
            loaded = true;
            // If pageReady has not run yet, pageSid is still empty here and readyData is null, so
            // reportPerformance sends nothing; the pair is sent by a later pageLeave once
            // pageReady has built readyData.
            if (!dataReported && getData() != null && getData().getPageParams() != null) {

                PerformanceBeanBuilder loadedDataBuilder = new PerformanceBeanBuilder(getDataStore(), getData(), pageSid, createdNanos, PerformanceEventType.loaded_page.name().toLowerCase());
                loadedData = loadedDataBuilder.build();

                reportPerformance();
            }

            Logger.debug("-PAGE    ", "pageLoaded");

            TimingTrace.end("pageLoaded");
        }
    }

    @Override
    public void pageLeave() {
        if (STCBigDataConfig.isREPORT()) {
            TimingTrace.begin();

            // Calling sendOpenPage and reportPerformance here means a page left before pageLoaded
            // still sends its open_page action, and its ready bean alone.
            sendOpenPage();
            loaded = true;
            reportPerformance();
            pageManager.removePage(this);
            Logger.debug("-PAGE    ", "pageLeave");

            TimingTrace.end("pageLeave");
        }
    }

    @Override
    public IPageData getData() {
        return pageData;
    }


    @Override
    public String getPageSid() {
        return pageSid;
    }

    @Override
    public PerformanceBean_SDKPrivate getReadyData() {
        return readyData;
    }

    @Override
    public PerformanceBean_SDKPrivate getLoadedData() {
        return loadedData;
    }

    private void reportPerformance() {
        // Nothing is sent without a ready bean; with one, the list holds the ready bean and then
        // the loaded bean if it exists. Example: ready then leave, with no load in between, sends
        // a single bean.
        if (!dataReported && readyData != null) {
            ArrayList<BaseBean_SDKPrivate> list = new ArrayList<BaseBean_SDKPrivate>(2);
            if (readyData != null) {
                // The session id is taken at send time, not build time, so the session current at
                // sending is the one recorded.
                readyData.setSession_id(getDataStore().getSessionId());
                list.add(readyData);
            }
            if (loadedData != null) {
                loadedData.setSession_id(getDataStore().getSessionId());
                list.add(loadedData);
            }

            sendBeans(list, PerformanceBean_SDKPrivate.class);
            dataReported = true;
        }
    }

    private void sendOpenPage() {
        if (TextUtils.isEmpty(pendingOpenSource)) {
            return;
        }

        UserActionData openPageData = new UserActionData();
        openPageData.event_name = UserActionType.open_page.name().toLowerCase();
        openPageData.event_source = pendingOpenSource;
        openPageData.event_time = String.valueOf(System.currentTimeMillis());
        openPageData.page_sid = getPageSid();

        if (getData() != null && getData().getPageParams() != null) {
            // The target is this page's own event source, while event_source is the value captured
            // from the store in pageReady.
            openPageData.event_target = getData().getPageParams().getEventSource();
            openPageData.putAllEventValue(Tools.obj2Map(getData().getPageParams().getEventValue()));
        }

        com.dalnorix.data.acquisition.state.AcquisitionContext.getInstance().getUserActionReporter().report(openPageData);
        pendingOpenSource = "";
    }

}
