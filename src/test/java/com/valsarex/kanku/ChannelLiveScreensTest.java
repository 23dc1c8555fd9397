/*
 * Uses the app and server fields inherited from OldServerTest to drive channel and live screens.
 * The first test opens a channel's film tabs and a film, then adds a channel to the list kept
 * under myChannel in SystemSetDBHelper. The second picks a live channel on MainActivity's live
 * tab, then plays from a live programme's details. The third stops the server and checks that play
 * without an address stays on the details.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.cyberplayer.core.BVideoView;
import com.valsarex.kanku.database.SystemSetDBHelper;

import org.junit.Test;

/**
 * Channels and live: a channel's tabs list its films and a film opens; a channel is added to
 * mine; a live channel picked on the main screen's live tab plays; a live programme's details.
 */
public class ChannelLiveScreensTest extends OldServerTest {

    @Test
    public void aChannelListsItsFilmsAndOneIsAdded() throws Exception {
        app.start(intent(ChannelDetailActivity.class).putExtra("path", "http://media.example/portal/channel/films/index.json")
                .putExtra("title", "Films"));
        assertTrue(app.runUntil(() -> app.texts().contains("New films") && app.texts().contains("Film two"), 10000));
        assertTrue(app.texts().contains("Classics"));
        // nothing covers the films
        assertEquals(View.GONE, app.find("load_limit_view").getVisibility());
        app.click("imgTwo");
        assertTrue(app.runUntil(() -> app.top() instanceof NewVideoDetailActivity, 5000));
        // The film opened through imgTwo reaches the detail screen with id 102.
        assertEquals("102", app.top().getIntent().getStringExtra("id"));

        SystemSetDBHelper settings = SystemSetDBHelper.getHelper(context());
        settings.put("myChannel", "1,3,4");
        app.start(intent(ChooseChannelActivity.class));
        // channels 1, 3 and 4 are mine already: only channel 2 is offered
        GridView offered = app.top().findViewById(R.id.channel_gridView);
        assertTrue(app.runUntil(() -> offered.getCount() == 1, 10000));
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        app.run(300);
        // The chosen channel is appended after the ones already kept: 1,3,4 becomes 1,3,4,2.
        assertEquals("1,3,4,2", settings.get("myChannel"));
    }

    @Test
    public void aLiveChannelPlaysAndAProgrammeShowsItsDetails() throws Exception {
        app.start(intent(MainActivity.class));
        // The live tab is ready once allLivePanel holds three children; rightPanel then opens the
        // channel with liveId l1.
        assertTrue(app.runUntil(() -> ((LinearLayout) app.top().findViewById(R.id.allLivePanel)).getChildCount() == 3, 15000));
        app.click("rightPanel");
        assertTrue(app.runUntil(() -> app.top() instanceof NewLiveDetailActivity, 10000));
        assertEquals("l1", app.top().getIntent().getStringExtra("liveId"));
        BVideoView live = app.top().findViewById(R.id.video_view);
        assertTrue(app.runUntil(live::isPlaying, 10000));

        app.start(intent(LivingDetailActivity.class).putExtra("id", "l2").putExtra("title", "Sports"));
        // Besides the two texts, the wait needs the play-info request to have reached the server,
        // so the play address has been asked for before playBtn is clicked.
        assertTrue(app.runUntil(() -> app.texts().contains("Sports TV") && app.texts().contains("Urumqi")
                && server.state.requests().toString().contains("play/mobiLelivePlayInfo {"), 10000));
        app.run(500);
        app.click("playBtn");
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity, 5000));
    }

    @Test
    public void playWithoutAPlayAddressStaysOnTheLiveDetails() throws Exception {
        // the server can't be reached, so no play address arrives
        server.stop();
        app.start(intent(LivingDetailActivity.class).putExtra("id", "l2").putExtra("title", "Sports"));
        app.run(1000);
        app.click("playBtn");
        app.run(300);
        assertTrue(app.top() instanceof LivingDetailActivity);
    }
}
