/*
 * Shows episodes as a tabbed set of grids, one page per range of pageCnt episode indices, with a
 * MagicIndicator tab strip bound to a ViewPager. setData and notifyDataSetChanged rebuild
 * subsectionEndPos, the data positions where pages start, and both the tab adapter and the pager
 * adapter read their page count and ranges from it. Pages run in reverse: pager position 0 and the
 * first tab show the highest index range. Each page is a RecyclerView grid, cached per pager
 * position, whose EpisodeAdapter binds one slice of data through the Converter and reports clicks
 * to OnItemClickListener.
 */
package com.dalnorix.kork.view.episode;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.pinwheel.agility.util2.UIUtils;

/**
 * Items supply getIndex, which decides their page. Boundaries are found in list order, so in a
 * list that is not ascending by getIndex, an item with a smaller index than its predecessor stays
 * on the current page.
 */
public class EpisodeGridView<T extends EpisodeGridView.GetIndex> extends LinearLayout {
    private ViewPager viewPager;
    private MagicIndicator indicator;
    private CommonNavigatorAdapter indicatorAdapter;
    private EpisodePagerAdapter pagerAdapter;

    /**
     * Width of an index range per page, not an item count: natural page k covers getIndex values
     * k*pageCnt through (k+1)*pageCnt-1. It must be positive; with zero, scrollToIndexPage divides
     * by zero and the boundary loop never ends for nonnegative indices.
     */
    private int pageCnt;
    private int columnCnt;
    private int itemLayoutResId;
    private Converter converter;
    private OnItemClickListener onItemClickListener;

    @ColorInt
    private int tabNormalColor;
    @ColorInt
    private int tabSelectedColor;

    private List<T> data = new ArrayList<>();
    /**
     * Page grids keyed by pager position, created once and reused whenever the ViewPager
     * instantiates that position again.
     */
    private SparseArray<RecyclerView> recyclerViews = new SparseArray<>();
    /**
     * Page start positions in data, followed by data.size(); natural page p spans [get(p),
     * get(p+1)), so the page count is size()-1.
     */
    private List<Integer> subsectionEndPos = new ArrayList<>();

    private static final int DEFAULT_INDEX_PER_PAGE_COUNT = 54;


    public EpisodeGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public EpisodeGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public EpisodeGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EpisodeGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    public void setData(List<T> data) {
        // Null becomes an empty list; a non-null list is kept by reference, so later changes by
        // the caller only show after notifyDataSetChanged.
        this.data = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Boundaries are recomputed first because both adapters take their counts from
     * subsectionEndPos when notified.
     */
    public void notifyDataSetChanged() {
        calculateSubsectionEndPos();
        indicatorAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The layout id is used for every ViewHolder created afterwards, so it should be set before
     * data is shown.
     */
    public void setConverter(@LayoutRes int itemLayoutRes, Converter converter) {
        this.converter = converter;
        this.itemLayoutResId = itemLayoutRes;
    }

    /**
     * index is a getIndex value, not a list position. maxPage here equals the page count, so
     * maxPage - 1 - pageIndex maps the natural page to its reversed pager position. Example: three
     * pages, pageCnt 54, index 10 is natural page 0 and goes to pager position 3 - 1 - 0 = 2.
     */
    public void scrollToIndexPage(int index) {
        int maxPage = subsectionEndPos.size() - 1;
        int pageIndex = index/pageCnt;
        pageIndex = maxPage - 1 - pageIndex;
        viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Read only when a tab title view is built, so existing tabs keep their old color.
     */
    public void setTabNormalColor(int tabNormalColor) {
        this.tabNormalColor = tabNormalColor;
    }

    public void setTabSelectedColor(int tabSelectedColor) {
        this.tabSelectedColor = tabSelectedColor;
    }

    /**
     * Has no effect on pages until notifyDataSetChanged recomputes the boundaries.
     */
    public void setPageCnt(int pageCnt) {
        this.pageCnt = pageCnt;
    }

    /**
     * Only grids created after this call use it; grids already cached in recyclerViews keep their
     * GridLayoutManager.
     */
    public void setColumnCnt(int columnCnt) {
        this.columnCnt = columnCnt;
    }

    /**
     * A new page starts at the first item whose getIndex reaches the next multiple of pageCnt, and
     * the list closes with data.size(). Example: pageCnt 54 and indices 0..119 give [0, 54, 108,
     * 120], three pages. An item whose index skips whole page ranges adds one boundary per range,
     * leaving those pages empty.
     */
    private void calculateSubsectionEndPos() {
        subsectionEndPos.clear();
        // The first page starts at position 0; with empty data the list stays [0], giving zero
        // pages and zero tabs.
        subsectionEndPos.add(0);
        if (!data.isEmpty()) {
            int subsectionNum = 0;
            for (int i = 0; i < data.size(); i++) {
                T e = data.get(i);
                // A loop rather than a single test: an index several ranges ahead adds one
                // boundary per range crossed, all equal to i, so the skipped pages hold zero
                // items.
                while (e.getIndex() >= (subsectionNum + 1) * pageCnt) {
                    subsectionNum++;
                    subsectionEndPos.add(i);
                }
            }

            subsectionEndPos.add(data.size());
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        // Defaults are 5 columns, 54 indices per page, black and white tabs. The array is
        // recycled even if a read throws.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.EpisodeGridView, 0, 0);
        try {
            columnCnt = a.getInt(R.styleable.EpisodeGridView_episodeColumns, 5);
            pageCnt = a.getInt(R.styleable.EpisodeGridView_episodePageSize, DEFAULT_INDEX_PER_PAGE_COUNT);
            tabNormalColor = a.getColor(R.styleable.EpisodeGridView_episodeTabColor, Color.BLACK);
            tabSelectedColor = a.getColor(R.styleable.EpisodeGridView_episodeTabSelectedColor, Color.WHITE);
        } finally {
            a.recycle();
        }

        setOrientation(LinearLayout.VERTICAL);
        // The pager adapter is set and the navigator attached before ViewPagerHelper.bind links
        // indicator scrolling to pager paging.
        inflate(getContext(), R.layout.view_episode_list, this);
        viewPager = findViewById(R.id.view_pager);
        indicator = findViewById(R.id.magic_indicator);

        pagerAdapter = new EpisodePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        initIndicator();
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void initIndicator() {
        final CommonNavigator navigator = new CommonNavigator(getContext());
        indicatorAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Same count as the pager adapter, so tab i always matches pager position i.
                return subsectionEndPos.size() - 1;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setNormalColor(tabNormalColor);
                titleView.setSelectedColor(tabSelectedColor);
                titleView.setText(getPageTitle(index));
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tabs and pages share the reversed order, so the tab index is the pager
                        // position directly.
                        viewPager.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // A fixed 16dp by 3dp line, rounded 1dp, under the selected tab.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtils.dp2px(context, 16));
                indicator.setLineHeight(UIUtils.dp2px(context, 3));
                indicator.setColors(getResources().getColor(R.color.n_purple));
                indicator.setRoundRadius(UIUtils.dp2px(context, 1));
                return indicator;
            }

            // Builds a 1-based index range label. The tab index is reversed to the natural page,
            // whose range comes from pageCnt rather than from the items present. Example: pageCnt
            // 54, last index 119, three tabs: tab 0 is natural page 2, range 108..161, capped to
            // 119, label "109-120".
            private CharSequence getPageTitle(int position) {
                position = getCount() - 1 - position;
                int lIndex = position * pageCnt;
                int rIndex = (position + 1) * pageCnt - 1;
                // 最右边一页如果数据量不够pageCnt个，应该显示实际剩余的个数
                if (rIndex > data.get(data.size() - 1).getIndex()) {
                    rIndex = data.get(data.size() - 1).getIndex();
                }
                return (lIndex + 1) + "-" + (rIndex + 1);
            }

        };
        navigator.setAdapter(indicatorAdapter);
        indicator.setNavigator(navigator);
    }

    /**
     * Shares subsectionEndPos and recyclerViews with the outer view; every page count and slice is
     * read from those.
     */
    private class EpisodePagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Natural page shown at this pager position; position 0 gets the last page.
            int revPosition = getCount() - 1 - position;
            RecyclerView recyclerView = recyclerViews.get(position);
            if (recyclerView == null) {
                recyclerView = new RecyclerView(getContext());
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columnCnt);
                recyclerView.setLayoutManager(gridLayoutManager);
                EpisodeAdapter episodeAdapter = new EpisodeAdapter(revPosition);
                recyclerView.setAdapter(episodeAdapter);
                recyclerViews.put(position, recyclerView);
            }

            // Cached or new, the adapter is re-pointed at its slice and refreshed, because
            // boundaries may have moved since the grid was cached.
            EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
            episodeAdapter.setPageIndex(revPosition);
            episodeAdapter.notifyDataSetChanged();

            container.addView(recyclerView);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the grid; it stays in recyclerViews for reuse.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-instantiate every page on
            // notifyDataSetChanged, so each grid rebinds to the new boundaries.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return subsectionEndPos.size() - 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Called on every bind with the item at that cell's data position.
     */
    public interface Converter<T extends GetIndex> {
        void convert(ViewHolder holder, T item);
    }

    /**
     * Zero-based episode number used for paging and tab titles; titles add 1.
     */
    public interface GetIndex {
        int getIndex();
    }

    /**
     * index is the item's position in data, not its getIndex value.
     */
    public interface OnItemClickListener<T extends GetIndex> {
        void onClicked(int index, T item);
    }

    /**
     * Shows data positions startPosInData through endPosInData-1 of one natural page.
     */
    private class EpisodeAdapter extends RecyclerView.Adapter<ViewHolder> {
        private int startPosInData;
        private int endPosInData;

        public EpisodeAdapter(int pageIndex) {
            setPageIndex(pageIndex);
        }

        /**
         * pageIndex must be in 0..page count-1, since boundaries pageIndex and pageIndex+1 are
         * both read.
         */
        public void setPageIndex(int pageIndex) {
            startPosInData = subsectionEndPos.get(pageIndex);
            endPosInData = subsectionEndPos.get(pageIndex+1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return ViewHolder.get(getContext(), null, parent, itemLayoutResId, -1);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            if (converter != null) {
                // Grid position plus the page start gives the data position; example: a page
                // starting at 54 binds cell 3 to data.get(57).
                converter.convert(holder, data.get(startPosInData + holder.getLayoutPosition()));
            }
            // The position is read at click time, not bind time, so a recycled holder reports the
            // cell it shows now.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClicked(startPosInData + holder.getLayoutPosition(), data.get(startPosInData + holder.getLayoutPosition()));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Zero for a page that an index gap skipped.
            return endPosInData - startPosInData;
        }
    }
}
