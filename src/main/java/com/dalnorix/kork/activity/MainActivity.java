/*
 * Runs the app's main screen: a five-tab bottom bar that switches among fragments added up front,
 * a right-hand category drawer, and a startup sequence driven by EventBus events. The splash
 * fragment starts the storage permission request. The splash-end event, the permission result and
 * a non-null N36 response each set a flag, and doCheckNeedNet starts the update check only once
 * all three are set. After that, each DialogFinishEvent moves dialogFinishCount through cached
 * messages, quick registration, vote dialogs and a final stage call. The N36 response also fills
 * the drawer grid and supplies the bottom-bar icon URLs, which are saved for the next launch.
 */
package com.dalnorix.kork.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalnorix.data.acquisition.ISTCPage;
import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.kork.App;
import com.dalnorix.kork.ad.SplashAdFragment;
import com.dalnorix.kork.entity.GetUserPhoneNumber;
import com.dalnorix.kork.entity.N215A10UserQuickRegistAndLogin;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.PagePathType;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.DialogFinishEvent;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.event.SplashAdEndEvent;
import com.dalnorix.kork.fragment.BaseFragment;
import com.dalnorix.kork.fragment.HomeBusinessFragment;
import com.dalnorix.kork.fragment.HomeLiveFragment;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.BigDataManager;
import com.dalnorix.kork.module.CategoryStyleHelper;
import com.dalnorix.kork.module.UpdateVersionController;
import com.dalnorix.kork.module.VideoDataProvider;
import com.dalnorix.kork.module.msg.STCMsgModule;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.kork.page.home.center.HomeUserFragment;
import com.dalnorix.kork.page.home.column.ColumnActivity;
import com.dalnorix.kork.page.home.column.HomeColumnFragment;
import com.dalnorix.kork.page.home.index.HomeFragment;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.request.BaseRequestController;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.FragmentUtils;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;
import com.dalnorix.kork.utils.PhoneMatchUtils;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LimitView;
import com.dalnorix.kork.view.bottombar.BottomBarView;
import com.dalnorix.kork.view.bottombar.BottomItemView;
import com.dalnorix.kork.view.bottombar.CheckStateImageView;
import com.valsarex.kanku.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.cache.DataCacheManager;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;

/**
 * Implements SplashAdFragment.Listener so the splash fragment can report that it has started, and
 * onSplashAdStart is where the permission request begins. EventBus subscriptions are registered in
 * onCreate and removed in onDestroy.
 */
public class MainActivity extends BaseActivity implements
        SplashAdFragment.Listener {

    /**
     * Intent extra keys read by parseThridData. The key strings are used exactly as written and
     * must match what the sender puts into the intent.
     */
    public static final String PUSH_TYPE = "pust_type";
    public static final String IMAGE_IRL = "image_url";
    public static final String WEB_URL = "web_url";
    /**
     * Request code shared by applyPermission and the PermissionSuccess and PermissionFail
     * handlers. PermissionGen uses this value to route the result to those two methods.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    private BottomBarView bottomBarView;
    private DrawerLayout drawerLayout;
    private RecyclerView rightMenuRecyclerView;
    private ImageView rightMenuCloseBtn;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private HomeUserFragment homeUserFragment;
    private HomeLiveFragment homeLiveFragment;
    private HomeColumnFragment homeColumnFragment;
    private HomeBusinessFragment homeBusinessFragment;
    private BaseQuickAdapter rightMenuRvAdapter;
    private View rightCategoryMenu;
    private long startUpStartTime;
    /**
     * Holds the time of the last unconfirmed back press. A second press within 800 ms of it exits,
     * and exitTimer resets it to zero.
     */
    private long exitTime;//退出APP计时器
    private UpdateVersionController updateVersionController;
    protected LimitView limitView;
    /**
     * Main-thread handler used only to post and cancel exitTimer in onBackPressed.
     */
    private Handler handler = new Handler();
    /**
     * Index of the visible tab, used both in fragmentList and in stcPages: 0 user, 1 live, 2
     * taobao, 3 column, 4 home. It starts at 4, so the home tab is the first one selected.
     */
    private int currentSelectPosition;
    /**
     * Fragment tags. initView looks fragments up by these tags, so fragments the FragmentManager
     * restores after recreation are reused instead of being added a second time.
     */
    public static final String FLAG_FRAGMENT_SPLASH = "fragment_splash";
    public static final String FLAG_FRAGMENT_HOME = "fragment_home";
    public static final String FLAG_FRAGMENT_HOME_LIVE = "fragment_home_live";
    public static final String FLAG_FRAGMENT_HOME_COLUMN = "fragment_hone_column";
    public static final String FLAG_FRAGMENT_HOME_BUSINESS = "fragment_hone_business";
    public static final String FLAG_FRAGMENT_HOME_USER = "fragment_home_user";

    private SplashAdFragment splashAdFragment;
    /**
     * Tab fragments in bottom-bar order, so a tab position indexes straight into this list.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    /**
     * Set when the first N36 response arrives, so dynamic icons are parsed and downloaded at most
     * once per activity instance.
     */
    private boolean hasParsedDynamicIcon = false;
    /**
     * Backing list of the drawer adapter. N36Receive clears and refills this same list object,
     * which is why notifyDataSetChanged is enough to refresh the grid.
     */
    private List<N36MetaData.Response.PageItem> dataBeans = new ArrayList<>();
    /**
     * Makes checkUserUpdateSetting run at most once, even though doCheckNeedNet is called from
     * N36Receive, doCheck and doSomeAfterPermissionRequest.
     */
    private boolean isCheckedNetDialog = false;
    /**
     * Counts the DialogFinishEvents received, and its value picks the next startup dialog stage.
     */
    private int dialogFinishCount = 0;
    /**
     * Gate flags for doCheckNeedNet, set by the splash-end event, a non-null N36 response and the
     * permission result. Nothing shown resets them, so the gate opens once.
     */
    private boolean isAdEnd;
    private boolean hasNet;
    private boolean isPermissionRequestEnd;
    /**
     * Keeps the vote dialogs from being shown a second time.
     */
    private boolean isShowVote;
    /**
     * Filled only on first boot. checkAndShowVoteDialog skips the vote dialogs while this is null.
     */
    private List<N36MetaData.Response.PageItem> pageItemList;
    /**
     * Analytics page objects created lazily, one slot per tab, so returning to a tab reuses its
     * page object instead of creating a new one.
     */
    private ISTCPage[] stcPages = new ISTCPage[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        startUpStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setupStatusBarColor();
        setContentView(R.layout.activity_main);
        setStatusBarPadding();
        // Must be set before initBottomBar selects it, and before switchFragment first reads it as
        // the tab being left.
        currentSelectPosition = 4;
        // The home page object is created here and cached in slot 4, so switchFragment does not
        // create a second one for the home tab.
        stcPage = getStcPage(PagePathType.p_index.name());
        stcPages[currentSelectPosition] = stcPage;
        // Reports the time elapsed since the Application's onCreate, in milliseconds.
        BigDataManager.uploadStartUpInfo(
                System.currentTimeMillis() - App.instance.onCreateTimeMillis);
        if (BigDataManager.isOpenReport()) {
            stcPage.pageReady();
        }
        if (BigDataManager.isOpenReport()) {
            stcPage.pageLoaded();
        }
        // initView creates the fragments and the bottom bar. initRightCategoryMenu sets
        // drawerLayout, which switchFragment uses once a tab is selected.
        initView();
        initRightCategoryMenu();
        // Registered after the views exist, because the event handlers touch limitView, the
        // fragments and the drawer adapter.
        EventBusUtil.regist(this);
        // Posted so it runs after layout. The saved icons are loaded at the measured sizes of the
        // bar and its image views, and those sizes are zero before the first layout pass.
        bottomBarView.post(new Runnable() {
            @Override
            public void run() {
                showDefaultDynamicIcon();
            }
        });
    }

    /**
     * On Lollipop and later, makes the status bar fully transparent and lets content draw beneath
     * it. The light-status-bar flag requests dark icons, which the platform honors from
     * Marshmallow on.
     */
    private void setupStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);//设置statusbar的颜色，并设置为全透明
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//取消半透明状态栏
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR   //布局延伸到状态栏，状态栏使用深色图标
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }


    /**
     * Gives two spacer views heights derived from the system status bar height, because the
     * content is laid out under the bar. Runs only on Marshmallow and later.
     */
    private void setStatusBarPadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int statusBarHeight = 0;
            // Looks up the platform's status_bar_height dimension. If it is missing, the id is 0
            // and both spacers get height 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            View statusPadding = findViewById(R.id.status_bar_padding);
            // The main spacer is five sixths of the bar height with integer division, e.g. a 72 px
            // bar gives 72 * 5 / 6 = 60 px.
            statusPadding.setLayoutParams(new ConstraintLayout.LayoutParams(
                    0, statusBarHeight * 5 / 6));
            View statusDrawerPadding = findViewById(R.id.status_bar_padding_drawer);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams) statusDrawerPadding.getLayoutParams();
            // The drawer spacer is four fifths of the bar height, truncated, e.g. 72 px gives 288
            // / 5 = 57 px.
            layoutParams.height = statusBarHeight * 4 / 5;
            statusDrawerPadding.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Closes the right drawer first if it is open. Otherwise the user must press back twice within
     * 800 ms to exit.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            long curTime = System.currentTimeMillis();
            // A second press within 800 ms cancels the pending exitTimer, releases analytics state
            // and lets the activity finish.
            if (curTime - exitTime < 1000 * 0.8) {
                handler.removeCallbacks(exitTimer);
                STCBigData.release();
                BigDataManager.clear();
                super.onBackPressed();
            } else {
                // A first press records its time and schedules exitTimer for the moment the 800 ms
                // window closes.
                exitTime = curTime;
                handler.postDelayed(exitTimer, (long) (1000 * 0.8));
            }
        }
    }

    /**
     * Runs when 800 ms pass without a second press. Clearing exitTime makes the next press start a
     * fresh window, and the exit tip is then shown as a toast.
     */
    private Runnable exitTimer = new Runnable() {

        @Override
        public void run() {
            exitTime = 0;
            CustomToast.show(MainActivity.this,
                    R.string.tips_exit);
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because parseThridData reads getIntent(). Without it, the old launch
        // intent would be handled again.
        setIntent(intent);
        parseThridData();
    }

    @Override
    protected void onDestroy() {
        // Releases analytics state, unsubscribes from EventBus, persists video data, stores
        // is_first_start as the string false, then drops the fragment references.
        super.onDestroy();
        STCBigData.release();
        BigDataManager.clear();
        EventBusUtil.unRegist(this);
        VideoDataProvider.getInstance().save2Native();
        PreferencesHelper.getInstance().setValue("is_first_start", "false");
        if (updateVersionController != null) {
            updateVersionController.onDestroy();
        }
        if (fragmentManager != null)
            fragmentManager = null;
        fragmentList.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_INSTALL is the only request code passed to the update controller. Every result
        // also goes to homeBusinessFragment, which must therefore already be set by initView.
        if (requestCode == UpdateVersionController.RESULT_INSTALL && updateVersionController != null) {
            updateVersionController.onActivityResult(requestCode, resultCode, data);
        }
        homeBusinessFragment.onAllActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reuses fragments the FragmentManager already holds under each tag and adds any missing ones
     * in a single transaction, with only home shown. A new splash fragment goes into its own
     * container, separate from the tab content. fragmentList is then built in tab order.
     */
    private void initView() {
        limitView = ((LimitView) findViewById(R.id.load_limit_view));
        // Shows the loading progress until n1EventReceive or N36Receive dismisses it.
        limitView.showProgress();
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        splashAdFragment = (SplashAdFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_SPLASH);
        if (splashAdFragment == null) {
            splashAdFragment = SplashAdFragment.newInstance();
            fragmentTransaction.add(R.id.splash_content, splashAdFragment, FLAG_FRAGMENT_SPLASH)
                    .show(splashAdFragment);
        }
        // The listener is set on both new and restored splash fragments, so onSplashAdStart
        // reaches this activity in either case.
        splashAdFragment.setListener(this);
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_HOME);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
            fragmentTransaction.add(R.id.content, homeFragment, FLAG_FRAGMENT_HOME).show(homeFragment);
        }

        homeLiveFragment = (HomeLiveFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_HOME_LIVE);
        if (homeLiveFragment == null) {
            homeLiveFragment = HomeLiveFragment.newInstance();
            fragmentTransaction.add(R.id.content, homeLiveFragment, FLAG_FRAGMENT_HOME_LIVE).hide(homeLiveFragment);
        }

        homeColumnFragment = (HomeColumnFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_HOME_COLUMN);
        if (homeColumnFragment == null) {
            homeColumnFragment = HomeColumnFragment.newInstance();
            fragmentTransaction.add(R.id.content, homeColumnFragment, FLAG_FRAGMENT_HOME_COLUMN).hide(homeColumnFragment);
        }

        homeBusinessFragment = (HomeBusinessFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_HOME_BUSINESS);
        if (homeBusinessFragment == null) {
            homeBusinessFragment = HomeBusinessFragment.newInstance();
            fragmentTransaction.add(R.id.content, homeBusinessFragment, FLAG_FRAGMENT_HOME_BUSINESS).hide(homeBusinessFragment);
        }

        homeUserFragment = (HomeUserFragment) fragmentManager.findFragmentByTag(FLAG_FRAGMENT_HOME_USER);
        if (homeUserFragment == null) {
            homeUserFragment = homeUserFragment.newInstance();
            fragmentTransaction.add(R.id.content, homeUserFragment, FLAG_FRAGMENT_HOME_USER).hide(homeUserFragment);
        }
        // This order must match the addTab order in initBottomBar: index 0 user, 1 live, 2 taobao,
        // 3 column, 4 home.
        fragmentList.clear();
        fragmentList.add(homeUserFragment);
        fragmentList.add(homeLiveFragment);
        fragmentList.add(homeBusinessFragment);
        fragmentList.add(homeColumnFragment);
        fragmentList.add(homeFragment);
        // All adds, shows and hides go into one commit, so every tab fragment is attached at the
        // same time.
        FragmentUtils.commit(fragmentTransaction);

        // Created here so that checkUserUpdateSetting and onActivityResult can use it later.
        updateVersionController = new UpdateVersionController(this);
        initBottomBar();
    }

    /**
     * Wires up the right-hand drawer: its close button, a listener that refreshes the grid each
     * time the drawer opens, and the grid itself.
     */
    private void initRightCategoryMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rightCategoryMenu = findViewById(R.id.nav_view);
        rightMenuCloseBtn = (ImageView) rightCategoryMenu.findViewById(R.id.btn_close);
        rightMenuRecyclerView = (RecyclerView) rightCategoryMenu.findViewById(R.id.category_recycle);
        rightMenuCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawerRightMenu();
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                getDataOfRightCategoryMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        initRightMenuRecyclerView();
    }

    /**
     * Two-column grid backed by dataBeans.
     */
    private void initRightMenuRecyclerView() {
        rightMenuRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rightMenuRvAdapter = new BaseQuickAdapter<N36MetaData.Response.PageItem, BaseViewHolder>(R.layout.item_right_menu_list_category, dataBeans) {
            @Override
            protected void convert(BaseViewHolder helper, N36MetaData.Response.PageItem pageItem) {
                ImageView iv = helper.getView(R.id.image_category);
                // Parses icon_color with 0xffffbb33 as the fallback. Any parsed value other than
                // the fallback is made fully opaque by ORing in an alpha of 0xff, e.g. 0x003366CC
                // becomes 0xFF3366CC.
                int color = Tools.colorStringToInt(pageItem.data.findArg("icon_color"), 0xffffbb33);
                if (color != 0xffffbb33) {
                    color = color | 0xff000000;
                    pageItem.color = color;
                } else {
                    pageItem.color = 0xffffbb33;
                }
                // Each bound item also records its color under its media asset id in
                // CategoryStyleHelper, the same step N36Receive takes for the whole list.
                String asset_id = pageItem.data.findArg("media_asset_id");

                //存储颜色
                CategoryStyleHelper.getInstance().setColorValues(asset_id, pageItem.color);

                // Loads the category image, center-cropped without a crossfade, with the same
                // drawable used as placeholder and error image.
                Glide.with(MainActivity.this)
                        .load(pageItem.img_default)
                        .placeholder(R.drawable.img_default_halfhpost)
                        .error(R.drawable.img_default_halfhpost)
                        .dontAnimate()
                        .centerCrop()
                        .into(iv);
            }
        };
        // Routes a tapped category by its action: vote pages, web pages, column templates and
        // special-topic lists each have a branch, and every other action goes to the video list.
        // The drawer closes after every tap.
        rightMenuRvAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                N36MetaData.Response.PageItem pageItem = (N36MetaData.Response.PageItem) adapter.getItem(position);
                String mediaAssetsId = pageItem.data.findArg("media_asset_id");
                String categoryId = pageItem.data.findArg("category_id");
                // The title joins the two name args with two spaces, e.g. names A and B give "A
                // B".
                String title = pageItem.data.findArg("name_zh") + "  " + pageItem.data.findArg("name");
                if ("m_open_vote_category_page".equals(pageItem.data.action)) {
                    // Category 1000 opens the theme selector dialog instead of the vote page.
                    if ("1000".equals(categoryId)) {
                        Dialog chooseDialog = new VoteActivity.VoteThemeSelectorDialog(getContext(), mediaAssetsId);
                        chooseDialog.show();
                    } else {
                        VoteActivity.forward(getContext(), title, mediaAssetsId, categoryId);
                    }
                } else if ("m_open_web".equals(pageItem.data.action)) {
                    BusinessActivity.forward(getContext(), pageItem.data.findArg("ex_url"));
                } else if ("m_open_template_data_page".equals(pageItem.data.action)) {
                    String templateId = pageItem.data.findArg("template_id");
                    String templateInstanceId = pageItem.data.findArg("template_instance_id");
                    // Only the 4.6column template opens a screen. Any other template id just
                    // closes the drawer.
                    if ("4.6column".equals(templateId)) {
                        ColumnActivity.start(getContext(), templateInstanceId);
                    }
                } else if ("m_open_special_page".equals(pageItem.data.action)) {
                    //专题跳转
                    String specialId = pageItem.data.findArg("special_id");
                    ColumnListActivity.forward(getContext(), pageItem.color, title, specialId);
                } else {
                    // Fallback for every other action, including a null action, because equals is
                    // called on the literals.
                    VodListActivity.forward(getContext(), title, mediaAssetsId, categoryId, pageItem.color);
                }
                closeDrawerRightMenu();
            }
        });
        rightMenuRecyclerView.setAdapter(rightMenuRvAdapter);
    }

    /**
     * Called each time the drawer opens. It only re-notifies the adapter with the list it already
     * has and makes no request.
     */
    private void getDataOfRightCategoryMenu() {
        refreshDataOfRightCategoryMenu();
    }

    private void refreshDataOfRightCategoryMenu() {
        rightMenuRvAdapter.notifyDataSetChanged();
        // Logs the current item count for debugging.
        Log.d("enen", "" + rightMenuRvAdapter.getData().size());
    }

    /**
     * Adds the five tabs in the order that fragmentList, stcPages and
     * convertIconNameToBottomIconIndex rely on. It selects the home tab before the selection
     * listener is installed.
     */
    private void initBottomBar() {
        bottomBarView = (BottomBarView) findViewById(R.id.bottom_bar_view);
        bottomBarView.addTab(getString(R.string.tab_account), R.drawable.chk_ic_account, "bottom_bar_account");
        bottomBarView.addTab(getString(R.string.tab_live), R.drawable.chk_ic_live, "bottom_bar_live");
        bottomBarView.addTab(getString(R.string.tab_movie_taobao), R.drawable.chk_ic_taobao, "bottom_bar_taobao");
        bottomBarView.addTab(getString(R.string.tab_column), R.drawable.chk_ic_column, "bottom_bar_column");
        bottomBarView.addTab(getString(R.string.tab_home), R.drawable.chk_ic_home, "bottom_bar_home");

        // 设置初始选择的tab
        bottomBarView.setSelectedPosition(currentSelectPosition);
        bottomBarView.setOnSelectedListener(new BottomBarView.OnSelectedListener() {
            @Override
            public void onSelected(int position) {
                // The taobao tab's label turns orange when that tab is selected. Selecting any
                // other tab resets it to the normal icon color.
                if (position == 2) {
                    bottomBarView.getTabView(position).getTextView().setTextColor(0xffe6650f);
                } else {
                    bottomBarView.getTabView(2).getTextView().setTextColor(getResources().getColor(R.color.home_icon_color));
                }
                switchFragment(position);
            }
        });
    }

    /**
     * Ends the current tab's analytics page, swaps the visible fragments in one transaction and
     * records the new position. The drawer is unlocked only while the home tab, the last list
     * entry, is shown.
     */
    private void switchFragment(int position) {
        if (stcPage != null && BigDataManager.isOpenReport()) {
            stcPage.pageLeave();
        }
        BaseFragment fromFragment = fragmentList.get(currentSelectPosition);
        BaseFragment toFragment = fragmentList.get(position);
        if (fromFragment != null && toFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Reuses the tab's cached page object, or creates and caches one on the first visit.
            stcPage = stcPages[position];
            if (stcPage == null) {
                // Position 4 and anything outside 0 to 3 fall back to the index page. Slot 4 is
                // normally filled already, in onCreate.
                if (position >= 4 || position < 0) {
                    stcPage = getStcPage(PagePathType.p_index.name());
                } else {
                    if (position == 3) {
                        stcPage = getStcPage(PagePathType.p_home_column.name());
                    } else if (position == 2) {
                        stcPage = getStcPage(PagePathType.p_movie_taobao.name());
                    } else if (position == 1) {
                        stcPage = getStcPage(PagePathType.p_channel_list.name());
                    } else if (position == 0) {
                        stcPage = getStcPage(PagePathType.p_user_homepage.name());
                    }
                }
                stcPages[position] = stcPage;
            }
            // The drawer is locked first and unlocked only for the last tab, so every other tab
            // keeps it closed.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (position == fragmentList.size() - 1) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            if (stcPage != null && BigDataManager.isOpenReport()) {
                stcPage.pageReady();
                stcPage.pageLoaded();
            }
            // Reselecting the visible tab hides and then shows the same fragment, which leaves it
            // visible.
            FragmentUtils.commit(fragmentTransaction.hide(fromFragment).show(toFragment));
        }
        // Updated even when a fragment was null, so the next switch reads from this position.
        currentSelectPosition = position;
    }

    /**
     * Splash finished: removes the splash fragment, hides its container, sets isAdEnd and runs
     * doCheck, which handles any launch intent and may open the update stage.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void splashEndReceive(SplashAdEndEvent event) {
        if (splashAdFragment != null) {
            FragmentUtils.commit(fragmentManager
                    .beginTransaction()
                    .remove(splashAdFragment));
            splashAdFragment = null;
        }
        findViewById(R.id.splash_content).setVisibility(View.GONE);
        isAdEnd = true;
        doCheck();
        homeFragment.onSplashAdFinish();
        // Clears the window background once the splash is gone, so it is no longer drawn behind
        // the content.
        getWindow().setBackgroundDrawable(null);
    }


    /**
     * Each DialogFinishEvent moves the startup chain forward by one stage, counted in order of
     * arrival: 1 shows cached startup messages, 2 runs quick registration, 3 shows the vote
     * dialogs, and 4 or more ends the dialog stage. A stage passes control on by posting another
     * DialogFinishEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dialogFinishEventReceive(DialogFinishEvent event) {
        dialogFinishCount++;
        switch (dialogFinishCount) {
            case 1:
                STCMsgModule.getInstance().showStartupCachedMsgDialog(new STCMsgModule.StartupMsgDialogShowListener() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onFinish() {
                        // Posting again when the message dialog finishes brings the count to 2,
                        // which starts registration.
                        EventBus.getDefault().post(new DialogFinishEvent());
                    }
                });
                break;
            case 2:
                checkUserRegister();
                break;
            case 3:
                checkAndShowVoteDialog();
                break;
            default:
                // Every event after the third calls onStartupDialogStageFinish again.
                STCMsgModule.getInstance().onStartupDialogStageFinish();
                break;
        }
    }


    /**
     * Handles the N1 startup response. On success it sets up analytics reporting, the phone-number
     * file download and the message system. On failure it offers a retry when a network is
     * present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void n1EventReceive(N1Event event) {
        if (null != limitView) {
            limitView.dismiss();
        }
        if (event.getResponse() != null) {
            // The report URL and the phone file URL are read from ConstantUtils global params.
            STCBigData.setReportUrl(ConstantUtils.getGlobalParams("ternimal_bigData_url"));
            PhoneMatchUtils.downloadPhoneFileWithCheck(this, ConstantUtils.getGlobalParams("phones_file_url_can_buy_data"));
            try {
                // The address must be host:port, e.g. host:9000 gives port 9000. A missing or
                // non-numeric port throws, and the catch lets startup go on without the message
                // module.
                String msgAddr = ConstantUtils.getGlobalParams("mobile_msg_system_addr");
                String[] changeString = msgAddr.split(":");
                String serverUrl = changeString[0];
                int serverPort = Integer.parseInt(changeString[1]);
                STCMsgModule.getInstance().init(this, serverUrl, serverPort);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // For every network type except NETWORK_NONE, the cache is cleared and a retry view is
            // shown. Retrying restarts the startup requests through BaseRequestController.
            if (NetworkMonitorReceiver.getNetworkType(getContext()) != NetworkMonitorReceiver.NETWORK_NONE) {
                //清除缓存
                DataCacheManager.getInstance(App.instance).clearAllCache();
                if (null != limitView) {
                    // Tapping retry shows the progress view again until the next N1 or N36 event
                    // dismisses it.
                    limitView.showLimit(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            limitView.showProgress();
                            new BaseRequestController().start();
                        }
                    });
                }
            }
        }
    }


    /**
     * Handles the N36 metadata response: completes the network part of the gate, stores the search
     * range, refills the drawer menu, keeps that menu for the vote dialogs on first boot, and then
     * parses the dynamic icons.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void N36Receive(N36Event event) {
        if (event.getResponse() != null) {
            if (null != limitView) {
                limitView.dismiss();
            }
            hasNet = true;
            // hasNet is set and the gate rechecked before any of the metadata is read.
            doCheckNeedNet();

            if (event.getResponse().data != null) {
                for (N36MetaData.Response.MetaData metaData : event.getResponse().data) {
                    if ("4.0search_uya".equals(metaData.id)) {
                        // Every level of the nested response is checked for null and size before
                        // the first item's search_range is read.
                        if (metaData.data != null && metaData.data.size() > 0
                                && metaData.data.get(0) != null && metaData.data.get(0).data != null
                                && metaData.data.get(0).data.size() > 0
                                && metaData.data.get(0).data.get(0) != null && metaData.data.get(0).data.get(0).data != null) {
                            String searchRange = metaData.data.get(0).data.get(0).data.findArg("search_range");
                            PreferencesHelper.getInstance().setValue("search_range", searchRange);
                        }
                    } else if ("5.0menu_uya".equals(metaData.id)) {

                        // pageItemList is filled only on first boot, so vote dialogs can open only
                        // on that launch.
                        if (Tools.isFirstBoot()) {
                            if (metaData.data != null && metaData.data.size() > 0
                                    && metaData.data.get(0) != null)
                                pageItemList = metaData.data.get(0).data;
                        }

                        if (metaData.data != null && metaData.data.size() > 0
                                && metaData.data.get(0) != null && metaData.data.get(0).data != null) {
                            // Cleared in place rather than replaced, because the adapter holds
                            // this list.
                            dataBeans.clear();
                            for (N36MetaData.Response.PageItem pageItem : metaData.data.get(0).data) {
                                dataBeans.add(pageItem);
                                // The same color rule as the adapter's convert, applied here so
                                // the colors are stored before any item is bound.
                                int color = Tools.colorStringToInt(pageItem.data.findArg("icon_color"), 0xffffbb33);
                                if (color != 0xffffbb33) {
                                    color = color | 0xff000000;
                                    pageItem.color = color;
                                } else {
                                    pageItem.color = 0xffffbb33;
                                }
                                String asset_id = pageItem.data.findArg("media_asset_id");

                                //存储颜色
                                CategoryStyleHelper.getInstance().setColorValues(asset_id, pageItem.color);
                            }
                            refreshDataOfRightCategoryMenu();
                        }
                    }
                }
            }

            // Called for every non-null response, but it does work only the first time.
            parseAndDownloadDynamicIcon(event);
        }
    }

    // 解析并下载默认图标
    private void parseAndDownloadDynamicIcon(N36Event event) {
        // Guarded by hasParsedDynamicIcon, so only the first N36 response per activity instance is
        // used. Builds a map from name to (default URL, selected URL) out of the
        // dynamic_index_icon5.0 entry: background entries get an empty selected URL, tab icons get
        // both URLs.
        if (hasParsedDynamicIcon)
            return;
        hasParsedDynamicIcon = true;
        Map<String, Pair<String, String>> iconNameUrlMap = new HashMap<>();

        if (event.getResponse().data != null) {
            for (N36MetaData.Response.MetaData metaData : event.getResponse().data) {
                if ("dynamic_index_icon5.0".equals(metaData.id)) {
                    if (metaData.data != null && metaData.data.size() > 0
                            && metaData.data.get(0) != null && metaData.data.get(0).data != null) {
                        for (N36MetaData.Response.PageItem pageItem : metaData.data.get(0).data) {
                            // Names other than these seven are ignored.
                            switch (pageItem.name) {
                                case "bottom_bg":
                                case "top_bg":
                                    iconNameUrlMap.put(pageItem.name, new Pair<>(pageItem.img_default, ""));
                                    break;
                                case "user":
                                case "live":
                                case "taobao":
                                case "column":
                                case "home":
                                    iconNameUrlMap.put(pageItem.name, new Pair<>(pageItem.img_default, pageItem.img_select));
                                    break;
                            }
                        }
                        // Only the first matching metadata entry that has items is used.
                        break;
                    }
                }
            }
        }
        // Called even if nothing matched. An empty map differs from a saved non-empty one, so it
        // is saved, and the next launch then shows no dynamic icons.
        downloadAndSaveDefaultDynamicIcon(iconNameUrlMap);
    }

    // 显示默认图标
    private void showDefaultDynamicIcon() {
        Map<String, Pair<String, String>> defaultIconNameUrlMap = getDefaultDynamicIconMapFromPreference();
        // A null map means nothing has been saved yet, so the built-in tab icons stay.
        if (defaultIconNameUrlMap == null) return;
        for (Map.Entry<String, Pair<String, String>> entry : defaultIconNameUrlMap.entrySet()) {
            switch (entry.getKey()) {
                case "bottom_bg":
                case "top_bg":
                    setDynamicBackground(entry.getKey(), entry.getValue().first);
                    break;
                case "user":
                case "live":
                case "taobao":
                case "column":
                case "home":
                    setDynamicIconUrl(entry.getKey(), entry.getValue().first, entry.getValue().second);
                    break;
            }
        }
    }

    @Nullable
    private Map<String, Pair<String, String>> getDefaultDynamicIconMapFromPreference() {
        // Gson returns null when the stored string is null or empty, which callers treat as no
        // saved icons.
        String json = PreferencesHelper.getInstance().getString("default_dynamic_icon_");
        return new Gson().fromJson(json, new TypeToken<Map<String, Pair<String, String>>>() {}.getType());
    }

    private void setDefaultDynamicIconMapToPreference(Map<String, Pair<String, String>> iconNameUrlMap) {
        PreferencesHelper.getInstance().setValue("default_dynamic_icon_", new Gson().toJson(iconNameUrlMap));
    }

    /**
     * Does nothing when the map equals the saved one. Otherwise it downloads every URL into
     * Glide's cache on a background thread and saves the map only if all downloads succeed. After
     * a partial failure the previous set is kept, and the next run tries again.
     */
    private void downloadAndSaveDefaultDynamicIcon(final Map<String, Pair<String, String>> iconNameUrlMap) {
        final Map<String, Pair<String, String>> defaultDynamicIconMap = getDefaultDynamicIconMapFromPreference();
        if (iconNameUrlMap.equals(defaultDynamicIconMap))
            return;
        new Thread() {
            @Override
            public void run() {
                // Any interrupted or failed download clears this flag.
                boolean allSuccess = true;
                for (Map.Entry<String, Pair<String, String>> stringPairEntry : iconNameUrlMap.entrySet()) {
                    String defaultImgUrl = stringPairEntry.getValue().first;
                    String selectedImgUrl = stringPairEntry.getValue().second;
                    if (!TextUtils.isEmpty(defaultImgUrl)) {
                        try {
                            // get() blocks until the file is cached, which is why this loop runs
                            // on its own thread.
                            Glide.with(App.instance).load(stringPairEntry.getValue().first).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        } catch (InterruptedException | ExecutionException e) {
                            allSuccess = false;
                        }
                    }
                    if (!TextUtils.isEmpty(selectedImgUrl)) {
                        try {
                            Glide.with(App.instance).load(stringPairEntry.getValue().second).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                        } catch (InterruptedException | ExecutionException e) {
                            allSuccess = false;
                        }
                    }
                }
                // Saving only after full success means every URL in the saved map has been
                // downloaded at least once.
                if (allSuccess) {
                    setDefaultDynamicIconMapToPreference(iconNameUrlMap);
                }
            }
        }.start();
    }

    /**
     * Loads the image at the bottom bar's measured size, which is why showDefaultDynamicIcon runs
     * from a post. A bottom_bg result becomes the bar's background.
     */
    private void setDynamicBackground(@NonNull final String iconName, @NonNull String url) {
        Glide.with(App.instance).load(url).into(new SimpleTarget<GlideDrawable>(bottomBarView.getWidth(), bottomBarView.getHeight()) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                if ("bottom_bg".equals(iconName)) {
                    bottomBarView.setBackgroundDrawable(resource);
                } else if ("top_bg".equals(iconName)) {

                }
            }
        });
    }

    /**
     * 设置底部icon的动态图片
     *
     * @param defaultImgUrl      未选中时的图片
     * @param selectedImgUrl     选中时的图片
     * @param iconName           底部icon图标的名字
     */
    private void setDynamicIconUrl(@NonNull String iconName, @NonNull final String defaultImgUrl, @NonNull final String selectedImgUrl) {
        // An unknown name throws from convertIconNameToBottomIconIndex. That case and a missing
        // tab both leave the tab unchanged.
        final BottomItemView bottomItemView;
        try {
            bottomItemView = bottomBarView.getTabView(convertIconNameToBottomIconIndex(iconName));
            if (bottomItemView == null)
                return;
        } catch (Exception e1) {
            return;
        }
        final CheckStateImageView cImageView = bottomItemView.getCheckStateImageView();
        final TextView textView = bottomItemView.getTextView();
        // Both drawables are fetched with blocking get() calls, so the work runs on a new thread,
        // and view changes go back through runOnUiThread. A failed load leaves the tab as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GlideDrawable defaultDrawable = Glide.with(App.instance).load(defaultImgUrl).
                            into(cImageView.getWidth(), cImageView.getHeight()).get();
                    GlideDrawable selectedDrawable = Glide.with(App.instance).load(selectedImgUrl).
                            into(cImageView.getWidth(), cImageView.getHeight()).get();
                    // The unchecked state maps to the default image and the checked state to the
                    // selected image, so the tab's check state picks which one is shown.
                    final StateListDrawable stateListDrawable = new StateListDrawable();
                    stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, defaultDrawable);
                    stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectedDrawable);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Padding of 6 dp on top and 4 dp at the bottom is converted to
                            // pixels, and the text label is hidden because the image now fills the
                            // tab.
                            int paddingTop = UIUtils.dip2px(MainActivity.this, 6);
                            int paddingBottom = UIUtils.dip2px(MainActivity.this, 4);
                            bottomItemView.setPadding(0, paddingTop, 0, paddingBottom);
                            cImageView.setImageDrawable(stateListDrawable);
                            textView.setVisibility(View.GONE);
                        }
                    });

                } catch (InterruptedException | ExecutionException e) {
                }
            }
        }).start();
    }

    /**
     * Maps an icon name to its tab index, following the addTab order in initBottomBar. Any other
     * name throws.
     */
    private int convertIconNameToBottomIconIndex(@NonNull String iconName) throws Exception {
        switch (iconName) {
            case "home":
                return 4;
            case "live":
                return 1;
            case "user":
                return 0;
            case "column":
                return 3;
            case "taobao":
                return 2;
            default:
                throw new Exception("无法映射'" + iconName + "'到底部icon index");
        }
    }

    /**
     * 完成启动类所有请求后 发起检测
     */
    public void doCheck() {
        // Called when the splash ends. Handles any launch intent first, then the network-type tip,
        // then tries the gate.
        parseThridData();
        checkNetworkTypeAndUserSetting();
        doCheckNeedNet();
    }

    /**
     * 校验是否权限请求完毕
     * 是否闪屏结束
     * 是否网络成功
     */
    public void doCheckNeedNet() {
        //确保闪屏结束 网络请求成功后才开始检测
        if (!isCheckedNetDialog && hasNet && isAdEnd && isPermissionRequestEnd) {
            // Set before the check starts, so later calls to doCheckNeedNet from the other
            // handlers do nothing.
            isCheckedNetDialog = true;
            checkUserUpdateSetting();
        }
    }

    /**
     * 非WIFI网络时按用户设置提示
     */
    private void checkNetworkTypeAndUserSetting() {
        //下次以后不再提示 或者 首次开机显示提示一次
        boolean isConnected = Tools.isNetworkConnected(App.instance);
        // Only a connected, non-Wi-Fi network can show the tip. An empty setting counts as
        // "every"; "first" shows the tip only on first boot.
        if (isConnected && !Tools.isWifiType(App.instance)) {
            String network_prompt_setting = PreferencesHelper.getInstance().getString("network_prompt_setting");
            if ("".equals(network_prompt_setting) || "every".equals(network_prompt_setting) ||
                    ("first".equals(network_prompt_setting) && Tools.isFirstBoot())) {
                CustomToast.show(this, createNetworkTips());
            }
        }
    }

    /**
     * Builds the tip from two string resources with the literal WIFI between them.
     */
    private String createNetworkTips() {
        return getResources().getString(R.string.txt_network_type_tips0) + "WIFI" +
                getResources().getString(R.string.txt_network_type_tips1);
    }

    /**
     * 检查用户更新设置
     */
    public void checkUserUpdateSetting() {
        // If the user opted out of prompts, the update check is skipped for seven days from the
        // saved time (7 × 24 × 60 × 60 × 1000 = 604,800,000 ms), and the dialog chain starts at
        // once. After seven days, or without the opt-out, the update controller runs the check.
        String noprompt_update_setting = PreferencesHelper.getInstance().getString("noprompt_update_setting");
        if ("true".equals(noprompt_update_setting)) {
            long no_update_time_setting = PreferencesHelper.getInstance().getLong("no_update_time_setting", 0);
            // For example, a time saved three days ago is still inside the window, so a
            // DialogFinishEvent is posted directly.
            if (System.currentTimeMillis() - no_update_time_setting < 7L * 24L * 60L * 60L * 1000L) {
                EventBus.getDefault().post(new DialogFinishEvent());
            } else {
                updateVersionController.checkUpdate();
            }
        } else {
            updateVersionController.checkUpdate();
        }
    }

    /**
     * 注册流程
     */
    public void checkUserRegister() {
        // Stage 2 of the dialog chain. A logged-in user passes straight to the next stage.
        // Otherwise the phone number from GetUserPhoneNumber drives a one-step register-and-login
        // request.
        if (!AccountManager.getInstance().isUserLogin()) {
            new GetUserPhoneNumber(new GetUserPhoneNumber.IPhoneNumber() {
                @Override
                public void getPhoneNumber(String phoneNum) {
                    if (!TextUtils.isEmpty(phoneNum)) {
                        N215A10UserQuickRegistAndLogin n215A10UserQuickRegistAndLogin = new N215A10UserQuickRegistAndLogin(phoneNum);
                        n215A10UserQuickRegistAndLogin.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215ALoginList>() {
                            @Override
                            public void onDeliverSuccess(N215ALoginList response) {
                                N215ALoginList.User user = response.user;
                                N215ALoginList.Auth auth = response.auth;
                                // A missing user or auth is handled as a request error.
                                if (user == null || auth == null) {
                                    onDeliverError(new Exception());
                                } else if (auth != null && !AccountManager.getInstance().isUserLogin()) {
                                    // The membership flag is "true" when user_level parses to a
                                    // positive int: "3" gives true, while "0" or an unparseable
                                    // value falls back to 0 and gives false.
                                    UserInfo userInfo = new UserInfo(user.id,
                                            user.name,
                                            auth.web_token,
                                            auth.expires_in,
                                            auth.refresh_time,
                                            "",
                                            user.headimgurl,
                                            user.age,
                                            user.sex,
                                            BaseUtils.string2Int(user.user_level, 0) > 0 ? "true" : "false",
                                            user.user_level,
                                            user.user_level_begin_time,
                                            user.user_level_end_time, "");
                                    AccountManager.getInstance().userLogin(userInfo);
                                    EventBus.getDefault().post(new DialogFinishEvent());
                                } else {
                                    EventBus.getDefault().post(new DialogFinishEvent());
                                }
                            }

                            @Override
                            public void onDeliverError(Exception error) {
                                // On failure the user sees a toast. The registration notice screen
                                // opens unless the account was logged in from install, in which
                                // case the chain moves on.
                                CustomToast.show(App.instance, R.string.com_one_step_regist_fail);
                                if (!AccountManager.getInstance().isLoginedFromInstall()) {
                                    startActivity(new Intent(MainActivity.this, NoticeRegistDialogActivity.class));
                                } else {
                                    EventBus.getDefault().post(new DialogFinishEvent());
                                }
                            }
                        });
                        APIManager.getInstance().execute(n215A10UserQuickRegistAndLogin);
                    } else if (!AccountManager.getInstance().isLoginedFromInstall()) {
                        // Starting the activity is wrapped in runOnUiThread so it runs on the main
                        // thread, whichever thread delivered the number.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(MainActivity.this, NoticeRegistDialogActivity.class));
                            }
                        });
                    } else {
                        EventBus.getDefault().post(new DialogFinishEvent());
                    }
                }
            });
        } else {
            EventBus.getDefault().post(new DialogFinishEvent());
        }
    }

    /**
     * 检查并显示投票弹窗
     */
    private void checkAndShowVoteDialog() {
        // Stage 3 of the dialog chain. Opens one dialog per vote-category item and posts the next
        // DialogFinishEvent once all of them are dismissed. If none are shown, or the stage is
        // skipped, it posts at once.
        if (!isShowVote && pageItemList != null
                && (this.findViewById(R.id.splash_content).getId() != 0 || Tools.isFirstBoot())) {
            // One-element arrays let the anonymous dismiss listeners change the counters, since
            // captured locals must be effectively final.
            final int[] showCnt = {0};
            final int[] dismissCnt = {0};
            for (N36MetaData.Response.PageItem item : pageItemList) {
                if ("m_open_vote_category_page".equals(item.data.action)) {
                    String mMediaAssetsId = item.data.findArg("media_asset_id");
                    String mCategoryId = item.data.findArg("category_id");
                    String currentName = item.data.findArg("name");
                    Dialog dialog;
                    if ("1000".equals(mCategoryId)) {
                        dialog = new VoteActivity.VoteThemeSelectorDialog(this, mMediaAssetsId);
                    } else {
                        dialog = new VoteActivity.VoteThemeDefaultDialog(this, currentName, mMediaAssetsId, mCategoryId);
                    }
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            ++dismissCnt[0];
                            // For example, with two dialogs shown, the first dismissal makes 1 of
                            // 2 and waits; the second makes 2 of 2 and posts.
                            if (dismissCnt[0] == showCnt[0]) {
                                EventBus.getDefault().post(new DialogFinishEvent());
                            }
                        }
                    });
                    dialog.show();
                    ++showCnt[0];
                }
            }
            // Set no matter how many dialogs were opened.
            isShowVote = true;
            if (showCnt[0] == 0) {
                EventBus.getDefault().post(new DialogFinishEvent());
            }
        } else {
            EventBus.getDefault().post(new DialogFinishEvent());
        }
    }

    /**
     * 第三方跳转处理
     */
    public void parseThridData() {
        // Dispatches a launch or push intent. pust_type 3 opens a vote page, 4 an image page, 5 a
        // web page, 1 or videoType 0 VOD playback, and 2 or videoType 1 live playback; anything
        // else does nothing. Types are trimmed before comparison, so " 4 " counts as 4.
        Intent intent = this.getIntent();
        if (intent != null) {
            String videoId = intent.getStringExtra("video_id");
            String mediaAssetsId = intent.getStringExtra("mediaAssetsId");
            String categoryId = intent.getStringExtra("categoryId");
            String videoIndex = intent.getStringExtra("videoIndex");
            String videoLiveId = intent.getStringExtra("videoType");
            String videoName = intent.getStringExtra("videoName");
            String urlString = intent.getStringExtra(MainActivity.IMAGE_IRL);
            String websiteString = intent.getStringExtra(MainActivity.WEB_URL);
            String pustType = intent.getStringExtra(MainActivity.PUSH_TYPE);
            if (pustType != null && pustType.trim().equals("3")) {
                VoteActivity.forward(this, videoName, mediaAssetsId, categoryId);
            } else if (pustType != null && pustType.trim().equals("4")) {
                Intent intent1 = new Intent(this, JPushImageActivity.class);
                intent1.putExtra("URL", urlString);
                if (!TextUtils.isEmpty(websiteString)) {
                    if (!websiteString.startsWith("http")) {
                        websiteString = "http://" + websiteString;
                    }
                    intent1.putExtra("WEBSITE", websiteString);
                }
                startActivity(intent1);
            } else if (pustType != null && pustType.trim().equals("5")) {
                if (!TextUtils.isEmpty(websiteString) && !websiteString.startsWith("http")) {
                    websiteString = "http://" + websiteString;
                }
                BusinessActivity.forward(this, websiteString);
            } else if ((pustType != null && pustType.trim().equals("1"))
                    || "0".equals(videoLiveId)) {
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId);
                // videoIndex falls back to 0 when it is absent or not a number.
                PlayerActivity.forward(this, builder.setVideoName(videoName).setVideoIndex(BaseUtils.string2Int(videoIndex, 0)).create());
            } else if ((pustType != null && pustType.trim().equals("2")) ||
                    "1".equals(videoLiveId)) {
                PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, videoId, mediaAssetsId, categoryId);
                PlayerActivity.forward(this, builder.setVideoName(videoName).create());
            }
        }
    }

    public String getPhoneNumber() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionGen, which calls the annotated success or failure
        // method for REQUEST_PERMISSION_CODE.
        PermissionGen.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
    }

    /**
     * 权限申请回调结果
     */
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CODE)
    public void onAllPermissionSuccess() {
        // Success and failure take the same path, so startup continues whether or not storage
        // access was granted.
        doSomeAfterPermissionRequest();
    }

    /**
     * 权限申请回调失败
     */
    @PermissionFail(requestCode = REQUEST_PERMISSION_CODE)
    public void onSomePermissionFiled() {
        doSomeAfterPermissionRequest();
    }

    /**
     * 动态申请权限
     */
    private void applyPermission() {
        // Requests read and write access to external storage. The result comes back through
        // onRequestPermissionsResult.
        PermissionGen.with(MainActivity.this)
                .addRequestCode(REQUEST_PERMISSION_CODE)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .request();
    }

    private void doSomeAfterPermissionRequest() {
        if (!AccountManager.getInstance().isUserLogin()) {
            String phoneNumber = getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber)) {
                BigDataManager.setPhone(phoneNumber);
            }
        }
        // Marks the permission stage done and tries the gate again, which may now start the update
        // check.
        isPermissionRequestEnd = true;
        doCheckNeedNet();
    }

    public Context getContext() {
        return this;
    }

    public void openDrawerRightMenu() {
        // Opens the drawer at the end edge, which is the right side in left-to-right layouts.
        drawerLayout.openDrawer(GravityCompat.END);
    }

    private void closeDrawerRightMenu() {
        // closeDrawers closes every open drawer, not only the end one.
        drawerLayout.closeDrawers();
    }

    @Override
    public void onSplashAdStart() {
        // The splash start is where the storage permission request begins, and its result feeds
        // the startup gate.
        applyPermission();
    }
}
