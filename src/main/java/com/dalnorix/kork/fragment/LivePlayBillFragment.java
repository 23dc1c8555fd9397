/*
 * Shows a channel's program guide as five day pages: a horizontal row of day titles sits above a
 * ViewPager whose pages are ListViews of time slots. onCreate builds five empty lists and requests
 * the guide. A good response stores the parsed PlayBill in PlaybillDataProvider and in the
 * MediaParams runtime, fills the day titles and calls syncUI, which reloads every list and moves
 * to the selected day. Tapping a new playable slot records it in the runtime and the provider,
 * then posts PlayBillChangeEvent, which this fragment also receives to redraw. The title row and
 * the pager stay in step through currentDayIndex, which title clicks, page swipes and syncUI all
 * set.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorix.kork.entity.N39A12GetPlayBill;
import com.dalnorix.kork.event.PlayBillChangeEvent;
import com.dalnorix.kork.event.PlayChannelChangeEvent;
import com.dalnorix.kork.event.ReportEvent;
import com.dalnorix.kork.module.PlaybillDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.LoadStatusView;
import com.dalnorix.kork.view.recyclerview.CommonRecyclerAdapter;
import com.dalnorix.kork.view.recyclerview.ViewHolder;
import com.valsarex.kanku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public class LivePlayBillFragment extends BaseFragment {
    private Context mContext;
    private View rootView;
    private MediaParams videoParams;
    private LinearLayout contentLayout;
    private LoadStatusView loadStatusView;
    private RecyclerView titleRecyclerView;
    private ViewPager viewPager;

    /**
     * One adapter per day page, at the same index as viewList and titleList; syncUI refills each
     * from PlaybillDataProvider.getTimes with its index.
     */
    private List<BillAdapter> billAdapterList = new ArrayList<>();
    /**
     * Day labels; their count sets the pager's page count, so it must stay equal to viewList's
     * size (five after initViewList and after each good response).
     */
    private List<String> titleList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    private CommonRecyclerAdapter<String> recyclerAdapter;
    /**
     * Index of the highlighted title and shown page; 4 is the last of the five pages, which
     * initViewList labels as today.
     */
    private int currentDayIndex = 4;

    /**
     * Only "videoParams" is read back in onCreate; the separate "videoId" string is stored
     * alongside it in the arguments.
     */
    public static LivePlayBillFragment newInstance(MediaParams videoParams) {
        LivePlayBillFragment livePlayBillFragment = new LivePlayBillFragment();
        Bundle bundle = new Bundle();
        bundle.putString("videoId", videoParams.getVideoId());
        bundle.putSerializable("videoParams", videoParams);
        livePlayBillFragment.setArguments(bundle);
        return livePlayBillFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, so it covers the whole time the view
        // can be rebuilt.
        EventBus.getDefault().register(this);
        mContext = getContext();
        Bundle bundle = getArguments();
        if (bundle != null) {
            videoParams = (MediaParams) bundle.getSerializable("videoParams");
        }

        // Pages are built here, before onCreateView, so TitleAdapter already has views to hand
        // out; the guide request is sent at once.
        initViewList();
        requestPageInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs syncUI on the UI thread 100 ms after the new configuration is delivered,
        // re-applying the selected day to the title row and pager.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncUI();
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_play_bill, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.bill_content);
        titleRecyclerView = (RecyclerView) rootView.findViewById(R.id.title_recycler);
        // Each title row is drawn from titleList; only the row equal to currentDayIndex gets white
        // text and the purple gradient, the rest get black text and no background.
        recyclerAdapter = new CommonRecyclerAdapter<String>(mContext, R.layout.item_live_detail_common_title, titleList) {
            @Override
            public void convert(ViewHolder holder, String title, int position) {
                holder.itemView.setContentDescription("program_title_" + position);
                TextView titleTv = holder.getView(R.id.tv_title_name_top);
                titleTv.setText(title);
                if (currentDayIndex == position) {
                    titleTv.setTextColor(getResources().getColor(R.color.text_white));
                    // setBackground needs API 16, so older devices show the selected title by text
                    // color alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        titleTv.setBackground(getResources().getDrawable(R.drawable.bg_common_rectangle_purple_gradient));
                    }
                } else {
                    titleTv.setTextColor(getResources().getColor(R.color.text_black));
                    titleTv.setBackgroundResource(0);
                }
            }
        };

        recyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                // Changing the page also fires onPageSelected, which sets the same index and
                // refreshes the title row.
                viewPager.setCurrentItem(position);
                currentDayIndex = position;
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleRecyclerView.setLayoutManager(linearLayoutManager);
        titleRecyclerView.setAdapter(recyclerAdapter);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        // TitleAdapter hands out the ListViews already built in onCreate, so the pager can be
        // filled before any data arrives.
        viewPager.setAdapter(new TitleAdapter());
        viewPager.addOnPageChangeListener(onPageChangeListener);

        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.loadview);
        // Stays in progress until requestPageInfo shows content, empty or error.
        loadStatusView.showProgress();
        return rootView;
    }

    /**
     * Seeds four blank titles plus "today" and builds one ListView with its own BillAdapter per
     * title, so the title, page and adapter lists all hold five entries with matching indexes.
     */
    private void initViewList() {
        titleList.clear();
        titleList.add("");
        titleList.add("");
        titleList.add("");
        titleList.add("");
        titleList.add(getString(R.string.txt_today));

        viewList.clear();
        billAdapterList.clear();
        for (int i = 0; i < titleList.size(); i++) {
            ListView listView = new ListView(mContext);
            listView.setCacheColorHint(mContext.getResources().getColor(android.R.color.transparent));
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
            // An empty drawable as selector leaves rows with no press highlight of their own; row
            // state comes from BillAdapter instead.
            listView.setSelector(new BitmapDrawable());

            BillAdapter billAdapter = new BillAdapter(i);
            billAdapterList.add(billAdapter);
            listView.setAdapter(billAdapter);
            // All five lists share one click listener, which finds the day through the list's
            // BillAdapter.
            listView.setOnItemClickListener(onItemClickListener);

            viewList.add(listView);
        }
    }

    /**
     * Posted by the slot click listener and by a channel change; syncUI redraws titles, lists and
     * page from the runtime selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePlayBillChange(PlayBillChangeEvent playBillChangeEvent) {
        syncUI();
    }

    /**
     * On a channel change the content is hidden behind progress and the index reset before
     * refetching. The posted PlayBillChangeEvent reaches receivePlayBillChange at once on the main
     * thread, and its syncUI then sets currentDayIndex from the runtime's selected day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePlayChanneChange(PlayChannelChangeEvent event) {
        loadStatusView.showProgress();
        contentLayout.setVisibility(View.GONE);
        currentDayIndex = 4;
        EventBus.getDefault().post(new PlayBillChangeEvent());
        requestPageInfo();
    }
    /**
     * Copies the runtime's selected day into currentDayIndex, then replaces each day list's rows
     * with the provider's times for that index. Because getItemPosition returns POSITION_NONE,
     * notifying the pager rebuilds every page. The page switch is posted so it runs after the
     * pager has handled that change.
     */
    public void syncUI() {
        currentDayIndex = videoParams.getRuntime().getSelectedDayIndex();
        titleRecyclerView.scrollToPosition(currentDayIndex);
        recyclerAdapter.notifyDataSetChanged();

        for (int i = 0; i < billAdapterList.size(); i++) {
            billAdapterList.get(i).removeAll();
            billAdapterList.get(i).addAll(PlaybillDataProvider.getInstance().getTimes(i));
            billAdapterList.get(i).notifyDataSetChanged();
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentDayIndex);
            }
        });
    }

    /**
     * Fetches the guide for the current video id. A null response or body goes to the error
     * branch, and an empty item list shows the empty state. Otherwise the converted PlayBill is
     * shared with the provider and the runtime before the UI is synced.
     */
    private void requestPageInfo() {
        N39A12GetPlayBill n39A12GetPlayBill = new N39A12GetPlayBill(videoParams.getVideoId());
        n39A12GetPlayBill.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A12GetPlayBill.Response>() {
            @Override
            public void onDeliverSuccess(N39A12GetPlayBill.Response response) {
                if (response == null || response.l == null) {
                    onDeliverError(new NullPointerException("obj is null"));
                    return;
                }
                if (response.l.il == null || response.l.il.isEmpty()) {
                    contentLayout.setVisibility(View.GONE);
                    loadStatusView.showEmpty();
                    return;
                }
                PlayBill playbill = PlayBill.convertFrom(response);
                PlaybillDataProvider.getInstance().setData(playbill);
                videoParams.getRuntime().setPlaybill(playbill);
                contentLayout.setVisibility(View.VISIBLE);
                loadStatusView.dismiss();
                titleList.clear();
                // Always writes exactly five titles so the count matches the five prebuilt pages;
                // a missing day gets a blank label.
                for (int i = 0; i < 5; i ++) {
                    PlayBill.Day day = playbill.getDay(i);
                    titleList.add(day == null ? "" : Tools.convertWeekOfDay(day.getText()));
                }
                syncUI();
            }

            @Override
            public void onDeliverError(Exception error) {
                contentLayout.setVisibility(View.GONE);
                // The retry button shows progress again and resends the same request, which lands
                // in these same callbacks.
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadStatusView.showProgress();
                        requestPageInfo();
                    }
                });
            }
        });
        APIManager.getInstance().execute(n39A12GetPlayBill);
    }

    /**
     * Serves the prebuilt ListViews by position; each page object is the view itself, which
     * isViewFromObject compares by identity.
     */
    class TitleAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return titleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewList.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;// forces the pages to be rebuilt on notifyDataSetChanged
        }
    }

    /**
     * Rows for one day's time slots. dayIndex links the list to a day, so row highlighting and the
     * click listener can match it against the runtime's selected day.
     */
    class BillAdapter extends SimpleArrayAdapter<PlayBill.Time> {
        private int dayIndex;

        public BillAdapter(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_playback_session, parent, false);
            }
            convertView.setContentDescription("liveplayback_bill_" + position);

            PlayBill.Time item = getItem(position);
            // Only a canPlay value of "1" makes a slot playable; any other value shows the row
            // disabled and unselected.
            final boolean isEnable = item.getCanPlay().equals("1");

            TextView timeChk = BaseUtils.getViewByHolder(convertView, R.id.time);
            ImageView playbackSateIv = BaseUtils.getViewByHolder(convertView, R.id.iv_playback_state);
            TextView sessionChk = BaseUtils.getViewByHolder(convertView, R.id.session);

            timeChk.setText(convertHourOfDay(item.getBegin()));
            sessionChk.setText(item.getText());

            if (isEnable) {
                // A row is selected only when both the runtime's selected day equals this list's
                // day and the selected time equals the row position.
                boolean selected = (dayIndex == videoParams.getRuntime().getSelectedDayIndex() && position == videoParams.getRuntime().getSelectedTimeIndex());
                timeChk.setEnabled(true);
                playbackSateIv.setEnabled(true);
                sessionChk.setEnabled(true);
                if (selected) {
                    timeChk.setSelected(true);
                    playbackSateIv.setSelected(true);
                    sessionChk.setSelected(true);
                } else {
                    timeChk.setSelected(false);
                    playbackSateIv.setSelected(false);
                    sessionChk.setSelected(false);
                }
            } else {
                timeChk.setEnabled(false);
                playbackSateIv.setEnabled(false);
                sessionChk.setEnabled(false);
                timeChk.setSelected(false);
                playbackSateIv.setSelected(false);
                sessionChk.setSelected(false);
            }

            return convertView;
        }

        /**
         * Parses the begin string and reformats it as hours and minutes, e.g. "083000" gives
         * "08:30"; if parsing throws, an empty string is shown.
         */
        private String convertHourOfDay(String date_str) {
            SimpleDateFormat dateParser = new SimpleDateFormat("HHmmSS", Locale.CHINA);
            String s = "";
            Date date;
            try {
                date = dateParser.parse(date_str);
            } catch (Exception e) {
                return s;
            }
            SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.CHINA);
            s = df.format(date);
            return s;
        }
    }

    /**
     * Taps on the slot already selected do nothing. Any other tap posts ReportEvent with the
     * params before they change, even when the slot turns out not to be playable. A playable slot
     * then resets the runtime to playback of that slot, records it in the provider and posts
     * PlayBillChangeEvent, whose handler redraws the highlight.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int dayIndex = ((BillAdapter) parent.getAdapter()).getDayIndex();
            if (dayIndex != videoParams.getRuntime().getSelectedDayIndex() || position != videoParams.getRuntime().getSelectedTimeIndex()) {
                EventBus.getDefault().post(new ReportEvent(videoParams));
                PlayBill.Time time = PlaybillDataProvider.getInstance().getTime(dayIndex, position);
                if (time != null && time.getCanPlay().equals("1")) {
                    videoParams.getRuntime().resetByChangeEpisode();
                    videoParams.getRuntime().setVideoType(MediaParams.VideoType.PLAYBACK);
                    videoParams.getRuntime().setSelectedTime(dayIndex, position);
                    videoParams.getRuntime().setPlayBillName(time.getText());
                    PlaybillDataProvider.getInstance().setCurrentTime(dayIndex, position);
                    EventBus.getDefault().post(new PlayBillChangeEvent());
                }
            }
        }
    };

    /**
     * Keeps the title row following swipes: it scrolls to the new page's title and moves the
     * highlight there.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            titleRecyclerView.scrollToPosition(position);
            currentDayIndex = position;
            recyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
