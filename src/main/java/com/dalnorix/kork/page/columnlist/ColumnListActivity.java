/*
 * Shows the films of one special as a two-column, pageable grid, with an optional sliding image-ad
 * header above it. onCreate reads the extras that forward put in the intent, builds the views and
 * hands specialBindId to ColumnListPresenter. The presenter answers through the
 * ColumnListContract.View callbacks below, which fill or extend the adapter and switch the load
 * status view between progress, content, empty and error. Pull-to-refresh and load-more are passed
 * back to the presenter. The special id and name arrive later through onSpecialInfo and are then
 * used both for page reporting and for the player parameters built when a film is clicked.
 */
package com.dalnorix.kork.page.columnlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.kork.activity.BaseActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodActivity;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.dalnorix.kork.view.SlideImageAdView;
import com.dalnorix.kork.view.autolayout.AutoViewHolder;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

/**
 * 列表页
 */
public class ColumnListActivity extends BaseActivity implements ColumnListContract.View {

    /**
     * Intent extra keys written by both forward overloads and read back in onCreate.
     */
    private static final String FORWARD_COLOR = "forward_color";
    private static final String FORWARD_TITLE = "forward_title";
    private static final String FORWARD_SPECIAL_BIND_ID = "forward_special_bind_id";

    private SmartRefreshLayout smartRefreshLayout;
    private BaseQuickAdapter<FilmBean, AutoViewHolder> adapter;
    private ColumnListContract.Presenter presenter;

    private String specialId;
    private String specialName;
    private int color;
    private String title;
    private String specialBindId;
    private LoadStatusView loadStatusView;
    private ActionBarController actionBarController;
    private SlideImageAdView slideAdView;
    private RecyclerView recyclerView;

    /**
     * Opens the page with a caller-chosen color; onCreate falls back to 0 when the extra is
     * absent.
     */
    public static void forward(Context context, int color, String title, String specialBindId) {
        Intent starter = new Intent(context, ColumnListActivity.class);
        starter.putExtra(FORWARD_COLOR, color);
        starter.putExtra(FORWARD_TITLE, title);
        starter.putExtra(FORWARD_SPECIAL_BIND_ID, specialBindId);
        context.startActivity(starter);
    }

    /**
     * Same as the other overload, but it always puts a fixed color constant into the intent.
     */
    public static void forward(Context context, String title, String specialBindId) {
        Intent starter = new Intent(context, ColumnListActivity.class);
        starter.putExtra(FORWARD_COLOR, 0xFFF9A232);
        starter.putExtra(FORWARD_TITLE, title);
        starter.putExtra(FORWARD_SPECIAL_BIND_ID, specialBindId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        specialBindId = intent.getStringExtra(FORWARD_SPECIAL_BIND_ID);
        title = intent.getStringExtra(FORWARD_TITLE);
        color = intent.getIntExtra(FORWARD_COLOR, 0);
        setContentView(R.layout.activity_column_list);
        recyclerView = findViewById(R.id.rv_list);
        smartRefreshLayout = findViewById(R.id.smart_refresh_layout);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar_bg));
        loadStatusView = findViewById(R.id.load_status_view);
        presenter = new ColumnListPresenter(this);
        initActionBar();
        initRecyclerView();
        // Progress stays up until showRefreshData dismisses it, or until showNoData or
        // showRequestError replaces it.
        loadStatusView.showProgress();
        presenter.initData(specialBindId);
    }

    @Override
    protected PageEventValue createPageParams(String pageId) {
        // specialId and specialName stay null until onSpecialInfo sets them.
        PageEventValue pageParams = super.createPageParams(pageId);
        pageParams.special_id = specialId;
        pageParams.special_name = specialName;
        return pageParams;
    }

    private void initActionBar() {
        actionBarController.setTitle(title);
    }

    private void initRecyclerView() {
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.requestRefresh();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Each row binds a FilmBean produced by the presenter's convert2FilmBean; click and
        // load-more listeners are attached to this same adapter below.
        adapter = new BaseQuickAdapter<FilmBean, AutoViewHolder>(R.layout.item_list_film) {

            @Override
            protected void convert(AutoViewHolder helper, FilmBean item) {
                ImageView posterImg = (ImageView) helper.getView(R.id.img_image);
                TextView nameTxt = (TextView) helper.getView(R.id.txt_name);
                TextView lookNumTxt = (TextView) helper.getView(R.id.txt_look_num);
                TextView collectNumTxt = (TextView) helper.getView(R.id.txt_collect_num);
                TextView timeOrEpisodeTxt = (TextView) helper.getView(R.id.tv_time_or_episode);

                nameTxt.setText(item.name);
                // View and collect counts come from the shared VideoDataProvider cache rather than
                // from FilmBean; after each page the presenter fetches fresh stats for these ids
                // and calls refreshListView, which rebinds the rows with the updated numbers.
                VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(item.videoId);
                lookNumTxt.setText(Tools.formatLongValue(videoData.total_click));
                collectNumTxt.setText(Tools.formatLongValue(videoData.collect_count));

                BitmapLoader.getInstance().setBitmap(posterImg, item.img);
                PosterViewUtils.fillTimeOrEpisodeTV(timeOrEpisodeTxt, item.videoId);
                PosterViewUtils.fillUpleftCorner((ImageView) helper.getView(R.id.iv_upleft_corner), item.videoId);
            }
        };
        recyclerView.setAdapter(adapter);
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                presenter.requestLoadMoreFilms();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked FilmBean supplies the video, media asset and category ids; the
                // special id and name set by onSpecialInfo are attached for the player page.
                FilmBean item = (FilmBean) adapter.getItem(position);
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, item.videoId, item.mediaAssetId, item.categoryId)
                        .setSpecialId(specialId)
                        .setSpecialName(specialName);
                VodActivity.forward(ColumnListActivity.this, builder.setVideoName(item.name).create());
            }
        });
    }

    @Override
    public void showRefreshData(List<FilmBean> films) {
        loadStatusView.dismiss();
        smartRefreshLayout.finishRefresh(true);
        // setNewData replaces every item. Clearing the load-more-finished flag lets paging start
        // again after an earlier load-more reached the end.
        adapter.setNewData(films);
        smartRefreshLayout.setLoadmoreFinished(false);
    }

    @Override
    public void showLoadMoreData(List<FilmBean> films) {
        adapter.addData(films);
        // An empty page means there is no more data. For example, a load-more that returns 0 films
        // sets finished to true and stops further load-more triggers until the next refresh.
        smartRefreshLayout.setLoadmoreFinished(films.size() == 0);
        smartRefreshLayout.finishLoadmore(true);
    }

    @Override
    public void showLoadMoreFail() {
        // The presenter only advances its page index on success, so the next load-more asks for
        // the same page again.
        smartRefreshLayout.finishLoadmore(false);
    }

    @Override
    public void showImagesAd(List<SlideImageAdView.ImageAdConfig> adConfigs) {
        if (!adConfigs.isEmpty()) {
            // The header view is created once and then reused; later calls only replace its
            // images.
            if (slideAdView == null) {
                slideAdView = new SlideImageAdView(this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AutoUtils.getPercentHeightSize(280));
                slideAdView.setLayoutParams(lp);
                slideAdView.setPadding(0, 0, 0, AutoUtils.getPercentHeightSize(12));
                boolean needScrollToAd = false;
                // Whether the grid is at the very top is checked before the header is inserted. If
                // it was, scrolling to position 0 afterwards brings the new header into view
                // instead of leaving it above the visible area.
                if(((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    needScrollToAd = true;
                }
                adapter.addHeaderView(slideAdView);
                if(needScrollToAd) {
                    recyclerView.scrollToPosition(0);
                }
            }
            slideAdView.setAdImages(adConfigs);
            // A single ad does not auto-cycle; two or more ads do.
            slideAdView.setAutoCycle(adConfigs.size() != 1, true);
            // The listener reads the adapter count at touch time, so it follows later setAdImages
            // calls.
            slideAdView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 广告只有一条时拦截默认触摸事件
                    return slideAdView.getAdapter().getCount() == 1;
                }
            });
        } else if (slideAdView != null) {
            // An empty ad list removes an existing header, and nulling the field lets a later
            // non-empty list build a fresh one.
            adapter.removeHeaderView(slideAdView);
            slideAdView = null;
        }
    }

    @Override
    public void showRequestError() {
        smartRefreshLayout.finishRefresh(false);
        // The retry button shows progress again and repeats the whole refresh, including the
        // special lookup if it has not succeeded yet.
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadStatusView.showProgress();
                presenter.requestRefresh();
            }
        });
    }

    @Override
    public void showNoData() {
        smartRefreshLayout.finishRefresh(true);
        loadStatusView.showEmpty();
    }

    @Override
    public void refreshListView() {
        // Rebinds every row so that the counts from VideoDataProvider are redrawn once the
        // presenter's stats request succeeds.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSpecialInfo(String specialId, String specialName) {
        // Stored for createPageParams and for the click builder. The page-loaded report is sent
        // only here, after the special info is known.
        this.specialId = specialId;
        this.specialName = specialName;
        reportBigDataPageLoaded();
    }

    @Override
    protected boolean isManualReportBigDataLoaded() {
        // Returning true goes with the explicit reportBigDataPageLoaded call in onSpecialInfo.
        return true;
    }

    /**
     * One grid cell. The presenter maps name, imgh, video_id, packet_id and packet_category_id
     * into these fields.
     */
    static class FilmBean{
        public String name;
        public String img;
        public String videoId;
        public String mediaAssetId;
        public String categoryId;
    }
}
