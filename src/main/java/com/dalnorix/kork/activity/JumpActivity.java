/*
 * Entry point for "kork" scheme links, which open the player and then close this screen at once.
 * It reads the video id, media id, category, index, type and name from the URI's query parameters.
 * If no other screen is alive it starts MainActivity first, then opens the player in a new task.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalnorix.kork.App;
import com.dalnorix.kork.player.mvp.bean.MediaParams;

import org.pinwheel.agility.util.BaseUtils;

public class JumpActivity extends BaseActivity {

    /**
     * These start as empty strings but become null when the link lacks a parameter, because
     * getQueryParameter returns null for an absent key.
     */
    private String videoId = "";
    private String mediaId = "";
    private String categoryId = "";
    private String videoIndex = "";
    private String videoType = "";
    private String videoName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromIntent();
        // A count of 1 or less means only this screen is alive, so the main screen is launched
        // under the player; otherwise the player opens over the existing stack.
        if (App.instance.getAliveActivityNumber() <= 1) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        openPlayByWeb();
        // finish() keeps this pass-through screen out of the back stack.
        finish();
    }


    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String scheme = intent.getScheme();
            // The scheme check ignores case. Any other scheme, or a missing URI, leaves every
            // field at its empty default.
            if ("kork".equalsIgnoreCase(scheme)) {
                if (intent.getData() != null) {
                    Uri uri = intent.getData();
                    videoId = uri.getQueryParameter("v_id");
                    mediaId = uri.getQueryParameter("v_media_id");
                    categoryId = uri.getQueryParameter("v_category_id");
                    videoIndex = uri.getQueryParameter("v_idx");
                    videoType = uri.getQueryParameter("v_type");
                    videoName= uri.getQueryParameter("v_media_name");

                }
            }
        }
    }


    private void openPlayByWeb() {
        // Only a v_type of exactly "0" opens VOD, with v_idx converted to an index and 0 as the
        // fallback value. Any other value, including a missing one, opens LIVE with no index.
        if ("0".equals(videoType)) {
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.VOD, videoId, mediaId, categoryId);
            builder.setVideoName(videoName).setVideoIndex(BaseUtils.string2Int(videoIndex, 0));
            PlayerActivity.forwardNewTask(JumpActivity.this, builder.create());
        } else {
            PlayerActivity.Builder builder = new PlayerActivity.Builder(MediaParams.VideoType.LIVE, videoId, mediaId, categoryId);
            builder.setVideoName(videoName);
            PlayerActivity.forwardNewTask(JumpActivity.this, builder.create());
        }
    }

}
