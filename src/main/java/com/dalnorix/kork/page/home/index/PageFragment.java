/*
 * Shows one home-page tab as a 12-column grid built from the template list that the presenter
 * hands to showData. Each template becomes either one carousel row or a title row followed by one
 * page of poster rows, and a page ad row is inserted near the top before DiffUtil applies the new
 * list to the adapter. Poster and carousel clicks are routed by the video's action string to a
 * player, list, vote, web or column screen, and then reported; the title's left button either
 * opens a list or moves the template to its next page and rebuilds the rows. Scrolling, visibility
 * changes and page changes call callOnScreenItemVisible, which compares the visible range with the
 * previous one so that rows just coming into view are reported. onViewCreated starts the presenter
 * with the parent HomeFragment's model, and an EventBus event asks the presenter to reload.
 */
package com.dalnorix.kork.page.home.index;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalnorix.kork.activity.BusinessActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodListActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.kork.ad.PageAdView;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.BaseRequestController;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.Range;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.PosterViewUtils;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.view.SweetCircularView;

/**
 * Acts as the view side of Contract: the presenter pushes data through showData, showError and
 * refreshVideoInfo, and this class only turns that data into rows and handles taps.
 */
public class PageFragment extends BaseFragment implements Contract.PageView {

    private static final String NEW_INSTANCE_TEMPLATE_ID = "templateId";
    private static final String NEW_INSTANCE_INSTANCE_ID = "instanceId";

    /**
     * Each row type below has a fixed width on the 12-span grid, set in the span lookup of
     * initRecyclerView: 12 for carousel, title, full poster and ad, 6 for half, 4 for one-third
     * and 3 for both quarter types.
     */
    private static final int ITEM_TYPE_CAROUSEL = 0; // 轮播
    private static final int ITEM_TYPE_TITLE = 1; // 标题
    private static final int ITEM_TYPE_HALF_HPOSTER = 2; // 半图
    private static final int ITEM_TYPE_FULL_HPOSTER = 3; // 全图
    private static final int ITEM_TYPE_ONE_THIRD_VPOSTER = 4; // 竖图1/3
    private static final int ITEM_TYPE_ONE_QUARTER = 5; // 1/4

    private static final int ITEM_TYPE_ONE_QUARTER_WITH_NAME = 6; // 1/4带名称

    private static final int ITEM_TYPE_PAGE_AD = 7; // 页面广告位

    // 模板类型 type 1~6 每页显示的条数，下标为 type - 1
    private static final int[] PAGE_SIZE_ARR = {4, 8, 1, 6, 3, 4};

    /**
     * Created with the fragment but only given its view and model in onViewCreated, so nothing may
     * call it before that point.
     */
    private Contract.PagePresenter presenter = new PagePresenterImpl();

    private RecyclerView recyclerView;
    private LoadStatusView loadStatusView;
    private FloatingActionButton goTopBtn;
    private GridLayoutManager layoutManager;
    private RVAdapter adapter;
    /**
     * Holds the adapter positions last reported as shown. The value (-1,-1) means nothing is
     * reported yet, so the next check treats every visible row as new.
     */
    private Range<Integer> beforeVisible = Range.create(-1,-1);
    /**
     * Written by setUserVisibleHint and read by the carousel's switch listener, so carousel pages
     * are only reported while this tab is the one the user sees.
     */
    private volatile boolean isVisibleToUser;
    /**
     * Keeps the last list given to showData, so a title's page change can rebuild every row from
     * the same templates after changing one template's page index.
     */
    private List<Contract.TemplateData> templateDatas;

    /**
     * Created once, on the first bind of an ad row, and reused for later binds; it stays null
     * until an ad row has been bound.
     */
    private PageAdView pageAdView;

    /**
     * Passes both ids through the fragment arguments, so they are read back in onViewCreated.
     * Those arguments are kept when the system re-creates the fragment.
     */
    public static PageFragment newInstance(String templateId, String instanceId) {
        Bundle args = new Bundle();
        args.putString(NEW_INSTANCE_TEMPLATE_ID, templateId);
        args.putString(NEW_INSTANCE_INSTANCE_ID, instanceId);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assumes the fragment came from newInstance; a fragment built any other way has no
        // arguments here.
        Bundle arguments = getArguments();
        String templateId = arguments.getString(NEW_INSTANCE_TEMPLATE_ID);
        String instanceId = arguments.getString(NEW_INSTANCE_INSTANCE_ID);
        recyclerView = view.findViewById(R.id.recycler_view);
        loadStatusView = view.findViewById(R.id.load_status_view);
        goTopBtn = view.findViewById(R.id.fbtn_go_top);
        goTopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        initRecyclerView();

        // The parent must be a HomeFragment, because the cast supplies the shared index model.
        // Hosting this fragment elsewhere fails with a ClassCastException.
        presenter.start(this, ((HomeFragment) getParentFragment()).getIndexModel(),
            templateId, instanceId);

        // Registered here and unregistered in onDestroyView, so events only arrive while the view
        // and adapter exist.
        EventBusUtil.regist(this);
    }

    private void initRecyclerView() {
        // Uses 12 spans because 12 divides into halves, thirds and quarters, which lets rows of 6,
        // 4 and 3 spans fill a line exactly.
        layoutManager = new GridLayoutManager(getContext(), 12);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new RVAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Reads the type from the adapter's current list, so the width always matches the
                // row now at that position.
                Item item = adapter.getData().get(position);
                switch (item.getItemType()) {
                    case ITEM_TYPE_CAROUSEL:
                    case ITEM_TYPE_TITLE:
                    case ITEM_TYPE_FULL_HPOSTER:
                    case ITEM_TYPE_PAGE_AD:
                        return 12;

                    case ITEM_TYPE_HALF_HPOSTER:
                        return 6;

                    case ITEM_TYPE_ONE_QUARTER_WITH_NAME:
                    case ITEM_TYPE_ONE_QUARTER:
                        return 3;

                    case ITEM_TYPE_ONE_THIRD_VPOSTER:
                        return 4;
                }
                // Returns 0 for a type not listed above; all eight defined types are covered by
                // the cases.
                return 0;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only poster rows open content here. Carousel taps go through the carousel's own
                // listener, and title taps go through the child listener below.
                Item item = (Item) adapter.getData().get(position);
                switch (item.getItemType()) {
                    case ITEM_TYPE_HALF_HPOSTER:
                    case ITEM_TYPE_FULL_HPOSTER:
                    case ITEM_TYPE_ONE_THIRD_VPOSTER:
                    case ITEM_TYPE_ONE_QUARTER:
                    case ITEM_TYPE_ONE_QUARTER_WITH_NAME:
                        handlePosterClick(item.video);
                        break;
                }
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Item item = (Item) adapter.getData().get(position);
                // Only the title's left text is registered as a clickable child in convert, so
                // this is the only child tap that needs handling.
                if (item.itemType == ITEM_TYPE_TITLE) {
                    if (view.getId() == R.id.tv_left) {
                        handleTitleLeftClick(item);
                    }
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The button hides only while row 0 is fully visible, and shows as soon as the top
                // row is even partly scrolled off.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    goTopBtn.hide();
                } else {
                    goTopBtn.show();
                }
                // Runs on every scroll step; callOnScreenItemVisible returns quickly when the
                // visible range has not changed.
                callOnScreenItemVisible();
            }
        });
    }

    /**
     * Called only from title rows, which showData creates only for template types 3 to 6, so type
     * - 1 is always a valid index into PAGE_SIZE_ARR.
     */
    private void handleTitleLeftClick(Item item) {
        Contract.Video actionItem = item.templateData.actionItem;
        if ("m_open_asset_page".equals(actionItem.action)) {
            VodListActivity.forward(getContext(), actionItem.name, actionItem.assetsId, actionItem.categoryId);
        } else if ("m_no_action".equals(actionItem.action)) {
            // Integer division counts only full pages. For example, type 4 shows 6 per page, so 14
            // videos give 14 / 6 = 2 pages and 11 videos give 1 page, which makes the tap do
            // nothing. This matches convert, which shows the change button only when there are at
            // least two pages.
            int pageCnt = item.templateData.videos.size() / PAGE_SIZE_ARR[item.templateData.type - 1];
            if (pageCnt > 1) {
                // The page index cycles through 0, 1, …, pageCnt - 1 and then back to 0. With 2
                // pages, taps move it 0 → 1 → 0.
                item.templateData.page += 1;
                if (item.templateData.page == pageCnt) {
                    item.templateData.page = 0;
                }
                // showData resets beforeVisible, so the call after it reports every row now on
                // screen, including the posters that replaced the old page.
                showData(templateDatas);
                callOnScreenItemVisible();
            }
        }
    }

    /**
     * A null video does nothing, not even a click report. Any other video opens at most one screen
     * and is then reported, even for the no-action case.
     */
    private void handlePosterClick(Contract.Video video) {
        if (video != null) {
            final String videoId = video.videoId;
            final String mediaAssetsId = video.assetsId;
            final String categoryId = video.categoryId;
            final String name = video.name;
            final int videoIndex = video.episodeIndex;
            String url = video.exUrl;
            // Action strings are matched in order, and the first match wins. An action such as
            // m_open_player with a videoType other than 0 or 1 falls through to the final branch.
            if ("m_open_web".equals(video.action)) {
                BusinessActivity.forward(getContext(), url);
            } else if ("m_open_detail_page_position_index".equals(video.action)) {
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                builder.setVideoIndex(videoIndex).isFromHomePage(true).setVideoName(name);
                PlayerActivity.forward(getContext(), builder.create());
            } else if ("m_no_action".equals(video.action)) {
                // do nothing
            } else if (("m_open_player".equals(video.action) || "m_open_detail_page".equals(video.action))
                    && video.videoType == 0) {
                // videoType 0 opens the player as video on demand with the video's own assets id.
                // The branch below uses a live type with a fixed assets id.
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                PlayerActivity.forward(getContext(), builder.isFromHomePage(true)
                        .setVideoName(name).create());
            } else if (("m_open_player".equals(video.action) || "m_open_detail_page".equals(video.action))
                    && video.videoType == 1) {
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        MediaParams.VideoType.LIVE, videoId, "TimeShift_uya", categoryId);
                PlayerActivity.forward(getContext(), builder.isFromHomePage(true)
                        .setVideoName(name).create());
            } else if ("m_open_asset_page".equals(video.action)) {
                VodListActivity.forward(getContext(), name, mediaAssetsId, categoryId);
            } else if ("m_open_vote_category_page".equals(video.action)) {
                VoteActivity.forward(getContext(), name, mediaAssetsId, categoryId);
            } else if ("m_open_special_page".equals(video.action)) {
                String specialId = video.specialId;
                ColumnListActivity.forward(getContext(), name, specialId);
            } else {
                // Used for any action not matched above. It is the only player branch that passes
                // the recommend id to the player.
                PlayerActivity.Builder builder = new PlayerActivity.Builder(
                        MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                builder.isFromHomePage(true).setVideoName(name)
                        .setRecommmendCode(video.recommendId);
                PlayerActivity.forward(getContext(), builder.create());
            }
            // Runs after every branch, so each tap on a non-null video is reported with the home
            // path type once, whichever screen opens.
            BigDataManager.reportRecommendVideoClick(
                    PagePathType.p_index.name(), video.recommendId, video.assetsId,
                    video.categoryId, video.videoId, video.name);
        }
    }

    /**
     * Carousel pages share the poster routing and click report, so a carousel tap behaves like a
     * tap on a poster with the same action.
     */
    private void handleCarouselItemClick(Contract.Video video) {
        handlePosterClick(video);
    }

    /**
     * Reports only the rows that newly entered the visible range. For example, if the last range
     * was [0,5] and the new one is [3,8], the overlap [3,5] is skipped and rows 6, 7 and 8 are
     * reported.
     */
    public void callOnScreenItemVisible() {
        // Stays null until initRecyclerView runs, so a visibility hint that arrives before the
        // view exists does nothing.
        if (layoutManager != null) {
            Range<Integer> curRange = Range.create(
                    layoutManager.findFirstVisibleItemPosition(),
                    layoutManager.findLastVisibleItemPosition()
            );
            if (!curRange.equals(beforeVisible)) {
                Range<Integer> intersect;
                // Ranges that do not overlap make intersect throw IllegalArgumentException. The
                // catch turns that into (-1,-1), and because no adapter position is -1, every row
                // in the new range is then reported.
                try {
                    intersect = beforeVisible.intersect(curRange);
                } catch (IllegalArgumentException e) {
                    intersect = Range.create(-1, -1);
                }

                // Includes both bounds, because the first and last visible positions are both on
                // screen.
                for (int i = curRange.getLower(); i <= curRange.getUpper(); i++) {
                    if (intersect.contains(i)) {
                        continue;
                    }
                    Item item = adapter.getItem(i);
                    // Title and carousel rows have no video here, so this loop skips them; the ad
                    // row reports through its ad view.
                    // Carousel pages are reported from the carousel's switch listener instead.
                    if (item != null && item.video != null && item.templateData != null) {
                        itemShow(item, item.video);
                    } else if (item != null && item.itemType == ITEM_TYPE_PAGE_AD && pageAdView != null) {
                        pageAdView.reportShowBigData();
                    }
                }
            }
            // Saved even when the range has not changed, so the next call compares against the
            // latest range.
            beforeVisible = curRange;
        }
    }

    /**
     * Reports one shown video using the same fields as the click report. Carousel switches call
     * this with the selected page's video instead of the row's own video.
     */
    private void itemShow(Item item, Contract.Video video) {
        if (item == null || video == null) {
            return;
        }
        BigDataManager.reportRecommendVideoShow(
                PagePathType.p_index.name(), video.recommendId, video.assetsId,
                video.categoryId, video.videoId, video.name);
        if (item.itemType == ITEM_TYPE_PAGE_AD) {
            pageAdView.reportShowBigData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 重置可见范围，再次可见时重新上报曝光
        beforeVisible = Range.create(-1,-1);
    }

    /**
     * Clearing beforeVisible before the check makes every row on screen count again, so returning
     * to this tab reports what is visible at that moment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            beforeVisible = Range.create(-1, -1);
            callOnScreenItemVisible();
        }
        // The field is set before the super call, and the exposure check runs first, so the
        // carousel listener sees the new flag.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onViewCreated. After this, reload events no longer reach
        // a presenter whose view is gone.
        EventBusUtil.unRegist(this);
    }

    /**
     * Runs on the main thread because the presenter's reload ends in showData, which changes the
     * adapter and views.
     */
    @Subscribe(priority = -1, threadMode = ThreadMode.MAIN)
    public void recvN36Event(N36Event event) {
        presenter.onDataChanged();
    }

    @Override
    public void showData(List<Contract.TemplateData> templateDatas) {
        // Positions shift when rows are rebuilt, so the old range no longer matches the same rows;
        // the reset makes the next check report everything on screen.
        beforeVisible = Range.create(-1,-1);
        this.templateDatas = templateDatas;
        List<Item> items = new ArrayList<>();
        for (Contract.TemplateData templateData : templateDatas) {
            List<Contract.Video> videos = templateData.videos;
            // A template with no videos adds no rows, not even its title, so a list of only empty
            // templates ends in the empty state.
            if (videos.isEmpty()) {
                continue;
            }
            switch (templateData.type) {
                case 0:
                    Item carouselItem = new Item(ITEM_TYPE_CAROUSEL, templateData, null);
                    items.add(carouselItem);
                    break;

                case 1:
                    // Shows page p as videos p*4 up to (p+1)*4 - 1. For example, page 1 with 6
                    // videos adds indices 4 and 5, because the loop also stops at the list size.
                    for (int i = templateData.page * PAGE_SIZE_ARR[0];
                         i < PAGE_SIZE_ARR[0] * (templateData.page + 1) && i < videos.size(); i++) {
                        Item item = new Item(ITEM_TYPE_ONE_QUARTER, templateData, videos.get(i));
                        items.add(item);
                    }
                    break;

                case 2:
                    for (int i = templateData.page * PAGE_SIZE_ARR[1];
                         i < PAGE_SIZE_ARR[1] * (templateData.page + 1) && i < videos.size(); i++) {
                        Item item = new Item(ITEM_TYPE_ONE_QUARTER_WITH_NAME, templateData, videos.get(i));
                        items.add(item);
                    }
                    break;

                case 3:
                    // Type 3 is the only title type that adds a single poster. If its page index
                    // were past the end of the list, this get would throw, because there is no
                    // size check like the other types have.
                    Item titleItem = new Item(ITEM_TYPE_TITLE, templateData, null);
                    items.add(titleItem);
                    // Type 3 shows one video per page, chosen by the page index.
                    Item item = new Item(ITEM_TYPE_FULL_HPOSTER, templateData,
                            videos.get(templateData.page * PAGE_SIZE_ARR[2]));
                    items.add(item);
                    break;

                case 4:
                    titleItem = new Item(ITEM_TYPE_TITLE, templateData, null);
                    items.add(titleItem);
                    for (int i = templateData.page * PAGE_SIZE_ARR[3];
                         i < PAGE_SIZE_ARR[3] * (templateData.page + 1) && i < videos.size(); i++) {
                        item = new Item(ITEM_TYPE_ONE_THIRD_VPOSTER, templateData, videos.get(i));
                        items.add(item);
                    }
                    break;

                case 5:
                    titleItem = new Item(ITEM_TYPE_TITLE, templateData, null);
                    items.add(titleItem);
                    for (int i = PAGE_SIZE_ARR[4] * templateData.page;
                         i < PAGE_SIZE_ARR[4] * (templateData.page + 1) && i < videos.size(); i++) {
                        // Index 0 exists only on page 0, so only the first video of the whole list
                        // gets a full-width poster. For example, page 0 shows 1 full and 2 half
                        // posters, while page 1 shows indices 3 to 5, all as half posters.
                        if (i == 0) {
                            item = new Item(ITEM_TYPE_FULL_HPOSTER, templateData, videos.get(i));
                            items.add(item);
                        } else {
                            item = new Item(ITEM_TYPE_HALF_HPOSTER, templateData, videos.get(i));
                            items.add(item);
                        }
                    }
                    break;

                case 6:
                    titleItem = new Item(ITEM_TYPE_TITLE, templateData, null);
                    items.add(titleItem);
                    for (int i = PAGE_SIZE_ARR[5] * templateData.page;
                         i < PAGE_SIZE_ARR[5] * (templateData.page + 1) && i < videos.size(); i++) {
                        item = new Item(ITEM_TYPE_HALF_HPOSTER, templateData, videos.get(i));
                        items.add(item);
                    }
                    break;
            }
        }
        // With no rows at all, the empty view is shown and the adapter keeps its previous list.
        if (items.isEmpty()) {
            loadStatusView.showEmpty();
        } else {
            Item adItem = new Item(ITEM_TYPE_PAGE_AD, null, null);
            // Puts the ad right after a leading carousel, otherwise at the very top. For example,
            // the list [carousel, title, …] becomes [carousel, ad, title, …].
            items.add(items.get(0).itemType == ITEM_TYPE_CAROUSEL ? 1 : 0, adItem);

            // oldD is the adapter's own list object, not a copy, so the diff must be computed
            // before that list is cleared and refilled below. Otherwise the old size would read as
            // 0.
            final List<Item> oldD = adapter.getData();
            // Move detection is off, so a row that changes position counts as one removal and one
            // insertion.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                @Override
                public int getOldListSize() {
                    return oldD.size();
                }

                @Override
                public int getNewListSize() {
                    return items.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    // Identity and contents use the same comparison, so a row with any changed
                    // field is replaced rather than updated in place.
                    return oldD.get(oldItemPosition).isSameContents(items.get(newItemPosition));
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    return oldD.get(oldItemPosition).isSameContents(items.get(newItemPosition));
                }
            }, false);

            // The list is replaced in place and updates are then sent from the diff, so the
            // adapter animates only the rows that changed.
            adapter.getData().clear();
            adapter.getData().addAll(items);
            diffResult.dispatchUpdatesTo(adapter);
            loadStatusView.dismiss();
        }
    }

    private void showLoading() {
        loadStatusView.showProgress();
    }

    @Override
    public void showError() {
        // The error view is shown only when there is nothing on screen; a failed reload keeps the
        // rows already shown.
        if (adapter.getData().isEmpty()) {
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry shows progress and sends a new request through
                    // BaseRequestController; this view only changes again when the presenter calls
                    // showData or showError.
                    showLoading();
                    new BaseRequestController().n36();
                }
            });
        }
    }

    @Override
    public void refreshVideoInfo() {
        // Rebinds every row through convert, so counts, corners and episode text change without
        // rebuilding the list or the diff.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
    }

    /**
     * One grid row. Title, carousel and ad rows carry no video, the ad row also has no template,
     * and each poster row holds one video together with its template.
     */
    static class Item implements MultiItemEntity {
        private int itemType;
        private Contract.TemplateData templateData;
        private Contract.Video video;

        public Item(int itemType, Contract.TemplateData templateData, Contract.Video video) {
            this.itemType = itemType;
            this.templateData = templateData;
            this.video = video;
        }

        @Override
        public int getItemType() {
            return itemType;
        }

        /**
         * Drives both DiffUtil callbacks. Two rows match only when their type, their templates (by
         * the template's own isSameContents) and their videos (by equals) all match.
         */
        public boolean isSameContents(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (itemType != item.itemType) return false;
            // Two null templates count as equal, which lets ad rows, the only rows without a
            // template, match each other.
            if (templateData != null ? !templateData.isSameContents(item.templateData) : item.templateData != null)
                return false;
            return video != null ? video.equals(item.video) : item.video == null;
        }
    }

    /**
     * Inner class rather than static, because binding uses the fragment's Glide scope, resources,
     * click handlers and the shared pageAdView.
     */
    class RVAdapter extends BaseMultiItemQuickAdapter<Item, BaseViewHolder> {

        public RVAdapter() {
            super(null);
            // Half and full posters share one layout. convert sets the poster's aspect ratio to
            // tell them apart.
            addItemType(ITEM_TYPE_CAROUSEL, R.layout.item_page_fragment_carousel);
            addItemType(ITEM_TYPE_TITLE, R.layout.item_page_fragment_title);
            addItemType(ITEM_TYPE_HALF_HPOSTER, R.layout.item_page_fragment_full_half_hposter);
            addItemType(ITEM_TYPE_FULL_HPOSTER, R.layout.item_page_fragment_full_half_hposter);
            addItemType(ITEM_TYPE_ONE_THIRD_VPOSTER, R.layout.item_page_fragment_one_third_vposter);
            addItemType(ITEM_TYPE_ONE_QUARTER, R.layout.item_page_fragment_one_quarter);
            addItemType(ITEM_TYPE_ONE_QUARTER_WITH_NAME, R.layout.item_page_fragment_one_quarter_with_name);
            addItemType(ITEM_TYPE_PAGE_AD, R.layout.item_page_fragment_page_ad);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Item item) {
            TextView lTV;
            TextView rTV;
            switch (item.getItemType()) {
                case ITEM_TYPE_CAROUSEL:
                    final CarouselView carouselView = helper.getView(R.id.carousel_view);
                    // The tag marks a carousel view whose switch listener is already attached, and
                    // it also holds the row now bound to it. That lets a recycled view keep one
                    // listener that always reports for its current row.
                    boolean hasSwitchListener = carouselView.getTag(R.id.carousel_view) != null;
                    carouselView.setTag(R.id.carousel_view, item);
                    carouselView.updateData(item.templateData.videos);
                    // Replaced on each bind. The handler only uses the video it receives, so an
                    // older binding leaves nothing behind.
                    carouselView.setOnItemClickListener(new CarouselView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, Contract.Video video) {
                            handleCarouselItemClick(video);
                        }
                    });
                    if (!hasSwitchListener) carouselView.addOnItemSwitchListener(new SweetCircularView.OnItemSwitchListener() {
                        @Override
                        public void onItemSelected(SweetCircularView sweetCircularView, int position) {
                            // Reads the row from the tag instead of capturing item, because the
                            // view may be bound to a newer row since the listener was added.
                            Item current = (Item) carouselView.getTag(R.id.carousel_view);
                            if(isVisibleToUser && current != null){
                                itemShow(current, current.templateData.videos.get(position));
                            }
                        }

                        @Override
                        public void onItemScrolled(SweetCircularView sweetCircularView, int position, float positionOffset) {
                            //do nothing
                        }
                    });
                    break;

                case ITEM_TYPE_TITLE:
                    lTV = helper.getView(R.id.tv_left);
                    rTV = helper.getView(R.id.tv_right);
                    helper.addOnClickListener(R.id.tv_left);
                    Contract.Video actionItem = item.templateData.actionItem;
                    if ("m_no_action".equals(actionItem.action)) {
                        // Shows the change button only when the template holds at least two full
                        // pages. For example, type 5 shows 3 per page, so it needs 6 or more
                        // videos.
                        if (item.templateData.videos.size() >= PAGE_SIZE_ARR[item.templateData.type - 1] * 2) {
                            lTV.setVisibility(View.VISIBLE);
                            lTV.setText(R.string.change_one);
                            lTV.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                    R.drawable.ic_home_index_change_one, 0);
                        } else {
                            lTV.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other action shows the action's name with a leading more icon;
                        // handleTitleLeftClick decides what a tap on it does.
                        lTV.setVisibility(View.VISIBLE);
                        lTV.setText(actionItem.name);
                        lTV.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_home_index_more, 0, 0, 0);
                    }
                    // Joins the two name fields with a space, in the order nameZh then name.
                    rTV.setText(item.templateData.nameZh + " " + item.templateData.name);
                    break;

                case ITEM_TYPE_HALF_HPOSTER:
                    ImageView posterIV = helper.getView(R.id.iv_poster);
                    // Half posters use 3:2 and full posters use 3:1 on the same layout, so the
                    // ratio is set on every bind.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) posterIV.getLayoutParams();
                    lp.dimensionRatio = "3:2";
                    posterIV.setLayoutParams(lp);
                    convertPoster(helper, item, R.drawable.img_default_halfhpost);
                    break;

                case ITEM_TYPE_FULL_HPOSTER:
                    posterIV = helper.getView(R.id.iv_poster);
                    lp = (ConstraintLayout.LayoutParams) posterIV.getLayoutParams();
                    lp.dimensionRatio = "3:1";
                    posterIV.setLayoutParams(lp);
                    convertPoster(helper, item, R.drawable.img_default_hpost);
                    break;

                case ITEM_TYPE_ONE_THIRD_VPOSTER:
                    convertPoster(helper, item, R.drawable.img_default_vpost);
                    break;

                case ITEM_TYPE_ONE_QUARTER:
                    posterIV = helper.getView(R.id.iv_poster);
                    // Quarter rows use a solid colour as placeholder and error image, while
                    // convertPoster uses per-type drawable resources.
                    Glide.with(PageFragment.this)
                            .load(item.video.posterUrl)
                            .placeholder(new ColorDrawable(getResources().getColor(R.color.default_poster)))
                            .error(new ColorDrawable(getResources().getColor(R.color.default_poster)))
                            .centerCrop()
                            .dontAnimate()
                            .into(posterIV);
                    break;

                case ITEM_TYPE_ONE_QUARTER_WITH_NAME:
                    TextView nameTV = helper.getView(R.id.tv_name);
                    posterIV = helper.getView(R.id.iv_poster);
                    nameTV.setText(item.video.name);
                    Glide.with(PageFragment.this)
                            .load(item.video.posterUrl)
                            .placeholder(new ColorDrawable(getResources().getColor(R.color.default_poster)))
                            .error(new ColorDrawable(getResources().getColor(R.color.default_poster)))
                            .centerCrop()
                            .dontAnimate()
                            .into(posterIV);
                    break;

                case ITEM_TYPE_PAGE_AD:
                    ConstraintLayout constraintLayout = (ConstraintLayout) helper.getView(R.id.constraint_layout);
                    // The container already holds the ad after the first bind of this view holder,
                    // so rebinding it leaves the ad in place.
                    if (constraintLayout.getChildCount() == 0) {
                        // Created once per fragment, and the ad request for the home page is made
                        // only at that time.
                        if (pageAdView == null) {
                            pageAdView = new PageAdView(getContext());
                            pageAdView.requestPageAdInfo("home_page");
                        }
                        // A view can have only one parent, and adding it to a second one throws.
                        // The shared ad view is removed from any earlier holder's container before
                        // it is added here.
                        ViewParent parent = pageAdView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(pageAdView);
                        }
                        // Zero width and height with start, end and top tied to the parent make
                        // the ad fill the parent's width. Its height is then width / 7.8, so a
                        // 780-pixel-wide row gives a 100-pixel-high ad.
                        ConstraintLayout.LayoutParams adLp = new ConstraintLayout.LayoutParams(0, 0);
                        adLp.dimensionRatio = "7.8:1";
                        adLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                        adLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        adLp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        constraintLayout.addView(pageAdView, adLp);
                    }
                    break;
            }
        }

        /**
         * Binds the layout used by half, full and one-third posters: both names, the poster with
         * the given default drawable, the watch count, time or episode text, and the two corner
         * marks.
         */
        private void convertPoster(BaseViewHolder helper, Item item, @DrawableRes int defaultPost) {
            TextView nameUygTV = helper.getView(R.id.tv_name_uyg);
            TextView nameZhTV = helper.getView(R.id.tv_name_zh);
            ImageView posterIV = helper.getView(R.id.iv_poster);
            TextView watchCntTV = helper.getView(R.id.tv_watch_cnt);
            TextView timeOrEpisodeTV = helper.getView(R.id.tv_time_or_episode);
            View latestCornerView = helper.getView(R.id.tv_corner_latest);
            ImageView upLeftCornerIV = helper.getView(R.id.iv_upleft_corner);

            nameUygTV.setText(item.video.name);
            nameZhTV.setText(item.video.nameZh);
            Glide.with(PageFragment.this)
                    .load(item.video.posterUrl)
                    .placeholder(defaultPost)
                    .error(defaultPost)
                    .centerCrop()
                    .dontAnimate()
                    .into(posterIV);
            // The raw count is formatted by Tools.formatLongValue, not shown as is.
            watchCntTV.setText(Tools.formatLongValue(item.video.watchCnt));
            timeOrEpisodeTV.setText(PosterViewUtils.getTimeOrEpisodeText(
                    item.video.videoId, getContext()));
            PosterViewUtils.fillUpleftCorner(upLeftCornerIV, item.video.videoId);
            // Uses GONE rather than INVISIBLE, so a recycled view that showed the mark before
            // leaves no empty space when the new video has none.
            latestCornerView.setVisibility(item.video.showLatestCorner ? View.VISIBLE : View.GONE);
        }

    }
}
