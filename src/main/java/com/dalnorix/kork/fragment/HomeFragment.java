/*
 * Builds the home screen: a top bar with a logo, a search hint and a message button over a
 * pull-to-refresh list, whose header area holds a gallery and a page ad and whose rows are
 * category groups. A refresh asks baseRequestController for N36 page metadata, and n36Return hands
 * a valid response to fillPageUI. fillPageUI feeds the gallery and then, for each
 * recommended-category item, either builds a group from template data in the same response or
 * sends an N39A26 request. Each finish is counted in onCategoryRequestFinished, which picks the
 * final list status. Each group added starts a video-info fetch that redraws the list. A
 * continue-watching bar appears at most once, only after both the splash ad and the watch-record
 * load have finished, and hides itself after a delay.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.MainActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.SearchActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.kork.ad.PageAdView;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A15GetVideoInfo;
import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N39A26GetDynamicCategoryItemList;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.event.MsgRecvEvent;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.RequestRecordFinishEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.RecordManager;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.page.msgcenter.MsgCenterActivity;
import com.dalnorix.kork.page.msgcenter.MsgService;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Range;
import com.dalnorix.kork.utils.action.Action2;
import com.dalnorix.kork.view.DragImageView;
import com.dalnorix.kork.view.HomeGroupItemView;
import com.dalnorix.kork.view.HomePageHeader;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.autolayout.AutoViewHolder;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.UIUtils;

@Deprecated
public class HomeFragment extends HomeBaseFragment implements View.OnClickListener {
    /**
     * Delay before hideContinuePlayViewRunnable hides the continue-watching bar: 20 * 1000 = 20000
     * ms, passed to postDelayed.
     */
    private static final int CONTINUE_PLAY_SHOW_TIME = 20 * 1000; // ms
    /**
     * Page size passed to Bean.from for groups built from template data; fromTemplateData then
     * trims their items to a multiple of the bean's pageSize.
     */
    private static final int MANUAL_CATEGORY_FILM_NUM = 4;
    /**
     * Page size passed to Bean.from for groups built from N39A26 responses, which are also built
     * with true as the last argument.
     */
    private static final int BIGDATA_CATEGORY_FILM_NUM = 6;
    /**
     * Matched in onActivityResult so that only the login started from the sign-in button goes on
     * to the sign-in page.
     */
    private static final int REQUEST_CODE_LOGIN_BEFORE_SIGN_IN = 100;   // 启动签到页面前需要登录

    private RecyclerView rvList;
    private ImageView logoImageView; // 顶部导航栏logo
    private ImageView msgUnreadRedPointIV; // 未读消息红点
    private TextView searchTextView;
    private View headerLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton floatingBtn;
    private LoadStatusView listStatusView;
    /**
     * Only ever set to false, by getRecordAndShowContinuePlayOnce and dismissContinuePlay, so the
     * bar can come up at most once per fragment instance.
     */
    private boolean isCanShowContinuePlay = true; // 是否可能显示继续观看布局
    /**
     * Both this flag and splashAdFinished must be true before getRecordAndShowContinuePlayOnce
     * goes further; whichever event arrives second triggers the real check.
     */
    private boolean requestRecordFinished; // 观看记录获取完成
    private boolean splashAdFinished; // 开屏广告完成

    /**
     * Created with the field, started in onCreate, stopped in onDestroy, and asked for the unread
     * state that drives the red dot.
     */
    private MsgService msgService = new MsgService();
    private HomeAdapter adapter;
    private PageAdView pageAdView;
    private HomePageHeader galleryHeader;
    /**
     * Armed when a category pass starts, so the first group added by addDataToList clears the
     * previous rows; until then the old list stays visible during a refresh.
     */
    private boolean needClearData;
    /**
     * The three counters are reset for each recommended-category block; onCategoryRequestFinished
     * compares the request count against success plus failed to know when every item is done.
     */
    private int categoryRequestCount; // 要请求数据的分类数量
    private int categorySuccessCount; // 成功的分类数量
    private int categoryFailedCount; // 失败的分类数量
    // 上次可见的item范围
    private Range<Integer> beforeVisible = Range.create(-1, -1);
    private LinearLayoutManager rvLayoutManager;
    /**
     * Gallery items from the latest metadata. removeDuplication filters against them, and while
     * this is null and the adapter is empty, n36Return treats the page as never loaded.
     */
    private List<N36MetaData.Response.PageItem> galleryData;
    private DragImageView dragSignInImageView; // 签到的拖拽
    private Button btnCategoryRightMenuTest;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, container, false);

        logoImageView = (ImageView) rootView.findViewById(R.id.iv_logo);
        searchTextView = (TextView) rootView.findViewById(R.id.tv_search);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.load);
        loadStatusView.showProgress();
        floatingBtn = (FloatingActionButton) rootView.findViewById(R.id.floating_btn);
        headerLayout = rootView.findViewById(R.id.linear_layout_header);
        msgUnreadRedPointIV = (ImageView) rootView.findViewById(R.id.iv_msg_unread);
        btnCategoryRightMenuTest = (Button)rootView.findViewById(R.id.btn_category);
        btnCategoryRightMenuTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openDrawerRightMenu();
            }
        });

        searchTextView.setOnClickListener(this);
        floatingBtn.setOnClickListener(this);
        rootView.findViewById(R.id.iv_msg).setOnClickListener(this); // 顶部导航栏的消息按钮

        dragSignInImageView = (DragImageView) rootView.findViewById(R.id.drag_iv_sign_in);
        dragSignInImageView.setOnClickListener(this);
        final View fragmentContainer = rootView.findViewById(R.id.fragment_container);
        // Posted so the container's size is read after layout, when getWidth and getHeight are no
        // longer 0.
        fragmentContainer.post(new Runnable() {
            @Override
            public void run() {
                dragSignInImageView.setMoveRange(fragmentContainer.getWidth(), fragmentContainer.getHeight());
            }
        });

        // The continue-play views must exist before any event can show or hide the bar, since
        // hideContinuePlayViewRunnable and fillContinuePlayUI use them.
        initContinuePlayView(rootView);
        // Runs after headerLayout is looked up, because initRecyclerView reads its layout height
        // for the refresh spinner offset.
        initRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化消息推送客户端
        msgService.onCreate(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks unread messages each time the fragment resumes, e.g. after returning from the
        // message center.
        syncMsgRedPointUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 停止消息推送客户端
        msgService.onDestroy();
    }

    private void syncMsgRedPointUI() {
        msgService.hasMsgUnread(new Action2<Boolean, Exception>() {
            @Override
            public void call(Boolean has, Exception e) {
                // An error always hides the dot; otherwise the dot follows the unread flag.
                if (e != null) {
                    msgUnreadRedPointIV.setVisibility(View.GONE);
                } else {
                    if (has) {
                        msgUnreadRedPointIV.setVisibility(View.VISIBLE);
                    } else {
                        msgUnreadRedPointIV.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 记录
    private LinearLayout continuePlayLayout;
    private TextView continuePlayTextView;
    /**
     * Shared by the timeout, the close button and dismissContinuePlay. It acts only while the bar
     * is visible, so a second run does nothing.
     */
    private Runnable hideContinuePlayViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (isDetached()) {
                return;
            }
            if (continuePlayLayout.getVisibility() == View.VISIBLE) {
                // 隐藏布局
                continuePlayLayout.setVisibility(View.INVISIBLE);
                // 调整悬浮按钮的位置
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingBtn.getLayoutParams();
                // Restores the button's 16dp bottom margin, undoing the lift that
                // fillContinuePlayUI adds while the bar shows.
                lp.bottomMargin = UIUtils.dip2px(getContext(), 16);
                floatingBtn.setLayoutParams(lp);
            }
        }
    };

    private void initContinuePlayView(View rootView) {
        continuePlayLayout = (LinearLayout) rootView.findViewById(R.id.ll_continue_play);
        continuePlayTextView = (TextView) rootView.findViewById(R.id.tv_continue_play);
        // A TextView with marquee ellipsizing only scrolls while it is selected.
        continuePlayTextView.setSelected(true);
        rootView.findViewById(R.id.iv_close_continue_play).setOnClickListener(this);
    }

    private void initRecyclerView(View rootView) {
        rvList = (RecyclerView) rootView.findViewById(R.id.rv_list);
        rvList.setPadding(0, AutoUtils.getPercentHeightSize(331), 0, 0);
        rvLayoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(rvLayoutManager);
        adapter = new HomeAdapter(getContext());
        rvList.setAdapter(adapter);

        // The gallery is inserted at index 0 and the page ad at index 1 of the adapter's header
        // area, so both sit above the category rows and scroll with them.
        galleryHeader = new HomePageHeader(getContext());
        adapter.addHeaderView(galleryHeader, 0);

        // 配置图
        pageAdView = new PageAdView(getContext());
        pageAdView.setContentDescription("homeindex_pagead");
        adapter.addHeaderView(pageAdView, 1);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(getContext(), 250));
        listStatusView = new LoadStatusView(getContext());
        listStatusView.setLayoutParams(lp);
        // The empty view starts in its empty state; fillPageUI and onCategoryRequestFinished later
        // switch it between progress, empty and error.
        listStatusView.showEmpty();
        adapter.setEmptyView(listStatusView);
        // Keeps the headers shown together with the empty view, so the gallery and ad stay visible
        // while there are no category rows.
        adapter.setHeaderAndEmpty(true);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The header's layout height is in design units and is scaled by AutoUtils. The spinner
        // starts at the header's bottom and ends 100 px lower, so it is not drawn under the
        // header.
        int headerHeight = AutoUtils.getPercentHeightSize(headerLayout.getLayoutParams().height);
        swipeRefreshLayout.setProgressViewOffset(true, headerHeight, headerHeight + 100);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Both sizes are cached on the first scroll because they read 0 before layout; a 0
            // value is simply measured again on the next scroll.
            int logoHeightWithMargins = 0; // logo的高度和上下margins的总和
            int headerHeight = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 时为手指向上滚动,列表滚动显示下面的内容
                // dy <0 时为手指向下滚动,列表滚动显示上面的内容
                if (logoHeightWithMargins == 0) {
                    ViewGroup.MarginLayoutParams logoLp = (ViewGroup.MarginLayoutParams) logoImageView.getLayoutParams();
                    logoHeightWithMargins = logoImageView.getHeight() + logoLp.topMargin + logoLp.bottomMargin;
                }
                if (headerHeight == 0) {
                    headerHeight = headerLayout.getHeight();
                }
                // 整体头部的一系列item处理
                int offsetY = recyclerView.computeVerticalScrollOffset();
                // Inside the header height, the header slides up in proportion and fades by up to
                // 10%. With headerHeight 200, a logo block of 60 and offset 100, the translation
                // is -60*100/200 = -30 and the alpha is 1 - 0.1*100/200 = 0.95. Past that point
                // the header stays at -60 and 0.9, shifted by exactly the logo block.
                if (offsetY < headerHeight) {
                    ViewCompat.setTranslationY(headerLayout, -(float) logoHeightWithMargins * offsetY / headerHeight);
                    headerLayout.setAlpha(1f - 0.1f * offsetY / headerHeight);
                } else {
                    ViewCompat.setTranslationY(headerLayout, -logoHeightWithMargins);
                    headerLayout.setAlpha(0.9f);
                }

                int fvPosition = rvLayoutManager.findFirstCompletelyVisibleItemPosition();
                // Position 0 is the adapter's header area, so the back-to-top button is hidden
                // only while that whole block is fully visible.
                if (fvPosition == 0) {
                    floatingBtn.hide();
                } else {
                    floatingBtn.show();
                }

                // Called on every scroll event; callOnShowOnItemView does work only when the
                // visible range has changed.
                callOnShowOnItemView();

            }
        });
    }

    /**
     * Calls onShow only for rows that newly entered view. With a previous range [2,5] and a
     * current range [4,7], the intersection [4,5] is skipped and positions 6 and 7 are checked.
     */
    private void callOnShowOnItemView() {
        // 显示在屏幕上的item发生变化的时候回调
        Range<Integer> curRange = Range.create(
                rvLayoutManager.findFirstVisibleItemPosition(),
                rvLayoutManager.findLastVisibleItemPosition()
        );
        if (!curRange.equals(beforeVisible)) {
            Range<Integer> intersect;
            try {
                // When intersect throws IllegalArgumentException, the fallback (-1,-1) contains no
                // valid adapter position, so every visible position counts as new.
                intersect = beforeVisible.intersect(curRange);
            } catch (IllegalArgumentException e) {
                intersect = Range.create(-1, -1);
            }
            for (int i = curRange.getLower(); i <= curRange.getUpper(); i++) {
                if (intersect.contains(i)) {
                    continue;
                }
                final View view = rvLayoutManager.findViewByPosition(i);
                // Positions whose view is not a HomeGroupItemView, including null when none is
                // laid out, are skipped. onShow is posted so that it runs after the current scroll
                // callback.
                if (view instanceof HomeGroupItemView) {
                    rvList.post(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeGroupItemView) view).onShow();
                        }
                    });
                }
            }
            // Stored as a whole, so rows already notified are not notified again until they leave
            // the range and come back.
            beforeVisible = curRange;
        }
    }

    private void loadData() {
        // Full reload through the base controller, used by pull-to-refresh and by every retry
        // button.
        baseRequestController.n36();
    }

    /**
     * 开屏广告结束
     */
    public void onSplashAdFinish() {
        // Records one of the two preconditions for the continue-watching bar, then checks whether
        // the other one has already been met.
        splashAdFinished = true;
        getRecordAndShowContinuePlayOnce();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void n1EventReceive(N1Event event) {
        // A null response replaces the page with an error whose retry goes back to progress and
        // reloads after a 100 ms post on the refresh layout.
        if (event.getResponse() == null) {
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadStatusView.showProgress();
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData();
                        }
                    }, 100);
                }
            });
        } else {
            // On a response, the home page ad and the search-box hint are requested.
            if (pageAdView != null) {
                pageAdView.requestPageAdInfo("home_page");
            }
            requestMostPlayVideoName();
        }
    }

    /**
     * 获取最热视频名称
     */
    private void requestMostPlayVideoName() {
        // Both ids come from global params; if either is empty, no request is sent and the search
        // box keeps its current text.
        String assetId = ConstantUtils.getGlobalParams("sc_mobile_search_box_asset_id");
        String categoryId = ConstantUtils.getGlobalParams("sc_mobile_search_box_category_id");
        if (TextUtils.isEmpty(assetId) || TextUtils.isEmpty(categoryId)) {
            return;
        }
        // Built from the two ids with 0 and 1; only the first entry of the returned list is read.
        N39A15GetVideoInfo n39A15GetVideoInfo = new N39A15GetVideoInfo(assetId, categoryId, 0, 1);
        n39A15GetVideoInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A15GetVideoInfo.Response>() {

            @Override
            public void onDeliverSuccess(N39A15GetVideoInfo.Response response) {
                // Guards each level of the response, so a missing list, an empty list or a null
                // first entry leaves the hint unchanged.
                if (isDetached() || response == null || response.l == null || response.l.il == null || response.l.il.size() <= 0 || response.l.il.get(0) == null) {
                    return;
                }
                String name = response.l.il.get(0).name;
                if (!TextUtils.isEmpty(name)) {
                    searchTextView.setText(name);
                }
            }

            @Override
            public void onDeliverError(Exception exception) {
            }
        });
        APIManager.getInstance().execute(n39A15GetVideoInfo);
    }

    @Override
    public void n36Return(N36MetaData.Response data) {
        // A missing response or payload replaces the screen with an error only when nothing has
        // been shown yet (no gallery and no rows). Otherwise the existing content stays and a
        // toast reports the failure. Both branches stop the refresh spinner.
        if (data == null || data.data == null) {
            if (galleryData == null && adapter.getData().size() == 0) {
                swipeRefreshLayout.setRefreshing(false);
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatusView.showProgress();
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                            }
                        }, 100);
                    }
                });
            } else {
                swipeRefreshLayout.setRefreshing(false);
                CustomToast.show(getContext(), getString(R.string.tips_network_err));
            }
        } else {
            // fillPageUI runs before the refresh layout is made visible.
            fillPageUI(data);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 观看记录获取完成
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRequestRecordFinish(RequestRecordFinishEvent event) {
        requestRecordFinished = true;
        getRecordAndShowContinuePlayOnce();
    }

    /**
     * 收到新的消息
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveNewMsg(MsgRecvEvent event) {
        // Asks the message service again on every new-message event, rather than setting the dot
        // straight from the event.
        syncMsgRedPointUI();
    }

    /**
     * 获取观看记录,并在需要显示继续观看布局的情况下直接显示Ui
     */
    private void getRecordAndShowContinuePlayOnce() {
        // All three must hold: the bar not yet handled or dismissed, the watch records loaded, and
        // the splash ad finished.
        if (!isCanShowContinuePlay || !requestRecordFinished || !splashAdFinished) {
            return;
        }
        // Cleared before the preference check, so this method gets past the guard only once, even
        // when the preference says not to show the bar.
        isCanShowContinuePlay = false;
        // 获取本地数据,并显示
        // 是否需要显示继续播放的视图
        boolean showContinuePlayNext = PreferencesHelper.getInstance().getBoolean("show_continue_play_next");
        if (!showContinuePlayNext) {
            return;
        }
        // 清除标志
        PreferencesHelper.getInstance().setValue("show_continue_play_next", false);
        ArrayList<N40AVideoList.Index> records = RecordManager.getInstance().getAll();
        for (final N40AVideoList.Index record : records) {
            // Only records whose video_type arg is "0" qualify; a record with any other value, or
            // none, is skipped. The first qualifying record in RecordManager's order is shown.
            if (!"0".equals(record.arg_list.get("video_type"))) {
                continue;
            }

            fillContinuePlayUI(record);
            break; // 当前只显示第一个, 然后退出
        }
    }

    /**
     * 填充继续播放的ui
     *
     * @param record 记录
     */
    private void fillContinuePlayUI(final N40AVideoList.Index record) {
        // Text is the name, an optional episode, then the continue label. For example, video_index
        // 2 with video_all_index 10 and a view_type other than "2" gives "<name> 3 <episode>
        // <continue>". Single-episode records, or view_type "2", get only the name and the label.
        StringBuilder tintSb = new StringBuilder();
        tintSb.append(record.name).append(" ");
        // Integer.parseInt throws NumberFormatException on null or non-numeric text, so a missing
        // or bad index just drops the episode part.
        try {
            int index = Integer.parseInt(record.arg_list.get("video_index"));
            int allIndex = Integer.parseInt(record.arg_list.get("video_all_index"));
            String viewType = record.arg_list.get("view_type");
            if (allIndex > 1 && !"2".equals(viewType)) {
                tintSb.append(index + 1).append(" ").append(getContext().getString(R.string.home_continue_play_episode)).append(" ");
            }
        } catch (NumberFormatException e) {
            // ignore
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
        tintSb.append(getContext().getString(R.string.home_continue_play));
        continuePlayTextView.setText(tintSb.toString());
        continuePlayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads its ids from the captured record and always opens the player as VOD, in
                // line with the video_type "0" filter.
                String videoId = record.arg_list.get("video_id");
                String mediaAssetsId = record.arg_list.get("media_assets_id");
                String categoryId = record.arg_list.get("category");
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                PlayerActivity.forward(getContext(), builder.setVideoName(record.name).create());
            }
        });

        // The button moves only when the bar goes from hidden to visible. Its margin becomes 16dp
        // plus the bar's layout height so that it sits above the bar; hideContinuePlayViewRunnable
        // sets it back to 16dp.
        if (continuePlayLayout.getVisibility() != View.VISIBLE) {
            continuePlayLayout.setVisibility(View.VISIBLE);
            // 调整悬浮按钮的位置
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) floatingBtn.getLayoutParams();
            lp.bottomMargin = UIUtils.dip2px(getContext(), 16) + continuePlayLayout.getLayoutParams().height;
            floatingBtn.setLayoutParams(lp);
        }
        // Queued on the bar's own view, so dismissContinuePlay can cancel it with removeCallbacks
        // on the same view.
        continuePlayLayout.postDelayed(hideContinuePlayViewRunnable, CONTINUE_PLAY_SHOW_TIME);
    }

    /**
     * 若之前继续播放是显示的状态, 则立即取消延迟隐藏任务,
     * 并立即隐藏继续播放的布局
     */
    private void dismissContinuePlay() {
        if (continuePlayLayout.getVisibility() == View.VISIBLE) { // 继续播放组件显示,移除隐藏任务,并立即隐藏
            // Run directly to hide the bar now; the pending delayed run is then removed.
            hideContinuePlayViewRunnable.run();
            continuePlayLayout.removeCallbacks(hideContinuePlayViewRunnable);
        }
        // Set even when the bar never showed, so a later record or splash event can no longer
        // bring it up.
        isCanShowContinuePlay = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // 清空可视范围,便于重新可视时刷新
            beforeVisible = Range.create(-1, -1);
            // 隐藏继续播放组件, 并立即隐藏, 设置标志位
            dismissContinuePlay();
        } else {
            // 重新可见时回调可见的item
            callOnShowOnItemView();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 清空可视范围,便于重新可视时刷新
        dismissContinuePlay();
        beforeVisible = Range.create(-1, -1);
    }


    /**
     * 填充配置信息UI
     *
     * @param data 数据
     */
    private void fillPageUI(N36MetaData.Response data) {
        // data.data is iterated without its own null check; n36Return calls this only with a
        // non-null data.data.
        if (data != null) {
            // 填充数据
            boolean hasRecommendCategories = false; // 是否有 uyg_mobile_data 板块 - 即推荐的分类
            for (N36MetaData.Response.MetaData dataTmp : data.data) {
                // A block is skipped entirely unless its first page and that page's item list
                // exist.
                if (dataTmp == null || dataTmp.data == null || dataTmp.data.size() <= 0 || dataTmp.data.get(0) == null || dataTmp.data.get(0).data == null) {
                    continue;
                }
                // The gallery block updates the header and keeps its items in galleryData for
                // removeDuplication.
                if ("4.2recom_uya".equals(dataTmp.id)) { // 推荐图
                    galleryHeader.updateData(dataTmp.data.get(0).data);
                    galleryData = dataTmp.data.get(0).data;
                } else if ("uyg_mobile_data".equalsIgnoreCase(dataTmp.id)) { // 推荐的分类
                    hasRecommendCategories = true;
                    // Starting a category pass resets the counters and arms needClearData, so the
                    // old rows remain until the first new group arrives.
                    needClearData = true;
                    categoryRequestCount = dataTmp.data.get(0).data.size();
                    categorySuccessCount = 0;
                    categoryFailedCount = 0;
                    // An empty item list has nothing to wait for, so the spinner stops and the
                    // empty state shows at once; otherwise the list shows progress until
                    // onCategoryRequestFinished decides.
                    if (categoryRequestCount == 0) {
                        swipeRefreshLayout.setRefreshing(false);
                        listStatusView.showEmpty();
                    } else {
                        listStatusView.showProgress();
                    }
                    adapter.notifyDataSetChanged();
                    for (final N36MetaData.Response.PageItem pageItem : dataTmp.data.get(0).data) {
                        if (pageItem.data == null) {
                            // An item with no data makes no request, so it counts at once.
                            onCategoryRequestFinished(true);
                        } else if ("m_open_template_data".equals(pageItem.data.action)) {
                            fromTemplateData(pageItem, data);
                        } else {
                            requestN39A26(pageItem);
                        }

                    }
                }
            } // for end
            // Without a category block, the old rows are dropped at once and the list shows empty.
            if (!hasRecommendCategories) { // 没有推荐分类
                listStatusView.showEmpty();
                swipeRefreshLayout.setRefreshing(false);
                adapter.getData().clear();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Counts as a finished success before any validation, so items with missing template args
     * still reach the total. It then looks in the response for the block whose id is template_id,
     * and inside it for the page whose id is template_instance_id.
     */
    private void fromTemplateData(N36MetaData.Response.PageItem pageItem, N36MetaData.Response data) {
        String templateId = pageItem.data.findArg("template_id");
        String templateInstanceId = pageItem.data.findArg("template_instance_id");
        onCategoryRequestFinished(true);
        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(templateInstanceId)) {
            return;
        }
        for (N36MetaData.Response.MetaData dataTmp : data.data) {
            if (dataTmp != null && templateId.equals(dataTmp.id)) {
                for (N36MetaData.Response.PageData dataTmpTmp : dataTmp.data) {
                    if (templateInstanceId.equals(dataTmpTmp.id)) {
                        HomeGroupItemView.Bean listViewBean = HomeGroupItemView.Bean.from(dataTmpTmp, MANUAL_CATEGORY_FILM_NUM, false);
                        int size = listViewBean.subItems.size();
                        // Keeps whole pages only: with pageSize 4 and 10 items, 10 - 10 % 4 = 8
                        // remain. A list at or below pageSize is kept as it is.
                        if (size > listViewBean.pageSize) {
                            // 超过 pageSize 时只取 pageSize 的倍数
                            listViewBean.subItems = listViewBean.subItems.subList(0, size - size % listViewBean.pageSize);
                        }
                        // An empty group is not added. A non-empty group is added, and its video
                        // ids, deduplicated by the set, are fetched for details.
                        if (!listViewBean.subItems.isEmpty()) {
                            addDataToList(listViewBean);
                            Set<String> videoIds = new HashSet<>();
                            for (HomeGroupItemView.Bean.SubItem subItem : listViewBean.subItems) {
                                videoIds.add(subItem.videoId);
                            }
                            requestVideoDataInfoMore(videoIds);
                        }
                        break;
                    }
                }
                // The outer break stops at the first block with a matching id, whether or not the
                // instance was found in it.
                break;
            }
        } // end for
    }

    /**
     * 请求推荐的视频列表
     *
     * @param pageItem 数据
     */
    private void requestN39A26(final N36MetaData.Response.PageItem pageItem) {
        // One request per item, keyed by its media_asset_id arg; onDeliverSuccess counts a success
        // and onDeliverError counts a failure.
        N39A26GetDynamicCategoryItemList n39A26GetDynamicCategoryItemList = new N39A26GetDynamicCategoryItemList(pageItem.data.findArg("media_asset_id"));
        n39A26GetDynamicCategoryItemList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A26GetDynamicCategoryItemList.Response>() {
            @Override
            public void onDeliverSuccess(N39A26GetDynamicCategoryItemList.Response response) {
                if (isDetached()) {
                    return;
                }
                // Counted as a success even when the response is null or the group ends up too
                // small to add; only onDeliverError counts a failure.
                onCategoryRequestFinished(true);
                if (response != null) {
                    // 映射数据
                    String categoryName = pageItem.name;
                    String mediaAssetId = pageItem.data.findArg("media_asset_id");
                    String categoryId = pageItem.data.findArg("category_id");
                    HomeGroupItemView.Bean listViewBean = HomeGroupItemView.Bean.from(response, mediaAssetId, categoryId, categoryName, BIGDATA_CATEGORY_FILM_NUM, true);
                    // 去除推荐图中已有的视频
                    removeDuplication(listViewBean, galleryData);
                    // 取 pageSize的倍数作为筛选数据
                    int size = listViewBean.subItems.size();
                    // For example, if pageSize is 6, then 15 items become 15 - 15 % 6 = 12.
                    if (size > listViewBean.pageSize) {
                        listViewBean.subItems = listViewBean.subItems.subList(0, size - size % listViewBean.pageSize);
                    }
                    size = listViewBean.subItems.size();
                    // An odd count then loses its last item; a single item becomes an empty list,
                    // and fewer than 2 items means the group is not added.
                    if (size % 2 == 1) {
                        // 取两个两个一组, 如[e,f,g,h,i] -> [e,f,g,h]
                        listViewBean.subItems = listViewBean.subItems.subList(0, size - 1);
                    }
                    if (listViewBean.subItems.size() >= 2) {
                        addDataToList(listViewBean);
                        Set<String> videoIds = new HashSet<>();
                        for (HomeGroupItemView.Bean.SubItem subItem : listViewBean.subItems) {
                            videoIds.add(subItem.videoId);
                        }
                        requestVideoDataInfoMore(videoIds);
                    }
                } // response != null end
            }

            @Override
            public void onDeliverError(Exception exception) {
                onCategoryRequestFinished(false);
            }
        });
        APIManager.getInstance().execute(n39A26GetDynamicCategoryItemList);
    }

    /**
     * Removes every sub-item whose videoId equals a gallery item's video_id arg, and filters
     * nothing when galleryData is null. Each gallery entry rescans the whole sub-item list with an
     * iterator so it can remove while looping.
     */
    private void removeDuplication(HomeGroupItemView.Bean listViewBean, List<N36MetaData.Response.PageItem> galleryData) {
        if (galleryData == null) {
            return;
        }
        for (N36MetaData.Response.PageItem gallery : galleryData) { // 遍历galleryData
            for (Iterator<HomeGroupItemView.Bean.SubItem> iter = listViewBean.subItems.iterator(); iter.hasNext(); ) {
                // 如果该项 与 galleryData item一致 则删除
                HomeGroupItemView.Bean.SubItem subItem = iter.next();
                if (subItem.videoId.equals(gallery.data.findArg("video_id"))) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * 填充数据,需要时先清空旧数据
     *
     * @param bean 填充的数据
     */
    private void addDataToList(HomeGroupItemView.Bean bean) {
        // Only the first group of a pass clears the adapter, so the groups of one pass pile up in
        // the order their responses arrive, not in metadata order.
        if (needClearData) {
            needClearData = false;
            adapter.getData().clear();
        }
        adapter.addData(bean);
    }

    /**
     * 分类数据请求完成
     *
     * @param success 是否成功
     */
    private synchronized void onCategoryRequestFinished(boolean success) {
        if (success) {
            categorySuccessCount++;
        } else {
            categoryFailedCount++;
        }
        if (categoryRequestCount == categorySuccessCount + categoryFailedCount) { // 都请求完成
            if (categoryRequestCount == categoryFailedCount) {
                // 都请求失败
                listStatusView.showError(getContext().getString(R.string.tips_network_err), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(); // 重新加载
                    }
                });
            } else {
                listStatusView.showEmpty();
            }
            // The spinner stops only once the whole pass has finished.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 加载更多视频信息,
     * 加载完成之后刷新列表
     */
    private void requestVideoDataInfoMore(Set<String> videoIds) {
        // After the detail fetch for these ids, the whole list is redrawn so every row is bound
        // again. Errors leave the list as it is.
        VideoDataProvider.getInstance().addFromNetworkFoTime(videoIds, new HttpClientAgent.OnRequestAdapter<N39A20GetVideoInfoList.Response>() {
            @Override
            public void onDeliverSuccess(N39A20GetVideoInfoList.Response response) {
                if (isDetached()) {
                    return;
                }
                adapter.notifyDataSetChanged(); // 更新视图
            }

            @Override
            public void onDeliverError(Exception exception) {
            }
        });
    }

    /**
     * 首页分类列表的adapter
     */
    private static class HomeAdapter extends BaseQuickAdapter<HomeGroupItemView.Bean, AutoViewHolder> {

        /**
         * Held by the static adapter for starting activities from the click handlers.
         */
        private Context context;

        public HomeAdapter(Context context) {
            // A null list makes BaseQuickAdapter start with an empty one; rows arrive through
            // addDataToList.
            super(R.layout.item_home_list, null);
            this.context = context;
        }

        @Override
        protected void convert(AutoViewHolder viewHolder, final HomeGroupItemView.Bean bean) {
            // Each row is tagged with its current layout position at bind time.
            viewHolder.itemView.setContentDescription("homeindex__" + viewHolder.getLayoutPosition());
            final HomeGroupItemView homeGroupItemView = (HomeGroupItemView) viewHolder.itemView;
            homeGroupItemView.convert(bean);
            // The listener is set again on each bind, so a recycled view always acts on the bean
            // bound last.
            homeGroupItemView.setOnSubItemClickListener(new HomeGroupItemView.OnSubItemClickListener() {
                @Override
                public void onMoreClicked(HomeGroupItemView.Bean bean) {
                    VodListActivity.forward(context, bean.categoryName, bean.mediaAssetId, bean.categoryId);
                }

                @Override
                public void onVideoClicked(HomeGroupItemView.Bean bean, HomeGroupItemView.Bean.SubItem ilBean) {
                    String videoId = ilBean.videoId;
                    String mediaAssetsId = ilBean.mediaAssetId;
                    String categoryId = ilBean.categoryId;
                    String name = ilBean.name;
                    int videoIndex = ilBean.videoIndex;
                    String url = ilBean.exUrl;
                    // Actions are checked in order and the first match wins. m_open_player and
                    // m_open_detail_page open the player only for videoType "0" (VOD) or "1"
                    // (LIVE, with the fixed asset id "TimeShift_uya"). Any other pairing, and any
                    // unknown action, falls to the last branch, which opens VOD with the bean's
                    // recommendCode.
                    if ("m_open_web".equals(ilBean.action)) {
                        BusinessActivity.forward(context, url);
                    } else if ("m_open_detail_page_position_index".equals(ilBean.action)) {
                        PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                        builder.setVideoIndex(videoIndex).isFromHomePage(true).setVideoName(name);
                        PlayerActivity.forward(context, builder.create());
                    } else if ("m_no_action".equals(ilBean.action)) {
                        // do nothing~
                    } else if (("m_open_player".equals(ilBean.action) || "m_open_detail_page".equals(ilBean.action)) && ilBean.videoType.equals("0")) { // VOD
                        PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                        PlayerActivity.forward(context, builder.isFromHomePage(true).setVideoName(name).create());
                    } else if (("m_open_player".equals(ilBean.action) || "m_open_detail_page".equals(ilBean.action)) && ilBean.videoType.equals("1")) { // LIVE
                        PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, videoId, "TimeShift_uya", categoryId);
                        PlayerActivity.forward(context, builder.isFromHomePage(true).setVideoName(name).create());
                    } else if ("m_open_asset_page".equals(ilBean.action)) { // open_asset_page
                        VodListActivity.forward(context, name, mediaAssetsId, categoryId);
                    } else if ("m_open_vote_category_page".equals(ilBean.action)) { // open_vote_category_page
                        VoteActivity.forward(context, name, mediaAssetsId, categoryId);
                    } else {
                        PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                        builder.isFromHomePage(true).setVideoName(name).setRecommmendCode(bean.recommendCode);
                        PlayerActivity.forward(context, builder.create());
                    }

                    // 推荐数据
                    if (bean.fromBigdataRecommend) {
                        try {
                            // 上报大数据
                            Map<String, Object> evenValue = new HashMap<>();
                            evenValue.put("page_type", PagePathType.p_index.name());
                            evenValue.put("recommend_code", bean.recommendCode); // 推荐的code
                            evenValue.put("asset_id", ilBean.mediaAssetId);
                            evenValue.put("category_id", ilBean.categoryId);
                            evenValue.put("video_id", ilBean.videoId);
                            evenValue.put("video_name", ilBean.name);
                            evenValue.put("episode_id", "0");
                            STCBigData.onEvent("click_recommend", PagePathType.p_index.name(), PagePathType.p_player.name(), evenValue);
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the clicks registered in onCreateView and initContinuePlayView, picked by view
        // id.
        switch (v.getId()) {
            case R.id.tv_search:
                // Passes the current hint, which may be the video name set by
                // requestMostPlayVideoName.
                SearchActivity.forward(getContext(), searchTextView.getText().toString());
                break;
            case R.id.floating_btn:
                // 回到顶部
                rvList.smoothScrollToPosition(0);
                break;
            case R.id.iv_close_continue_play:
                // Hides the bar now but leaves the delayed run pending; when it fires, it finds
                // the bar hidden and does nothing.
                hideContinuePlayViewRunnable.run();
                break;

            case R.id.drag_iv_sign_in: // 签到
                // Logged-in users go straight to sign-in. Others go to login with a request code,
                // so that onActivityResult can continue to sign-in.
                if (AccountManager.getInstance().isUserLogin()) {
                    SignInActivity.forward(getContext());
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN_BEFORE_SIGN_IN);
                }
                break;

            case R.id.iv_msg: // 顶部导航栏的消息按钮
                MsgCenterActivity.start(getContext());
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_LOGIN_BEFORE_SIGN_IN) {
            // Only the logged-in result from the login page leads on to sign-in. Any other result,
            // including a cancelled login, does nothing.
            if (resultCode == LoginActivity.ACTIVITY_RESULT_LOGIN_OK) {
                // 登录页返回后进入签到页面
                SignInActivity.forward(getContext());
            }
        } else {
            // Any other request code goes to the base class handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void setHeaderBackground(Drawable resource) {
        // setBackgroundDrawable is the older form of View.setBackground.
        headerLayout.setBackgroundDrawable(resource);
    }

}
