/*
 * Builds the playback schedule UI with one tab per day, each holding a list of that day's
 * sessions, using TabController over the given day strip and ViewPager. All data is read on demand
 * from the PlaybillDataProvider singleton. syncUI must be called once the provider has days in
 * order to build the tabs, and again after changes to refresh the selection and rows. Rows whose
 * canPlay is "1" are enabled. The provider's current day and time mark the checked row, and clicks
 * on playable rows go to the OnPlaybillClickListener with the day and row indexes.
 */
package com.dalnorix.kork.view.controller;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dalnorix.kork.module.PlaybillDataProvider;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.valsarex.kanku.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.view.controller.TabController;
import org.pinwheel.agility.view.drag.DragListView;

public final class PlaybillController implements AdapterView.OnItemClickListener {

    /**
     * Also the tab selected on first build when the provider's current day index is past the last
     * tab.
     */
    public static final int BEFORE_DAY = 4; //回看天数
    /**
     * Indexed first by style, then by 0 for the day tab layout or 1 for the session row layout.
     */
    private static final int[][] UI_STYLE = {{R.layout.item_live_playback_day, R.layout.item_live_playback_session},
            {R.layout.item_live_playback_day_inner, R.layout.item_live_playback_session_inner}};

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_INNER = 1;

    private TabController tabController;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Tabs take their layout when syncUI first builds them, and rows take theirs whenever a new
     * row view is inflated, so set the style before syncUI to keep the two consistent.
     */
    private int style = STYLE_NORMAL;

    private OnPlaybillClickListener listener;

    public PlaybillController(ViewGroup days, ViewPager viewPager) {
        context = days.getContext();
        inflater = LayoutInflater.from(context);
        tabController = new TabController(days, viewPager, null);
    }

    public void setStyle(int style) {
        // Any value other than STYLE_INNER falls back to STYLE_NORMAL, which keeps the UI_STYLE
        // index in range.
        this.style = style == STYLE_INNER ? STYLE_INNER : STYLE_NORMAL;
    }

    public void syncUI() {
        // Tabs are built only the first time no tabs exist and the provider has days; later calls
        // take the refresh branch and never add or remove tabs, even if the day count changes.
        if (tabController.getTabCount() == 0 && PlaybillDataProvider.getInstance().getDays().size() != 0) {
            int daySize = PlaybillDataProvider.getInstance().getDays().size();
            for (int i = 0; i < daySize; i++) {
                ListView timesListView = new DragListView(context);
                timesListView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
                timesListView.setVerticalScrollBarEnabled(false);
                timesListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
                timesListView.setDivider(null);
                // An empty BitmapDrawable as the selector hides the default press highlight, so
                // row state comes only from the enabled and checked views.
                timesListView.setSelector(new BitmapDrawable());
                // Each list's adapter keeps its own day index, which onItemClick reads back to
                // find the session.
                timesListView.setAdapter(new PlayBillAdapter(i));
                timesListView.setOnItemClickListener(this);

                TabController.TabInfo tabInfo = new TabController.TabInfo(UI_STYLE[style][0], timesListView);
                // Tab text comes from the day_of_week array by position, so that array needs at
                // least as many entries as there are days.
                tabInfo.setItemText(convertWeekOfDay(i));
                tabController.addTab(tabInfo);
            }
            tabController.setHorizontalEqually();

            int currentDayIndex = PlaybillDataProvider.getInstance().getCurrentDayIndex();
            // For example, with 7 days and a current index of 9, the tab at BEFORE_DAY (4) is
            // selected instead.
            if (currentDayIndex < daySize) {
                tabController.setCurrentTab(PlaybillDataProvider.getInstance().getCurrentDayIndex());
            } else { //当前日期超出范围时选中默认页
                tabController.setCurrentTab(BEFORE_DAY);
            }
            tabController.setPageSmoothScroll(false);
        } else {
            int currentDayIndex = PlaybillDataProvider.getInstance().getCurrentDayIndex();
            int tabCount = tabController.getTabCount();
            // In the refresh branch an out-of-range current day leaves the selected tab unchanged.
            if (currentDayIndex < tabCount) {
                tabController.setCurrentTab(PlaybillDataProvider.getInstance().getCurrentDayIndex());
            }
            // Every day's list is redrawn, so a checked row that moved to another day is cleared
            // in one list and set in the other.
            for (int i = 0; i < tabCount; i++) {
                ListView timesListView = (ListView) tabController.getTabPage(i);
                ((PlayBillAdapter) timesListView.getAdapter()).notifyDataSetChanged();
            }
        }
    }

    public void setOnPlaybillClickListener(OnPlaybillClickListener listener) {
        this.listener = listener;
    }

    private String convertHourOfDay(String timeStamp) {
        // Parses the begin stamp and reformats it as hours and minutes; any parse failure returns
        // an empty string.
        String result = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("HHmmSS");
            Date d = format.parse(timeStamp);
            format = new SimpleDateFormat("HH:mm");
            result = format.format(d);
        } catch (Exception e) {
            //ignore
        }
        return result;
    }


    private String convertWeekOfDay(int day) {
        // Indexes the array directly by day position.
        return context.getResources().getStringArray(R.array.day_of_week)[day];
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            int dayIndex = ((PlayBillAdapter) parent.getAdapter()).getDayIndex();
            // Only sessions the provider marks as playable ("1") reach the listener; taps on other
            // rows, or taps with no listener set, do nothing.
            PlayBill.Time time = PlaybillDataProvider.getInstance().getTime(dayIndex, position);
            if (time != null && time.getCanPlay().equals("1"))
                listener.onPlaybillClick(dayIndex, position);
        }
    }

    /**
     * Adapter for one day's list. It stores no rows and asks the provider for that day's sessions
     * on every call, so counts and rows follow the provider's current state.
     */
    private class PlayBillAdapter extends BaseAdapter implements TabController.Pageable {

        private int dayIndex; //对应是哪一天

        public PlayBillAdapter(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        @Override
        public void onInit(TabController tabController) {

        }

        @Override
        public void onSelected(TabController tabController) {
            // Redraws the rows when its tab becomes selected, so the checked state matches the
            // provider.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return PlaybillDataProvider.getInstance().getTimes(dayIndex).size();
        }

        @Override
        public PlayBill.Time getItem(int position) {
            return PlaybillDataProvider.getInstance().getTimes(dayIndex).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlayBill.Time item = getItem(position);

            if (convertView == null) {
                // Inflated with no parent, so layout attributes on the row's root view are not
                // applied.
                convertView = inflater.inflate(UI_STYLE[style][1], null);
            }

            View container = BaseUtils.getViewByHolder(convertView, R.id.container);
            CheckBox time = (CheckBox) BaseUtils.getViewByHolder(convertView, R.id.time);
            // Both checks are cleared first because a recycled row keeps the state of the session
            // it showed before.
            time.setChecked(false);
            CheckBox name = (CheckBox) BaseUtils.getViewByHolder(convertView, R.id.session);
            name.setChecked(false);
            time.setText(convertHourOfDay(item.getBegin()));
            name.setText(item.getText());
            boolean enabled = item.getCanPlay().equals("1");
            time.setEnabled(enabled);
            name.setEnabled(enabled);
            if (enabled) {
                // A row is checked only when both its day and its position match the provider's
                // current indexes, for example day 2 and time 5.
                boolean checked = dayIndex == PlaybillDataProvider.getInstance().getCurrentDayIndex()
                        && position == PlaybillDataProvider.getInstance().getCurrentTimeIndex();
                // The checked row's container is disabled, while every other row's container stays
                // enabled.
                container.setEnabled(checked ? false : true);
                time.setChecked(checked);
                name.setChecked(checked);
            } else {
                container.setEnabled(true);
            }
            return convertView;
        }

    }

    /**
     * Receives the day tab index and the row position within that day for a playable session.
     */
    public interface OnPlaybillClickListener {
        void onPlaybillClick(int dayIndex, int timeIndex);
    }

}
