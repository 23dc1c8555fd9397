/*
 * Tests favourites through FlowSteps against the StandIns servers; setUp starts the servers and
 * calls FlowSteps.phone before each test, and each test begins with startApp. The first test
 * favourites a video from the player and removes it from the user centre list in edit mode. The
 * second adds a favourite directly through APIManager while the empty list is open, then leaves
 * the list for another screen and returns, and expects the video to be listed.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.view.View;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.kork.entity.N40AAddVideo;
import com.dalnorix.kork.entity.N40AVideoList;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pinwheel.agility.net.HttpClientAgent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * Favourites: a video added from the player shows in the user centre's list, and is removed there
 * in edit mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest {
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
    public void aVideoAddedFromThePlayerIsListedAndRemoved() throws Exception {
        steps.startApp();
        steps.openVideo(0, "تاغ يولى", "山路");
        assertTrue(steps.waitFor("تاغ يولى"));
        steps.tap("btn_collect");
        View collect = steps.app.find("btn_collect");
        // Waits up to 5 s for the button to turn selected, so back is not pressed before the
        // favourite is recorded.
        assertTrue(steps.app.runUntil(collect::isSelected, 5000));
        steps.back();

        steps.tap("Me");
        steps.tap("Favourites");
        assertTrue(steps.waitFor("تاغ يولى"));

        steps.tap("Edit");
        // In edit mode the row tap marks the first row for tv_delete.
        steps.tapItem("list", 0);
        steps.tap("tv_delete");
        steps.tap("OK");
        assertTrue(steps.waitFor("No videos"));
        // The request log serves as the failure message, so a miss shows what was sent.
        assertTrue(servers.api.requests().toString(), servers.api.requests().toString().contains("delete_collect_v2"));
    }

    @Test
    public void aFavouriteAddedWhileTheEmptyListIsOpenShowsOnReturn() throws Exception {
        steps.startApp();
        steps.tap("Me");
        steps.tap("Favourites");
        assertTrue(steps.waitFor("No videos"));
        // Lets the list screen settle for 1.5 s so its first, empty load is done before the
        // favourite is added.
        steps.app.run(1500);

        // the video is added to the favourites while the screen is left for another
        final boolean[] added = {false};
        // A one-element array lets the anonymous adapter set a flag that the test can then poll.
        N40AAddVideo add = new N40AAddVideo(N40AAddVideo.FUNC_COLLECT);
        add.nns_video_id = "v1";
        add.nns_media_asset_id = "movie_uya";
        add.nns_category_id = "m1";
        add.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N40AVideoList>() {
            @Override
            public void onDeliverSuccess(N40AVideoList list) {
                added[0] = true;
            }

            @Override
            public void onDeliverError(Exception e) {
            }
        });
        APIManager.getInstance().execute(add);
        assertTrue(steps.app.runUntil(() -> added[0], 10000));
        // Opening SettingActivity over the list and backing out returns to the list screen, and
        // the last assertion expects the added video to show then.
        steps.app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        steps.app.run(300);
        steps.back();

        assertTrue(steps.app.texts().toString(), steps.waitFor("تاغ يولى"));
    }
}
