package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Votes: a channel and a banner of the main screen lead to today's vote, a vote is counted once
 * a day, a video opens from its details and the results show the top video; a contestant agrees
 * to the statement, gives their details with an ID card picture and likes, and uploads a video,
 * which waits for review in their uploads.
 */
public class VoteScreensTest extends OldServerTest {

    @Test
    public void aVoteIsCountedOnceAndTheVideoPlays() throws Exception {
        // the main screen offers today's vote as a channel and as a banner of the index
        app.start(intent(MainActivity.class));
        GridView channels = app.top().findViewById(R.id.channel_gridView);
        AdapterView<?> banners = (AdapterView<?>) app.find("gallery_id");
        assertTrue(app.runUntil(() -> channels.getCount() == 4 && ((ViewGroup) app.find("indexlayout_id")).getChildCount() == 4, 15000));
        channels.performItemClick(null, 3, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VoteListTodayActivity, 5000));
        app.top().finish();
        banners.performItemClick(null, 2, 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VoteWelcomeActivity, 5000));
        app.click("pic");
        assertTrue(app.runUntil(() -> app.top() instanceof VoteListTodayActivity
                && ((GridView) app.top().findViewById(R.id.videoGridView)).getCount() == 2, 10000));
        GridView grid = app.top().findViewById(R.id.videoGridView);
        grid.getChildAt(0).findViewById(R.id.check).performClick();
        app.run(300);
        app.click("addVoteSubmit");
        assertTrue(app.runUntil(() -> app.top().findViewById(R.id.addVoteSubmit).getVisibility() == View.GONE, 10000));
        assertEquals(6, server.state.votesOf("301"));
        assertTrue(app.texts().contains("6"));

        // a second vote from this device is refused
        app.start(intent(VoteListTodayActivity.class));
        app.run(1500);
        assertEquals(View.GONE, app.top().findViewById(R.id.addVoteSubmit).getVisibility());

        // the details of a video, then its playing screen
        grid = app.top().findViewById(R.id.videoGridView);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.pic).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VoteInfoActivity, 5000));
        app.click("toPlaying");
        assertTrue(app.runUntil(() -> app.top() instanceof VotePlayingActivity
                && server.state.requests().toString().contains("play/mobilePlayInfo {"), 10000));
        assertTrue(server.state.requests().toString(), server.state.requests().toString().contains("contentid=302"));

        // the results: the top video with its votes, and the past list
        app.start(intent(VoteGroupActivity.class));
        assertTrue(app.runUntil(() -> app.texts().contains("Clip one") && app.texts().contains("6") && app.texts().contains("Ann"), 5000));
        app.start(intent(VoteListHistoryActivity.class));
        assertTrue(app.runUntil(() -> ((GridView) app.top().findViewById(R.id.videoGridView)).getCount() == 2, 5000));
        // the vote list turns from today's list, which takes votes, to the past one
        app.start(intent(VoteListActivity.class));
        View votePanel = app.top().findViewById(R.id.bottomButtonPanel);
        assertTrue(app.runUntil(() -> votePanel.getVisibility() == View.VISIBLE, 5000));
        app.click("historyVote");
        assertTrue(app.runUntil(() -> votePanel.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void aContestantUploadsAVideo() throws Exception {
        logIn();
        app.start(intent(VoteMyVideoActivity.class));
        app.click("to_upload_button");
        assertTrue(app.runUntil(() -> app.top() instanceof AgreementActivity, 5000));
        app.click("upload_rb");
        app.click("submitButton");
        assertTrue(app.runUntil(() -> app.top() instanceof PersonalActivity, 5000));
        ((TextView) app.find("personal_idCard")).setText("11010519491231002X");
        ((TextView) app.find("personal_ed_phone")).setText(USER);
        File card = new File(context().getExternalFilesDir(null), "card.jpg");
        Files.write(card.toPath(), new byte[] {1, 2, 3});
        app.click("personla_inCord_im");
        pick(Uri.fromFile(card));
        app.click("personal_love");
        assertTrue(app.runUntil(() -> shadowOf(context()).getLatestPopupWindow() != null, 5000));
        View likes = shadowOf(context()).getLatestPopupWindow().getContentView();
        clickText(likes, "Dance");
        likes.findViewById(R.id.submitButton).performClick();
        app.click("submitButton");
        assertTrue(app.runUntil(() -> app.top() instanceof VoteUploadActivity, 5000));

        ViewGroup form = (ViewGroup) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("My dance");
        File video = new File(context().getExternalFilesDir(null), "dance.mp4");
        Files.write(video.toPath(), new byte[4096]);
        form.getChildAt(2).performClick();
        pick(Uri.fromFile(video));
        form.getChildAt(3).performClick();
        // my uploads list it, waiting for review
        assertTrue(app.runUntil(() -> app.top() instanceof VoteMyVideoActivity && ((ListView) app.find("myUploadVideos")).getCount() == 1
                && app.texts().contains(context().getString(R.string.status_waiting)), 10000));
        assertTrue(server.state.requests().stream().anyMatch(r -> r.startsWith("/api/upload/file ") && r.contains("video_name=My dance")));
    }

    /** The system's picker answers the screen's request with the chosen file. */
    private void pick(Uri chosen) {
        Intent request = shadowOf(context()).getNextStartedActivity();
        shadowOf(app.top()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
