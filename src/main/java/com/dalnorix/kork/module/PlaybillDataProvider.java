/*
 * Process-wide holder for one PlayBill plus the selected day and time, kept as a pair of indices.
 * Text-based setters and lookups scan days by getText() and times by getBegin(), then delegate to
 * the index-based methods. getCurrentDay and getCurrentTime return null when the selection is out
 * of range instead of reaching into the PlayBill. clear drops both the data and the selection.
 */
package com.dalnorix.kork.module;

import android.text.TextUtils;
import android.util.Pair;

import com.dalnorix.kork.player.mvp.bean.PlayBill;

import java.util.ArrayList;

/**
 * A data source for Playbill
 */
public final class PlaybillDataProvider {

    private static PlaybillDataProvider instance = null;
    private PlayBill playbill;
    /**
     * Selection as (day index, time index); it starts at day 4 with time -1, so getCurrentTime
     * gives null until a time is chosen.
     */
    private Pair<Integer, Integer> currentSelectTime = new Pair<>(4, -1);

    public static synchronized PlaybillDataProvider getInstance() {
        if (null == instance) {
            instance = new PlaybillDataProvider();
        }

        return instance;
    }

    private PlaybillDataProvider() {
    }

    public void setData(PlayBill playbill) {
        // A null argument is ignored and the previous data stays; clear is what drops it.
        if (playbill != null) {
            this.playbill = playbill;
        }
    }

    public void clear() {
        this.playbill = null;
        currentSelectTime = new Pair<>(4, -1);
    }

    public void setCurrentTime(String day, String time) {
        if (null == playbill || TextUtils.isEmpty(day) || TextUtils.isEmpty(time)) {
            return;
        }

        // A day text that matches nothing leaves index 0, the first day; the time search falls
        // back to index 0 in the same way.
        int current_day = 0;
        int size_day = playbill.getDayListSize();
        for (int i = 0; i < size_day; i++) {
            PlayBill.Day day_inst = playbill.getDay(i);
            if (day_inst.getText().equals(day)) {
                current_day = i;
                break;
            }
        }

        int current_time = 0;
        PlayBill.Day current_day_inst = playbill.getDay(current_day);
        int size_time = current_day_inst.getTimeListSize();
        for (int i = 0; i < size_time; i++) {
            PlayBill.Time time_inst = current_day_inst.getTime(i);
            if (time_inst.getBegin().equals(time)) {
                current_time = i;
                break;
            }
        }

        setCurrentTime(current_day, current_time);
    }

    /**
     * Stores the indices without bounds checks; the current-selection getters check them.
     */
    public void setCurrentTime(int day, int time) {
        currentSelectTime = new Pair<>(day, time);
    }

    public PlayBill.Day getCurrentDay() {
        PlayBill.Day day = null;
        if (null == playbill) {
            return day;
        }
        int size_day = playbill.getDayListSize();
        // Returns the day only if the stored index lies in 0..size-1: with three days and the
        // initial index 4 the loop finds nothing and returns null.
        for (int i = 0; i < size_day; i++) {
            if (i == currentSelectTime.first) {
                day = playbill.getDay(i);
                break;
            }
        }
        return day;
    }

    public PlayBill.Time getCurrentTime() {
        // A day index outside the list gives null; the time index is then matched by the loop, so
        // -1 or one past the end also gives null.
        if (null == playbill || currentSelectTime.first < 0
                || currentSelectTime.first >= playbill.getDayListSize()) {
            return null;
        }
        PlayBill.Day current_day_inst = playbill.getDay(currentSelectTime.first);
        PlayBill.Time time_inst = null;
        int size_time = current_day_inst.getTimeListSize();
        for (int i = 0; i < size_time; i++) {
            if (i == currentSelectTime.second) {
                time_inst = current_day_inst.getTime(i);
                break;
            }
        }
        return time_inst;
    }

    public int getCurrentDayIndex() {
        return currentSelectTime.first;
    }

    public int getCurrentTimeIndex() {
        return currentSelectTime.second;
    }

    @Deprecated
    public PlayBill getData() {
        return playbill;
    }

    public ArrayList<PlayBill.Day> getDays() {
        // Falls back to a new empty list when no data is held.
        return null == playbill ? new ArrayList<PlayBill.Day>(0) : playbill.getDayList();
    }

    public PlayBill.Day getDay(String day) {
        PlayBill.Day target = null;
        if (null == playbill || TextUtils.isEmpty(day)) {
            return target;
        }

        int day_size = playbill.getDayListSize();
        for (int i = 0; i < day_size; i++) {
            PlayBill.Day day_obj = playbill.getDay(i);
            if (day_obj.getText().equals(day)) {
                // The first day whose text equals the argument wins; no match returns null.
                return getDay(i);
            }
        }

        return target;
    }

    public PlayBill.Day getDay(int day) {
        return null == playbill ? null : playbill.getDay(day);
    }

    public PlayBill.Time getTime(int day, int time) {
        // No bounds or null checks on the indices; they go straight to PlayBill.getDay and
        // getTime.
        return null == playbill ? null : playbill.getDay(day).getTime(time);
    }

    public ArrayList<PlayBill.Time> getTimes(String day) {
        if (null == playbill || TextUtils.isEmpty(day)) {
            return new ArrayList<PlayBill.Time>(0);
        }

        int day_size = playbill.getDayListSize();
        for (int i = 0; i < day_size; i++) {
            PlayBill.Day day_obj = playbill.getDay(i);
            if (day_obj.getText().equals(day)) {
                return getTimes(i);
            }
        }

        return new ArrayList<>(0);
    }

    public ArrayList<PlayBill.Time> getTimes(int day) {
        // Empty list when no data is held or getDay returns null for that index.
        return null == playbill || null == playbill.getDay(day) ?
                new ArrayList<PlayBill.Time>(0) : playbill.getDay(day).getTimeList();
    }
}
