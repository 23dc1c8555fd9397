/*
 * Hosts the home screen: a pager of content pages with a matching tab strip, a search bar, and a
 * banner offering to resume a watched video. Metadata arrives in n36Return, is stored in the
 * shared IndexModel and handed to HomePresenterImpl, which calls back showTabs, showError or
 * showHotSearch. showTabs swaps the tab list that both the pager adapter and the tab-strip adapter
 * read. ContinuePlayShowExecutor gates the banner: it waits for the record event and the splash
 * call, shows at most once, and is switched off when the fragment is hidden.
 */
package com.dalnorix.kork.page.home.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalnorix.kork.activity.LoginActivity;
import com.dalnorix.kork.activity.MainActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.RecordActivity;
import com.dalnorix.kork.activity.SearchActivity;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.event.RequestRecordFinishEvent;
import com.dalnorix.kork.fragment.HomeBaseFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.RecordManager;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.page.offlinecache.offlinecache.OfflineCacheActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.view.BilingualTextView;
import com.dalnorix.kork.view.LoadStatusView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.Iterator;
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
import org.pinwheel.agility.util.UIUtils;

public class HomeFragment extends HomeBaseFragment implements Contract.HomeView, View.OnClickListener {
    /**
     * One-shot preference flag. When it is true, the executor clears it and may show the resume
     * banner; when it is false, the banner is skipped.
     */
    public static final String PREFERENCES_KEY_SHOW_CONTINUE_PLAY_NEXT = "show_continue_play_next";

    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private View continueBg;
    private BilingualTextView continueBTV;

    /**
     * Used only for the banner's delayed auto-dismiss; onStop clears everything posted to it.
     */
    private Handler handler = new Handler();
    private SearchBarView searchBarView;
    private Group continueGroup;

    /**
     * Both adapters read this field on every call; showTabs replaces the whole list instead of
     * changing it in place.
     */
    private List<Contract.HomeTab> tabs = new ArrayList<>();
    private FragmentPagerAdapter fragmentPagerAdapter;
    private CommonNavigatorAdapter tabAdapter;
    /**
     * The page the pager currently treats as primary, set in setPrimaryItem. It stays null until
     * the pager first picks one, hence the null checks.
     */
    private PageFragment curPageFragment;

    /**
     * The same instance goes to the presenter in onViewCreated and is returned by getIndexModel,
     * so data set here is what the presenter reads back.
     */
    private IndexModel indexModel = new IndexModel();
    private Contract.HomePresenter presenter = new HomePresenterImpl();

    /**
     * Created per fragment instance, so the gate's flags start fresh whenever the fragment is
     * recreated.
     */
    private ContinuePlayShowExecutor continuePlayShowExecutor = new ContinuePlayShowExecutor();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        magicIndicator = view.findViewById(R.id.magic_indicator);
        viewPager = view.findViewById(R.id.view_pager);
        loadStatusView = view.findViewById(R.id.load_status_view);
        searchBarView = view.findViewById(R.id.search_bar_view);
        continueGroup = view.findViewById(R.id.group_continue_play);
        continueBg = view.findViewById(R.id.bg_continue_play);
        continueBTV = view.findViewById(R.id.btv_continue_play);

        view.findViewById(R.id.iv_menu).setOnClickListener(this);
        view.findViewById(R.id.iv_close_continue_play).setOnClickListener(this);

        initViewPager();
        initIndicator();
        initSearchBarView();

        // Runs last because the presenter may call showTabs at once when the model already holds
        // data, which needs the views bound and both adapters created.
        presenter.start(this, indexModel);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops any visible banner and closes the gate, so a banner that has not appeared
        // yet will never pop up later.
        if (hidden) {
            dismissContinuePlay();
            continuePlayShowExecutor.disable();
        }

        // When shown again, the current page is marked visible once more, the same as in onResume.
        if (!hidden) {
            if (curPageFragment != null) {
                curPageFragment.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes every pending callback, including the 20-second banner dismissal, so no delayed
        // work touches views after the fragment stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (curPageFragment != null) {
            curPageFragment.setUserVisibleHint(true);
        }
    }

    private void initSearchBarView() {
        searchBarView.setOnItemClickListener(new SearchBarView.OnItemClickListener() {
            @Override
            public void onSearchClick(String searchMsg) {
                SearchActivity.forward(getContext(), searchMsg);
            }

            @Override
            public void onCacheClick() {
                // Offline cache needs a logged-in user; anyone else is sent to the login screen
                // instead.
                if (AccountManager.getInstance().isUserLogin()) {
                    startActivity(new Intent(getContext(), OfflineCacheActivity.class));
                } else {
                    LoginActivity.forward(getContext());
                }
            }

            @Override
            public void onRecentClick() {
                RecordActivity.forward(getContext());
            }
        });
    }

    private void initViewPager() {
        // Uses the child fragment manager, so the page fragments live inside this fragment.
        fragmentPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is built from its tab's template and instance id. The adapter calls
                // this only when no fragment is stored under this position's getItemId.
                Contract.HomeTab tab = tabs.get(position);
                return PageFragment.newInstance(tab.templateId, tab.instanceId);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public long getItemId(int position) {
                // Keyed by the tab, not the index, so a changed tab at the same index gets its own page.
                Contract.HomeTab tab = tabs.get(position);
                // For example, templateId "t1" and instanceId "i2" give the hash of "t1/i2"; a
                // null id becomes the text "null" in the string.
                return (String.valueOf(tab.templateId) + "/" + tab.instanceId).hashCode();
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged re-resolve all pages.
                // With getItemId, unchanged tabs find their existing fragment again, while changed
                // ones get a new one.
                return POSITION_NONE;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // The cast relies on getItem always creating PageFragment instances; the pager may
                // call this repeatedly, not only when the page changes.
                curPageFragment = (PageFragment) object;
                super.setPrimaryItem(container, position, object);
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                Contract.HomeTab tab = tabs.get(index);
                // Inflated with no parent because CommonPagerTitleView attaches it with the layout
                // params given below.
                View view = LayoutInflater.from(context).inflate(R.layout.item_tab_home, null);
                final TextView nameTV = view.findViewById(R.id.tv_name);
                final TextView nameZhTV = view.findViewById(R.id.tv_name_zh);

                // Each label is hidden when its text is empty, so a tab with only one name shows a
                // single line.
                if (TextUtils.isEmpty(tab.name)) {
                    nameTV.setVisibility(View.GONE);
                } else {
                    nameTV.setVisibility(View.VISIBLE);
                    nameTV.setText(tab.name);
                }
                if (TextUtils.isEmpty(tab.nameZh)) {
                    nameZhTV.setVisibility(View.GONE);
                } else {
                    nameZhTV.setVisibility(View.VISIBLE);
                    nameZhTV.setText(tab.nameZh);
                }

                CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
                commonPagerTitleView.setContentView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Selection shows only through the selected state of the two labels. The
                // swipe-progress callbacks are left empty, so the labels do not change partway
                // through a swipe.
                commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        nameTV.setSelected(true);
                        nameZhTV.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        nameTV.setSelected(false);
                        nameZhTV.setSelected(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {

                    }

                    @Override
                    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {

                    }
                });
                commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is the tab position captured when this title was created; tapping
                        // jumps the pager to that page.
                        viewPager.setCurrentItem(index);
                    }
                });
                return commonPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 20dp width set below rather than the
                // title's width, with 3dp height and 5dp corner radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.text_purple));
                indicator.setRoundRadius(UIUtils.dip2px(getContext(), 5));
                indicator.setLineHeight(UIUtils.dip2px(getContext(), 3));
                indicator.setLineWidth(UIUtils.dip2px(getContext(), 20));
                return indicator;
            }
        };
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);

        // Links the strip to the pager, so scrolls and page selections move the indicator and the
        // title selection.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    @Override
    protected void n36Return(N36MetaData.Response data) {
        // The response is stored before the presenter is notified, because the presenter reads it
        // back from the model rather than from this call.
        indexModel.setN36Data(data);
        presenter.onDataChanged();
    }

    public IndexModel getIndexModel() {
        return indexModel;
    }

    @Override
    public void showTabs(List<Contract.HomeTab> tabs) {
        // The list is replaced, not copied, and both adapters read this.tabs, so both are
        // notified. Pages are keyed by tab, so a changed tab at the same index gets a new page.
        this.tabs = tabs;
        tabAdapter.notifyDataSetChanged();
        fragmentPagerAdapter.notifyDataSetChanged();
        // The loading or error overlay is dismissed even when the new list is empty.
        loadStatusView.dismiss();
    }

    @Override
    public void showError() {
        // Only an empty screen gets the error overlay; when tabs are already shown, a failed
        // rebuild leaves them in place with no message.
        if(tabs.isEmpty()) {
            loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry shows the spinner again and restarts the request controller inherited
                    // from the base fragment.
                    showLoading();
                    baseRequestController.start();
                }
            });
        }
    }

    @Override
    public void showHotSearch(String name) {
        searchBarView.setContent(name);
    }

    public void showLoading() {
        loadStatusView.showProgress();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveRequestRecordFinish(RequestRecordFinishEvent event) {
        // Delivered on the main thread; sets one of the two conditions the banner waits for.
        continuePlayShowExecutor.requestRecordFinish();
    }

    public void onSplashAdFinish() {
        // Sets the other banner condition; whichever of this and the record event comes second
        // triggers the check.
        continuePlayShowExecutor.splashFinish();
    }

    private void showContinuePlayViewForSeconds(final N40AVideoList.Index record) {
        // All banner data comes from string values in the record's arg_list map.
        final String videoId = record.arg_list.get("video_id");

        StringBuilder enTintSb = new StringBuilder();
        enTintSb.append(record.name).append(" ");
        // Episode text is added only for multi-episode items whose view_type is not 2, and
        // video_index counts from zero. For example, video_index "2", video_all_index "10" and
        // view_type "1" append "3 " and then the episode word. A missing or non-numeric value
        // throws NumberFormatException, and the episode part is skipped.
        try {
            int videoIndex = Integer.parseInt(record.arg_list.get("video_index"));
            int totalIndex = Integer.parseInt(record.arg_list.get("video_all_index"));
            int viewType = Integer.parseInt(record.arg_list.get("view_type"));
            if (totalIndex > 1 && viewType != 2) {
                enTintSb.append(videoIndex + 1).append(" ").append(getContext().getString(R.string.home_continue_play_episode)).append(" ");
            }
        } catch (Exception e) {
            // ignore
        }
        enTintSb.append(getContext().getString(R.string.home_continue_play));

        StringBuilder zhTintSb = new StringBuilder();
        // The second line is built only when the video data has a non-empty alias_name; otherwise
        // an empty string is passed for it.
        String alias_name = VideoDataProvider.getInstance().getVideoData(videoId).alias_name;
        if(!TextUtils.isEmpty(alias_name)) {
            zhTintSb.append(getString(R.string.zh_continue_play)).append(" ")
                    .append(alias_name).append(" ");
            try {
                int videoIndex = Integer.parseInt(record.arg_list.get("video_index"));
                int totalIndex = Integer.parseInt(record.arg_list.get("video_all_index"));
                int viewType = Integer.parseInt(record.arg_list.get("view_type"));
                if (totalIndex > 1 && viewType != 2) {
                    zhTintSb.append(String.format(getString(R.string.zh_nth_episode), videoIndex + 1));
                }
            } catch (Exception e) {
                // ignore
            }
        }

        continueBTV.setText(enTintSb.toString(), zhTintSb.toString());

        // One listener is set on both the text and the background, so tapping anywhere on the
        // banner opens this record in the player as a VOD item.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mediaAssetsId = record.arg_list.get("media_assets_id");
                String categoryId = record.arg_list.get("category");
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                PlayerActivity.forward(getContext(), builder.setVideoName(record.name).create());
            }
        };
        continueBTV.setOnClickListener(clickListener);
        continueBg.setOnClickListener(clickListener);

        if (continueGroup.getVisibility() != View.VISIBLE) {
            continueGroup.setVisibility(View.VISIBLE);
        }

        // Auto-hides after 20000 ms, that is 20 s. The isDetached check skips the hide once the
        // fragment has left its activity, and onStop removes the callback entirely.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDetached()) {
                    return;
                }
                dismissContinuePlay();
            }
        }, 20000);
    }

    private void dismissContinuePlay() {
        if (continueGroup.getVisibility() == View.VISIBLE) {
            continueGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu:
                ((MainActivity) getActivity()).openDrawerRightMenu();
                break;
            case R.id.iv_close_continue_play:
                dismissContinuePlay();
                break;
        }
    }

    /**
     * A two-condition, run-once gate: execute does nothing until both recordFinish and
     * splashFinish are true, and hasBeenShown stops any second run.
     */
    private class ContinuePlayShowExecutor {
        private boolean recordFinish;
        private boolean splashFinish;
        private boolean hasBeenShown;

        private void requestRecordFinish() {
            recordFinish = true;
            execute();
        }

        private void splashFinish() {
            splashFinish = true;
            execute();
        }

        public void disable() {
            // Marks the gate as used without showing anything, so later events are ignored.
            hasBeenShown = true;
        }

        private void execute() {
            if (recordFinish && splashFinish && !hasBeenShown) {
                // Set before the preference check, so the gate closes even when the flag is off or
                // no record matches.
                hasBeenShown = true;
                if (PreferencesHelper.getInstance().getBoolean(PREFERENCES_KEY_SHOW_CONTINUE_PLAY_NEXT)) {
                    // The flag is cleared before the search, so it is used up even when no record
                    // qualifies.
                    PreferencesHelper.getInstance().setValue(PREFERENCES_KEY_SHOW_CONTINUE_PLAY_NEXT, false);

                    ArrayList<N40AVideoList.Index> records = RecordManager.getInstance().getAll();
                    // Takes the first record, in the order RecordManager returns them, whose
                    // video_type is "0", then stops.
                    for (N40AVideoList.Index record : records) {
                        if ("0".equals(record.arg_list.get("video_type"))) {
                            showContinuePlayViewForSeconds(record);
                            break;
                        }
                    }
                }
            }
        }
    }
}
