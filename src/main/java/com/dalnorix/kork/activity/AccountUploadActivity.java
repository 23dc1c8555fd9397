/*
 * Shows the current user's uploaded videos in three tabs, keeping a RadioGroup and a ViewPager of
 * three SwipeGridViews in step with each other. A refresh on any grid requests the whole upload
 * list once. updateRadioList sorts the items by status into the three adapters and their matching
 * lists, and the response callback then ends the refresh on all three grids. A long press enters
 * selection mode and gathers ids in deleteIds until the delete button sends them; a tab change or
 * the back key clears them instead. The add button either reopens an upload still in progress or
 * asks the server for the last upload result to choose the next screen.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnorix.kork.entity.KAccountUploadList;
import com.dalnorix.kork.entity.KDeleteVideo;
import com.dalnorix.kork.entity.KLastUploadResult;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.upload.HttpUploadTask;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.view.swiperefresh.AbsSwipeView;
import org.pinwheel.agility.view.swiperefresh.SwipeGridView;

/**
 * One instance fills four listener roles: the radio group's checked-change listener, the pager's
 * page listener, the click listener for the add and delete views, and the refresh listener of all
 * three grids. The refresh callbacks therefore cannot tell which grid fired, and so the request
 * reloads every tab.
 */
public class AccountUploadActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener, AbsSwipeView.OnRefreshListener {
    private ImageView ivAddVideo;
    /**
     * Intent extra keys written by forward and read back in onCreate; the two sides must use the
     * same keys.
     */
    private static final String TAG_ACTIONBAR_COLOR = "actionbar_color";
    private static final String TAG_TITLE = "title";
    private static final String TAG_TITLE_ICON = "iconres_id";
    private static final String TAG_TYPE = "type";

    /**
     * Only "1" opens the screen on the second tab; any other value, including a missing extra read
     * as null, opens the first tab.
     */
    private String mType = "0";
    private RadioGroup radioButton_account_upload = null;
    private RadioButton radioButton_account_upload_1 = null;
    private RadioButton radioButton_account_upload_2 = null;
    private RadioButton radioButton_account_upload_3 = null;
    /**
     * These lists mirror the adapters and are refilled with them in updateRadioList. They are read
     * only for their size, to decide whether the empty text shows when the tab changes.
     */
    private List<KAccountUploadList.Response.Item> radioButton_account_upload_1_list = new ArrayList<>();
    private List<KAccountUploadList.Response.Item> radioButton_account_upload_2_list = new ArrayList<>();
    private List<KAccountUploadList.Response.Item> radioButton_account_upload_3_list = new ArrayList<>();
    private SwipeGridView radioButton_account_upload_1_swipeGridView = null;
    private SwipeGridView radioButton_account_upload_2_swipeGridView = null;
    private SwipeGridView radioButton_account_upload_3_swipeGridView = null;
    private Adapter radioButton_account_upload_1_adapter = null;
    private Adapter radioButton_account_upload_2_adapter = null;
    private Adapter radioButton_account_upload_3_adapter = null;

    /**
     * Page index 0, 1 and 2 matches radio buttons 1, 2 and 3, and every getCurrentItem comparison
     * in this class relies on that order.
     */
    private List<View> viewpager_list_views = new ArrayList<>();
    private ViewPager viewpager_list = null;
    private TextView emptyView;
    private ActionBarController actionBarController;
    private int actionbarColor;
    private int titleIconId;
    /**
     * Holds the most recently created screen. Its own onDestroy sets it back to null.
     */
    public static AccountUploadActivity instance;
    /**
     * Holds the server code only while the success callback routes on it; both callbacks reset it
     * to "".
     */
    private String lastUploadResult;
    private LoadStatusView loadStatus;
    /**
     * Set to true when a pull starts and back to false when either response of the list request
     * arrives.
     */
    private boolean isRefresh = false;
    private View selectorView;
    /**
     * A set, so long-pressing the same video twice keeps its id once. Tab changes clear it, so the
     * ids collected belong to the tab being shown.
     */
    private Set<String> deleteIds = new HashSet<>();

    /**
     * Packs the arguments into extras. Passing -1 as iconRes means no title icon, because onCreate
     * treats -1 as absent.
     */
    public static void forward(Context context, String title, int actionbarColor,
                               String type, int iconRes) {
        Intent intent = new Intent(context, AccountUploadActivity.class);
        intent.putExtra(TAG_ACTIONBAR_COLOR, actionbarColor);
        intent.putExtra(TAG_TITLE, title);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra(TAG_TITLE_ICON, iconRes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the layout is set, so the static reference is available for the whole life
        // of this screen.
        instance = this;
        setContentView(R.layout.activity_account_upload);
        mType = getIntent().getStringExtra(TAG_TYPE);
        // A default of -1 covers a missing extra, and the icon step below is then skipped.
        titleIconId = getIntent().getIntExtra(TAG_TITLE_ICON, -1);
        actionbarColor = getIntent().getIntExtra(TAG_ACTIONBAR_COLOR, -1);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getIntent().getStringExtra(TAG_TITLE));

        if (titleIconId != -1) {
            // The getDrawable(int, Theme) overload exists only from API 21, so older devices use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBarController
                        .setTitleDrawable(null, null,
                                getResources().getDrawable(titleIconId, getTheme()),
                                null, 10);
            } else {
                actionBarController
                        .setTitleDrawable(null, null,
                                getResources().getDrawable(titleIconId),
                                null, 10);
            }
        }
        actionBarController.showDivider();
        selectorView = findViewById(R.id.container_selector);
        // Must run before the tab choice below, which uses the pager, the radio group and the
        // grids that initView creates.
        initView();
        // Starts a refresh on the grid of the opening tab. Its refresh listener is this activity,
        // which loads the list. For example, type "1" moves the pager to page 1, checks the second
        // button and refreshes the second grid.
        if (mType != null) {
            if ("1".equals(mType)) {
                viewpager_list.setCurrentItem(1);
                radioButton_account_upload.check(R.id.radiobutton_account_upload_2);
                radioButton_account_upload_2_swipeGridView.doPullRefreshing(true, 500);

            } else {
                radioButton_account_upload_1_swipeGridView.doPullRefreshing(true, 500);

            }
        } else {

            radioButton_account_upload_1_swipeGridView.doPullRefreshing(true, 500);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points here, so destroying an older screen
        // does not wipe a newer one's reference.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 获取上传信息报错结果
     */
    private void requestLastUploadResult() {
        // The dialog stays up until one of the callbacks dismisses it. The request needs a
        // logged-in user, because it reads the current userId.
        mDilaog.show();
        KLastUploadResult kLastUploadResult = new KLastUploadResult(ConstantUtils.KAPI_LAST_UPLOAD_RESULT,
                AccountManager.getInstance().getCurrentUserInfo().userId);
        kLastUploadResult.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<KLastUploadResult.Response>() {
            @Override
            public void onDeliverSuccess(KLastUploadResult.Response obj) {
                mDilaog.dismiss();
                // Routing: a null response opens the agreement screen. "1002" only shows a toast
                // and stays here. "0000" and "1004" open the video upload screen. "1003" and every
                // other code open the user info screen.
                if (obj != null) {
                    lastUploadResult = obj.code;
                    if (lastUploadResult.equals("1002")) //审核中
                    {
                        CustomToast.show(AccountUploadActivity.this, getString(R.string.upload_is_verifying));

                    } else if (lastUploadResult.equals("0000"))
                    {
                        UploadVideoActivity.forward(AccountUploadActivity.this);
                    } else if (lastUploadResult.equals("1003"))//审核未填写用户信息，进入填写用户信息界面
                    {
                        UploadUserInfoActivity.forward(AccountUploadActivity.this);
                    } else if (lastUploadResult.equals("1004"))
                    {
                        UploadVideoActivity.forward(AccountUploadActivity.this);
                    } else {
                        UploadUserInfoActivity.forward(AccountUploadActivity.this);
                    }
                } else {
                    UploadAgreementActivity.forward(AccountUploadActivity.this);
                }
                // Reset after routing, so the field keeps a code only for the length of this
                // callback.
                lastUploadResult = "";
            }

            @Override
            public void onDeliverError(Exception e) {
                // On failure the screen stays where it is: the dialog closes and a toast appears,
                // with no navigation.
                mDilaog.dismiss();
                e.printStackTrace();
                lastUploadResult = "";
                CustomToast.show(AccountUploadActivity.this,
                        getResources().getString(R.string.txt_login_fail));

            }
        });
        APIManager.getInstance().execute(kLastUploadResult);
    }


    private void initView() {
        // The grids are built in code rather than in the layout. Each grid gets its own adapter
        // and shares this activity as its refresh listener. setHasMoreData(false) is used because
        // one request returns the whole list and there are no further pages to load.
        radioButton_account_upload = (RadioGroup) findViewById(R.id.radiobutton_account_upload);
        radioButton_account_upload.setOnCheckedChangeListener(this);
        radioButton_account_upload_1 = (RadioButton) findViewById(R.id.radiobutton_account_upload_1);
        radioButton_account_upload_2 = (RadioButton) findViewById(R.id.radiobutton_account_upload_2);
        radioButton_account_upload_3 = (RadioButton) findViewById(R.id.radiobutton_account_upload_3);
        viewpager_list = (ViewPager) findViewById(R.id.viewpager_list);
        viewpager_list.addOnPageChangeListener(this);
        radioButton_account_upload_1_swipeGridView = new SwipeGridView(this);
        radioButton_account_upload_2_swipeGridView = new SwipeGridView(this);
        radioButton_account_upload_3_swipeGridView = new SwipeGridView(this);

        radioButton_account_upload_1_adapter = new Adapter();
        radioButton_account_upload_2_adapter = new Adapter();
        radioButton_account_upload_3_adapter = new Adapter();

        radioButton_account_upload_1_swipeGridView.setAdapter(radioButton_account_upload_1_adapter);
        radioButton_account_upload_1_swipeGridView.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        radioButton_account_upload_1_swipeGridView.setOnRefreshListener(this);
        radioButton_account_upload_1_swipeGridView.setHasMoreData(false);

        radioButton_account_upload_2_swipeGridView.setAdapter(radioButton_account_upload_2_adapter);
        radioButton_account_upload_2_swipeGridView.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        radioButton_account_upload_2_swipeGridView.setOnRefreshListener(this);
        radioButton_account_upload_2_swipeGridView.setHasMoreData(false);
        radioButton_account_upload_3_swipeGridView.setAdapter(radioButton_account_upload_3_adapter);
        radioButton_account_upload_3_swipeGridView.setNumColumnsAndNormalStyle(getResources().getInteger(R.integer.item_list_columns));
        radioButton_account_upload_3_swipeGridView.setOnRefreshListener(this);
        radioButton_account_upload_3_swipeGridView.setHasMoreData(false);

        viewpager_list_views.add(radioButton_account_upload_1_swipeGridView);
        viewpager_list_views.add(radioButton_account_upload_2_swipeGridView);
        viewpager_list_views.add(radioButton_account_upload_3_swipeGridView);

        // The pager adapter gets the fixed three-view list, so the page order is set by the add
        // calls above.
        viewpager_list.setAdapter(new MyPagerAdapter(viewpager_list_views));
        ivAddVideo = (ImageView) findViewById(R.id.iv_add_upload_video);
        ivAddVideo.setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);
        emptyView = (TextView) findViewById(R.id.empty);
        loadStatus = (LoadStatusView) findViewById(R.id.progress);
        // A long press enters selection mode with the pressed video chosen for deletion. The
        // adapter is notified so rows redraw, because getView reads the selector's visibility.
        // Returning true consumes the press, so no click follows it.
        radioButton_account_upload_1_swipeGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectorView.setVisibility(View.VISIBLE);
                deleteIds.add(radioButton_account_upload_1_adapter.getItem(position).id);
                radioButton_account_upload_1_adapter.notifyDataSetChanged();
                return true;
            }
        });
        // Same handling as the first grid, but it reads the id from the second tab's adapter and
        // redraws that adapter.
        radioButton_account_upload_2_swipeGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectorView.setVisibility(View.VISIBLE);
                deleteIds.add(radioButton_account_upload_2_adapter.getItem(position).id);
                radioButton_account_upload_2_adapter.notifyDataSetChanged();
                return true;
            }
        });
        // Same handling for the third tab's adapter.
        radioButton_account_upload_3_swipeGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectorView.setVisibility(View.VISIBLE);
                deleteIds.add(radioButton_account_upload_3_adapter.getItem(position).id);
                radioButton_account_upload_3_adapter.notifyDataSetChanged();
                return true;
            }
        });
    }


    /**
     * Leaves selection mode. Hiding the selector and clearing the ids happen together, so a
     * visible selector with stale ids is not left behind.
     */
    private void resetSelector() {
        if (selectorView != null) {
            selectorView.setVisibility(View.GONE);
            deleteIds.clear();
        }
    }

    @Override
    public void onBackPressed() {
        // While selecting, the back key only leaves selection mode. A second press closes the
        // screen.
        if (selectorView.getVisibility() == View.VISIBLE) {
            resetSelector();
            return;
        }
        super.onBackPressed();
    }


    /**
     * 请求用户上传的视频列表
     */
    private void requestUploadList() {
        // One request returns every upload of the current user, whatever grid started it, and the
        // response fills all three tabs.
        KAccountUploadList kAccountUploadList = new KAccountUploadList(AccountManager.getInstance().getCurrentUserInfo().userId);
        kAccountUploadList.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<KAccountUploadList.Response>() {
            @Override
            public void onDeliverSuccess(KAccountUploadList.Response response) {
                // Hides the error view that onDeliverError may have shown, once data has arrived.
                if (loadStatus != null && loadStatus.isShown()) {
                    loadStatus.dismiss();
                }
                // Data is replaced before the refresh is ended, so the grids stop refreshing with
                // the new items already in place.
                updateRadioList(response);
                isRefresh = false;
                // All three grids are completed because any of them may have started this request,
                // and the result refreshed them all.
                radioButton_account_upload_1_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_2_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_3_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_1_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
                radioButton_account_upload_2_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
                radioButton_account_upload_3_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
            }

            @Override
            public void onDeliverError(Exception e) {
                isRefresh = false;
                // The full-page error appears only when all three tabs are empty. If any tab
                // already has items, those items stay and only the refresh indicators stop. The
                // retry click refreshes whichever grid is current.
                if (radioButton_account_upload_1_adapter.getCount() == 0
                        && radioButton_account_upload_2_adapter.getCount() == 0
                        && radioButton_account_upload_3_adapter.getCount() == 0) {
                    loadStatus.showError(R.string.tips_network_err, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (viewpager_list.getCurrentItem() == 0) {
                                radioButton_account_upload_1_swipeGridView.doPullRefreshing(true, 500);
                            } else if (viewpager_list.getCurrentItem() == 1) {
                                radioButton_account_upload_2_swipeGridView.doPullRefreshing(true, 500);
                            } else if (viewpager_list.getCurrentItem() == 2) {
                                radioButton_account_upload_3_swipeGridView.doPullRefreshing(true, 500);
                            }
                        }
                    });
                }
                radioButton_account_upload_1_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_2_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_3_swipeGridView.onPullUpRefreshComplete();
                radioButton_account_upload_1_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
                radioButton_account_upload_2_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
                radioButton_account_upload_3_swipeGridView.onPullDownRefreshCompleteAndUpdateTime();
            }
        });
        APIManager.getInstance().execute(kAccountUploadList);
    }

    private void deleteVideo() {
        mDilaog.show();
        // Joins the selected ids with commas and drops the trailing one. For example, ids 12 and
        // 34 give "12,34," and then "12,34"; the order follows the HashSet. With no ids selected
        // the string stays empty and is sent as it is.
        String ids = "";
        for (String id : deleteIds) {
            ids += id + ",";
        }
        if (ids.length() > 1) {
            ids = ids.substring(0, ids.length() - 1);
        }
        KDeleteVideo kDeleteVideo = new KDeleteVideo(ids);
        kDeleteVideo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<KDeleteVideo.Response>() {
            @Override
            public void onDeliverSuccess(KDeleteVideo.Response obj) {
                mDilaog.dismiss();
                // Only a non-null response with code "0000" counts as success. It leaves selection
                // mode and refreshes the current tab so the deleted videos drop out. Any other
                // result keeps the selection and shows the failure toast.
                if (obj != null && "0000".equals(obj.code)) {
                    resetSelector();
                    int currentItem = viewpager_list.getCurrentItem();
                    if (currentItem == 0) {
                        radioButton_account_upload_1_swipeGridView.doPullRefreshing(true, 200);
                    } else if (currentItem == 1) {
                        radioButton_account_upload_2_swipeGridView.doPullRefreshing(true, 200);
                    } else if (currentItem == 2) {
                        radioButton_account_upload_3_swipeGridView.doPullRefreshing(true, 200);
                    }
                    CustomToast.show(AccountUploadActivity.this, getResources().getString(R.string.delete_video_success));
                } else {
                    CustomToast.show(AccountUploadActivity.this, getResources().getString(R.string.delete_video_fail));

                }

            }

            @Override
            public void onDeliverError(Exception e) {
                // On a network error the selection is kept, so the user can press delete again.
                mDilaog.dismiss();
                CustomToast.show(AccountUploadActivity.this,
                        getResources().getString(R.string.txt_login_fail));
            }
        });
        APIManager.getInstance().execute(kDeleteVideo);
    }

    /**
     * Clears the adapters and lists first, so a refresh replaces the items rather than appending
     * to them. Status "1" goes to page 0, "0" to page 1 and "2" to page 2, and any other status is
     * dropped. For example, statuses 1, 0, 0, 3 give one item, two items and none.
     */
    private void updateRadioList(KAccountUploadList.Response response) {
        ArrayList<KAccountUploadList.Response.Item> list = response.list;
        radioButton_account_upload_1_adapter.removeAll();
        radioButton_account_upload_2_adapter.removeAll();
        radioButton_account_upload_3_adapter.removeAll();
        radioButton_account_upload_1_list.clear();
        radioButton_account_upload_2_list.clear();
        radioButton_account_upload_3_list.clear();
        if (list != null) {
            for (KAccountUploadList.Response.Item item : list) {
                if ("1".equals(item.status)) {
                    radioButton_account_upload_1_list.add(item);
                    radioButton_account_upload_1_adapter.addItem(item);
                } else if ("0".equals(item.status)) {
                    radioButton_account_upload_2_list.add(item);
                    radioButton_account_upload_2_adapter.addItem(item);
                } else if ("2".equals(item.status)) {
                    radioButton_account_upload_3_list.add(item);
                    radioButton_account_upload_3_adapter.addItem(item);
                }
            }
            // The empty text follows only the current page. For example, showing page 1 with no
            // items makes it visible even when page 0 has items.
            if ((radioButton_account_upload_1_adapter.getCount() == 0 && viewpager_list.getCurrentItem() == 0)
                    || (radioButton_account_upload_2_adapter.getCount() == 0 && viewpager_list.getCurrentItem() == 1)
                    || (radioButton_account_upload_3_adapter.getCount() == 0 && viewpager_list.getCurrentItem() == 2)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // A null list leaves all tabs empty, since the adapters were already cleared above.
            emptyView.setVisibility(View.VISIBLE);
        }
        // Notified once after all items are added, so each grid redraws a single time.
        radioButton_account_upload_1_adapter.notifyDataSetChanged();
        radioButton_account_upload_2_adapter.notifyDataSetChanged();
        radioButton_account_upload_3_adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        resetSelector();
        switch (checkedId) {
            case R.id.radiobutton_account_upload_1:
                viewpager_list.setCurrentItem(0);
                // The empty text stays hidden while loadStatus is shown, so it never overlaps the
                // error view.
                if (radioButton_account_upload_1_list != null && radioButton_account_upload_1_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case R.id.radiobutton_account_upload_2:
                viewpager_list.setCurrentItem(1);
                if (radioButton_account_upload_2_list != null && radioButton_account_upload_2_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case R.id.radiobutton_account_upload_3:
                viewpager_list.setCurrentItem(2);
                if (radioButton_account_upload_3_list != null && radioButton_account_upload_3_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        resetSelector();
        switch (position) {
            case 0:
                radioButton_account_upload.check(R.id.radiobutton_account_upload_1);
                if (radioButton_account_upload_1_list != null && radioButton_account_upload_1_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case 1:
                radioButton_account_upload.check(R.id.radiobutton_account_upload_2);
                if (radioButton_account_upload_2_list != null && radioButton_account_upload_2_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
            case 2:
                radioButton_account_upload.check(R.id.radiobutton_account_upload_3);
                if (radioButton_account_upload_3_list != null && radioButton_account_upload_3_list.size() == 0 && !loadStatus.isShown()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Pages come from a fixed list of views. Each view serves as its own page key, which is why
     * isViewFromObject compares by identity.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private List<View> mViews = null;

        public MyPagerAdapter(List<View> views) {
            this.mViews = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));

        }

        @Override
        public int getCount() {
            return mViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViews.get(position));
            return mViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onPullDownToRefresh() {

        isRefresh = true;
        requestUploadList();
    }

    @Override
    public void onPullUpToRefresh() {

        isRefresh = true;
        requestUploadList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_add_upload_video:
                if (UploadVideoActivity.mProgress > 0
                        && UploadVideoActivity.mProgress < 100
                        && HttpUploadTask.isServiceRun()) {
                    UploadVideoActivity.forward(this);
                } else {
                    requestLastUploadResult();
                }
                break;
            case R.id.tv_delete:
                deleteVideo();
                break;
        }
    }

    private class Adapter extends SimpleArrayAdapter<KAccountUploadList.Response.Item> {
        /**
         * Built from the activity, so the inflated rows use its theme and context.
         */
        private LayoutInflater inflater = LayoutInflater.from(AccountUploadActivity.this);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KAccountUploadList.Response.Item item = getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_list_film, parent, false);
                AutoUtils.auto(convertView);
            }
            TextView name = (TextView) BaseUtils.getViewByHolder(convertView, R.id.txt_name);
            if(selectorView.getVisibility()==View.VISIBLE){

            }
            name.setText(item.video_name);
            return convertView;
        }
    }
}
