/*
 * Opens ColumnActivity directly with instance id "column_home" and waits for its column list. It
 * then follows the first row to ColumnListActivity and a video in that list to VodActivity. The
 * final checks read the bundle under PlayerActivity.TAG_BUNDLE that reaches the player screen: the
 * video id, the media assets id and the special id.
 */
package com.dalnorix.kork.page.home.column;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodActivity;
import com.dalnorix.kork.page.columnlist.ColumnListActivity;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A column page (the N36 column template of one instance): its columns, the special list a column
 * opens, and a video of that list.
 */
@RunWith(RobolectricTestRunner.class)
public class ColumnActivityTest {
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
    public void columnOpensItsSpecialListAndAVideo() throws Exception {
        // as the drawer or a column entry starts it (ColumnActivity.start)
        app.start(new Intent(RuntimeEnvironment.getApplication(), ColumnActivity.class).putExtra("instanceId", "column_home"));
        // the stand-in's home column page: the special, the two assets and one video
        assertTrue(app.runUntil(() -> app.find("rv_list") != null
                && ((RecyclerView) app.find("rv_list")).getAdapter().getItemCount() == 4, 20000));
        RecyclerView columns = (RecyclerView) app.find("rv_list");
        // The short run lets the list lay out its child views before getChildAt(0) is read.
        app.run(300);
        // Child 0 is the special's row, the row that opens ColumnListActivity.
        columns.getChildAt(0).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof ColumnListActivity && app.texts().contains("ئائىلە"), 10000));
        assertTrue(app.texts().toString(), app.texts().containsAll(java.util.Arrays.asList("تاللانغان", "تاغ يولى")));

        View item = app.find("ئائىلە");
        // The text view itself is not clickable, so the parents are climbed to the first clickable
        // ancestor, which receives the click.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        item.performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 5000));
        Bundle args = app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE);
        assertEquals("v3", args.getString(PlayerActivity.TAG_VIDEO_ID));
        assertEquals("tv_uya", args.getString(PlayerActivity.TAG_MEDIA_ASSETS_ID));
        // "s1" shows that the special's id travels with the video picked from the special's list.
        assertEquals("s1", args.getString(PlayerActivity.TAG_SPECIAL_ID));
    }
}
