package com.dalnorix.data.acquisition.manager2.page;

import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.beanExternal.IPageData;

/**
 * The app's pages: creates their trackers and knows the current one.
 */
public interface IPageManager {
    ISTCPage pageCreate(IPageData pageData);

    ISTCPageInternal getCurrentPage();

    String getCurrentPageId();

    String getCurrentPageSid();

    boolean hasPage();
}
