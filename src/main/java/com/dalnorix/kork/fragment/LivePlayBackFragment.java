/*
 * Shows a five-day playback schedule for one channel: a row of day titles above a swipeable pager
 * that holds one list of programme times per day. A playbill request fills the shared
 * PlaybillDataProvider and the runtime of the passed MediaParams, then syncUI rebuilds titles,
 * pager position and every day list from those two sources. Tapping a playable time writes the new
 * selection into the runtime and provider and posts PlayBillChangeEvent, which this fragment also
 * receives and answers with syncUI. A channel change event resets the view to the loading state
 * and requests the playbill again.
 */
package com.dalnorix.kork.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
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

/**
 * The day title row and the pager are kept in step through currentDayIndex, while the selected
 * programme lives in videoParams' runtime.
 */
public class LivePlayBackFragment extends BaseFragment {
    private Context mContext;
    private View rootView;
    private LinearLayout contentLayout;
    private ViewPager viewPager;
    private RecyclerView titleRecyclerView;
    private LoadStatusView loadStatusView;

    private MediaParams videoParams;
    /**
     * One adapter per day, in day order, so index i in this list serves day i of the playbill.
     */
    private List<BillAdapter> billAdapterList = new ArrayList<>();
    /**
     * Titles feed both the title grid and the pager page count, so this list must keep the same
     * size as viewList or instantiateItem would index past the end.
     */
    private List<String> titleList = new ArrayList<>();
    private List<View> viewList = new ArrayList<>();
    private CommonRecyclerAdapter<String> recyclerAdapter;
    /**
     * Index 4 is the last of the five days, the slot that initViewList labels as today.
     */
    private int currentDayIndex = 4;
    /**
     * Keeps the title row in step when the user swipes pages instead of tapping a title.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            titleRecyclerView.scrollToPosition(position);
            currentDayIndex = position;
            // Rebinding all titles is what moves the highlighted icon and colour to the new day.
            recyclerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Turns a tap on a programme row into a playback selection; the day comes from the list's own
     * BillAdapter, because all five lists share this listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int dayIndex = ((BillAdapter) parent.getAdapter()).getDayIndex();
            // Tapping the programme that is already selected does nothing, so it is not restarted.
            if (dayIndex == videoParams.getRuntime().getSelectedDayIndex() && position == videoParams.getRuntime().getSelectedTimeIndex()) {
                return;
            }
            // The report is posted while videoParams still hold the previous selection.
            EventBus.getDefault().post(new ReportEvent(videoParams));
            PlayBill.Time time = PlaybillDataProvider.getInstance().getTime(dayIndex, position);
            if (time == null) return;
            // Only times whose play flag is exactly "1" can be chosen; others are shown greyed out
            // by BillAdapter.
            if (!time.getCanPlay().equals("1")) {
                return;
            }
            // The runtime is reset first and then given the new type, day, time and name, so
            // nothing from the previous episode remains.
            videoParams.getRuntime().resetByChangeEpisode();
            videoParams.getRuntime().setVideoType(MediaParams.VideoType.PLAYBACK);
            videoParams.getRuntime().setSelectedTime(dayIndex, position);
            videoParams.getRuntime().setPlayBillName(time.getText());
            PlaybillDataProvider.getInstance().setCurrentTime(dayIndex, position);
            // The provider's current time and the runtime agree before the event fires, so every
            // subscriber, this fragment included, reads the same selection.
            EventBus.getDefault().post(new PlayBillChangeEvent());
        }
    };

    /**
     * Both the id and the whole MediaParams go into the arguments; onCreate reads only the
     * serialized MediaParams back.
     */
    public static LivePlayBackFragment newInstance(MediaParams videoParams) {

        LivePlayBackFragment fragment = new LivePlayBackFragment();
        Bundle args = new Bundle();
        args.putString("videoId", videoParams.getVideoId());
        args.putSerializable("videoParams", videoParams);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment lifetime, not only while a view exists.
        EventBus.getDefault().register(this);
        mContext = getContext();
        Bundle args = getArguments();
        if (args != null) {
            videoParams = (MediaParams) args.getSerializable("videoParams");
        }
        // The day lists must exist before onCreateView gives the pager its adapter, because the
        // pager takes its pages from viewList.
        initViewList();
        requestPageInfo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // syncUI runs on the root view's queue 100 ms later rather than inside the configuration
        // callback itself.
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
        // The loading indicator is shown and the content stays as laid out until requestPageInfo
        // reports success or failure.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_live_playbill, container, false);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.bill_content);
        titleRecyclerView = (RecyclerView) rootView.findViewById(R.id.title_recycler);

        // Binds one day title; the day equal to currentDayIndex gets the 'on' indicator and blue
        // text, every other day the 'un' indicator and white text.
        recyclerAdapter = new CommonRecyclerAdapter<String>(mContext, R.layout.item_live_playback_day, titleList) {
            @Override
            public void convert(ViewHolder holder, String s, final int pos) {
                holder.itemView.setContentDescription("liveplayback_title_" + pos);
                TextView titleTv = holder.getView(R.id.title_text);
                titleTv.setText(s);
                ImageView imageView = holder.getView(R.id.title_icon);
                if (currentDayIndex == pos) {
                    imageView.setImageResource(R.mipmap.ic_day_indicator_on);
                    titleTv.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    imageView.setImageResource(R.mipmap.ic_day_indicator_un);
                    titleTv.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        };
        // Tapping a title moves the pager; the pager listener then also refreshes the title
        // highlight.
        recyclerAdapter.setOnItemClickListener(new CommonRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                viewPager.setCurrentItem(position);
                currentDayIndex = position;
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                return false;
            }
        });
        // Five columns for five titles put all days on a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 5);
        titleRecyclerView.setLayoutManager(gridLayoutManager);
        titleRecyclerView.setAdapter(recyclerAdapter);
        // Starts the row at position 4, today, matching the initial currentDayIndex.
        titleRecyclerView.scrollToPosition(4);
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(new TitleAdapter());
        viewPager.addOnPageChangeListener(onPageChangeListener);
        loadStatusView = (LoadStatusView) rootView.findViewById(R.id.loadview);
        loadStatusView.showProgress();
        return rootView;
    }

    /**
     * Builds five placeholder titles, the last labelled today, and one ListView with its own
     * BillAdapter per title; the lists start empty and are filled by syncUI.
     */
    private void initViewList() {
        titleList.clear();
        titleList.add("");
        titleList.add("");
        titleList.add("");
        titleList.add("");
        titleList.add(super.getString(R.string.txt_today));

        //初始化列表信息
        viewList.clear();
        billAdapterList.clear();
        // The loop bound comes from titleList, so exactly five lists and five adapters are
        // created, with dayIndex 0 to 4.
        for (int i = 0; i < titleList.size(); i++) {
            ListView listView = new ListView(mContext);
            listView.setCacheColorHint(mContext.getResources().getColor(android.R.color.transparent));
            listView.setVerticalScrollBarEnabled(false);
            listView.setDivider(null);
            // An empty drawable as selector removes the default press highlight; selection is
            // drawn by the row backgrounds instead.
            listView.setSelector(new BitmapDrawable());

            BillAdapter billAdapter = new BillAdapter(i);
            billAdapterList.add(billAdapter);
            listView.setAdapter(billAdapter);
            listView.setOnItemClickListener(onItemClickListener);
            viewList.add(listView);
        }

    }

    /**
     * Also triggered by this fragment's own posts from a tap or a channel change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePlayBillChange(PlayBillChangeEvent event) {
        syncUI();
    }

    /**
     * Returns the screen to the loading state, resets the day to today and fetches the new
     * channel's playbill.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePlayChanneChange(PlayChannelChangeEvent event) {
        loadStatusView.showProgress();
        contentLayout.setVisibility(View.GONE);
        currentDayIndex = 4;
        // This post reaches receivePlayBillChange here too, whose syncUI then takes the day from
        // the runtime rather than the value 4 set above.
        EventBus.getDefault().post(new PlayBillChangeEvent());
        requestPageInfo();
    }

    /**
     * Rebuilds the whole screen from the runtime selection and the provider's data; the runtime's
     * selected day decides both the highlighted title and the shown page.
     */
    public void syncUI() {
        currentDayIndex = videoParams.getRuntime().getSelectedDayIndex();
        titleRecyclerView.scrollToPosition(currentDayIndex);
        recyclerAdapter.notifyDataSetChanged();
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(currentDayIndex);
        // Each day list is emptied and refilled from the provider, e.g. adapter 2 receives
        // getTimes(2).
        for (int i = 0; i < billAdapterList.size(); i++) {
            billAdapterList.get(i).removeAll();
            billAdapterList.get(i).addAll(PlaybillDataProvider.getInstance().getTimes(i));
            billAdapterList.get(i).notifyDataSetChanged();
        }
    }

    /**
     * Fetches the playbill for the current video id; the same method is used for the first load,
     * for retry after an error, and after a channel change.
     */
    private void requestPageInfo() {
        N39A12GetPlayBill n39A12GetPlayBill = new N39A12GetPlayBill(videoParams.getVideoId());
        n39A12GetPlayBill.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N39A12GetPlayBill.Response>() {
            @Override
            public void onDeliverSuccess(N39A12GetPlayBill.Response response) {
                // A missing response or an empty day list counts as a failure and takes the error
                // path.
                if (response == null || response.l == null || response.l.il == null || response.l.il.size() == 0) {
                    onDeliverError(new NullPointerException("obj is null"));
                    return;
                }
                // The converted playbill is stored in both the provider and the runtime, because
                // syncUI and the tap handler read from both.
                PlayBill playbill = PlayBill.convertFrom(response);
                PlaybillDataProvider.getInstance().setData(playbill);
                videoParams.getRuntime().setPlaybill(playbill);
                contentLayout.setVisibility(View.VISIBLE);
                loadStatusView.dismiss();
                titleList.clear();
                // Exactly five titles are rebuilt, so the pager count still matches the five
                // views; a day the playbill lacks gets an empty title.
                for (int i = 0; i < 5; i++) {
                    PlayBill.Day day = playbill.getDay(i);
                    titleList.add(day == null ? "" : Tools.convertWeekOfDay(day.getText()));
                }
                syncUI();
            }

            @Override
            public void onDeliverError(Exception error) {
                contentLayout.setVisibility(View.GONE);
                // The retry button shows progress again and repeats the same request with the same
                // video id.
                loadStatusView.showError(R.string.tips_network_err, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadStatusView.showProgress();
                        requestPageInfo();
                    }
                });
            }
        });
        APIManager.getInstance().execute(n39A12GetPlayBill);
    }

    /**
     * Pages are the fixed ListViews from viewList; a page is attached when shown and detached when
     * dropped, but never recreated.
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
            // Only removes the view from the pager; it stays in viewList and is added back when
            // the page is needed again.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    /**
     * Lists the programme times of one day; dayIndex links the list to the runtime selection and
     * to the provider's day data.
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
            // Rows are reused when the list passes an existing view, so every colour and
            // background below is set on both branches to clear the old state.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_playback_session, parent, false);
            }
            convertView.setContentDescription("liveplayback_bill_" + position);
            PlayBill.Time item = getItem(position);
            // A playable row is drawn white with the 'on' background when selected and 'un'
            // otherwise; an unplayable row always gets the 'un' background and grey text.
            boolean isEnable = item.getCanPlay().equals("1");

            View container = BaseUtils.getViewByHolder(convertView, R.id.container);
            TextView timeChk = BaseUtils.getViewByHolder(convertView, R.id.time);
            TextView sessionChk = BaseUtils.getViewByHolder(convertView, R.id.session);

            timeChk.setText(convertHourOfDay(item.getBegin()));
            sessionChk.setText(item.getText());

            if (isEnable) {
                boolean selected = false;
                // A row counts as selected only when both its day and its position match the
                // runtime, so the same position on another day stays unselected.
                if (this.dayIndex == videoParams.getRuntime().getSelectedDayIndex() && position == videoParams.getRuntime().getSelectedTimeIndex()) {
                    selected = true;
                }

                timeChk.setTextColor(mContext.getResources().getColor(android.R.color.white));
                sessionChk.setTextColor(mContext.getResources().getColor(android.R.color.white));
                if (selected) {
                    container.setBackgroundResource(R.drawable.bg_playback_session_on);
                } else {
                    container.setBackgroundResource(R.drawable.bg_playback_session_un);
                }
            } else {
                container.setBackgroundResource(R.drawable.bg_playback_session_un);
                timeChk.setTextColor(mContext.getResources().getColor(R.color.holo_black_light));
                sessionChk.setTextColor(mContext.getResources().getColor(R.color.holo_black_light));
            }

            return convertView;
        }

        /**
         * Parses the begin string with the HHmmSS pattern and rewrites it as HH:mm; if parsing
         * fails the row shows an empty time.
         */
        private String convertHourOfDay(String date_str) {
            String s = "";
            Date date;
            try {
                // A new formatter is built per call, since the adapter is used from the UI thread
                // only and the pattern is fixed.
                SimpleDateFormat format_date = new SimpleDateFormat("HHmmSS", Locale.CHINA);
                date = format_date.parse(date_str);
            } catch (Exception e) {
                return s;
            }
            SimpleDateFormat format_hour = new SimpleDateFormat("HH:mm", Locale.CHINA);
            s = format_hour.format(date);
            return s;
        }

    }
}
