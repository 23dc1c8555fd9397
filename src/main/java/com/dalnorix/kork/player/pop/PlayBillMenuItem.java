/*
 * Builds the live-playback schedule menu: a ViewPager with one ListView per day, plus a
 * MagicIndicator tab strip bound to that pager. onCreateContentView inflates the layout, sets up
 * the pager, then the indicator that binds to it, then loadData. loadData fills the shared
 * titleList, viewList and billAdapterList from the runtime PlayBill and PlaybillDataProvider, then
 * refreshes both adapters. A click on a playable slot other than the current one switches the
 * runtime to playback of that day and time, posts events and dismisses. onDismiss drops the views
 * and lists so the next open rebuilds from empty.
 */
package com.dalnorix.kork.player.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnorix.kork.event.PlayBillChangeEvent;
import com.dalnorix.kork.event.ReportEvent;
import com.dalnorix.kork.module.PlaybillDataProvider;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.view.playerview.menuitem.BaseMenuItem;
import com.dalnorix.library.utils.Tools;
import com.valsarex.kanku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.adapter.SimpleArrayAdapter;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.UIUtils;

public class PlayBillMenuItem extends BaseMenuItem {
    private MediaParams mediaParams;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private CommonNavigatorAdapter tabAdapter;
    /**
     * One adapter per day, in day order; its position matches the ListView in viewList and the
     * title in titleList.
     */
    private List<BillAdapter> billAdapterList = new ArrayList<>();
    /**
     * Pages are prebuilt here and handed out by TitleAdapter by position, so it must stay the same
     * size as titleList.
     */
    private List<View> viewList = new ArrayList<>(0);
    private List<String> titleList = new ArrayList<>();
    private View popView;

    public PlayBillMenuItem(Context context, MediaParams mediaParams) {
        super(context.getString(R.string.txt_episode_in_playback), 0);
        this.mediaParams = mediaParams;
        setContentDesc("player_bill_menu");
    }

    @Override
    public View onCreateContentView(Context context) {
        // Inflated without a parent, so the layout params are set explicitly on the next lines.
        popView = LayoutInflater.from(context).inflate(R.layout.pop_player_live_playbill, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popView.setLayoutParams(layoutParams);
        // Must run before initTitleIndicator, which binds the indicator to viewPager.
        setupContentViewPager(context);
        initTitleIndicator(context);
        loadData(context);
        return popView;
    }

    private void initTitleIndicator(Context context) {
        magicIndicator = popView.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(context);
        tabAdapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Follows titleList, so no tabs appear until loadData fills it and notifies this
                // adapter.
                return titleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(context.getResources().getColor(R.color.text_white));
                colorTransitionPagerTitleView.setTypeface(Tools.getTypeface(context));
                colorTransitionPagerTitleView.setSelectedColor(context.getResources().getColor(R.color.text_purple));
                colorTransitionPagerTitleView.setText(titleList.get(position));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per tab, so each tab moves the pager to its own
                        // page.
                        viewPager.setCurrentItem(position);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(context.getResources().getColor(R.color.text_purple));
                indicator.setRoundRadius(UIUtils.dip2px(context, 5));
                indicator.setLineHeight(UIUtils.dip2px(context, 3));
                indicator.setLineWidth(UIUtils.dip2px(context, 20));
                // Raw pixels, unlike the dp-converted sizes above.
                indicator.setYOffset(25);
                return indicator;
            }
        };
        commonNavigator.setAdapter(tabAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Makes the tab strip track page scrolls and selection, which needs viewPager to be set
        // already.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void setupContentViewPager(Context context) {
        viewPager = popView.findViewById(R.id.viewpager);
        // Reads viewList and titleList, which are still empty here, so the pager starts with no
        // pages.
        TitleAdapter titleAdapter = new TitleAdapter();
        viewPager.setAdapter(titleAdapter);
    }

    private void loadData(Context context) {
        // Without a playbill nothing is loaded; only the tab adapter is refreshed, leaving zero
        // tabs and pages.
        PlayBill playBill = mediaParams.getRuntime().getPlaybill();
        if (playBill != null) {
            titleList.clear();
            // Always five tabs; a day the playbill lacks gets an empty text passed to
            // convertWeekOfDay.
            for (int i = 0; i < 5; i++) {
                titleList.add(com.dalnorix.kork.utils.Tools.convertWeekOfDay(playBill.getDay(i) != null ? playBill.getDay(i).getText() : ""));
            }

            for (int i = 0; i < titleList.size(); i++) {
                List<PlayBill.Time> timeList = new ArrayList<>();
                if (playBill.getDay(i) != null) {
                    timeList.addAll(playBill.getDay(i).getTimeList());
                }
            }
            viewList.clear();
            billAdapterList.clear();
            for (int i = 0; i < titleList.size(); i++) {
                // One ListView per tab. Each gets a BillAdapter that knows its day index and
                // shares one click listener.
                ListView listView = new ListView(context);
                listView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
                listView.setVerticalScrollBarEnabled(false);
                listView.setDivider(null);
                // An empty BitmapDrawable draws nothing, so rows show no default selector
                // highlight.
                listView.setSelector(new BitmapDrawable());
                BillAdapter billAdapter = new BillAdapter(i, context);
                billAdapterList.add(billAdapter);
                listView.setAdapter(billAdapter);
                listView.setOnItemClickListener(onItemClickListener);
                listView.setVerticalScrollBarEnabled(true);
                listView.setFastScrollEnabled(true);
                viewList.add(listView);
            }


            // The runtime's selected day becomes the page shown once the pager has its pages.
            int currentDayIndex = mediaParams.getRuntime().getSelectedDayIndex();
            for (int i = 0; i < billAdapterList.size(); i++) {
                billAdapterList.get(i).removeAll();
                // Row data comes from PlaybillDataProvider for the same day index, not from the
                // PlayBill that supplied the titles.
                billAdapterList.get(i).addAll(PlaybillDataProvider.getInstance().getTimes(i));
                billAdapterList.get(i).notifyDataSetChanged();
            }
            // Because TitleAdapter returns POSITION_NONE, this makes the pager drop any pages and
            // take fresh ones from viewList.
            viewPager.getAdapter().notifyDataSetChanged();
            // Called after the pager knows its pages; on an empty adapter ViewPager ignores
            // setCurrentItem.
            viewPager.setCurrentItem(currentDayIndex);
        }
        // Outside the null check, so the tab strip matches titleList in both cases.
        tabAdapter.notifyDataSetChanged();
    }

    /**
     * Serves the prebuilt views in viewList. Each view is its own page key, so instantiateItem
     * adds it to the container and destroyItem removes it.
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
            View v = viewList.get(position);
            container.addView(v);
            return v;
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
            // Every notifyDataSetChanged treats all pages as gone and re-instantiates them.
            return POSITION_NONE;
        }
    }

    /**
     * Adapter for one day's time slots; dayIndex lets row binding and the shared click listener
     * tell which day a row belongs to.
     */
    class BillAdapter extends SimpleArrayAdapter<PlayBill.Time> {
        private Context context;
        private int dayIndex = 0;

        public BillAdapter(int dayIndex, Context context) {
            this.dayIndex = dayIndex;
            this.context = context;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Rows are recycled, which is why every branch below sets both enabled and selected
            // explicitly rather than relying on the inflated defaults.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_live_inner_player_playbill_session, parent, false);
            }

            convertView.setContentDescription("liveplayback_bill_" + position);
            PlayBill.Time time = getItem(position);
            // Only a canPlay value of "1" makes a slot playable; any other value disables the row.
            boolean enable = time.getCanPlay().equals("1");
            TextView timeChk = BaseUtils.getViewByHolder(convertView, R.id.time);
            ImageView playbackStateIV = BaseUtils.getViewByHolder(convertView, R.id.iv_playback_state);
            TextView sessionChk = BaseUtils.getViewByHolder(convertView, R.id.session);

            timeChk.setText(convertHourOfDay(time.getBegin()));
            sessionChk.setText(time.getText());
            if (enable) {
                boolean selected = false;
                // A row is highlighted only when both the day and the time position match the
                // runtime, so the same slot on another day stays plain.
                if (dayIndex == mediaParams.getRuntime().getSelectedDayIndex() && position == mediaParams.getRuntime().getSelectedTimeIndex()) {
                    selected = true;
                }
                timeChk.setEnabled(true);
                playbackStateIV.setEnabled(true);
                sessionChk.setEnabled(true);

                if (selected) {
                    timeChk.setSelected(true);
                    playbackStateIV.setSelected(true);
                    sessionChk.setSelected(true);
                } else {
                    timeChk.setSelected(false);
                    playbackStateIV.setSelected(false);
                    sessionChk.setSelected(false);
                }
            } else {
                timeChk.setEnabled(false);
                playbackStateIV.setEnabled(false);
                sessionChk.setEnabled(false);
                timeChk.setSelected(false);
                playbackStateIV.setSelected(false);
                sessionChk.setSelected(false);
            }
            return convertView;
        }

        /**
         * Reparses a compact begin time with "HHmmSS" and formats it as "HH:mm"; for example
         * "203000" becomes "20:30". Any parse exception returns an empty string.
         */
        private String convertHourOfDay(String date_str) {
            Date date;
            String dest = "";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HHmmSS", Locale.CHINA);
                date = sdf.parse(date_str);
            } catch (Exception e) {
                return dest;
            }
            dest = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
            return dest;
        }
    }

    /**
     * Shared by every day's ListView; the day is taken from the list's BillAdapter and the row
     * position serves as the time index.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int dayIndex = ((BillAdapter) parent.getAdapter()).getDayIndex();
            // Clicking the slot already playing does nothing and keeps the menu open.
            if (dayIndex == mediaParams.getRuntime().getSelectedDayIndex() && position == mediaParams.getRuntime().getSelectedTimeIndex()) {
                return;
            }

            // Posted for any other click, before the slot is checked for being playable.
            EventBus.getDefault().post(new ReportEvent(mediaParams));

            // The slot is looked up again in PlaybillDataProvider; a missing or unplayable slot
            // leaves the runtime unchanged and the menu open.
            PlayBill.Time time = PlaybillDataProvider.getInstance().getTime(dayIndex, position);
            if (time != null && time.getCanPlay().equals("1")) {
                mediaParams.getRuntime().resetByChangeEpisode();
                mediaParams.getRuntime().setVideoType(MediaParams.VideoType.PLAYBACK);
                // The runtime and the provider's current time are updated to the same day and
                // position before the change event is posted.
                mediaParams.getRuntime().setSelectedTime(dayIndex, position);
                mediaParams.getRuntime().setPlayBillName(time.getText());
                PlaybillDataProvider.getInstance().setCurrentTime(dayIndex, position);
                EventBus.getDefault().post(new PlayBillChangeEvent());
                dismiss();
            }
        }
    };

    /**
     * Views are nulled and the lists replaced with new empty ones, so the next onCreateContentView
     * starts from a clean state; mediaParams and the click listener are kept.
     */
    @Override
    public void onDismiss() {
        super.onDismiss();
        popView = null;
        magicIndicator = null;
        tabAdapter = null;
        viewPager = null;
        billAdapterList = new ArrayList<>();
        viewList = new ArrayList<>(0);
        titleList = new ArrayList<>();
    }
}
