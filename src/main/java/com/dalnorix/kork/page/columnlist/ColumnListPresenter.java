/*
 * Loads the data for ColumnListActivity in three chained network steps. First a special lookup by
 * specialBindId gives the special id, its name and the ids of its image ad positions. Next come
 * the ad positions, requested in parallel, and paged item lists of PAGE_ITEM_COUNT entries, kept
 * only when their type is video. Last comes a batch stats request for the video ids shown. Results
 * are pushed to the view as refresh data, appended pages, ads, empty or error states. specialId
 * doubles as a flag: while it is null, every refresh repeats the lookup before loading the list.
 */
package com.dalnorix.kork.page.columnlist;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalnorix.kork.entity.N24A2GetSpecialItemList;
import com.dalnorix.kork.entity.N24A5GetSpecialInfoByIds;
import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N7A6GetAllAdInfoByAdPos;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.action.Action0;
import com.dalnorix.kork.view.SlideImageAdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

class ColumnListPresenter implements ColumnListContract.Presenter {

    /**
     * Page size sent with every list request.
     */
    private static final int PAGE_ITEM_COUNT = 20;
    private ColumnListContract.View view;
    /**
     * While this is null, requestRefresh repeats the special lookup, for example after a failed
     * lookup or one whose first entry had an empty special_id.
     */
    private String specialId = null;  //根据specialBindId请求结果赋值，不为空表示此值属于本页
    private String specialName;
    /**
     * Index of the last page that loaded successfully; load-more requests the next one.
     */
    private int currentPageIndex;
    private String specialBindId;
    /**
     * Image ad position ids gathered by the special lookup. Being a set, duplicate ids are
     * requested only once.
     */
    private Set<String> adPosIds = new HashSet<>();

    public ColumnListPresenter(ColumnListContract.View view) {
        this.view = view;
    }

    @Override
    public void initData(String specialBindId) {
        // The page index is reset before the refresh, so load-more restarts from page 1 after this
        // first load.
        this.specialBindId = specialBindId;
        currentPageIndex = 0;
        requestRefresh();
    }

    @Override
    public void requestRefresh() {
        if (specialId == null) {
            requestSpecialIdAndAdPosId(new Action0() {
                @Override
                public void call() {
                    // The view gets the special info before the list is requested, so page
                    // reporting can use it. Ads are requested only when at least one image ad
                    // position was found, and the first page is always requested.
                    view.onSpecialInfo(specialId, specialName);
                    if (!adPosIds.isEmpty())
                        requestAdInfo();
                    requestSpecialList(0);
                }
            }, new Action0() {
                @Override
                public void call() {
                    view.showRequestError();
                }
            });
        } else {
            if (!adPosIds.isEmpty())
                requestAdInfo();
            requestSpecialList(0);
        }
    }

    @Override
    public void requestLoadMoreFilms() {
        // For example, after page 2 has loaded this asks for page 3; if page 3 fails the index
        // stays at 2, so the next load-more retries page 3.
        requestSpecialList(currentPageIndex + 1);
    }

    private void requestAdInfo() {
        List<SlideImageAdView.ImageAdConfig> adConfigs = new ArrayList<>();
        // Responses may arrive on different threads, so configs are added through a synchronized
        // wrapper while the countdown starts at the number of ad positions.
        final List<SlideImageAdView.ImageAdConfig> syncAdConfigs = Collections.synchronizedList(adConfigs);
        final AtomicInteger needFinishCount = new AtomicInteger(adPosIds.size());
        for (final String adPosId : adPosIds) {
            N7A6GetAllAdInfoByAdPos n7A6GetAllAdInfoByAdPos = new N7A6GetAllAdInfoByAdPos(adPosId);
            n7A6GetAllAdInfoByAdPos.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A6GetAllAdInfoByAdPos.Response>() {
                @Override
                public void onDeliverSuccess(N7A6GetAllAdInfoByAdPos.Response response) {
                    if (response != null && response.l != null && response.l.il != null) {
                        for (N7A6GetAllAdInfoByAdPos.IL adLayer : response.l.il) {
                            if (adLayer.content_list == null)
                                continue;
                            // A missing or zero interval becomes 5. For example, an interval of
                            // "0" parses to 0 and is replaced with 5.
                            int interval = BaseUtils.string2Int(adLayer.interval, 0);
                            if (interval == 0) {
                                interval = 5;
                            }
                            for (N7A6GetAllAdInfoByAdPos.Content content : adLayer.content_list) {
                                SlideImageAdView.ImageAdConfig imageAdConfig = convert2ImageAdConfig(interval, content, adPosId,
                                        adLayer.id);
                                syncAdConfigs.add(imageAdConfig);
                            }
                        }
                    }
                    onParseResponseFinish();
                }

                @Override
                public void onDeliverError(Exception exp) {
                    onParseResponseFinish();
                }

                private void onParseResponseFinish() {
                    // Both success and error decrement the counter, so a failed position cannot
                    // keep the ads from being shown; whichever response brings it to 0 delivers
                    // the whole list.
                    int remaining = needFinishCount.decrementAndGet();
                    if (remaining == 0) {
                        view.showImagesAd(adConfigs);  //所有广告位都加载完毕再显示
                    }
                }
            });
            APIManager.getInstance().execute(n7A6GetAllAdInfoByAdPos);
        }
    }

    @NonNull
    private SlideImageAdView.ImageAdConfig convert2ImageAdConfig(int interval, N7A6GetAllAdInfoByAdPos.Content content, String adPosId,
                                                                 String contentId) {
        SlideImageAdView.ImageAdConfig imageAdConfig = new SlideImageAdView.ImageAdConfig();
        imageAdConfig.imgUrl = content.data;
        imageAdConfig.clickLink = content.link;
        imageAdConfig.duration = interval;
        imageAdConfig.contentId = contentId;
        imageAdConfig.adPosId = adPosId;
        return imageAdConfig;
    }

    private void requestSpecialIdAndAdPosId(final Action0 successCallBack, final Action0 failedCallBack) {
        N24A5GetSpecialInfoByIds n24A5GetSpecialInfoByIds = new N24A5GetSpecialInfoByIds(specialBindId);
        n24A5GetSpecialInfoByIds.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N24A5GetSpecialInfoByIds.Response>() {
            @Override
            public void onDeliverSuccess(N24A5GetSpecialInfoByIds.Response response) {
                // A null response, a non-zero result state or an empty list counts as a failure.
                if (response == null || response.result.state != 0 || response.l == null || response.l.il == null || response.l.il.isEmpty()) {
                    onDeliverError(new Exception("服务器数据异常"));
                    if (failedCallBack != null) {
                        failedCallBack.call();
                    }
                    return;
                }
                // Only the first returned entry is used. specialId is set only when its special_id
                // is non-empty, so an empty value keeps the lookup pending for the next refresh.
                N24A5GetSpecialInfoByIds.Response.LBean.IlBean ilBean = response.l.il.get(0);
                if (!TextUtils.isEmpty(ilBean.special_id)) {
                    specialId = ilBean.special_id;
                    specialName = ilBean.name;
                }
                if (ilBean.ad_info != null)
                for (N24A5GetSpecialInfoByIds.Response.LBean.IlBean.AdInfoBean adInfoBean:ilBean.ad_info) {
                    if (TextUtils.isEmpty(adInfoBean.ad_pos_id)) {
                        continue;
                    }
                    // Only positions with a non-empty id and the content type "image" are kept for
                    // the sliding header.
                    if ("image".equals(adInfoBean.ad_pos_content_type)) {
                        adPosIds.add(adInfoBean.ad_pos_id);
                    }
                }
                if (successCallBack != null) {
                    successCallBack.call();
                }
            }

            @Override
            public void onDeliverError(Exception exp) {
                view.showRequestError();
            }
        });
        APIManager.getInstance().execute(n24A5GetSpecialInfoByIds);
    }

    private void requestSpecialList(final int requestPageIndex) {
        // specialId may still be null here if the lookup gave no special_id.
        N24A2GetSpecialItemList n24A2GetSpecialItemList = new N24A2GetSpecialItemList(specialId, requestPageIndex, PAGE_ITEM_COUNT);
        n24A2GetSpecialItemList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N24A2GetSpecialItemList.Response>() {
            @Override
            public void onDeliverSuccess(N24A2GetSpecialItemList.Response response) {
                if (response == null) {
                    onDeliverError(new Exception("服务器返回无效数据"));
                    return;
                }
                // A missing item list means an empty page: page 0 shows the empty view, while a
                // later page ends load-more through showLoadMoreData with an empty list.
                if (response.item == null) {
                    if (requestPageIndex == 0) {
                        view.showNoData();
                    } else {
                        view.showLoadMoreData(new ArrayList<ColumnListActivity.FilmBean>());
                    }
                    return;
                }
                Iterator<N24A2GetSpecialItemList.Response.ItemBean> iterator = response.item.iterator();
                // Entries whose type is not "video" are removed in place, so a full page of 20
                // items may reach the view with fewer films.
                while (iterator.hasNext()) {
                    if (!"video".equals(iterator.next().type)) {
                        iterator.remove();
                    }
                }
                // Page 0 is shown as empty only when nothing is left after filtering; a later page
                // that filters down to zero ends load-more instead.
                if (requestPageIndex == 0 && response.item.size() == 0) {
                    view.showNoData();
                    return;
                }
                List<ColumnListActivity.FilmBean> films = new ArrayList<>();
                for (N24A2GetSpecialItemList.Response.ItemBean itemBean : response.item) {
                    ColumnListActivity.FilmBean filmBean = convert2FilmBean(itemBean);
                    films.add(filmBean);
                }
                // The index advances only after the response has been parsed successfully.
                currentPageIndex = requestPageIndex;
                if (requestPageIndex == 0) {
                    view.showRefreshData(films);
                } else {
                    view.showLoadMoreData(films);
                }
                // Distinct non-null video ids from this page are collected for one batch stats
                // request.
                Set<String> videoIds = new HashSet<>();
                for (ColumnListActivity.FilmBean film : films) {
                    if (film.videoId != null) {
                        videoIds.add(film.videoId);
                    }
                }
                requestVideoDataInfoMore(videoIds);
            }

            @Override
            public void onDeliverError(Exception exp) {
                if (requestPageIndex == 0) {
                    view.showRequestError();
                } else {
                    view.showLoadMoreFail();
                }
            }
        });
        APIManager.getInstance().execute(n24A2GetSpecialItemList);
    }


    @NonNull
    private ColumnListActivity.FilmBean convert2FilmBean(N24A2GetSpecialItemList.Response.ItemBean itemBean) {
        ColumnListActivity.FilmBean filmBean = new ColumnListActivity.FilmBean();
        filmBean.name = itemBean.name;
        filmBean.videoId = itemBean.video_id;
        filmBean.img = itemBean.imgh;
        filmBean.mediaAssetId = itemBean.packet_id;
        filmBean.categoryId = itemBean.packet_category_id;
        return filmBean;
    }

    private void requestVideoDataInfoMore(Set<String> videoIds) {
        // On success every row is rebound to show the fresh counts; on failure the list is not
        // redrawn.
        VideoDataProvider.getInstance().addFromNetworkFoTime(videoIds, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
            @Override
            public void onDeliverSuccess(N39A20GetVideoInfoList.Response response) {
                view.refreshListView();
            }

            @Override
            public void onDeliverError(Exception exp) {

            }
        });
    }
}
