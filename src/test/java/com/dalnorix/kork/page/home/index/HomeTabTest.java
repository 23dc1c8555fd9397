package com.dalnorix.kork.page.home.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.activity.NoticeRegistDialogActivity;
import com.dalnorix.kork.activity.PlayerActivity;
import com.dalnorix.kork.activity.VodActivity;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The home tab from the app's start: tabs, carousel and category rows from the stand-in's page
 * templates, and a poster that opens its video.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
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
    public void homeShowsRowsAndAPosterOpensItsVideo() throws Exception {
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        // a first start as a guest ends with the notice to register, which the user dismisses
        assertTrue(app.runUntil(() -> app.top() instanceof NoticeRegistDialogActivity, 40000));
        app.click("Cancel");
        // The movie tab: the action row (title "zh name") with its two videos, and the hot search word.
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("动作 ھەرىكەت")
                && app.texts().contains("河流"), 20000));
        List<String> texts = app.texts();
        for (String text : new String[]{"كىنو", "电影", "تېلېۋىزىيە", "تاغ يولى", "山路", "دەريا"}) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }

        View poster = app.find("دەريا");
        while (!poster.isClickable()) {
            poster = (View) poster.getParent();
        }
        poster.performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 5000));
        Bundle args = app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE);
        assertEquals("v4", args.getString(PlayerActivity.TAG_VIDEO_ID));
        assertEquals("movie_uya", args.getString(PlayerActivity.TAG_MEDIA_ASSETS_ID));
        assertEquals("m1", args.getString(PlayerActivity.TAG_CATEGORY_ID));
    }
}
