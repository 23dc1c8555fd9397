/*
 * Starts the app on a phone setup through FlowSteps, waits until the app holds a session with the
 * message server, then pushes a JSON message with servers.msg.send and follows what the app shows.
 * The first test checks the popup, the detail it opens and the message centre list. The second
 * test checks that a message arriving during edit mode clears the selection. Every send is
 * asserted to return 1 before any screen is checked.
 */
package com.dalnorix.kork.module.msg;

import android.view.ViewGroup;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.kork.activity.MsgDialogActivity;
import com.dalnorix.kork.page.msgcenter.MsgCenterActivity;
import com.dalnorix.kork.page.msgcenter.MsgDetailActivity;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A message the push server sends pops up over the app, opens its detail, and is listed in the
 * message centre.
 */
@RunWith(RobolectricTestRunner.class)
public class STCMsgModuleTest {
    private static final String POSTER = "http://127.0.0.1:57815/media/poster.png";
    /**
     * The message asks for a popup with an image show style, and both of its images point at the
     * poster served on port 57815. The second test builds its variants from this string by text
     * replacement, so the quoted "popup", "m1" and the title must stay written exactly as here.
     */
    private static final String MESSAGE = "{\"id\":\"m1\",\"level\":1,\"topic\":0,\"type\":0,\"title\":\"New films this week\","
            + "\"action\":\"m_open_message_detail\",\"action_params\":{},\"content\":{\"content\":\"\",\"image\":\"" + POSTER + "\"},"
            + "\"desc\":\"\",\"source\":\"\",\"send_time\":1700000000,\"expire_time\":\"\",\"sender\":{\"name\":\"Kanku\",\"image\":\"\"},"
            + "\"remind_style\":\"popup\",\"show_style\":\"image\",\"show_content\":{\"title\":\"\",\"image\":\"" + POSTER + "\",\"hide_time\":0}}";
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
    public void aPushedMessagePopsUpAndIsListed() throws Exception {
        steps.startApp();
        // The app connects to the address N1 gave and opens a session.
        assertTrue(steps.app.runUntil(() -> !servers.msg.sessions().isEmpty(), 10000));
        assertEquals(1, servers.msg.send(MESSAGE, null));
        assertTrue(steps.app.runUntil(() -> steps.app.top() instanceof MsgDialogActivity, 10000));

        steps.tap("iv_content");
        assertTrue(steps.app.top() instanceof MsgDetailActivity);
        // The detail fills its image container after loading, and one child matches the single
        // image in the message content.
        assertTrue(steps.app.runUntil(() -> ((ViewGroup) steps.app.find("layout_imgs")).getChildCount() == 1, 5000));
        steps.back();

        steps.tap("Me");
        steps.tap("Message center");
        assertTrue(steps.app.top() instanceof MsgCenterActivity);
        assertTrue(steps.waitFor("New films this week"));
        assertTrue(steps.app.texts().contains("Kanku"));
    }

    @Test
    public void aMessageArrivingWhileEditingLeavesNothingToDelete() throws Exception {
        steps.startApp();
        assertTrue(steps.app.runUntil(() -> !servers.msg.sessions().isEmpty(), 10000));
        // "none" replaces "popup" so that no dialog opens and the message centre stays on top
        // while messages arrive.
        String quiet = MESSAGE.replace("\"popup\"", "\"none\"");
        // The ids m11 and then m12 make each send a distinct message rather than a repeat of m1.
        assertEquals(1, servers.msg.send(quiet.replace("\"m1\"", "\"m11\""), null));
        steps.tap("Me");
        steps.tap("Message center");
        assertTrue(steps.waitFor("New films this week"));

        steps.tap("Edit");
        steps.tapRow("recycler_view", 0);
        assertTrue(steps.app.texts().contains("Delete (1)"));
        // The reload for the new message starts every row unchecked.
        assertEquals(1, servers.msg.send(quiet.replace("\"m1\"", "\"m12\"")
                .replace("New films this week", "Series of the month"), null));
        assertTrue(steps.waitFor("Series of the month"));
        // Before the reload one row was checked and the button read "Delete (1)"; now the delete
        // button is disabled and the toggle reads "Select all" again.
        assertFalse(steps.app.find("tv_delete").isEnabled());
        assertTrue(steps.app.texts().contains("Select all"));
    }
}
