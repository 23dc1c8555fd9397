package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import com.baidu.cyberplayer.core.BVideoView;
import com.valsarex.common.service.FileService;
import com.valsarex.kanku.database.PlayHistoryDBHelper;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Watch history and downloads: a watched film is listed and opens again; a film downloaded from
 * its detail screen moves from downloading to downloaded and plays from the file; the phone's own
 * videos are listed.
 */
public class HistoryDownloadScreensTest extends OldServerTest {

    @Test
    public void aWatchedFilmIsListedAndOpens() throws Exception {
        logIn();
        InterfaceUtils.addPlayHistory(INTERFACE, null, "102", 1, 600);
        app.start(intent(WatchHistoryActivity.class));
        assertTrue(app.runUntil(() -> app.texts().contains("Film two"), 10000));
        app.click("history_img");
        assertTrue(app.runUntil(() -> app.top() instanceof NewVideoDetailActivity, 5000));
        assertEquals("102", app.top().getIntent().getStringExtra("id"));
    }

    @Test
    public void aPlayPositionIsKeptBesideTheSettings() {
        new SystemSetDBHelper(context()).put("lastLoginUserName", USER);
        PlayHistoryDBHelper history = new PlayHistoryDBHelper(context());
        ContentValues values = new ContentValues();
        values.put("resourceId", "101");
        values.put("position", 8375);
        history.insert(values);
        assertEquals(8375, history.queryByResourceId("101").getPosition());
    }

    @Test
    public void theDownloadsScreenIsMadeAgainWithItsTabs() throws Exception {
        // the system makes the screen again (a turn, or after the process was ended), restoring
        // its tabs from the saved state; the edit control follows the downloaded tab's list
        ActivityController<LeaveActivity> leave = Robolectric.buildActivity(LeaveActivity.class, intent(LeaveActivity.class)).setup();
        app.run(500);
        leave.recreate();
        ListView downloaded = leave.get().findViewById(R.id.downloaded_list);
        View editControl = leave.get().findViewById(R.id.to_down_ll);
        assertTrue(app.runUntil(() -> editControl.getVisibility() == (downloaded.getCount() > 0 ? View.VISIBLE : View.GONE), 5000));
        leave.pause().stop().destroy();
    }

    @Test
    public void aFilmIsDownloadedAndPlaysFromItsFile() throws Exception {
        app.start(intent(NewVideoDetailActivity.class).putExtra("id", "101").putExtra("title", "Film one")
                .putExtra("type", "2").putExtra("down", "1"));
        // the download is offered once its address is in
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("actionForMobileMM/DownLoadInfo {"), 10000));
        app.run(500);
        app.click("type1download");

        app.start(intent(LeaveActivity.class));
        FileService files = FileService.getInstance(context());
        // the downloading tab sees the file complete and files it as downloaded
        assertTrue(app.runUntil(() -> files.getDataByStatus(1).size() == 1, 15000));
        app.top().finish();
        app.start(intent(LeaveActivity.class));
        ListView downloaded = app.top().findViewById(R.id.downloaded_list);
        assertTrue(app.runUntil(() -> downloaded.getCount() == 1, 5000));
        String file = "file:/" + files.getDataByStatus(1).get(0).get("savepath");
        assertEquals(18473, new File(file.substring(6)).length());
        playable("file://" + file.substring(6));
        downloaded.getChildAt(0).findViewById(R.id.item_layout).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity
                && ((BVideoView) app.top().findViewById(R.id.video_view)).isPlaying(), 10000));
        assertEquals("file://" + file.substring(6), app.top().getIntent().getDataString());

        // the phone's media store holds the film as one of its videos
        PhoneMedia.holding(file.substring(6), "<unknown>");
        app.start(intent(LeaveActivity.class));
        ListView local = app.top().findViewById(R.id.local_list);
        assertTrue(app.runUntil(() -> local.getCount() == 1, 5000));
        local.getAdapter().getView(0, null, local).findViewById(R.id.item_layout).performClick();
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity, 5000));
        assertEquals("file://" + file.substring(6), app.top().getIntent().getDataString());
    }
}
