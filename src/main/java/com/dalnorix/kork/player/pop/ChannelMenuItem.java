/*
 * Builds a popup panel that lists live channels grouped into category tabs, with a tab strip above
 * a pager that holds one channel list per category. onCreateContentView inflates the layout, sets
 * up the pager, attaches the tab indicator to it and then calls loadData, which fills the
 * categories and the per-category lists from the runtime held by MediaParams. The runtime's
 * category position is shared state: loadData fills it in when it is unset and a channel tap
 * overwrites it. Tapping a channel posts a PlayChannelChangeEvent and closes the panel, and
 * onDismiss drops every view reference.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.event.PlayChannelChangeEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.view.LiveChannelItem;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.library.utils.Tools;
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

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.util.UIUtils;

public class ChannelMenuItem extends BaseMenuItem {

    private View popView;
    private CommonNavigatorAdapter tabAdapter;
    /**
     * Parallel to viewList: index i in both lists is the same category, and both are indexed the
     * same way as the runtime's category item map.
     */
    private List<N39A25GetMediaAssetsId.Response.Category> categoryList = new ArrayList<>(0);
    private ViewPager viewPager;
    private CategoryAdapter categoryAdapter;
    private List<LiveChannelItem> viewList = new ArrayList<LiveChannelItem>(0);
    private MediaParams mediaParams;

    public ChannelMenuItem(Context context, MediaParams mediaParams) {
        // The title comes from a string resource and the icon id is 0.
        super(context.getString(R.string.live_program), 0);
        this.mediaParams = mediaParams;
        this.setContentDesc("player_channel_menu");
    }

    @Override
    public View onCreateContentView(Context context) {
        // The layout is inflated without a parent, so its layout params are set by hand below.
        popView = LayoutInflater.from(context).inflate(R.layout.pop_player_live_channel, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                               LinearLayout.LayoutParams.MATCH_PARENT);
        popView.setLayoutParams(layoutParams);
        // Order matters: the pager must exist before initTitleIndicator binds the indicator to it,
        // and both adapters must exist before loadData calls notifyDataSetChanged on them.
        setupContentViewPager(context);
        initTitleIndicator(context);
        loadData(context);
        return popView;
    }

    private void initTitleIndicator(final Context context) {
        MagicIndicator magicIndicator = (MagicIndicator) popView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // The tab adapter reads categoryList directly, so the tab count and titles follow the list
        // after each notifyDataSetChanged.
        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.text_white));
                simplePagerTitleView.setTypeface(Tools.getTypeface(context));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.text_purple));
                simplePagerTitleView.setText(categoryList.get(position).name);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager to the page with the same index.
                        viewPager.setCurrentItem(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(context.getResources().getColor(R.color.text_purple));
                indicator.setRoundRadius(UIUtils.dip2px(context, 5));
                indicator.setLineHeight(UIUtils.dip2px(context, 3));
                indicator.setLineWidth(UIUtils.dip2px(context, 20));
                // This offset is passed as a raw value, unlike the sizes above, which go through
                // dip2px.
                indicator.setYOffset(25);
                return indicator;
            }
        };
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper ties the indicator to the pager, so swiping pages moves the selected
        // tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void setupContentViewPager(Context context) {
        viewPager = popView.findViewById(R.id.viewpager);
        categoryAdapter = new CategoryAdapter();
        viewPager.setAdapter(categoryAdapter);
    }

    /**
     * Holds the category to show on open; -1 means the runtime has not yet located the playing
     * channel.
     */
    private int currentCategoryPosition;

    private void loadData(Context context) {
        categoryList.clear();
        categoryList.addAll(mediaParams.getRuntime().getAllCategorylist());
        categoryAdapter.notifyDataSetChanged();
        viewList.clear();
        for (int i = 0; i < categoryList.size(); i++) {
            final LiveChannelItem view = new LiveChannelItem(context);
            view.setTheme(LiveChannelItem.THEME_DARK);
            view.setVideoParams(this.mediaParams);
            viewList.add(view);
            List<N39A1GetChannelListByMediaAssetsID.Response.Item> dataList =
                    mediaParams.getRuntime().getCategoryItemMap().get(i);
            viewList.get(i).setData(dataList);
            // This is re-read on every pass, so once one category matches, later passes skip the
            // search. Example: the runtime holds -1 and the playing video is in category 2; passes
            // 0 and 1 search without a match, pass 2 stores 2, and passes 3 onward read 2 and do
            // not search.
            currentCategoryPosition = mediaParams.getRuntime().getCategory_position();
            if (currentCategoryPosition == -1) {
                //筛选定位当前播放的频道所在的频道分类
                for (N39A1GetChannelListByMediaAssetsID.Response.Item item : dataList) {
                    // A category matches when one of its items has an id equal to the playing
                    // video id.
                    if (item.id.equals(mediaParams.getVideoId())) {
                        mediaParams.getRuntime().setCategory_position(i);
                        currentCategoryPosition = i;
                        break;
                    }
                }
            }
            view.setListener(new LiveChannelItem.IChannelItemOnClickListener() {
                @Override
                public void onItemClick() {
                    // The page that is showing becomes the stored category, then every page
                    // reloads its list from the runtime map before the change event is posted and
                    // the panel closes.
                    mediaParams.getRuntime().setCategory_position(viewPager.getCurrentItem());
                    for (int i = 0; i < viewList.size(); i++) {
                        viewList.get(i)
                                .setData(mediaParams.getRuntime().getCategoryItemMap().get(i));
                    }
                    EventBus.getDefault().post(new PlayChannelChangeEvent());
                    dismiss();
                }
            });
        }
        tabAdapter.notifyDataSetChanged();
        // The page is chosen 300 ms later. The null check covers a dismiss within that delay,
        // because onDismiss clears viewPager.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager == null) {
                    return;
                }
                viewPager.setCurrentItem(currentCategoryPosition);
                // Guards the list lookup, for example when the position is still -1 because no
                // category held the playing channel.
                if (currentCategoryPosition >= 0 && currentCategoryPosition < viewList.size()) {
                    viewList.get(currentCategoryPosition).scrollToCurrentChannel();
                }
            }
        }, 300);
    }

    /**
     * Serves the LiveChannelItem views built in loadData by page index. Each page's key object is
     * the view itself, which is why isViewFromObject compares by identity.
     */
    public class CategoryAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in viewList after removal, so the same instance is added back when
            // its page is created again.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categoryList.get(position).name;
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // All view and adapter references are dropped, and both lists are replaced with new empty
        // lists instead of being cleared.
        popView = null;
        tabAdapter = null;
        categoryList = new ArrayList<>(0);
        viewPager = null;
        categoryAdapter = null;
        viewList = new ArrayList<LiveChannelItem>(0);
    }

}
