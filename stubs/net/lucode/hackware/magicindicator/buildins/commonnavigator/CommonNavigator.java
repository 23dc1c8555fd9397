// Replacement for MagicIndicator's CommonNavigator: a row of tab titles (scrolling, or sharing the width in
// adjust mode) with an indicator under them, both following the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;

    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private IPagerIndicator indicator;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private final List<Rect> titleBounds = new ArrayList<>();

    private int currentIndex;
    private float lastScrollPosition;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            build();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        build();
    }

    /** In adjust mode the titles share the navigator's width equally and do not scroll. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
        build();
    }

    private void build() {
        removeAllViews();
        titles.clear();
        titleBounds.clear();
        indicator = null;
        scrollView = null;
        if (adapter == null) {
            return;
        }
        FrameLayout content = new FrameLayout(getContext());
        if (adjustMode) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(getContext());
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setFillViewport(true);
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(getContext(), i);
            titles.add(title);
            // In adjust mode every title gets weight 1 here, while MagicIndicator's
            // CommonNavigator asks the adapter's getTitleWeight for each title.
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
        }
        if (count > 0) {
            currentIndex = Math.max(0, Math.min(currentIndex, count - 1));
        }
        for (int i = 0; i < count; i++) {
            if (i == currentIndex) {
                titles.get(i).onSelected(i, count);
                titles.get(i).onEnter(i, count, 1f, true);
            } else {
                titles.get(i).onDeselected(i, count);
                titles.get(i).onLeave(i, count, 1f, true);
            }
        }
        lastScrollPosition = currentIndex;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (titleContainer == null) {
            return;
        }
        titleBounds.clear();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View child = titleContainer.getChildAt(i);
            titleBounds.add(new Rect(titleContainer.getLeft() + child.getLeft(), titleContainer.getTop() + child.getTop(),
                    titleContainer.getLeft() + child.getRight(), titleContainer.getTop() + child.getBottom()));
        }
        if (indicator != null) {
            indicator.onTitlesLaidOut(titleBounds);
        }
        int position = (int) lastScrollPosition;
        followScroll(position, lastScrollPosition - position, 0);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float scrollPosition = position + positionOffset;
        boolean leftToRight = scrollPosition >= lastScrollPosition;
        lastScrollPosition = scrollPosition;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = titles.get(i);
            if (i == position) {
                if (positionOffset == 0f) {
                    title.onEnter(i, count, 1f, leftToRight);
                } else {
                    title.onLeave(i, count, positionOffset, leftToRight);
                }
            } else if (i == position + 1 && positionOffset > 0f) {
                title.onEnter(i, count, positionOffset, leftToRight);
            } else {
                title.onLeave(i, count, 1f, leftToRight);
            }
        }
        followScroll(position, positionOffset, positionOffsetPixels);
    }

    /** Moves the indicator and keeps the current title centred in the scrolling row. */
    private void followScroll(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        if (indicator != null) {
            // Only scroll positions reach the indicator here, while MagicIndicator's
            // CommonNavigator also passes page selection and scroll-state changes on to it.
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollView != null) {
            int last = titleBounds.size() - 1;
            Rect from = titleBounds.get(Math.max(0, Math.min(position, last)));
            Rect to = titleBounds.get(Math.max(0, Math.min(position + 1, last)));
            float center = from.exactCenterX() + (to.exactCenterX() - from.exactCenterX()) * positionOffset;
            scrollView.scrollTo((int) (center - scrollView.getWidth() / 2f), 0);
        }
    }

    public void onPageSelected(int position) {
        int count = titles.size();
        int old = currentIndex;
        currentIndex = position;
        if (old != position) {
            if (old >= 0 && old < count) {
                titles.get(old).onDeselected(old, count);
            }
            if (position >= 0 && position < count) {
                titles.get(position).onSelected(position, count);
            }
        }
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            onPageScrolled(position, 0f, 0);
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }
}
