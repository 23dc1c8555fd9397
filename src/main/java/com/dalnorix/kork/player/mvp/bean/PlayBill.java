/*
 * Builds a day-by-day programme schedule from a playbill response. Consecutive entries with the
 * same day text are grouped into a Day holding Time entries. The day list is then padded at the
 * front with blank days so that at least BEFORE_DAY + 1 days exist. MediaRuntime keeps a PlayBill
 * and picks a day and a time by index into these lists.
 */
package com.dalnorix.kork.player.mvp.bean;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N39A12GetPlayBill;

import java.io.Serializable;
import java.util.ArrayList;

public final class PlayBill implements Serializable {
    /**
     * Also the default day index set by MediaRuntime.reset; padding makes index 4 exist in every
     * PlayBill built from a response.
     */
    public static final int BEFORE_DAY = 4;

    /**
     * Any object other than N39A12GetPlayBill.Response, null included, skips
     * initDataFromN39PlayBill entirely. The result then has no days and no time zone, and is not
     * padded to five.
     */
    public static PlayBill convertFrom(Object object) {
        PlayBill playBill = new PlayBill();

        if (object instanceof N39A12GetPlayBill.Response) {
            N39A12GetPlayBill.Response n39A12PlayBillResponse = (N39A12GetPlayBill.Response) object;
            initDataFromN39PlayBill(playBill, n39A12PlayBillResponse);
        }

        return playBill;
    }

    private String timeZone;
    /**
     * The capacity of 4 is only an initial hint; the list grows beyond it.
     */
    private ArrayList<Day> dayList = new ArrayList<Day>(4);

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public ArrayList<Day> getDayList() {
        return dayList;
    }

    public void setDayList(ArrayList<Day> dayList) {
        this.dayList = dayList;
    }

    public int getDayListSize() {
        return dayList == null ? 0 : dayList.size();
    }

    public Day getDay(int dayIndex) {
        // Out-of-range indices give null instead of an exception.
        return dayIndex < 0 || dayIndex >= dayList.size() ? null : dayList.get(dayIndex);
    }

    /**
     * Grouping relies on one day's entries being adjacent in response order. A day text that
     * reappears after another day starts a second Day with the same text.
     */
    private static PlayBill initDataFromN39PlayBill(PlayBill playBill, N39A12GetPlayBill.Response response) {
        if (response != null && response.arg_list != null && response.l != null) {
            playBill.timeZone = response.arg_list.time_zone;
            Day day = new Day();
            for (N39A12GetPlayBill.Response.PlayBillList playBillList : response.l.il) {
                // On a change of day text, a copy of the accumulated day is stored with its own
                // timeList. This lets the shared working list be cleared without emptying the
                // stored day. With days A, A, B, reaching B stores Day A with two times and then
                // clears the list.
                if (!TextUtils.isEmpty(day.text) && !day.text.equals(playBillList.arg_list.day)) {
                    Day newDay = new Day();
                    newDay.text = "" + day.text;
                    newDay.timeList = new ArrayList<>(day.timeList);
                    playBill.dayList.add(newDay);
                    day.timeList.clear();
                }
                day.text = playBillList.arg_list.day;
                Time time = new Time(day.text, playBillList.name, playBillList.arg_list.begin_time,
                        playBillList
                                .arg_list.time_len,
                        playBillList.id, playBillList.arg_list.can_play, playBillList.arg_list.summary);
                day.timeList.add(time);
                // The identity check against the last element stores the working day after its
                // final entry; without it the last day would never be added. An empty il adds
                // nothing before padding.
                if (playBillList == response.l.il.get(response.l.il.size() - 1)) {
                    playBill.dayList.add(day);
                }

            }
        }

        // 不足 BEFORE_DAY+1 天时在前面补空白天
        if (playBill.getDayListSize() < BEFORE_DAY+1) {
            // Three days from the server give disCount 2, so two blank days are inserted at index
            // 0. The real days then sit at 2..4, and index BEFORE_DAY is the last of them.
            int disCount = BEFORE_DAY+1 - playBill.getDayListSize();
            for (int i = 0; i < disCount; i++) {
                Day day = new Day();
                day.text = "";
                day.timeList = new ArrayList<>();
                playBill.dayList.add(0, day);
            }
        }
        return playBill;
    }

    /**
     * One programme entry with every value kept as the string received; dayText repeats the owning
     * Day's text.
     */
    public static class Time implements Serializable {
        private String dayText;
        private String text;
        private String begin;
        private String timeLen;
        private String id;
        private String canPlay;
        private String summary;

        public Time(String dayText, String text, String begin, String timeLen,
                    String id, String canPlay, String summary) {
            this.dayText = dayText;
            this.text = text;
            this.begin = begin;
            this.timeLen = timeLen;
            this.id = id;
            this.canPlay = canPlay;
            this.summary = summary;
        }

        public String getDayText() {
            return dayText;
        }

        public String getText() {
            return text;
        }

        public String getBegin() {
            return begin;
        }

        public String getTimeLen() {
            return timeLen;
        }

        public String getCanPlay() {
            return canPlay;
        }

        public void setCanPlay(String canPlay) {
            this.canPlay = canPlay;
        }

        public String getId() {
            return id;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * equals and hashCode use only text, so days with the same text but different times are equal,
     * and all blank padding days are equal to each other.
     */
    public static class Day implements Serializable {
        private String text;
        private ArrayList<Time> timeList = new ArrayList<>();

        private Day() {}

        public String getText() {
            return text;
        }

        public ArrayList<Time> getTimeList() {
            return timeList;
        }

        public int getTimeListSize() {
            return timeList.size();
        }

        public Time getTime(int timeIndex) {
            return timeIndex < 0 || timeIndex >= timeList.size() ? null : timeList.get(timeIndex);
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }

            Day day = (Day) object;

            return text.equals(day.text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }

}
