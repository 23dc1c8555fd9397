/*
 * Tracks which analytics page is current and which pages are still open, as a process-wide
 * singleton. Pages are created here as PageTracker objects, which call addPage when they become
 * ready and removePage when they are left, so the newest added page becomes current. Pages are
 * held through weak references, so this manager never keeps a page alive. The last page id and sid
 * read are cached, so callers still get them after the page is collected, and event 1 from the
 * EventDispatcher wipes all of this state.
 */
package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;
import com.dalnorix.data.acquisition.data2.sender.DataConfig;
import com.dalnorix.data.acquisition.manager2.event.EventDispatcher;
import com.dalnorix.data.acquisition.manager2.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 页面打点管理器
 *
 * */
public class PageManagerImpl implements IPageManager, EventListener {

    /**
     * Volatile so that the double-checked locking in getInstance shows other threads a fully built
     * instance.
     */
    private static volatile PageManagerImpl instance;

    private DataAcquisitionManager context;
    private DataConfig dataConfig;

    private String currentPageSid = "";
    private String currentPageId = "";

    private WeakReference<ISTCPageInternal> currentPage;
    private ArrayList<WeakReference<ISTCPageInternal>> pages;

    private PageManagerImpl(DataAcquisitionManager context, DataConfig dataConfig) {
        this.context = context;
        this.dataConfig = dataConfig;

        pages = new ArrayList<WeakReference<ISTCPageInternal>>();

        EventDispatcher.getInstance().register(this);
    }


    /**
     * Only the first call's context and dataConfig are used; later calls return the existing
     * instance and ignore their arguments.
     */
    public static PageManagerImpl getInstance(DataAcquisitionManager context, DataConfig dataConfig) {
        if (instance == null) {
            synchronized (PageManagerImpl.class) {
                if (instance == null) {
                    instance = new PageManagerImpl(context, dataConfig);
                }
            }
        }
        return instance;
    }

    @Override
    public ISTCPage pageCreate(IPageData pageData) {
        // The tracker is not added to pages here; it adds itself when its pageReady runs.
        return new PageTracker(PageManagerImpl.this, context, dataConfig, pageData);
    }

    @Override
    public ISTCPageInternal getCurrentPage() {
        return currentPage == null ? null : currentPage.get();
    }

    @Override
    public String getCurrentPageId() {
        // Falls back to the cached id when there is no current page, the page has been collected,
        // or it has no page params; otherwise the cache is refreshed from the page's params.
        if (currentPage == null) {
            return currentPageId;
        }

        if (currentPage.get() == null) {
            return currentPageId;
        }

        ISTCPageInternal page = currentPage.get();
        IPageData pageData = page.getData();
        if (pageData == null || pageData.getPageParams() == null) {
            return currentPageId;
        }

        currentPageId = currentPage.get().getData().getPageParams().getPageId();

        return currentPageId;
    }

    @Override
    public String getCurrentPageSid() {
        if (currentPage == null) {
            return currentPageSid;
        }

        if (currentPage.get() == null) {
            return currentPageSid;
        }

        currentPageSid = currentPage.get().getPageSid();
        return currentPage.get().getPageSid();
    }

    @Override
    public boolean hasPage() {
        // Counts list entries, which can include references whose pages were already collected
        // until a removePage call prunes them.
        return pages.size() > 0 ? true : false;
    }

    public void addPage(ISTCPageInternal page) {
        pages.add(new WeakReference<ISTCPageInternal>(page));
        // removePage does not clear this, so the current page stays the last one added, even after
        // it leaves.
        currentPage = new WeakReference<ISTCPageInternal>(page);
    }

    public void removePage(ISTCPageInternal page) {
        Iterator<WeakReference<ISTCPageInternal>> it = pages.iterator();
        while(it.hasNext()) {
            WeakReference<ISTCPageInternal> p = it.next();
            // Removes every entry for this page, including duplicates, and in the same pass prunes
            // references the collector has already cleared.
            if (p.get() == null || p.get() == page) {
                it.remove();
            }
        }
    }

    @Override
    public void onEvent(int eventId, Object args) {
        switch (eventId) {
            case 1:
                currentPage = null;
                currentPageSid = "";
                currentPageId = "";
                pages.clear();
                break;
        }
    }
}
