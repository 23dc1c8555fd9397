/*
 * Pushes a message to the old API server, switches messages on in the settings screen and creates
 * MessageService, which stores the message through MsgDBHelper. The test then follows the message
 * through the count on "My messages", the list and the detail screen. Last, it reads the store
 * with two queries that differ only in their second argument, and expects the message to have
 * moved from one to the other.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.valsarex.kanku.database.MsgDBHelper;
import com.valsarex.kanku.service.MessageService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Messages: with messages switched on in the settings, a pushed message is fetched by the message
 * service, counted as unread in "My messages", listed, and read on its detail screen.
 */
public class MessageScreensTest extends OldServerTest {

    @Test
    public void aPushedMessageIsListedAndRead() throws Exception {
        // The message's videoInfo names series 201 with its episodes, as the detail screens take
        // them.
        server.state.push("{\"time\":\"2026-01-02 10:00\",\"type\":1,\"title\":\"New episode\","
                + "\"description\":\"Series one has a new part\",\"videoInfo\":{\"id\":\"201\",\"title\":\"Series one\",\"type\":3,\"subIds\":\"2011,2012\",\"down\":\"1\"}}");
        app.start(intent(SetActivity.class));
        app.click("sys_open_msg");
        // The service is created only after the switch is clicked, so it starts with messages on.
        Robolectric.buildService(MessageService.class).create();
        MsgDBHelper messages = new MsgDBHelper(context());
        assertTrue(app.runUntil(() -> messages.queryMsg(1, 0, 0, 30).size() == 1, 10000));

        app.click("mymessage_layout");
        app.run(500);
        // The count label reads 1 for the one fetched message.
        assertEquals("1", ((TextView) app.find("sub_msg_1")).getText().toString());
        app.click("relativeLayout2");
        app.run(500);
        assertTrue(app.texts().toString(), app.texts().contains("New episode"));
        ListView list = app.top().findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.run(500);
        assertTrue(app.top() instanceof MessageDetailActivity);
        assertTrue(app.texts().toString(), app.texts().contains("2026-01-02 10:00"));
        // Opening the detail changes the stored message, so the first query now finds it and the
        // earlier one finds none.
        assertEquals(1, messages.queryMsg(1, 1, 0, 30).size());
        assertEquals(0, messages.queryMsg(1, 0, 0, 30).size());
    }
}
