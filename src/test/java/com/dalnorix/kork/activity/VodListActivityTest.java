/*
 * Opens VodListActivity directly with the extras the drawer would pass: a title, media_assets_id
 * and category_id. Each test waits for the label tabs and the category's videos from StandIns
 * servers, then taps through the list or the tabs. The second test restarts the servers on the
 * same ports part-way through, so that one label's first page fails, and then checks that showing
 * that label again asks for it anew.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A category list as the drawer opens it: the label tabs, the category's videos, and a video
 * that opens its player screen.
 */
@RunWith(RobolectricTestRunner.class)
public class VodListActivityTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void categoryListShowsItsVideosAndOpensOne() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), VodListActivity.class)
                .putExtra("title", "ھەرىكەت").putExtra("media_assets_id", "movie_uya").putExtra("category_id", "m1"));
        // the "all" tab and the movie labels; the action category holds two of the four videos
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().containsAll(
                Arrays.asList("全部", "2020", "高清", "تاغ يولى", "山路", "دەريا", "河流")), 20000));
        // Videos of other categories must be absent, so the list is filtered by category_id.
        assertTrue(app.texts().toString(), !app.texts().contains("كۈلكە") && !app.texts().contains("ئائىلە"));

        View name = app.find("دەريا");
        View item = name;
        // Climbs to the row directly under the AbsListView, so performItemClick gets the row and
        // its adapter position.
        while (!(item.getParent() instanceof AbsListView)) {
            item = (View) item.getParent();
        }
        AbsListView grid = (AbsListView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 5000));
        Bundle args = app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE);
        assertEquals("v4", args.getString(PlayerActivity.TAG_VIDEO_ID));
        assertEquals("movie_uya", args.getString(PlayerActivity.TAG_MEDIA_ASSETS_ID));
        // The category id given to the list is passed on into the player's bundle.
        assertEquals("m1", args.getString(PlayerActivity.TAG_CATEGORY_ID));
    }

    @Test
    public void aLabelWhoseFirstPageFailedAsksAgainWhenShownAgain() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), VodListActivity.class)
                .putExtra("title", "ھەرىكەت").putExtra("media_assets_id", "movie_uya").putExtra("category_id", "m1"));
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().containsAll(Arrays.asList("全部", "2020", "山路")), 20000));

        // The network is gone while the 2020 label is first shown, so its first page fails.
        servers.stop();
        tap("2020");
        // Two seconds let the failed request end before the servers return.
        app.run(2000);
        // The field now holds the new servers, so tearDown stops these and not the stopped pair.
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        // Switching away and back shows the 2020 label again, which is what should send the
        // request again.
        tap("全部");
        tap("2020");
        // The new server's log starts empty, so any labels request in it was sent after the
        // restart.
        assertTrue(servers.api.requests().toString(), app.runUntil(
                () -> servers.api.requests().toString().contains("get_media_assets_item_by_labels_v2"), 5000));
    }

    private void tap(String text) throws Exception {
        View view = app.find(text);
        // The text sits inside a tab or row that handles the tap, so the loop climbs to the first
        // clickable parent; run(300) then lets the click take effect.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.run(300);
    }
}
