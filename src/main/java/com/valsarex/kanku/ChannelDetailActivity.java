/*
 * Shows a channel's items as swipeable pages under a scrolling row of tab buttons with a sliding
 * indicator. onCreate reads the channel path and title from the Intent, and initData then loads
 * the channel's static file on a worker thread into channelDetails and posts to
 * getChannelDetailHandler. On success the handler builds the static tabTitle array and sets part,
 * the number of tabs shown at once (at most 4). It then builds the tabs and pager, attaches the
 * listeners and selects the first tab, in that order. A wait dialog stays up until a
 * "closeChannelWater" broadcast dismisses it, and onDestroy unregisters that receiver.
 */
package com.valsarex.kanku;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.WaitDialog;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.entity.ChannelDetail;
import com.valsarex.kanku.fragment.ChannelItemFragment;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;
import com.valsarex.kanku.view.SyncHorizontalScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetailActivity extends FragmentActivity {
    public static final String ARGUMENTS_NAME = "path";
    /**
     * Static so the nested pager adapter can read it in getCount. It is set only in
     * getChannelDetailHandler, before the adapter is created, and it is shared by every instance
     * of this activity.
     */
    public static String[] tabTitle;
    /**
     * 手风琴控件
     */
    private SyncHorizontalScrollView mHsv;
    /**
     * RadioGroup
     */
    private RadioGroup rg_nav_content;

    /**
     * 导航整体布局
     */
    private RelativeLayout rl_nav;
    /**
     * indicator
     */
    private ImageView iv_nav_indicator;
    /**
     * 选中前一个选项卡的横坐标
     */
    private int currentIndicatorLeft = 0;
    /**
     * 手风琴左侧按钮
     */
    private ImageView iv_nav_left;

    /**
     * 手风琴右侧按钮
     */
    private ImageView iv_nav_right;

    /**
     * tab选项卡的宽度
     */
    private int indicatorWidth;

    /**
     * ViewPager
     */
    private ViewPager mViewPager;
    /**
     * tab|fragment适配器
     */
    private TabFragmentPagerAdapter mAdapter;
    private LayoutInflater mInflater;
    String path;
    Context thisContext;
    Handler getChannelDetailHandler;
    Dialog dialog;
    BroadcastReceiver closeWaterReceiver;
    List<ChannelDetail> channelDetails = new ArrayList<ChannelDetail>();
    /**
     * How many tabs share the screen width. It is 1 until data arrives, then the item count capped
     * at 4; it divides the width in initView and setCurrentItem.
     */
    float part = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        thisContext = this;
        Intent intent = getIntent();
        // The path is handed to initData and names the static file that lists this channel's
        // items.
        path = intent.getStringExtra("path");
        ((TextView) findViewById(R.id.head_title)).setText(new BasicToEnlarge(intent.getStringExtra("title")).ToEnlarge());
        ((TextView) findViewById(R.id.head_title)).setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        findViewById();
        initHandler();
        initData(path);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Posting defers the dialog until after onCreate returns. The receiver is registered just
        // after the dialog is shown, so a broadcast only ever finds an existing dialog to dismiss.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                dialog = WaitDialog.show(thisContext, "..\u064a\u06c8\u0643\u0644\u0649\u0646\u0649\u06cb\u0627\u062a\u0649\u062f\u06c7\u060c\u0633\u06d5\u0644 \u0633\u0627\u0642\u0644\u0627\u06ad", false, true);
                closeWaterBroadcast();
            }
        });
    }

    private void initData(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Entries with a blank "vedio_path" are skipped, so channelDetails, and with
                    // it the tab count, can be shorter than the file's array.
                    JSONArray result = (JSONArray) InterfaceUtils.getStaticFile(thisContext, path, 2);
                    if (result != null && result.length() > 0) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject temp = result.getJSONObject(i);
                            if (!StringUtils.isBlank(temp.optString("vedio_path"))) {
                                ChannelDetail detail = new ChannelDetail();
                                detail.setId(temp.optString("id"));
                                detail.setTitle(temp.optString("title"));
                                detail.setAdvPath(temp.optString("adv_path"));
                                detail.setVideoPath(temp.optString("vedio_path"));
                                channelDetails.add(detail);
                            }
                        }
                        sendMessage(getChannelDetailHandler, true);
                    }
                    sendMessage(getChannelDetailHandler, false);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendMessage(getChannelDetailHandler, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendMessage(getChannelDetailHandler, false);
                }
            }
        }).start();
    }

    private void initHandler() {
        getChannelDetailHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                boolean result = msg.getData().getBoolean("servlet");
                int size = channelDetails.size();
                if (result && size > 0) {
                    // Titles are copied in channelDetails order, so tab i, page i and item i
                    // always refer to the same entry.
                    tabTitle = new String[size];
                    for (int i = 0; i < size; i++) {
                        tabTitle[i] = channelDetails.get(i).getTitle();
                    }
                    // Example: 6 items give part 4, so four tabs fill the screen and the rest
                    // scroll into view; 3 items give part 3.
                    if (size > 4) {
                        part = 4;
                    } else {
                        part = size;
                    }
                    // initView must come first, because setListener and setCurrentItem use the
                    // radio buttons and the adapter it creates.
                    initView();
                    setListener();
                    setCurrentItem(0);
                }
            }
        };
    }

    /**
     * 设置监听
     */
    private void setListener() {

        /**
         * ViewPager切换
         */
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int index) {
                // Clicking the matching button keeps the tab bar in step with a swipe. Its
                // check-change listener then sets the pager to the page that is already shown.
                if (rg_nav_content != null && rg_nav_content.getChildCount() > index) {
                    ((RadioButton) rg_nav_content.getChildAt(index)).performClick();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        /**
         * 导航选择切换
         */
        rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                // Button ids were set to their index in initNavigationHSV, so checkId is also the
                // child index and the page index.
                if (rg_nav_content.getChildAt(checkId) != null) {
                    TranslateAnimation animation = new TranslateAnimation(
                            currentIndicatorLeft,
                            ((RadioButton) rg_nav_content.getChildAt(checkId)).getLeft(), 0f,
                            0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    iv_nav_indicator.startAnimation(animation);
                    // ViewPager跳转
                    mViewPager.setCurrentItem(checkId);

                    // 记录当前 前进到的页卡
                    currentIndicatorLeft = ((RadioButton) rg_nav_content.getChildAt(checkId)).getLeft();
                    // With more than two tabs, scrolls the bar so the checked tab sits two tab
                    // widths from the left edge. With 270-pixel tabs, checking tab 3 scrolls to
                    // 810 − 540 = 270, while tabs 0 and 1 give a negative target.
                    if (part > 2) {
                        mHsv.smoothScrollTo((checkId > 1 ? ((RadioButton) rg_nav_content.getChildAt(checkId)).getLeft() : 0) - ((RadioButton) rg_nav_content.getChildAt(2)).getLeft(), 0);
                    }
                }
            }
        });
    }

    private void initView() {
        // 初始化页卡宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // An int divided by a float is float division before ceil: 1080 / 4 gives 270, and 1000 /
        // 3 gives 333.33, rounded up to 334.
        indicatorWidth = (int) Math.ceil(dm.widthPixels / part);
        ViewGroup.LayoutParams cursor_Params = iv_nav_indicator
                .getLayoutParams();
        cursor_Params.width = indicatorWidth;// 初始化滑动条宽度
        iv_nav_indicator.setLayoutParams(cursor_Params);

        mHsv.setSomeParam(rl_nav, iv_nav_left, iv_nav_right, this);

        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 初始化导航
        initNavigationHSV();
        // 将内容一ViewPager绑定
        // 实例化适配器
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), channelDetails);
        mViewPager.setAdapter(mAdapter);
    }

    private void initNavigationHSV() {
        rg_nav_content.removeAllViews();
        for (int i = 0; i < tabTitle.length; i++) {
            //循环把菜单项加入
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id equals the index, and the check-change listener relies on this to find both
            // the button and the page.
            rb.setId(i);
            ColorStateList csl = getResources().getColorStateList(R.color.color_radiobutton);
            rb.setTextColor(csl);
            BasicToEnlarge bc = new BasicToEnlarge(tabTitle[i]);
            rb.setText(bc.ToEnlarge());
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    "Fonts/UKIJTuT.ttf");
            rb.setTypeface(typeface);
            rb.setBackgroundResource(R.drawable.tabbackground);
            // Each button is exactly one indicator width wide, so the indicator's left offset for
            // tab i is i × indicatorWidth.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            rb.setLayoutParams(params);
            rg_nav_content.addView(rb);

        }
        // Keeps up to twice the tab count of pages alive on each side. With 3 tabs the limit is 6,
        // so no page is destroyed while swiping.
        mViewPager.setOffscreenPageLimit(tabTitle.length * 2);
        rl_nav.setVisibility(View.VISIBLE);
    }

    private void closeWaterBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("closeChannelWater");
        // Registered on the application context, so onDestroy must unregister it from that same
        // context; the field keeps the instance for that call.
        getApplicationContext().registerReceiver(closeWaterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("closeChannelWater".equals(intent.getAction())) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }, filter);
    }

    @Override
    protected void onDestroy() {
        // The receiver exists only once the posted runnable in onCreate has run, hence the null
        // check.
        if (closeWaterReceiver != null) {
            getApplicationContext().unregisterReceiver(closeWaterReceiver);
            closeWaterReceiver = null;
        }
        super.onDestroy();
    }

    private void findViewById() {
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        mHsv = (SyncHorizontalScrollView) findViewById(R.id.mHsv);
        rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
        iv_nav_indicator = (ImageView) findViewById(R.id.iv_nav_indicator);
        iv_nav_left = (ImageView) findViewById(R.id.iv_nav_left);
        iv_nav_right = (ImageView) findViewById(R.id.iv_nav_right);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
    }


    /**
     * ViewPager适配器
     */
    public static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<ChannelDetail> channelDetails;

        public TabFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public TabFragmentPagerAdapter(FragmentManager fm, List<ChannelDetail> channelDetails) {
            super(fm);
            this.channelDetails = channelDetails;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Returns null when there are no details; pages are only requested after the handler
            // has confirmed at least one item.
            if (channelDetails != null && channelDetails.size() > 0) {
                ChannelDetail detail = channelDetails.get(position);
                ChannelItemFragment channelItemFragment = new ChannelItemFragment();
                fragment = channelItemFragment.getInstance(detail.getAdvPath(), detail.getVideoPath());
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The count comes from the static tabTitle, whose length equals channelDetails.size()
            // when it is built.
            return tabTitle.length;
        }
    }

    /**
     * Selects tab index and slides the indicator to index × indicatorWidth; for example, index 2
     * with 270-pixel tabs moves it from currentIndicatorLeft to 540 and scrolls the bar there.
     * check() also fires the check-change listener.
     */
    private void setCurrentItem(int index) {
        rg_nav_content.check(index);
        mViewPager.setCurrentItem(index);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        indicatorWidth = (int) Math.ceil(dm.widthPixels / part);
        int moveToLeft = indicatorWidth * index;
        TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, moveToLeft, 0f, 0f);
        animation.setInterpolator(new LinearInterpolator());
        animation.setFillAfter(true);
        iv_nav_indicator.startAnimation(animation);
        mHsv.smoothScrollTo(moveToLeft, 0);
        // Recorded as the start of the next animation, because fillAfter leaves the indicator
        // drawn at its end point while its layout position stays unchanged.
        currentIndicatorLeft = moveToLeft;
    }

    /**
     * 发送message
     */
    private void sendMessage(Handler handler, boolean servlet) {
        // A null handler is skipped without sending; the flag is stored under "servlet", which
        // getChannelDetailHandler reads.
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("servlet", servlet);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }


}
