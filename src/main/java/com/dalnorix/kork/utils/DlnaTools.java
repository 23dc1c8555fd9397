/*
 * Pushes the current playback to a set-top box through the DLNA multiscreen library.
 * buildDLNAPushParams turns MediaParams into a flat string map for a PushEvent, and pushToSTB
 * picks a target device, dispatches the event and reacts to the reply. On a reply containing "ok"
 * it opens the multiscreen controller screen. Otherwise, and when dispatch fails, it shows a
 * connection-error toast.
 */
package com.dalnorix.kork.utils;

import android.content.Context;

import com.dalnorix.kork.App;
import com.dalnorix.kork.activity.MultiscreenControllerActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.library.dlna.DeviceInfo;
import com.dalnorix.library.dlna.IEventDispatcher;
import com.dalnorix.library.dlna.MultiScreenManager;
import com.dalnorix.library.dlna.OnDispatchListener;
import com.dalnorix.library.dlna.event.PushEvent;
import com.valsarex.kanku.R;

import java.util.HashMap;
import java.util.Map;

public class DlnaTools {
    public static Map<String, String> buildDLNAPushParams(MediaParams mediaParams) {
        Map<String, String> pushParams = new HashMap<>();
        // Default id for every type; the VOD branch below overwrites it with the original id.
        pushParams.put("video_id", mediaParams.getVideoId());
        pushParams.put("ui_style", "");
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.LIVE) {
            pushParams.put("type", "live");
        } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD) {
            pushParams.put("type", "vod");
            // Integer division by 1000, then string concatenation; for example, 90500 becomes
            // "90".
            pushParams.put("init_play_pos", mediaParams.getRuntime().getMediaPosition() / 1000 + "");
            pushParams.put("video_index", mediaParams.getRuntime().getSelectedEpisodeIndex() + "");
            pushParams.put("video_id", mediaParams.getRuntime().getOriginalId());
        } else if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.PLAYBACK) {
            pushParams.put("type", "playback");
            pushParams.put("init_play_pos", mediaParams.getRuntime().getMediaPosition() / 1000 + "");
            // Missing day or time selections are sent as empty strings, so every playback push
            // carries the day, begin and time_len keys.
            if (mediaParams.getRuntime().getSelectedDay() != null)
                pushParams.put("day", mediaParams.getRuntime().getSelectedDay().getText());
            else
                pushParams.put("day", "");
            if (mediaParams.getRuntime().getSelectedTime() != null) {
                pushParams.put("begin", mediaParams.getRuntime().getSelectedTime().getBegin());
                pushParams.put("time_len", mediaParams.getRuntime().getSelectedTime().getTimeLen());
            } else {
                pushParams.put("begin", "");
                pushParams.put("time_len", "");
            }
        } else {
            // Any other video type, including a null one, is sent as "voda".
            pushParams.put("type", "voda");
        }
        return pushParams;
    }

    public static void pushToSTB(MediaParams mediaParams, final Context context) {
        //推送到机顶盒
        DeviceInfo currentDevice = MultiScreenManager.getInstance(App.instance).getCurrentDevice();
        // With no current device, the first multicast set-top box found is chosen and saved as
        // current, so later pushes reuse it. With no device at all, the method returns without any
        // feedback.
        if (currentDevice == null && MultiScreenManager.getInstance(App.instance).getMulticastStbDevices().size() > 0) {
            currentDevice = MultiScreenManager.getInstance(App.instance).getMulticastStbDevices().get(0);
            MultiScreenManager.getInstance(App.instance).setCurrentDevice(currentDevice);
        }

        if (currentDevice != null) {
            IEventDispatcher dispatcher = MultiScreenManager.getInstance(App.instance).getEventDispatcher();
            Map<String, String> pushParams = buildDLNAPushParams(mediaParams);
            dispatcher.dispatchEvent(currentDevice, new PushEvent(pushParams), new OnDispatchListener() {
                @Override
                public void onDispatchSuccess(String result) {
                    // The match ignores case and looks for a substring, so any reply containing
                    // "ok" anywhere counts as success.
                    if (result.toLowerCase().contains("ok")) {
                        MultiscreenControllerActivity.forward(context);
                    } else {
                        // Routes a reply without "ok" through the error path, so it shows the same
                        // toast as a failed dispatch.
                        onDispatchError(new IllegalStateException("Error:" + result.toString()));
                    }
                }

                @Override
                public void onDispatchError(Exception e) {
                    CustomToast.show(context, R.string.tips_error_connect);
                }
            });
        }
    }
}
