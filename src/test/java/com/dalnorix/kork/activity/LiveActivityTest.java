/*
 * Walks from the launcher to the Live tab and into a channel. setUp resets the install, makes
 * Wi-Fi the active network through Players.onWifi and starts the StandIns servers. Each media URL
 * is registered with ShadowMediaPlayer through Players.media before the test waits on it, so
 * Players.playing can compare it with the player's current URI. The guide is read from its adapter
 * items, and a tap on its first row must switch playback to the replay URL built from the channel,
 * the day text and the begin time.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.player.mvp.bean.PlayBill;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV from the app's Live tab: a channel plays from the stand-in, today's programme guide is
 * listed under it, and a past programme of the guide plays back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        FreshInstall.reset();
        Players.onWifi();
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
    }

    @After
    public void tearDown() throws Exception {
        app.close();
        servers.stop();
    }

    @Test
    public void aChannelPlaysAndListsItsGuide() throws Exception {
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        // Accepts the agreement; the Cancel prompt that follows is dismissed before the tabs are
        // used.
        app.click("btn_confirm");
        assertTrue(app.runUntil(() -> app.find("Cancel") != null, 30000));
        app.click("Cancel");
        assertTrue(app.runUntil(() -> app.find("Live") != null, 30000));
        View tab = app.find("Live");
        // The click goes to the tab label or to its first clickable ancestor.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        assertTrue(app.runUntil(() -> !Players.views(app.top().getWindow().getDecorView(), "home_live_inner_0").isEmpty(), 30000));

        Players.views(app.top().getWindow().getDecorView(), "home_live_inner_0").get(0).performClick();
        // peekNextStartedActivity reads the start intent without consuming it, so the channel id
        // can be taken from it while the activity still opens.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), opened.getComponent().getClassName());
        String channel = opened.getBundleExtra(PlayerActivity.TAG_BUNDLE).getString(PlayerActivity.TAG_VIDEO_ID);
        String live = Players.media(channel, "HD", "clip.mp4");
        assertTrue(app.runUntil(() -> Players.playing(app.top(), live), 30000));

        // Today's guide of the stand-in's channel (ch1: night, morning, noon, evening), the last of
        // the guide's day pages.
        assertTrue(app.runUntil(() -> app.texts().contains("Today"), 10000));
        assertTrue(servers.api.requests().toString().contains("get_playbill_by_days"));
        List<View> firstRows = Players.views(app.top().getWindow().getDecorView(), "liveplayback_bill_0");
        // Every day page has a row named liveplayback_bill_0, and the last one found is taken as
        // today's.
        View today = firstRows.get(firstRows.size() - 1);
        ListView guide = (ListView) today.getParent();
        List<String> programmes = new ArrayList<>();
        for (int i = 0; i < guide.getCount(); i++) {
            programmes.add(((PlayBill.Time) guide.getItemAtPosition(i)).getText());
        }
        assertEquals(Arrays.asList("كېچە", "ئەتىگەن", "چۈش", "كەچ"), programmes);
        assertTrue(app.texts().contains("كېچە"));

        // Today's first programme has begun: tapping it plays it back.
        PlayBill.Time first = (PlayBill.Time) guide.getItemAtPosition(0);
        // The replay id joins the channel, the first entry's day text and its begin with
        // underscores, and it is registered before the tap so the player can open it.
        String playback = Players.media(channel + "_" + first.getDayText() + "_" + first.getBegin(), "HD", "clip.mp4");
        // Clicks position 0 through the ListView itself, passing today's first row as the view, so
        // the guide's item listener receives it.
        guide.performItemClick(today, 0, guide.getItemIdAtPosition(0));
        assertTrue(app.runUntil(() -> Players.playing(app.top(), playback), 30000));
    }
}
