/*
 * Plays VOD under Robolectric against StandIns servers. Each test first calls FreshInstall.reset
 * and Players.onWifi, then starts the servers, and closes the app before stopping them. Player
 * screens open either from a home poster or directly through PlayerActivity.forwardNewTask with a
 * Builder. Players.media builds the expected media for a video, quality and file, and
 * Players.playing compares it with what the top activity plays. Tests also check the presence and
 * order of named API calls in the server's request log.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.stub.server.StandIns;
import com.valsarex.kanku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * VOD playback: a poster of the home tab plays its first episode from the stand-in, switching the
 * episode and the quality changes what plays, and a refused auth ends in the buy prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class VodActivityTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        // Install state and Wi-Fi are set before anything starts, so every test begins from the
        // same state.
        FreshInstall.reset();
        Players.onWifi();
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
    }

    @After
    public void tearDown() throws Exception {
        // The app closes while the servers still answer, so requests sent on leaving a player do
        // not fail.
        app.close();
        servers.stop();
    }

    @Test
    public void aHomePosterPlaysItsFirstEpisode() throws Exception {
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        // btn_confirm accepts the first-run dialog and Cancel dismisses the prompt that follows,
        // after which the home tab's posters can load.
        app.click("btn_confirm");
        assertTrue(app.runUntil(() -> app.find("Cancel") != null, 30000));
        app.click("Cancel");
        assertTrue(app.runUntil(() -> !Players.views(app.top().getWindow().getDecorView(), "iv_poster").isEmpty(), 30000));

        ((View) Players.views(app.top().getWindow().getDecorView(), "iv_poster").get(0).getParent()).performClick();
        // peekNextStartedActivity reads the launch without taking it, so the player still starts
        // and the test learns which video the poster carried.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(VodActivity.class.getName(), opened.getComponent().getClassName());
        String videoId = opened.getBundleExtra(PlayerActivity.TAG_BUNDLE).getString(PlayerActivity.TAG_VIDEO_ID);
        // The first episode's id is the video id plus "e1", so video "v1" gives "v1e1".
        String firstEpisode = Players.media(videoId + "e1", "HD", "clip.m3u8");

        assertTrue(app.runUntil(() -> Players.playing(app.top(), firstEpisode), 30000));
        // Auth first (N51A7), then the play address (N51A8).
        String requests = servers.api.requests().toString();
        int auth = requests.indexOf("check_auth_by_media");
        // If the play-address call is absent, indexOf gives -1 and auth < -1 fails, so this checks
        // both presence and order.
        assertTrue(requests, auth >= 0 && auth < requests.indexOf("check_auth_and_get_media_by_media"));
    }

    @Test
    public void aVideoOpenedAgainResumesWhereItWasLeft() throws Exception {
        String episode = Players.media("v1e1", "HD", "clip.m3u8");
        PlayerActivity.forwardNewTask(RuntimeEnvironment.getApplication(),
                new PlayerActivity.Builder(MediaParams.VideoType.VOD, "v1", "movie_uya", "m1").create());
        // Waits past 8000 ms of playback, so a saved position is clearly away from the start.
        assertTrue(app.runUntil(() -> Players.playing(app.top(), episode)
                && Players.player(app.top()).getCurrentPosition() > 8000, 30000));
        long left = Players.player(app.top()).getCurrentPosition();
        app.top().finish();
        // Leaving saves the play record (its position in ms) at the stand-in.
        assertTrue(app.runUntil(() -> app.top() == null
                && servers.api.requests().toString().contains("add_playlist_v2"), 10000));
        // An extra second lets the saved record settle before the same video is opened again.
        app.run(1000);

        PlayerActivity.forwardNewTask(RuntimeEnvironment.getApplication(),
                new PlayerActivity.Builder(MediaParams.VideoType.VOD, "v1", "movie_uya", "m1").create());
        assertTrue(app.runUntil(() -> Players.playing(app.top(), episode)
                && Players.player(app.top()).getCurrentPosition() > 0, 30000));
        long position = Players.player(app.top()).getCurrentPosition();
        // Accepts a resume from 1 s before the left position up to 5 s after it, for example left
        // 8500 allows 7500 to 13499.
        assertTrue("left at " + left + ", resumed at " + position, position >= left - 1000 && position < left + 5000);
    }

    @Test
    public void switchingEpisodeAndQualityChangesWhatPlays() throws Exception {
        String episode1 = Players.media("v3e1", "HD", "clip.m3u8");
        String episode2 = Players.media("v3e2", "HD", "clip.m3u8");
        String episode2Std = Players.media("v3e2", "STD", "clip.m3u8");
        PlayerActivity.forwardNewTask(RuntimeEnvironment.getApplication(),
                new PlayerActivity.Builder(MediaParams.VideoType.VOD, "v3", "tv_uya", "t1").create());
        assertTrue(app.runUntil(() -> Players.playing(app.top(), episode1), 30000));
        // The guide overlay may not be shown; when present it is dismissed so it doesn't cover the
        // episode list.
        if (app.find("view_guide") != null) {
            app.click("view_guide");
        }

        // The second episode of the episode list under the player.
        Players.views(app.top().getWindow().getDecorView(), "vodplayinfo_episode_1").get(0).performClick();
        assertTrue(app.runUntil(() -> Players.playing(app.top(), episode2), 30000));

        // Full screen, then the quality menu of the player's bar.
        showBars("player_chk_fullscreen");
        app.click("player_chk_fullscreen");
        app.run(500);
        // The fullscreen switch must turn the screen to landscape before the quality menu is used.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, app.top().getResources().getConfiguration().orientation);
        showBars("player_quality_menu");
        Players.views(app.top().getWindow().getDecorView(), "player_quality_menu").get(0).performClick();
        app.run(200);
        // Menu entries are labelled with toUygString, so the STD item is found by that text.
        app.click(MediaParams.QualityType.STD.toUygString());
        assertTrue(app.runUntil(() -> Players.playing(app.top(), episode2Std), 30000));
    }

    /** A tap on the player shows its bars when the given control isn't shown. */
    private void showBars(String control) throws Exception {
        // Tapping player_control_view shows the bars; the tap is only made when the control is
        // hidden.
        View found = Players.views(app.top().getWindow().getDecorView(), control).get(0);
        if (!found.isShown()) {
            Players.tap(app.find("player_control_view"));
            app.run(200);
        }
    }

    @Test
    public void aRefusedAuthEndsThePreviewWithTheBuyPrompt() throws Exception {
        String preview = Players.media("v2e1", "HD", "clip.m3u8");
        PlayerActivity.forwardNewTask(RuntimeEnvironment.getApplication(),
                new PlayerActivity.Builder(MediaParams.VideoType.VOD, "v2", "movie_uya", "m2").create());
        assertTrue(app.runUntil(() -> Players.playing(app.top(), preview), 30000));
        String prompt = app.top().getString(R.string.txt_vip_channel_tips);
        assertTrue(app.runUntil(() -> app.texts().contains(prompt), 30000));

        // Once the prompt shows, playback has stopped and the VIP-or-login view is visible.
        assertFalse(Players.player(app.top()).isPlaying());
        assertTrue(app.find("player_tips_go_vip_or_login").isShown());
        String requests = servers.api.requests().toString();
        assertTrue(requests, requests.contains("check_auth_by_media") && requests.contains("apply_preview_play"));
        // The refused auth means the play-address call is never made; the preview came through
        // apply_preview_play instead.
        assertFalse(requests, requests.contains("check_auth_and_get_media_by_media"));
    }
}
