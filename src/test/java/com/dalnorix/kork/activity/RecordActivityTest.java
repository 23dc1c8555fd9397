/*
 * Plays a video to its end through FlowSteps against the StandIns servers. It then checks that the
 * watch history lists the video and that an add_playlist_v2 request was sent. Finally it checks
 * that deleting the entry in edit mode empties the list.
 */
package com.dalnorix.kork.activity;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Watch history: a video played to its end shows in the history list, and is deleted there in edit
 * mode.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    private StandIns servers;
    private FlowSteps steps;

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        steps = new FlowSteps(servers);
        FlowSteps.phone();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void aWatchedVideoShowsInHistory() throws Exception {
        steps.startApp();
        steps.openVideo(0, "تاغ يولى", "山路");
        // The 6 s clip plays to its end.
        assertTrue(steps.app.runUntil(() -> steps.app.texts().contains("Replay"), 15000));
        steps.back();

        steps.tap("Me");
        steps.tap("Watch history");
        assertTrue(steps.waitFor("تاغ يولى"));
        assertTrue(servers.api.requests().toString().contains("add_playlist_v2"));

        steps.tap("Edit");
        steps.tapItem("list", 0);
        steps.tap("tv_delete");
        steps.tap("OK");
        assertTrue(steps.waitFor("No videos"));
        // Beyond the empty message, the title must be gone from the screen's texts.
        assertFalse(steps.app.texts().contains("تاغ يولى"));
    }
}
