/*
 * Menu item whose popup shows tabbed pages, each a RecyclerView list built on demand in a
 * ViewPager. The pager adapter makes one RecyclerView per page, with an Adapter that remembers its
 * page index and passes it to the abstract hooks for count, binding, taps and titles.
 * setInitPosition has effect only if called before onCreateContentView: the pager opens on
 * initPageIndex, and that page scrolls to initPosition when it is made.
 */
package com.dalnorix.kork.view.playerview.menuitem;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsarex.kanku.R;

public abstract class PageMenuItem extends BaseMenuItem {

    private int itemLayoutResId;
    /**
     * Page the pager opens on and the only page that scrolls to initPosition; both default to 0.
     */
    private int initPageIndex;
    private int initPosition;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public PageMenuItem(String text, int iconResId, int itemLayoutResId) {
        super(text, iconResId);

        this.itemLayoutResId = itemLayoutResId;
    }

    public PageMenuItem(String text, int iconResId, int itemLayoutResId, int popupWindowWidth) {
        super(text, iconResId, popupWindowWidth);

        this.itemLayoutResId = itemLayoutResId;
    }

    /**
     * Each call builds a fresh view and pager, so the tabLayout and viewPager fields point at the
     * most recent one.
     */
    @Override
    public View onCreateContentView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.pop_player_page, null, false);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PagerAdapter());
        // Runs after setAdapter, because the pager needs its page count before it can move to a
        // page.
        viewPager.setCurrentItem(initPageIndex);

        return rootView;
    }

    /**
     * Does nothing here; taps on rows in the pages reach onClicked with their page index.
     */
    @Override
    public void onMenuClicked() {

    }

    /**
     * Called once per page as the page is made, so each page gets its own layout manager.
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    protected abstract CharSequence getPageTitle(int pageIndex);
    protected abstract int getPageSize();
    protected abstract int getItemCount(int pageIndex);
    protected abstract void convert(ViewHolder holder, int pageIndex, int position);
    protected abstract void onClicked(int pageIndex, int position);

    public void setInitPosition(int pageIndex, int position) {
        this.initPageIndex = pageIndex;
        this.initPosition = position;
    }

    /**
     * ViewPager may destroy and remake pages as the user swipes, so remaking initPageIndex scrolls
     * it back to initPosition.
     */
    private class PagerAdapter extends android.support.v4.view.PagerAdapter {

        @Override
        public int getCount() {
            return PageMenuItem.this.getPageSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the RecyclerView itself as the page key.
            return object == view;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            container.addView(recyclerView);
            recyclerView.setLayoutManager(getLayoutManager(container.getContext()));
            // The page's Adapter keeps its index, so every hook call for that list is for the
            // right page.
            recyclerView.setAdapter(new Adapter(position));

            if (position == initPageIndex) {
                recyclerView.scrollToPosition(initPosition);
            }

            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the RecyclerView added in instantiateItem, so removing it takes the page
            // out of the pager.
            container.removeView((View)object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the subclass for each page.
            return PageMenuItem.this.getPageTitle(position);
        }
    }

    public class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private int pageIndex;

        public Adapter(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(itemLayoutResId, parent, false);
            final ViewHolder viewHolder = new ViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this adapter's page index and the row position at tap time.
                    PageMenuItem.this.onClicked(pageIndex, viewHolder.getLayoutPosition());
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            PageMenuItem.this.convert(holder, pageIndex, position);
        }

        @Override
        public int getItemCount() {
            return PageMenuItem.this.getItemCount(pageIndex);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private SparseArray<View> holders;

        public ViewHolder(View itemView) {
            super(itemView);
            holders = new SparseArray<>();
        }

        /**
         * Same per-id cache as ListMenuItem.ViewHolder: found views are reused and a null result
         * is looked up again next call.
         */
        public View getView(int id) {
            View view = holders.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                holders.append(id, view);
            }

            return view;
        }
    }


}
