/*
 * Extends the play presenter for live channels and their playback schedule. When a playback item
 * finishes, it releases the player and moves the selection to the next playable entry of the day,
 * to the next day's first entry, or back to live. Each move posts PlayBillChangeEvent, which
 * receivePlayBillChange handles on the main thread by resetting, releasing and then calling
 * beginAuthCheck. It also fills the playbill fields of the reporting parameters.
 */
package com.dalnorix.kork.player.mvp.presenter;

import android.content.Context;

import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.kork.event.PlayBillChangeEvent;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.kork.player.mvp.contract.PlayContract;
import com.dalnorix.library.player.core.OnReleaseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LivePlayPresenter extends PlayPresenter {
    public LivePlayPresenter(Context context, MediaParams mediaParams, PlayContract.View playView) {
        super(context, mediaParams, playView);
    }

    @Override
    protected void syncBigDataParams(PlayParams playparam) {
        super.syncBigDataParams(playparam);
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.PLAYBACK) {

            playparam.playbill_name = mediaParams.getRuntime().getPlayBillName();

            PlayBill.Day curDay = mediaParams.getRuntime().getSelectedDay();
            PlayBill.Time curTime = mediaParams.getRuntime().getSelectedTime();

            if (curDay == null || curTime == null) {
                return;
            }
            String playStartTime = curDay.getText() + curTime.getBegin();
            // The day text and the entry's begin time are joined and read as yyyyMMddHHmmss; a
            // ParseException stores 0 instead.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            try {
                Date date = simpleDateFormat.parse(playStartTime);
                playparam.playbill_start_time = date.getTime();
            } catch (ParseException e) {
                playparam.playbill_start_time = 0;
            }

            try {
                // The entry length is multiplied by 1000, so "1800" becomes 1800000; a non-numeric
                // length stores 0.
                playparam.playbill_length = Long.parseLong(curTime.getTimeLen()) * 1000;
            } catch (NumberFormatException e) {
                playparam.playbill_length = 0;
            }

        } else {
            playparam.playbill_name = "";
            playparam.playbill_start_time = 0;
            playparam.playbill_length = 0;
        }
    }

    @Override
    public void onCompletion(Object ext) {
        super.onCompletion(ext);
        // next runs only from the release callback, after release finishes, whether or not it
        // succeeded.
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean success, Object args) {
                next();
            }
        }, null);
    }

    private void next() {
        // The runtime is reset before the selected day and time are read; with nothing selected,
        // nothing further happens and no event is posted.
        mediaParams.getRuntime().resetByChangeEpisode();

        PlayBill.Day curDay = mediaParams.getRuntime().getSelectedDay();
        PlayBill.Time curTime = mediaParams.getRuntime().getSelectedTime();

        if (curDay == null || curTime == null) {
            return;
        }

        int dayTimeListSize = curDay.getTimeListSize();
        int timeIndex = mediaParams.getRuntime().getSelectedTimeIndex();
        // With 5 entries in the day, index 4 goes to the next day or to live, while index 2
        // advances to entry 3.
        if (timeIndex >= dayTimeListSize - 1) {
            playNextDayVideoOrChangeToLive();
        } else {
            playNextVideo();
        }
    }

    /**
     * 切换到下天视频或切换到直播
     */
    public void playNextDayVideoOrChangeToLive() {
        int curSelectDayPositon = mediaParams.getRuntime().getSelectedDayIndex();
        int daySize = mediaParams.getRuntime().getPlaybill().getDayListSize();

        // The last day has no later schedule, so the type switches to live and the selection
        // becomes BEFORE_DAY with time -1.
        if (curSelectDayPositon >= daySize - 1) {
            //已经是最后一天了，没有更多节目单了切换到直播
            mediaParams.getRuntime().setVideoType(MediaParams.VideoType.LIVE);
            mediaParams.getRuntime().setSelectedTime(PlayBill.BEFORE_DAY, -1);
        } else {
            //查找下一天每天的节目列表
            int dayPosition = mediaParams.getRuntime().getSelectedDayIndex() + 1;
            PlayBill.Day dayOfNextDay = mediaParams.getRuntime().getPlaybill().getDay(dayPosition);
            // Only the next day's first entry is checked; a canPlay value other than "1" switches
            // to live instead of searching further.
            PlayBill.Time dayOfNextDayTime = dayOfNextDay.getTime(0);
            if (dayOfNextDayTime != null && "1".equals(dayOfNextDayTime.getCanPlay())) {
                //下一天的第一个视频可播放，切到下一天
                mediaParams.getRuntime().setVideoType(MediaParams.VideoType.PLAYBACK);
                mediaParams.getRuntime().setSelectedTime(dayPosition, 0);
                mediaParams.getRuntime().setPlayBillName(dayOfNextDayTime.getText() != null ? dayOfNextDayTime.getText() : "");
            } else {
                //不能播放切换到直播
                mediaParams.getRuntime().setVideoType(MediaParams.VideoType.LIVE);
                mediaParams.getRuntime().setSelectedTime(PlayBill.BEFORE_DAY, -1);
            }
        }

        PlayBillChangeEvent playBillChangeEvent = new PlayBillChangeEvent();
        // Posted in every branch so the new selection is picked up.
        EventBus.getDefault().post(playBillChangeEvent);
    }

    /**
     * 切换到下个视频
     */
    public void playNextVideo() {
        PlayBill.Day dayOfNextTime = mediaParams.getRuntime().getSelectedDay();
        int position = mediaParams.getRuntime().getSelectedTimeIndex() + 1;
        PlayBill.Time dayTime = dayOfNextTime.getTime(position);
        // A missing next entry, or one not marked "1", leaves playback mode and returns to live.
        if (dayTime != null && "1".equals(dayTime.getCanPlay())) {
            mediaParams.getRuntime().setVideoType(MediaParams.VideoType.PLAYBACK);
            mediaParams.getRuntime().setSelectedTime(mediaParams.getRuntime().getSelectedDayIndex(), position);
            mediaParams.getRuntime().setPlayBillName(dayTime.getText() != null ? dayTime.getText() : "");
        } else {
            mediaParams.getRuntime().setVideoType(MediaParams.VideoType.LIVE);
            mediaParams.getRuntime().setSelectedTime(PlayBill.BEFORE_DAY, -1);
        }

        PlayBillChangeEvent playBillChangeEvent = new PlayBillChangeEvent();
        EventBus.getDefault().post(playBillChangeEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePlayBillChange(PlayBillChangeEvent playBillChangeEvent) {
        // reset runs before release, and beginAuthCheck runs only after release completes, so the
        // next item starts on a released player.
        reset();
        release(new OnReleaseListener() {
            @Override
            public void onReleaseComplete(boolean success, Object args) {
                beginAuthCheck();
            }
        }, null);
    }
}
