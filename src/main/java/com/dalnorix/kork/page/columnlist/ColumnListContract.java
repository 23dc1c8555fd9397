/*
 * Contract between the column list page and its presenter: the presenter is driven by initData,
 * refresh and load-more, and pushes films, ads, empty, error and special-info results back through
 * View.
 */
package com.dalnorix.kork.page.columnlist;

import com.dalnorix.kork.view.SlideImageAdView;

import java.util.List;

interface ColumnListContract {

    interface Presenter {
        void initData(String specialBindId);
        void requestRefresh();
        void requestLoadMoreFilms();
    }

    interface View {
        void showRefreshData(List<ColumnListActivity.FilmBean> films);
        void showLoadMoreData(List<ColumnListActivity.FilmBean> films);
        void showLoadMoreFail();
        void showImagesAd(List<SlideImageAdView.ImageAdConfig> adConfigs);
        void showRequestError();
        void showNoData();
        void refreshListView();

        void onSpecialInfo(String specialId, String specialName);
    }
}
