/*
 * Pairs a playable address from a play response with its result state and reason; formatVideoUri
 * builds it and isVideoUrlValidate checks it.
 */
package com.dalnorix.kork.player.mvp.bean;

import android.net.Uri;
import android.text.TextUtils;

import com.dalnorix.kork.entity.N51A8ApplyPlay;

import org.pinwheel.agility.util.BaseUtils;

public class VideoUri {
    public Uri uri;
    public int state;
    public String reason;

    public VideoUri(Uri uri, int state, String reason) {
        this.uri = uri;
        this.state = state;
        this.reason = reason;
    }

    /**
     * Returns null unless result, video, index and media are all present.
     */
    public static VideoUri formatVideoUri(N51A8ApplyPlay.Response response) {
        VideoUri videoUri = null;
        if (response != null && response.result != null && response.video != null && response.video.index != null) {
            N51A8ApplyPlay.Response.Media media = response.video.index.media;
            if (media != null) {
                // Uses url_backup when url is null or empty; with neither, the Uri is null.
                String url = TextUtils.isEmpty(media.url) ? media.url_backup : media.url;
                Uri uri = url == null ? null : Uri.parse(url);
                // The state is parsed from the result's text, with 0 passed as the default.
                videoUri = new VideoUri(uri, BaseUtils.string2Int(response.result.state, 0), response.result.reason);
            }
        }
        return videoUri;
    }

    public static boolean isVideoUrlValidate(VideoUri videoUri) {
        // Counts as valid only with a non-empty Uri and state 0; any other state fails.
        if (videoUri == null || videoUri.uri == null || TextUtils.isEmpty(videoUri.uri.toString()) || videoUri.state != 0) {
            return false;
        } else {
            return true;
        }
    }
}
