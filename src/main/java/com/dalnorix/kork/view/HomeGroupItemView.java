/*
 * Home-page category block with a title, a "more" entry, a "change" button and six fixed poster
 * slots. A Bean is built from either a recommendation response or a page-data list, and convert()
 * binds it. The view shows subItems one page of pageSize at a time, capped by the six slots, and
 * the change button cycles through the pages. fillUI, reportCurPageShow and the click handlers
 * share dataBean and currentPage. convert must therefore run before onShow or a change click.
 * Clicks go to OnSubItemClickListener; recommendation beans with a code also send one
 * "show_recommend" event per visible item.
 */
package com.dalnorix.kork.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A26GetDynamicCategoryItemList;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.entity.VideoDataCache;
import com.dalnorix.kork.module.BitmapLoader;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.utils.Tools;
import com.valsarex.kanku.R;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pinwheel.agility.util.BaseUtils;

public class HomeGroupItemView extends AutoLinearLayout {
    private LinearLayout moreLayout;
    private TextView titleTxt;

    private OnSubItemClickListener onSubItemClickListener;
    private TextView changeTextView;

    /**
     * Fixed at six slots; this length caps how many items a page can show.
     */
    private View[] subItemViews;
    private Bean dataBean;
    private int currentPage;

    public static class Bean {
        public static class SubItem {
            public String img;
            public String name;
            public String videoId;
            public String newIndex;
            public String newIndexReleaseTime;
            public String viewType;
            public String allIndex;
            public String mediaAssetId;
            public String categoryId;
            public String action;
            public int videoIndex;//直接跳转播放的视频索引
            public String exUrl;
            public String videoType;
            public String timeLen;
            public boolean showLatestCorner;

            /**
             * Only copies fields. action and exUrl stay null, videoIndex stays 0 and
             * showLatestCorner stays false.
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
                    // A missing or non-numeric video_index makes Integer.parseInt throw
                    // NumberFormatException, so it falls back to 0.
                    subItem.videoIndex = Integer.parseInt(item.data.findArg("video_index"));
                } catch (NumberFormatException e) {
                    subItem.videoIndex = 0;
                }

                subItem.exUrl = item.data.findArg("ex_url");
                subItem.videoType = item.data.findArg("video_type");

                // Only the exact string "1" turns the corner on.
                if ("1".equals(item.data.findArg("show_latest_corner"))) {
                    subItem.showLatestCorner = true;
                }
                return subItem;
            }
        }

        public String categoryName;
        public String categoryId;
        public String mediaAssetId;
        public List<SubItem> subItems;
        public int pageSize;
        public boolean canShowUPleftCorner;
        public boolean fromBigdataRecommend;
        public String recommendCode;

        /**
         * Every header field is set even when the response is empty; in that case subItems is an
         * empty list and recommendCode stays null. Only the first entry of the first group is
         * read. fromBigdataRecommend is set to true so the items can produce show events.
         */
        public static Bean from(N39A26GetDynamicCategoryItemList.Response response, String mediaAssetId, String categoryId, String categoryName, int pageSize, boolean canShowUPleftCorner) {
            Bean bean = new Bean();
            bean.mediaAssetId = mediaAssetId;
            bean.categoryId = categoryId;
            bean.categoryName = categoryName;
            bean.pageSize = pageSize;
            bean.canShowUPleftCorner = canShowUPleftCorner;
            bean.fromBigdataRecommend = true;
            bean.subItems = new ArrayList<>();
            if (response != null && response.l != null && response.l.il != null && response.l.il.size() > 0 && response.l.il.get(0).size() > 0 &&
                    response.l.il.get(0).get(0).arg_list != null && response.l.il.get(0).get(0).arg_list.content_list != null
                    && response.l.il.get(0).get(0).arg_list.content_list.il != null) {
                bean.recommendCode = response.l.il.get(0).get(0).estimateId;
                for (N39A26GetDynamicCategoryItemList.Response.LBean.IlBeanX.ArgListBean.ContentListBean.IlBean il : response.l.il.get(0).get(0).arg_list.content_list.il) {
                    bean.subItems.add(SubItem.from(il));
                }
            }
            return bean;
        }

        /**
         * Item 0 is the header carrying the category name and ids; items from index 1 onward
         * become sub items. The header is read only when at least one sub item follows, and
         * pageData itself is dereferenced without a check. recommendCode stays null, so no show
         * events are sent for this bean.
         */
        public static Bean from(N36MetaData.Response.PageData pageData, int pageSize, boolean canShowUPleftCorner) {
            Bean bean = new Bean();
            bean.pageSize = pageSize;
            bean.canShowUPleftCorner = canShowUPleftCorner;
            if (pageData.data != null && pageData.data.size() > 1) {
                bean.categoryName = pageData.data.get(0).name;
                N36MetaData.Response.PageItem pageItem = pageData.data.get(0);
                bean.mediaAssetId = pageItem.data.findArg("media_asset_id");
                bean.categoryId = pageItem.data.findArg("category_id");
            }
            bean.subItems = new ArrayList<>();
            if (pageData.data != null) {
                for (int i = 1; i < pageData.data.size(); ++i) {
                    N36MetaData.Response.PageItem item = pageData.data.get(i);
                    bean.subItems.add(SubItem.from(item));
                }
            }
            return bean;
        }
    }

    public HomeGroupItemView(@NonNull Context context) {
        super(context);
        init();
    }

    public HomeGroupItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeGroupItemView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.divider_holo_dark));
        // Inflates the layout into this view, so the findViewById calls that follow search this
        // view's own children.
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

        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSubItemClickListener != null) {
                    // Passes the currently bound bean, which is null before the first convert.
                    onSubItemClickListener.onMoreClicked(dataBean);
                }
            }
        });

        changeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ++currentPage;
                // The page count rounds up. With 14 items and pageSize 6 this cycles pages 0, 1
                // and 2, so items 12 and 13 are shown on the last page.
                if (currentPage >= (dataBean.subItems.size() + dataBean.pageSize - 1) / dataBean.pageSize) {
                    currentPage = 0;
                }
                fillUI(currentPage);
                reportCurPageShow();
            }
        });
    }


    public void setOnSubItemClickListener(OnSubItemClickListener listener) {
        this.onSubItemClickListener = listener;
    }

    public void convert(Bean bean) {
        // Compared by reference. Rebinding the same Bean keeps the current page and only refreshes
        // the slots, while a new Bean resets to page 0 and updates the header.
        if (dataBean != bean) { // fresh start
            currentPage = 0;
            dataBean = bean;
            titleTxt.setText(bean.categoryName);

            // The change button appears only when there is more than one page of items.
            if (bean.subItems.size() > bean.pageSize) {
                changeTextView.setVisibility(VISIBLE);
            } else {
                changeTextView.setVisibility(GONE);
            }
        }
        fillUI(currentPage);
    }

    public void onShow() {
        reportCurPageShow();
    }

    private void reportCurPageShow() {
        // Items left from the start of the current page, capped by slots and page size; for
        // example, 14 items, pageSize 6 and page 2 give 2.
        int count = dataBean.subItems.size() - currentPage * dataBean.pageSize;
        count = Math.min(count, subItemViews.length);
        count = Math.min(count, dataBean.pageSize);
        for (int i = 0; i < count; i++) {
            int curIndex = currentPage * dataBean.pageSize + i;
            Bean.SubItem subItem = dataBean.subItems.get(curIndex);
            // Beans without a recommendation flag or code send nothing.
            if (!dataBean.fromBigdataRecommend || TextUtils.isEmpty(dataBean.recommendCode)) {
                continue;
            }
            try {
                Map<String, Object> evenValue = new HashMap<>();
                evenValue.put("page_type", PagePathType.p_index.name());
                evenValue.put("recommend_code", dataBean.recommendCode);
                evenValue.put("asset_id", subItem.mediaAssetId);
                evenValue.put("category_id", subItem.categoryId);
                evenValue.put("video_id", subItem.videoId);
                evenValue.put("video_name", subItem.name);
                evenValue.put("episode_id", "0");
                STCBigData.onEvent("show_recommend", PagePathType.p_index.name(), PagePathType.p_index.name(), evenValue);
            } catch (NullPointerException | IndexOutOfBoundsException e) {
            }
        }
    }

    private void fillUI(int page) {
        int count = dataBean.subItems.size() - dataBean.pageSize * page;
        count = Math.min(count, subItemViews.length);
        count = Math.min(count, dataBean.pageSize);
        // Slots beyond the items on this page are hidden first; in the 14-item example, slots 2 to
        // 5 are hidden on page 2.
        for (int i = count; i < subItemViews.length; i++) {
            subItemViews[i].setVisibility(GONE);
        }
        for (int i = 0; i < count; i++) {
            updateSubItemView(subItemViews[i], page * dataBean.pageSize + i);
        }
    }

    private void updateSubItemView(View itemView, final int subItemIndex) {
        final Bean.SubItem subItem = dataBean.subItems.get(subItemIndex);
        itemView.setVisibility(VISIBLE);
        ImageView posterImg = (ImageView) BaseUtils.getViewByHolder(itemView, R.id.img_image);
        TextView nameTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_name);
        TextView nameTxtZh = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_name_zh);
        TextView lookNumTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_look_num);
        TextView collectNumTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.txt_collect_num);
        TextView timeOrEpisodeTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.tv_time_or_episode);
        TextView updateTagTxt = (TextView) BaseUtils.getViewByHolder(itemView, R.id.tv_corner_latest);
        ImageView upleftIV = (ImageView) BaseUtils.getViewByHolder(itemView, R.id.iv_upleft_corner);

        // The returned video data is used without a null check; a null alias name shows as an
        // empty string.
        VideoDataCache.VideoData videoData = VideoDataProvider.getInstance().getVideoData(subItem.videoId);

        nameTxt.setText(subItem.name);

        nameTxtZh.setText(Tools
                .filterName(videoData.alias_name == null ? "" : videoData.alias_name));
        lookNumTxt.setText(Tools.formatLongValue(videoData.total_click));
        collectNumTxt.setText(Tools.formatLongValue(videoData.collect_count));

        BitmapLoader.getInstance().setBitmap(posterImg, subItem.img);

        if (dataBean.canShowUPleftCorner) {
            PosterViewUtils.fillUpleftCorner(upleftIV, subItem.videoId);
        } else {
            upleftIV.setVisibility(GONE);
        }
        PosterViewUtils.fillTimeOrEpisodeTV(timeOrEpisodeTxt, subItem.videoId);

        // A new listener is set on every bind, so the slot always reports the item it currently
        // shows.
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
        void onMoreClicked(Bean bean);

        void onVideoClicked(Bean bean, Bean.SubItem subItem);
    }
}
