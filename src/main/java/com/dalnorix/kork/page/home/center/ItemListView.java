/*
 * Builds a vertical stack of ItemView rows from a list of ItemBean entries, with a thin gray
 * divider after each row, and forwards row clicks and poster clicks from every row to two
 * listeners set on this container. setData rebuilds all children, and
 * notifyRecyclerAdapterDataChanged later asks each row to refresh its poster strip.
 */
package com.dalnorix.kork.page.home.center;

import android.content.Context;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.List;

public class ItemListView extends LinearLayout {

    private OnItemClickListener onItemClickListener;

    private OnPosterClickListener onPosterClickListener;

    public ItemListView(Context context) {
        super(context);
        init(context);
    }
    public ItemListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public ItemListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ItemListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Children alternate row and divider, so the instanceof check skips the dividers: 3 items make
     * 6 children and 3 refresh calls.
     */
    public void notifyRecyclerAdapterDataChanged() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View childAt = getChildAt(i);
            if (childAt instanceof ItemView) {
                ((ItemView) childAt).notifyRecyclerAdapterDataChanged();
            }
        }
    }

    public void setData(List<ItemBean> itemBeans) {
        // Clearing first makes each call a full replacement rather than an append.
        removeAllViews();
        for (int i = 0; i < itemBeans.size(); ++i) {
            final ItemBean itemBean = itemBeans.get(i);
            final ItemView itemView = new ItemView(getContext());
            itemView.setData(itemBean);

            // This is the index in the input list, not the child index: the third item reports 2
            // even though it sits at child index 4.
            final int finalI = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after setData still gets
                    // clicks.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(finalI, itemBean);
                    }
                }
            });
            itemView.setOnPosterClickListener(new OnPosterClickListener() {
                @Override
                public void onPosterClick(ItemBean itemBean, PosterBean posterBean) {
                    if (onPosterClickListener != null) {
                        onPosterClickListener.onPosterClick(itemBean, posterBean);
                    }
                }
            });

            addView(itemView);

            final View divider = new View(getContext());
            divider.setBackgroundColor(getResources().getColor(R.color.divider_gray));
            // The height is in pixels, so the divider is 2 px at any density, and the last row
            // gets one too.
            addView(divider, LayoutParams.MATCH_PARENT, 2);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ItemBean itemBean);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * imgRes stays 0 with the URL constructor, which ItemView.setData treats as no drawable before
     * it tries imgUrl. posterBeans starts as an empty list, so ItemView can test isEmpty directly.
     */
    static class ItemBean {
        public String name;
        public String nameZh;
        @DrawableRes
        public int imgRes;
        public String imgUrl;
        public String webUrl;
        public List<PosterBean> posterBeans = new ArrayList<>();

        public ItemBean(String name, String nameZh, @DrawableRes int imgRes) {
            this.name = name;
            this.nameZh = nameZh;
            this.imgRes = imgRes;
        }

        public ItemBean(String name, String nameZh, String imgUrl, String webUrl) {
            this.name = name;
            this.nameZh = nameZh;
            this.imgUrl = imgUrl;
            this.webUrl = webUrl;
        }

    }

    /**
     * A cachingCnt above zero makes ItemView show its caching tile instead of name, posterUrl and
     * rightBottomCornerText. The whole object is passed to OnPosterClickListener.
     */
    static class PosterBean {
        public String categoryId;
        public String videoId;
        public String name;
        public int totalEpisodeCnt;
        public int cachingCnt;
        public String posterUrl;
        public String mediaAssetsId;
        public String rightBottomCornerText;
    }

    public interface OnPosterClickListener {
        void onPosterClick(ItemBean itemBean, PosterBean posterBean);
    }
    public void setOnPosterClickListener(OnPosterClickListener onPosterClickListener) {
        this.onPosterClickListener = onPosterClickListener;
    }
}
