/*
 * Accumulates playback time on a one-second main-thread tick and reports it to reportUrl by HTTP
 * GET every 180 ticks, and once more on stop. start resets the counters and schedules the tick.
 * pause and resume only stop or restart counting played seconds, so the report timer keeps running
 * during a pause. Before each report the Updater refreshes the ReportBean, and each report resets
 * the played-time total.
 */
package com.dalnorix.kork.module;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 影视的积分上报
 */

public class IntegralReporter {

    private static final String TAG = "IntegralReporter";

    private static final int REPORT_INTERVAL = 180; // 上报的间隔时间

    private OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * Main-looper handler, so the tick and its counter updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean isPauseSum; // 暂停计时
    private int reportSecondSum; // 上次上报以来的时长，到180秒之后会上报一次； 然后归零
    private int playedTimeSum; // 上次上报以来的播放时长，暂停时不计时，上报后归零；

    private String reportUrl; // 数据上报的地址
    private ReportBean reportBean = new ReportBean();
    private ReportBean.Updater reportBeanUpdater;

    public IntegralReporter(String reportUrl, ReportBean.Updater updater) {
        this.reportUrl = reportUrl;
        this.reportBeanUpdater = updater;
    }

    public ReportBean getReportBean() {
        return reportBean;
    }

    private boolean isStart;

    public void start() {
        // Repeated start calls are ignored, so only one tick chain is scheduled at a time.
        if (isStart) return;
        Log.d(TAG, "start");
        playedTimeSum = 0;
        reportSecondSum = 0;
        handler.postDelayed(secondRunnable, 1000);
        isPauseSum = false;
        isStart = true;
    }

    public void stop() {
        if (!isStart) return;
        Log.d(TAG, "stop");
        // Removes every pending tick queued on this private handler, ending the chain.
        handler.removeCallbacksAndMessages(null);
        isPauseSum = true;
        isStart = false;
        // Sends the partial interval so played time since the last report is not lost.
        report();
    }

    public void pause() {
        Log.d(TAG, "pause");
        isPauseSum = true;
    }

    public void resume() {
        Log.d(TAG, "resume");
        isPauseSum = false;
    }

    private Runnable secondRunnable = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself first, keeping a one-second cadence until stop removes it.
            handler.postDelayed(this, 1000);
            if (!isPauseSum) {
                playedTimeSum++;
            }

            // Counts wall seconds whether or not paused, while played seconds only grow when
            // unpaused: a 180-second interval with 60 paused seconds reports curtimelen 120.
            reportSecondSum++;
            if (reportSecondSum >= REPORT_INTERVAL) {
                report();
                reportSecondSum = 0;
            }
        }
    };

    private void report() {
        HttpUrl httpUrl = HttpUrl.parse(reportUrl);
        // An unparsable URL skips the request, yet playedTimeSum is still reset below.
        if (httpUrl != null) {
            reportBeanUpdater.update(reportBean);
            // Caps the reported progress: curProgress 500 with maxCurProgress 420 sends 420; the
            // default Integer.MAX_VALUE passes curProgress through.
            int reportCurProgress = Math.min(reportBean.maxCurProgress, reportBean.curProgress);
            httpUrl = httpUrl.newBuilder()
                    .addQueryParameter("userid", AccountManager.getInstance().getCurrentUserInfo().userId) // 用户id
                    .addQueryParameter("videoid", reportBean.videoId) // 视频id;
                    .addQueryParameter("timelen", reportBean.videoTimeLen + "") // 视频时长
                    .addQueryParameter("curtimelen", playedTimeSum + "") // 播放时长; 自从上次上报以来的播放时间总和
                    .addQueryParameter("curprogress", reportCurProgress + "") // 视频有效进度
                    .addQueryParameter("episodeid", reportBean.episodeId)
                    .addQueryParameter("app_version", "3")
                    .build();
            Request request = new Request.Builder()
                    .url(httpUrl)
                    .get()
                    .build();
            // Fire-and-forget: failures are ignored and the response is only closed to release the
            // connection.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    response.close();
                }
            });
            Log.d(TAG, "report: " + httpUrl);
        }
        playedTimeSum = 0;
    }

    public static class ReportBean {

        /*以下三个参数需要设置 开始*/
        public String videoId;  //视频的id
        public String episodeId;  //片集的id
        public int videoTimeLen;  //视频时长
        /*以下三个参数需要设置 结束*/

        /*以下两个参数需要由外部的的更新方动态设置 开始*/
        public int curProgress;  //设置当前视频播放的进度
        public int maxCurProgress = Integer.MAX_VALUE; // 最大播放进度，这个是避免在快进的时候进度变大了，造成不准确；
        /*以下两个参数需要由外部的的更新方动态设置 结束*/

        public interface Updater {

            /**
             * Called at the start of every report to update the bean before its fields are read.
             */
            void update(ReportBean bean);
        }
    }
}
