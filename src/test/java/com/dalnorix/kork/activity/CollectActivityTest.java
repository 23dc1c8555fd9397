package com.dalnorix.kork.activity;

import android.view.View;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(steps.app.runUntil(collect::isSelected, 5000));
        steps.back();

        steps.tap("Me");
        steps.tap("Favourites");
        assertTrue(steps.waitFor("تاغ يولى"));

        steps.tap("Edit");
        steps.tapItem("list", 0);
        steps.tap("tv_delete");
        steps.tap("OK");
        assertTrue(steps.waitFor("No videos"));
        assertTrue(servers.api.requests().toString(), servers.api.requests().toString().contains("delete_collect_v2"));
    }
}
