/*
 * Sends the notification-opened broadcast straight to the app's own package, as the push library
 * would, and follows the screens that open through AppRunner. The "type" field of the extras JSON
 * picks the target. Type "3" with a name, media and category ids leads to the vote screen. Type
 * "4" with a url and website leads to the image page. The first broadcast arrives with nothing
 * running, so the start's dialogs must be cleared first; the second arrives while the app is in
 * front.
 */
package com.dalnorix.kork.module;

import android.content.Intent;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.activity.JPushImageActivity;
import com.dalnorix.kork.activity.MainActivity;
import com.dalnorix.kork.activity.NoticeRegistDialogActivity;
import com.dalnorix.kork.activity.VoteActivity;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An opened push notification: with the app not running it starts the app, which then opens the
 * message's target (a vote theme); with the app in front the target (an image page) opens at once.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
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

    private static void notificationOpened(String extras) {
        // setPackage limits the broadcast to this app's receivers, and the extras string goes
        // unchanged under the library's EXTRA_EXTRA key.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
    }

    @Test
    public void openedNotificationOpensItsTarget() throws Exception {
        notificationOpened("{\"type\":\"3\",\"name\":\"Action vote\",\"mediaAssetsId\":\"movie_uya\",\"categoryId\":\"m1\"}");
        app.run(500);
        // The top screen is MainActivity and not the vote screen, which shows the opened
        // notification starts the app first.
        assertEquals(MainActivity.class, app.top().getClass());
        app.click("btn_confirm");
        // The start's notice to register may come on top first; a person closes it.
        assertTrue(app.runUntil(() -> {
            if (app.top() instanceof NoticeRegistDialogActivity) {
                app.click("Cancel");
            }
            return app.top() instanceof VoteActivity;
        }, 20000));
        assertTrue(app.runUntil(() -> app.texts().contains("Action vote"), 5000));

        notificationOpened("{\"type\":\"4\",\"url\":\"http://127.0.0.1:57815/media/poster.png\",\"website\":\"example.org\"}");
        assertTrue(app.runUntil(() -> app.top() instanceof JPushImageActivity, 5000));
        assertEquals("http://127.0.0.1:57815/media/poster.png", app.top().getIntent().getStringExtra(JPushImageActivity.TAG_URL));
        assertEquals("http://example.org", app.top().getIntent().getStringExtra(JPushImageActivity.TAG_WEBSITE));
    }
}
