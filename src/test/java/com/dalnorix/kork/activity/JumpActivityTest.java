package com.dalnorix.kork.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The kork:// deep link: with the app not running it starts the main screen and opens the linked
 * episode in the player over it; with the app running a live link opens the live player at once.
 */
@RunWith(RobolectricTestRunner.class)
public class JumpActivityTest {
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
    public void linkOpensThePlayer() throws Exception {
        app.start(new Intent(Intent.ACTION_VIEW,
                Uri.parse("kork://play?v_id=v3&v_media_id=tv_uya&v_category_id=t1&v_type=0&v_idx=1&v_media_name=yijiaren")));
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 10000));
        // Waits a further 500 ms to check that the player stays on top and is not replaced.
        app.run(500);
        assertTrue(app.top() instanceof VodActivity);
        Bundle args = app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE);
        assertEquals("v3", args.getString(PlayerActivity.TAG_VIDEO_ID));
        assertEquals("tv_uya", args.getString(PlayerActivity.TAG_MEDIA_ASSETS_ID));
        // v_idx=1 in the link arrives in the bundle as the int 1.
        assertEquals(1, args.getInt(PlayerActivity.TAG_VIDEO_INDEX));
        app.top().finish();
        // Finishing the player must reveal MainActivity, which shows that the link also started
        // the main screen beneath it.
        app.run(300);
        assertTrue(app.top() instanceof MainActivity);

        // This link has v_type=1 where the first had 0, and it leads to LiveActivity.
        app.start(new Intent(Intent.ACTION_VIEW, Uri.parse("kork://play?v_id=ch1&v_media_id=TimeShift_uya&v_category_id=L1&v_type=1")));
        assertTrue(app.runUntil(() -> app.top() instanceof LiveActivity, 10000));
        assertEquals("ch1", app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE).getString(PlayerActivity.TAG_VIDEO_ID));
    }
}
