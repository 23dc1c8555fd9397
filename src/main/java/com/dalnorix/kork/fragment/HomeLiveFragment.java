/*
 * Shows a tabbed pager of live categories. The view starts in a loading state with tabs and pager
 * hidden, and it waits on the event bus for an N1Event before it fetches anything. A non-null
 * response in that event starts the category request for "TimeShift_uya". Its result replaces
 * categoryList, which both the ViewPager adapter and the tab adapter read, so one list drives the
 * page count, the page fragments and the tab titles together. A failure at either stage shows an
 * error view whose retry repeats that stage, and the event-bus registration made in onCreateView
 * is undone in onDestroyView.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.BaseRequestController;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.library.font.UygurTextView;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.UIUtils;

public class HomeLiveFragment extends BaseFragment {
    private LoadStatusView loadStatusView;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Shared by pagerAdapter and tabAdapter; it is cleared and refilled in place, so both adapters
     * must be notified after every change to it.
     */
    private List<N39A25GetMediaAssetsId.Response.Category> categoryList = new ArrayList<>();
    private CommonNavigatorAdapter tabAdapter;

    public static HomeLiveFragment newInstance() {
        return new HomeLiveFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_live, container, false);
        loadStatusView = rootView.findViewById(R.id.load_status_view);
        magicIndicator = rootView.findViewById(R.id.magic_indicator);
        viewPager = rootView.findViewById(R.id.view_pager);
        // initViewPager runs first so the pager already has its adapter when initIndicator binds
        // the indicator to it; showLoading then hides both until categories arrive.
        initViewPager();
        initIndicator();
        showLoading();
        // Registered on each view creation and unregistered in onDestroyView, so events are
        // handled only while this view exists.
        EventBusUtil.regist(this);
        return rootView;
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Tab count and titles come from categoryList, so the navigator has zero tabs until
        // showContent fills the list.
        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView title = new CommonPagerTitleView(context);
                View view = getActivity().getLayoutInflater().inflate(R.layout.item_home_live_navigator_title, null);
                UygurTextView textViewTop = view.findViewById(R.id.tv_title_name_top);
                TextView textViewBottom = (TextView) view.findViewById(R.id.tv_title_name_bottom);
                textViewTop.setText(categoryList.get(index).name);
                N39A25GetMediaAssetsId.Response.Language language = categoryList.get(index).language;
                // The second line falls back to an empty string when a category has no language;
                // otherwise it reads the zh_cn name.
                textViewBottom.setText(language == null ? "" : language.zh_cn.name);
                title.setContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                title.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // Selected tabs turn both lines text_purple, and deselected ones go back
                        // to text_un_selected_gray.
                        textViewTop.setTextColor(getResources().getColor(R.color.text_purple));
                        textViewBottom.setTextColor(getResources().getColor(R.color.text_purple));
                        textViewBottom.setSelected(true);
                        textViewTop.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textViewTop.setTextColor(getResources().getColor(R.color.text_un_selected_gray));
                        textViewBottom.setTextColor(getResources().getColor(R.color.text_un_selected_gray));
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a tab moves the pager to that index, and the binding made by
                        // ViewPagerHelper reports the change back to the indicator.
                        viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a fixed-width line (20dp here) rather than one sized to the
                // title; the other sizes are converted from dp, while the 16f Y offset is passed
                // as is.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.text_purple));
                indicator.setRoundRadius(UIUtils.dip2px(getContext(), 5));
                indicator.setLineHeight(UIUtils.dip2px(getContext(), 3f));
                indicator.setLineWidth(UIUtils.dip2px(getContext(), 20));
                indicator.setYOffset(16f);
                return indicator;
            }
        };
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager scroll and selection callbacks to the indicator, so the underline and the
        // tab colors follow swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initViewPager() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is an InnerHomeLiveFragment that gets the same "TimeShift_uya" id plus
                // its own category id and loads its channels itself.
                return InnerHomeLiveFragment.newInstance("TimeShift_uya",
                        categoryList.get(position).id);
            }

            @Override
            public int getCount() {
                return categoryList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categoryList.get(position).name;
            }

            // Keyed by the category, not the index, so a changed category gets its own page
            @Override
            public long getItemId(int position) {
                // For example, an id of 12 becomes "12".hashCode(), which is 49*31+50 = 1569; a
                // null id becomes "null".hashCode().
                return String.valueOf(categoryList.get(position).id).hashCode();
            }

            // Forces the pages to be rebuilt when the category list changes
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtil.unRegist(this);
    }

    /**
     * Delivered on the main thread so it can change views; a null response shows the network
     * error, and its retry starts a BaseRequestController rather than calling requestPageInfo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void n1EventReceive(N1Event event) {
        if (event.getResponse() != null) {
            requestPageInfo();
        } else {
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadStatusView.showProgress();
                    new BaseRequestController().start();
                }
            });
        }
    }

    private void requestPageInfo() {
        // Builds a fresh request on each call, using the same "TimeShift_uya" assets id that is
        // passed to every page.
        N39A25GetMediaAssetsId n39A25GetMediaAssetsId = new N39A25GetMediaAssetsId("TimeShift_uya");
        n39A25GetMediaAssetsId.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A25GetMediaAssetsId.Response>() {
            @Override
            public void onDeliverSuccess(N39A25GetMediaAssetsId.Response response) {
                // Any exception while applying the response, such as a missing arg_list or
                // category_list, shows the error view rather than escaping the callback.
                try {
                    showContent(response);
                } catch (Exception e) {
                    showError();
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                showError();
            }
        });
        APIManager.getInstance().execute(n39A25GetMediaAssetsId);
    }

    private void showLoading() {
        // Tabs and pager stay hidden while loadStatusView shows progress, so an empty pager is
        // never visible.
        magicIndicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        loadStatusView.showProgress();
    }

    private void showError() {
        magicIndicator.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry goes straight to the category request and does not wait for another
                // N1Event.
                showLoading();
                requestPageInfo();
            }
        });
    }

    private void showContent(N39A25GetMediaAssetsId.Response data) {
        // Replacing the list and then notifying both adapters keeps the page count and tab count
        // equal, and the pager drops its old pages because of getItemPosition.
        categoryList.clear();
        categoryList.addAll(data.arg_list.category_list);
        pagerAdapter.notifyDataSetChanged();
        tabAdapter.notifyDataSetChanged();
        magicIndicator.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        loadStatusView.dismiss();
    }
}
