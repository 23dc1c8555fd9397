/*
 * Drives the vote screen through AppRunner against StandIns servers that are started before each
 * test on ports 57815 and 57816 and stopped after it. The one test follows a single sequence: it
 * waits for the daily count, opens the list, votes three times while checking the toasts and the
 * shown count, then votes again after the popup is dismissed. Each wait polls with runUntil for up
 * to 10 seconds, so a slow answer is tolerated but a missing one fails.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.Toasts;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voting: the screen tells the votes left today, lists the theme's videos, a vote raises the
 * video's count and tells what is left; with no vote left, the share board opens instead and the
 * count stays.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {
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

    /**
     * Returns the newest popup window Robolectric recorded for the application, or null while none
     * has been shown; the wait after the third vote relies on that null.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void voteUntilNoneIsLeft() throws Exception {
        app.start(new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra(VoteActivity.TAG_TITLE, "Action vote")
                .putExtra(VoteActivity.TAG_ID_MEDIA, "movie_uya")
                .putExtra(VoteActivity.TAG_ID_CATEGORY, "m1"));
        // The count comes from a server answer, so the visible texts are polled instead of
        // asserted at once.
        assertTrue(app.runUntil(() -> app.texts().contains("You have 3 votes left today"), 10000));
        app.click("Vote");
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("تاغ يولى"), 10000));
        assertTrue(app.texts().toString(), app.texts().contains("Action vote"));
        TextView votes = (TextView) app.find("txt_vote_num");
        // Before any vote the count reads "0", the base for the later "1" and "3".
        assertEquals("0", votes.getText().toString());

        app.click("btn_vote");
        assertTrue(app.runUntil(() -> "Voted. 2 votes left today".equals(Toasts.latest()), 10000));
        assertEquals("1", ((TextView) app.find("txt_vote_num")).getText().toString());
        app.click("btn_vote");
        assertTrue(app.runUntil(() -> "Voted. 1 votes left today".equals(Toasts.latest()), 10000));
        // Three votes were left at the start and each tap uses one, so this third tap uses the
        // last vote and the count should reach 3.
        app.click("btn_vote");
        // The last vote counts, and the share board offers more.
        assertTrue(app.runUntil(() -> popup() != null, 10000));
        assertEquals("3", ((TextView) app.find("txt_vote_num")).getText().toString());
        // Dismissing the popup means the next isShowing check can only pass if the fourth tap
        // shows it again.
        popup().dismiss();

        app.click("btn_vote");
        assertTrue(app.runUntil(() -> popup().isShowing(), 10000));
        // The count staying at 3 shows that a tap with no votes left does not add a vote.
        assertEquals("3", ((TextView) app.find("txt_vote_num")).getText().toString());
    }
}
