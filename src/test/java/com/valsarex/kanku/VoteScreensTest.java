package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import org.junit.Test;

/**
 * Votes: the welcome picture leads to today's vote, a vote is counted once a day, and a video
 * opens from its details.
 */
public class VoteScreensTest extends OldServerTest {

    @Test
    public void aVoteIsCountedOnceAndTheVideoPlays() throws Exception {
        app.start(intent(VoteWelcomeActivity.class).putExtra("next", "投票")
                .putExtra("img", "http://media.example/media/poster.png").putExtra("btn", "http://media.example/media/poster.png"));
        app.run(300);
        app.click("pic");
        assertTrue(app.runUntil(() -> app.top() instanceof VoteListTodayActivity
                && ((GridView) app.top().findViewById(R.id.videoGridView)).getCount() == 2, 10000));
        GridView grid = app.top().findViewById(R.id.videoGridView);
        grid.getChildAt(0).findViewById(R.id.check).performClick();
        app.run(300);
        app.click("addVoteSubmit");
        assertTrue(app.runUntil(() -> app.find("addVoteSubmit").getVisibility() == View.GONE, 10000));
        assertEquals(6, server.state.votesOf("301"));
        assertTrue(app.texts().contains("6"));

        // a second vote from this device is refused
        app.start(intent(VoteListTodayActivity.class));
        app.run(1500);
        assertEquals(View.GONE, app.find("addVoteSubmit").getVisibility());

        // the details of a video, then its playing screen
        grid = app.top().findViewById(R.id.videoGridView);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.pic).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VoteInfoActivity, 5000));
        app.click("toPlaying");
        assertTrue(app.runUntil(() -> app.top() instanceof VotePlayingActivity
                && server.state.requests().toString().contains("play/mobilePlayInfo {"), 10000));
        assertTrue(server.state.requests().toString(), server.state.requests().toString().contains("contentid=302"));
    }
}
