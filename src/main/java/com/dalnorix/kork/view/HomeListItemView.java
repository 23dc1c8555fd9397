/*
 * Shows one home-screen category as a title row, a "more" control, a "change" control and six
 * fixed video slots, filled from a Bean built by one of the two Bean.from factories. convert binds
 * a Bean and resets paging only when a different Bean arrives; fillUI then shows the current
 * page's slice of subItems in the slots. The change control advances currentPage and refills, and
 * clicks on the more control or on a slot go to the OnSubItemClickListener with the bound Bean.
 * convert must run before any click on the change control, which reads dataBean.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A26GetDynamicCategoryItemList;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.utils.Tools;
import com.valsarex.kanku.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.util.BaseUtils;

public class HomeListItemView extends AutoLinearLayout {

    private TextView titleTxt;
    private LinearLayout moreLayout;
    private TextView changeTextView;

    /**
     * Six slot views found in init; a page can never show more than this many items, whatever
     * pageSize is.
     */
    private View[] subItemViews;

    /**
     * Zero-based index of the page on display; reset to 0 whenever convert gets a different Bean.
     */
    private int currentPage;
    // 内容
    private Bean dataBean;
    /**
     * May be null, in which case more and slot clicks are ignored.
     */
    private OnSubItemClickListener onSubItemClickListener;

    public HomeListItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public HomeListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeListItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // The divider drawable only shows if the layout also sets showDividers.
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_holo_dark));

        // Inflates the item layout into this view itself, so the findViewById calls below search
        // the inflated children.
        inflate(getContext(), R.layout.view_home_list_item, this);

        titleTxt = (TextView) findViewById(R.id.txt_title);
        moreLayout = (LinearLayout) findViewById(R.id.llayout_more_video);
        changeTextView = (TextView) findViewById(R.id.tv_change);

        subItemViews = new View[]{
                findViewById(R.id.sub0),
                findViewById(R.id.sub1),
                findViewById(R.id.sub2),
                findViewById(R.id.sub3),
                findViewById(R.id.sub4),
                findViewById(R.id.sub5),
        };

        // Reports the bound Bean, not a single item, so the listener can open the whole category.
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    onSubItemClickListener.onMoreClicked(dataBean);
                }
            }
        });

        changeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages cycle and wrap to 0 once the index reaches subItems.size() / pageSize rounded up,
                // e.g. 12 items with pageSize 4 cycle through pages 0, 1, 2.
                currentPage++;
                if (currentPage >= (dataBean.subItems.size() + dataBean.pageSize - 1) / dataBean.pageSize) {
                    currentPage = 0;
                }
                fillUI(currentPage);
            }
        });
    }


    /**
     * Can be set before or after convert, because the click handlers read the field when a click
     * happens.
     */
    public void setOnSubItemClickListener(OnSubItemClickListener onSubItemClickListener) {
        this.onSubItemClickListener = onSubItemClickListener;
    }

    /**
     * Compares by reference: passing the same Bean again keeps the current page and only refreshes
     * the slots, while a new Bean resets to page 0, sets the title and shows the change control
     * only when there are more items than fit on one page.
     */
    public void convert(Bean bean) {
        if (this.dataBean != bean) {
            currentPage = 0;
            this.dataBean = bean;

            titleTxt.setText(bean.categoryName);

            if (bean.subItems.size() > bean.pageSize) {
                changeTextView.setVisibility(VISIBLE);
            } else {
                changeTextView.setVisibility(GONE);
            }
        }

        fillUI(currentPage);
    }

    /**
     * Binds the item at pageSize * page + i into slot i; slots past the item count are hidden
     * first. For example, 10 items, pageSize 4, page 2 gives 10 - 8 = 2, then min(2, 6) = 2 and
     * min(2, 4) = 2, so slots 2 to 5 are hidden and items 8 and 9 fill slots 0 and 1.
     */
    private void fillUI(int page) {
        int bindViewCount = dataBean.subItems.size() - dataBean.pageSize * page;
        bindViewCount = Math.min(bindViewCount, subItemViews.length);
        int pageSize = dataBean.pageSize;
        bindViewCount = Math.min(bindViewCount, pageSize);

        for (int i = bindViewCount; i < subItemViews.length; i++) {
            subItemViews[i].setVisibility(GONE);
        }

        for (int i = 0; i < bindViewCount; i++) {
            updateSubItemView(subItemViews[i], dataBean.subItems.get(dataBean.pageSize * page + i));
        }
    }

    /**
     * Makes the slot visible, since fillUI may have hidden it for an earlier, shorter page.
     */
    private void updateSubItemView(final View itemView, final Bean.SubItem subItem) {
        itemView.setVisibility(VISIBLE);

        ImageView imgImage = (ImageView) BaseUtils.getViewByHolder(itemView, R.id.img_image);
        TextView txtName = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_name);
        TextView txtLookNum = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_look_num);
        TextView txtCollectNum = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_collect_num);
        TextView timeOrEpisodeTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.tv_time_or_episode);
        TextView latestCornerTextView = (TextView) BaseUtils.getViewByHolder(itemView, R.id.tv_corner_latest);

        txtName.setText(subItem.name);
        // View and collect counts come from the shared VideoDataProvider by video id, not from the
        // SubItem.
        VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(subItem.videoId);

        txtLookNum.setText(Tools.formatLongValue(videoData.total_click));
        txtCollectNum.setText(Tools.formatLongValue(videoData.collect_count));

        BitmapLoader.getInstance().setBitmap(imgImage, subItem.img);

        PosterViewUtils.setTimeOrEpisodeTextView(
                timeOrEpisodeTxt, subItem.viewType, subItem.newIndexReleaseTime, subItem.newIndex, subItem.allIndex, subItem.timeLen
        );

        // Both branches set visibility because slots are reused across pages and Beans.
        if (subItem.showLatestCorner) {
            latestCornerTextView.setVisibility(VISIBLE);
        } else {
            latestCornerTextView.setVisibility(GONE);
        }

        // Replaces the slot's previous listener, so a click always reports the item bound most
        // recently.
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    onSubItemClickListener.onVideoClicked(dataBean, subItem);
                }
            }
        });
    }

    public interface OnSubItemClickListener {
        void onMoreClicked(Bean dataBean);

        void onVideoClicked(Bean dataBean, Bean.SubItem subItem);
    }

    /**
     * Plain data for one category: ids, a display name, the videos in subItems, and pageSize, the
     * number shown per page.
     */
    public static class Bean {
        public String mediaAssetId;
        public String categoryId;
        public String categoryName;
        public List<SubItem> subItems;
        public int pageSize;

        /**
         * Reads only the content list of the first entry of the first group in response.l.il; if
         * any step on that path is null or empty, subItems stays an empty list rather than null.
         */
        public static Bean from(N39A26GetDynamicCategoryItemList.Response response, String mediaAssetId,
                                String categoryId, String categoryName, int pageSize) {
            Bean bean = new Bean();

            bean.mediaAssetId = mediaAssetId;
            bean.categoryId = categoryId;
            bean.categoryName = categoryName;
            bean.pageSize = pageSize;
            bean.subItems = new ArrayList<>();

            if (response != null && response.l != null && response.l.il != null
                    && response.l.il.size() > 0 && response.l.il.get(0).size() > 0
                    && response.l.il.get(0).get(0).arg_list != null
                    && response.l.il.get(0).get(0).arg_list.content_list != null
                    && response.l.il.get(0).get(0).arg_list.content_list.il != null) {

                for (N39A26GetDynamicCategoryItemList.Response.LBean.IlBeanX.ArgListBean.ContentListBean.IlBean il : response.l.il.get(0).get(0).arg_list.content_list.il) {
                    bean.subItems.add(SubItem.from(il));
                }
            }

            return bean;
        }

        /**
         * Item 0 of pageData.data is the category header and items 1 onward are the videos; the
         * header is read only when there are at least two items, so with one item the name and ids
         * stay null and subItems is empty.
         */
        public static Bean from(N36MetaData.Response.PageData pageData, int pageSize) {
            Bean bean = new Bean();

            bean.pageSize = pageSize;

            if (pageData.data != null && pageData.data.size() > 1) {
                N36MetaData.Response.PageItem pageData1 = pageData.data.get(0);
                bean.categoryName = pageData1.name;
                bean.mediaAssetId = pageData1.data.findArg("media_asset_id");
                bean.categoryId = pageData1.data.findArg("category_id");
            }
            bean.subItems = new ArrayList<>();
            if (pageData.data != null) {
                for (int i = 1; i < pageData.data.size(); i++) {
                    N36MetaData.Response.PageItem item = pageData.data.get(i);
                    bean.subItems.add(SubItem.from(item));
                }
            }

            return bean;
        }

        public static class SubItem {
            public String name;
            public String videoId;
            public String img;
            public String viewType;
            public String newIndexReleaseTime;
            public String newIndex;
            public String allIndex;
            public String timeLen;
            public int videoIndex;
            public String exUrl;
            public String videoType;

            public String mediaAssetId;
            public String categoryId;

            public String action;

            public boolean showLatestCorner;

            /**
             * Fills only the fields this response carries; videoIndex stays 0, showLatestCorner
             * stays false, and action, exUrl and videoType stay null.
             */
            public static SubItem from(N39A26GetDynamicCategoryItemList.Response.LBean.IlBeanX.ArgListBean.ContentListBean.IlBean il) {
                SubItem subItem = new SubItem();

                subItem.name = il.name;
                subItem.videoId = il.video_id;
                subItem.img = il.img_h;
                subItem.viewType = il.view_type;
                subItem.newIndexReleaseTime = il.new_index_release_time;
                subItem.newIndex = il.new_index;
                subItem.allIndex = il.all_index;
                subItem.timeLen = il.time_len;

                subItem.mediaAssetId = il.media_asset_id;
                subItem.categoryId = il.category_id;

                return subItem;
            }

            public static SubItem from(N36MetaData.Response.PageItem item) {
                SubItem subItem = new SubItem();

                subItem.name = item.name;
                subItem.videoId = item.data.findArg("video_id");
                subItem.img = item.img_focus;
                subItem.viewType = item.data.findArg("view_type");

                subItem.mediaAssetId = item.data.findArg("media_asset_id");
                subItem.categoryId = item.data.findArg("category_id");
                subItem.action = item.data.action;

                try {
                    // Integer.parseInt also throws NumberFormatException on null, so a missing or
                    // non-numeric video_index gives 0.
                    subItem.videoIndex = Integer.parseInt(item.data.findArg("video_index"));
                } catch (NumberFormatException e) {
                    subItem.videoIndex = 0;
                }

                subItem.exUrl = item.data.findArg("ex_url");
                subItem.videoType = item.data.findArg("video_type");

                // The corner shows only when the argument is exactly "1"; any other value or a
                // missing one leaves it false.
                if ("1".equals(item.data.findArg("show_latest_corner"))) {
                    subItem.showLatestCorner = true;
                }

                return subItem;
            }
        }
    }
}
