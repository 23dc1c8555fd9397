// Replacement for org.pinwheel.agility (unavailable): binds a row of tab views to the pages of a ViewPager.
package org.pinwheel.agility.view.controller;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added tab inflates its tab view into the tab container and adds its page to the pager. A
 * click on a tab shows its page; the tab of the shown page is selected (and checked, when
 * Checkable). A page, or the adapter of a page that is an AdapterView, may implement
 * {@link Pageable} to hear when it is added and shown.
 */
public class TabController {

    public interface Pageable {
        void onInit(TabController controller);

        void onSelected(TabController controller);
    }

    public static class TabInfo {
        final int tabLayoutRes;
        final View page;
        String text;
        View tabView;

        public TabInfo(int tabLayoutRes, View page) {
            this.tabLayoutRes = tabLayoutRes;
            this.page = page;
        }

        public void setItemText(String text) {
            this.text = text;
            TextView textView = findText(tabView);
            if (textView != null) {
                textView.setText(text);
            }
        }
    }

    private final ViewGroup tabContainer;
    private final ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageChangeListener;
    private final List<TabInfo> tabs = new ArrayList<>();
    private boolean smoothScroll = true;
    private int currentTab = -1;

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = tabs.get(position).page;
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i).page == object) {
                    return i;
                }
            }
            return POSITION_NONE;
        }
    };

    /**
     * @param tabContainer       receives the tab views
     * @param viewPager          shows the pages
     * @param pageChangeListener also told of page changes; may be null
     */
    public TabController(ViewGroup tabContainer, ViewPager viewPager, ViewPager.OnPageChangeListener pageChangeListener) {
        this.tabContainer = tabContainer;
        this.viewPager = viewPager;
        this.pageChangeListener = pageChangeListener;
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (TabController.this.pageChangeListener != null) {
                    TabController.this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
                if (TabController.this.pageChangeListener != null) {
                    TabController.this.pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (TabController.this.pageChangeListener != null) {
                    TabController.this.pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addTab(TabInfo tab) {
        final int index = tabs.size();
        tab.tabView = LayoutInflater.from(tabContainer.getContext()).inflate(tab.tabLayoutRes, tabContainer, false);
        if (tab.text != null) {
            tab.setItemText(tab.text);
        }
        tab.tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        tabContainer.addView(tab.tabView);
        tabs.add(tab);
        pagerAdapter.notifyDataSetChanged();
        Pageable pageable = pageableOf(tab.page);
        if (pageable != null) {
            pageable.onInit(this);
        }
        if (currentTab < 0) {
            select(0);
        } else {
            markTab(tab, false);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public View getTabPage(int index) {
        return tabs.get(index).page;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, smoothScroll);
        }
        select(index);
    }

    /** Gives every tab the same share of a horizontal LinearLayout container. */
    public void setHorizontalEqually() {
        if (!(tabContainer instanceof LinearLayout)) {
            return;
        }
        for (TabInfo tab : tabs) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            ViewGroup.LayoutParams old = tab.tabView.getLayoutParams();
            if (old instanceof ViewGroup.MarginLayoutParams) {
                params.setMargins(((ViewGroup.MarginLayoutParams) old).leftMargin, ((ViewGroup.MarginLayoutParams) old).topMargin,
                        ((ViewGroup.MarginLayoutParams) old).rightMargin, ((ViewGroup.MarginLayoutParams) old).bottomMargin);
            }
            tab.tabView.setLayoutParams(params);
        }
    }

    /** Whether a tab click scrolls the pager smoothly. */
    public void setPageSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    private void select(int index) {
        if (index < 0 || index >= tabs.size() || index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.size(); i++) {
            markTab(tabs.get(i), i == index);
        }
        Pageable pageable = pageableOf(tabs.get(index).page);
        if (pageable != null) {
            pageable.onSelected(this);
        }
    }

    private static void markTab(TabInfo tab, boolean selected) {
        tab.tabView.setSelected(selected);
        if (tab.tabView instanceof Checkable) {
            ((Checkable) tab.tabView).setChecked(selected);
        }
    }

    private static Pageable pageableOf(View page) {
        if (page instanceof Pageable) {
            return (Pageable) page;
        }
        if (page instanceof AdapterView && ((AdapterView<?>) page).getAdapter() instanceof Pageable) {
            return (Pageable) ((AdapterView<?>) page).getAdapter();
        }
        return null;
    }

    private static TextView findText(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
