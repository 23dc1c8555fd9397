/*
 * Holds page context for reporting. loadPageData copies the asset, video, category, episode,
 * media, recommend and A/B test fields from a PageLoadedBean, and getPageParams turns the current
 * values into a fresh PageParams with a PageEventValue. The constructor sets the page name once.
 * The fields are public, so callers may also write them directly between these calls.
 */
package com.dalnorix.data.acquisition.impl;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.bean.PageLoadedBean;
import com.dalnorix.data.acquisition.bean.PageReadyBean;
import com.dalnorix.data.acquisition.beanExternal.ABInfo;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;

public class PageDataImpl implements IPageData {
    public String pageName = "";
    public String pageType = "";
    public String eventSource = "";
    public String assetId = "";
    public String categoryId = "";
    public String videoId = "";
    public String videoName = "";
    public String episodeId = "";
    public String mediaId = "";
    public String recommendCode = "";
    public String testItemId = "";
    public String testItemTag = "";
    public ABInfo abInfo;

    public PageDataImpl(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A null bean throws NullPointerException at the first getter call.
     */
    public void loadPageData(PageLoadedBean bean) {
        // Page type and event source change only for a PageReadyBean; any other bean leaves their
        // previous values, which start empty.
        if (bean instanceof PageReadyBean) {
            PageReadyBean pageReadyBean = (PageReadyBean) bean;
            this.pageType = pageReadyBean.getPage_type();
            this.eventSource = pageReadyBean.getEvent_source();
        }
        this.assetId = bean.getAsset_id();
        this.categoryId = bean.getCategory_id();
        this.videoId = bean.getVideo_id();
        this.videoName = bean.getVideo_name();
        this.episodeId = bean.getEpisode_id();
        this.mediaId = bean.getMedia_id();

        this.testItemId = bean.getTest_item_id(); // ab test
        this.testItemTag = bean.getTest_item_tag(); // ab test

        this.recommendCode = bean.getRecommend_code();

        // abInfo is built only when both test id and tag are non-empty. Otherwise it is
        // set to null.
        if (TextUtils.isEmpty(bean.getTest_item_tag()) || TextUtils.isEmpty(bean.getTest_item_id())) {
            abInfo = null;
        } else {
            abInfo = new ABInfo(bean.getTest_item_id(), bean.getTest_item_tag());
        }
    }

    @Override
    public PageParams getPageParams() {
        // Built anew on each call, so later loadPageData calls, which reassign these fields, do
        // not change a PageParams already returned.
        PageEventValue pageEventValue = new PageEventValue(pageType, assetId, categoryId, videoId, videoName, episodeId, mediaId);
        pageEventValue.setRecommend_code(recommendCode);
        pageEventValue.setAb_info(abInfo);
        return new PageParams(pageName, eventSource, pageEventValue);
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageType() {
        return pageType;
    }
}
