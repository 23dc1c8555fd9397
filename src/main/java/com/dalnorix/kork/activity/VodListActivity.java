/*
 * Shows a category's videos as swipeable pages, one per label, with a tab strip above them.
 * onCreate reads the asset and category ids from the intent, sets up the action bar, ViewPager and
 * MagicIndicator, then requests the labels. On success, labellist and allFragment are filled in
 * the same order, so the tab, page and fragment at each index belong to one label. Both adapters
 * read these lists, so nothing is shown until the response arrives. Each VodListFragment is told
 * to load its videos when its page is selected; the first one loads right away.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.kork.entity.N39A23GetMediaAssetsBindLabels;
import com.dalnorix.kork.fragment.VodListFragment;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.kork.view.recyclerview.CommonRecyclerAdapter;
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.pinwheel.agility.net.HttpClientAgent;

public class VodListActivity extends BaseActivity {
    /**
     * Filled only by a successful label response; its order defines the order of tabs and pages.
     */
    private List<N39A23GetMediaAssetsBindLabels.Response.Label> labellist = new ArrayList<>();
    private String mediaAssetsId;
    private String categoryId;

    private LoadStatusView loadStatus;
    /**
     * Parallel to labellist: fragment i shows the videos of label i.
     */
    private List<VodListFragment> allFragment = new ArrayList<>();
    private CommonNavigatorAdapter tabAdapter;
    private LabelAdapter labelAdapter;
    private CommonRecyclerAdapter<N39A23GetMediaAssetsBindLabels.Response.Label> labelCommonRecyclerAdapter;
    /**
     * Intent extra keys shared by the forward methods, initDataFromIntent and initActionBar.
     */
    private static final String TAG_ID_MEDIA = "media_assets_id";
    private static final String TAG_ID_CATEGORY = "category_id";
    private static final String TAG_TITLE = "title";
    private static final String TAG_COLOR = "color";
    /**
     * Only index groups with this id contribute labels in requestLabels.
     */
    private static final String LABEL_GROUP_ID_FOR_TYPE = "1000";

    private int titleColor;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    /**
     * Launch helper; the extras are read back under the same keys in initDataFromIntent and
     * initActionBar.
     */
    public static void forward(Context context, String title, String mediaAssetsId, String categoryId) {
        Intent intent = new Intent(context, VodListActivity.class);
        intent.putExtra(TAG_ID_MEDIA, mediaAssetsId);
        intent.putExtra(TAG_ID_CATEGORY, categoryId);
        intent.putExtra(TAG_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Stores the same three extras plus a color under TAG_COLOR.
     */
    public static void forward(Context context, String title, String mediaAssetsId, String categoryId, int color) {
        Intent intent = new Intent(context, VodListActivity.class);
        intent.putExtra(TAG_ID_MEDIA, mediaAssetsId);
        intent.putExtra(TAG_ID_CATEGORY, categoryId);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_COLOR, color);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_list_new);
        // Order matters: the ids must be read before requestLabels sends them, and initView must
        // create loadStatus, the pager and the indicator before the response callbacks use them.
        initDataFromIntent();
        initActionBar();
        initView();
        requestLabels();

        getWindow().setBackgroundDrawable(null);
    }

    private void initDataFromIntent() {
        Intent intent = getIntent();
        mediaAssetsId = intent.getStringExtra(TAG_ID_MEDIA);
        categoryId = intent.getStringExtra(TAG_ID_CATEGORY);
        // Context.getColor exists from API 23; older versions use Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            titleColor = getColor(R.color.sub_background);
        }
        else {
            titleColor = getResources().getColor(R.color.sub_background);
        }
    }

    private void initActionBar() {
        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setActionBarColor(Color.WHITE);
        actionBarController.setTitle(getIntent().getStringExtra(TAG_TITLE));
        actionBarController.hideDivider();
    }

    private void initView() {
        loadStatus = (LoadStatusView) findViewById(R.id.progress);
        // Progress stays visible until requestLabels succeeds, fails or finds nothing.
        loadStatus.showProgress();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        initViewPager();
        initIndicator();
    }

    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages and allFragment share indices, so the selected page's fragment is told to
                // load. ViewPager does not call this for the initial page 0, which initFragments
                // handles.
                allFragment.get(position).requestVideoFirst();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initIndicator() {
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The tab count follows labellist, which stays empty until notifyDataSetChanged
                // runs after the response.
                return labellist.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView title = new CommonPagerTitleView(context);
                // Each tab inflates its own layout, with the label name on the top line and the
                // Chinese name on the bottom line.
                final View view = getLayoutInflater().inflate(R.layout.item_vod_list_title, null);
                final UygurTextView textViewTop = (UygurTextView) view.findViewById(R.id.tv_title_name_top);
                final TextView textViewBottom = (TextView) view.findViewById(R.id.tv_title_name_bottom);
                textViewTop.setText(labellist.get(index).name);
                String nameZh = null;
                // Any missing link in language.zh_cn.name throws. The empty catch leaves nameZh
                // null, so the bottom line shows no text.
                try {
                    nameZh = labellist.get(index).language.zh_cn.name;
                }
                catch (Exception e) {
                }
                textViewBottom.setText(nameZh);
                title.setContentView(view, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                title.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        // setBackground needs API 16; older versions get a flat color instead of
                        // the gradient.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.findViewById(R.id.title).setBackground(getResources().getDrawable(R.drawable.bg_common_rectangle_purple_gradient));
                        }
                        else {
                            view.findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.sub_background));
                        }
                        textViewTop.setTextColor(getResources().getColor(R.color.text_white));
                        textViewBottom.setTextColor(getResources().getColor(R.color.text_white));
                        textViewBottom.setSelected(true);
                        textViewTop.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        textViewTop.setTextColor(getResources().getColor(R.color.text_black));
                        textViewBottom.setTextColor(getResources().getColor(R.color.text_black));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.findViewById(R.id.title).setBackground(null);
                        }
                        else {
                            view.findViewById(R.id.title).setBackgroundColor(getResources().getColor(R.color.sub_background));
                        }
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
                        // Tapping a tab moves the pager, which fires onPageSelected when the page
                        // actually changes.
                        viewPager.setCurrentItem(index);
                    }
                });
                return title;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn, so the selected tab shows only through its title colors
                // and background.
                return null;
            }
        };
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Forwards pager scroll and selection events to the indicator, so the selected tab follows
        // the page.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected PageEventValue createPageParams(String pageId) {
        // Adds the asset and category ids read from the intent to the page event.
        PageEventValue pp = super.createPageParams(pageId);
        pp.asset_id = mediaAssetsId;
        pp.category_id = categoryId;

        return pp;
    }

    /**
     * Creates one fragment per label, in list order. Only the first is asked to load at once,
     * because it is shown without a page change; the others load when selected.
     */
    private void initFragments() {
        for (int i = 0; i < labellist.size(); i++) {
            VodListFragment fragment = VodListFragment.newInstance(mediaAssetsId, categoryId, labellist.get(i).id);
            allFragment.add(fragment);
            if (i == 0) {
                fragment.requestVideoFirst();
            }
        }
    }

    private void requestLabels() {
        loadStatus.showProgress();
        // Requests the labels bound to this asset and category; results arrive through the adapter
        // set below.
        N39A23GetMediaAssetsBindLabels n39A23GetMediaAssetsBindLabels = new N39A23GetMediaAssetsBindLabels(mediaAssetsId, categoryId);
        n39A23GetMediaAssetsBindLabels.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A23GetMediaAssetsBindLabels.Response>() {
            @Override
            public void onDeliverSuccess(N39A23GetMediaAssetsBindLabels.Response body) {
                // A response without a body, l or il counts as empty. A non-empty il contributes
                // the labels of every group whose id is "1000": groups "1000" with 3 labels and
                // "2000" with 5 give 3 tabs. An empty il gives a single placeholder label with an
                // empty id and name.
                if (body != null && body.l != null && body.l.il != null) {
                    if (body.l.il.size() > 0) {
                        for (N39A23GetMediaAssetsBindLabels.Response.IndexList index : body.l.il) {
                            if (LABEL_GROUP_ID_FOR_TYPE.equals(index.id) && index.arg_list != null && index.arg_list.label_list != null && index.arg_list.label_list.il != null)
                                labellist.addAll(index.arg_list.label_list.il);
                        }
                    }
                    else {
                        N39A23GetMediaAssetsBindLabels.Response.Label label = new N39A23GetMediaAssetsBindLabels.Response.Label();
                        label.type = "label";
                        label.name = "";
                        label.id = "";
                        labellist.add(label);
                    }
                    initFragments();
                    labelAdapter = new LabelAdapter();

                    tabAdapter.notifyDataSetChanged();
                    // With one label or fewer, the tab strip is hidden.
                    if (labellist.size() <= 1) {
                        magicIndicator.setVisibility(View.GONE);
                    }
                    viewPager.setVisibility(View.VISIBLE);
                    viewPager.setAdapter(labelAdapter);
                    // Keeps every page alive: with 3 labels the limit is 2, so no page view is
                    // torn down while swiping.
                    viewPager.setOffscreenPageLimit(labellist.size() - 1);
                    loadStatus.dismiss();
                }
                else {
                    loadStatus.showEmpty();
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                // The retry button calls requestLabels again; failures never touch labellist, so a
                // retry starts from the same list.
                loadStatus.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatus.showProgress();
                        requestLabels();
                    }
                });
            }

        });
        APIManager.getInstance().execute(n39A23GetMediaAssetsBindLabels);
    }

    /**
     * Pager adapter over allFragment using the activity's fragment manager. It is created only
     * after initFragments, and its count is allFragment's size, so every position maps to an
     * existing fragment.
     */
    class LabelAdapter extends FragmentPagerAdapter {

        public LabelAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return allFragment.size();
        }

        @Override
        public Fragment getItem(int position) {
            return allFragment.get(position);
        }
    }
}
