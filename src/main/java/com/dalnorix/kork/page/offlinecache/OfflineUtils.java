/*
 * Starts playback of a cached episode and picks the route by network state. With no network, a
 * logged-in user gets the offline player for mediaId and anyone else gets a login toast. Otherwise
 * the online VOD player opens at the given episode index and quality, with caching enabled.
 */
package com.dalnorix.kork.page.offlinecache;

import android.content.Context;

import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.page.offlinecache.player.OfflinePlayerActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.NetworkMonitorReceiver;
import com.valsarex.kanku.R;

public class OfflineUtils {

    public static void play(Context context, String videoId,  String mediaAssetsId,  String categoryId, int episodeIndex, MediaParams.QualityType quality, String mediaId) {
        int networkType = NetworkMonitorReceiver.getNetworkType(context);
        // Only the offline branch uses mediaId; the online branch ignores it and builds its
        // request from the other IDs.
        if (networkType == NetworkMonitorReceiver.NETWORK_NONE) {
            if (AccountManager.getInstance().isUserLogin()) {
                OfflinePlayerActivity.start(context, mediaId);
            } else {
                CustomToast.show(context, R.string.please_login);
            }
        } else {
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaAssetsId, categoryId)
                    .setVideoIndex(episodeIndex)
                    .quality(quality)
                    .useCache(true);
            PlayerActivity.forward(context, builder.create());
        }
    }
}
