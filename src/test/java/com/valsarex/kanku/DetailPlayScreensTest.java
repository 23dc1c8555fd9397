/*
 * Drives the video detail screens and the full-screen player through AppRunner, against the old
 * API server that OldServerTest starts before each test. Each test starts a screen with an Intent
 * whose extras name the programme. It then polls with runUntil, up to a timeout in milliseconds,
 * until the screen's texts, the player's state or the server's request log show the expected step.
 * The request log, server.state.requests(), tells the test that a screen has made a given call,
 * such as the favourite check or an episode's play info, before it acts on the screen.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.cyberplayer.core.BVideoView;
import com.valsarex.common.DownloadEntity;
import com.valsarex.common.service.FileService;

import org.junit.Test;

import cn.jpush.android.api.JPushInterface;

/**
 * Video detail and play: a film opened from the index shows the stand-in's details, plays in its
 * player and is kept as a favourite, which Favourites lists. The older detail screen shows a film
 * and plays it in the full-screen player, which keeps the position watched.
 */
public class DetailPlayScreensTest extends OldServerTest {

    @Test
    public void aFilmOpensPlaysAndIsKept() throws Exception {
        // isFavourite is later checked for USER, so the session must belong to that user before
        // the screen opens.
        logIn();
        app.start(intent(NewVideoDetailActivity.class).putExtra("id", "101").putExtra("title", "Film one")
                .putExtra("contid", "c101").putExtra("recommend", "http://kork.tv189.com/portal/480/ppb/kkkhd/whq/xqytjsp/index.json")
                .putExtra("type", "2").putExtra("subIds", "").putExtra("down", "1").putExtra("disc", "First film"));
        // Both texts come from the server's answer for id 101, so this wait shows the details were
        // fetched and bound, not just laid out.
        assertTrue(app.runUntil(() -> app.texts().contains("Kashgar") && app.texts().contains("01:30:00"), 10000));
        BVideoView player = app.top().findViewById(R.id.video_view);
        // the player loads the film on its own thread, paused unless its pause came before the load;
        // once it has loaded (its length is known), play starts it
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("action/checkProgramInCollect")
                && player.getDuration() > 0, 10000));
        // Clicking play only when the player is not already playing covers both load orders
        // without toggling a playing film to paused.
        if (!player.isPlaying()) {
            app.click("play_btn");
        }
        assertTrue(app.runUntil(player::isPlaying, 10000));

        app.click("favourite_button_max");
        // The favourite is read from the server's state, so this passes only once the add request
        // has been handled, whatever the button shows.
        assertTrue(app.runUntil(() -> server.state.isFavourite(USER, "101"), 10000));
        // Favourites fetches its own list, so the title appearing there shows the list reflects
        // the favourite just stored.
        app.start(intent(CollectActivity.class));
        assertTrue(app.runUntil(() -> app.texts().contains("Film one"), 10000));
    }

    @Test
    public void anEpisodeThatCannotBeHadLeavesTheCurrentOne() throws Exception {
        app.start(intent(NewVideoDetailActivity.class).putExtra("id", "201").putExtra("title", "Series one")
                .putExtra("type", "3").putExtra("subIds", "2011,2099").putExtra("down", "0"));
        NewVideoDetailActivity detail = (NewVideoDetailActivity) app.top();
        // Waiting for the favourite check lets the screen finish its setup for episode 2011, the
        // first of subIds, before next is pressed.
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("action/checkProgramInCollect"), 10000));
        // the stand-in has no second episode: its play info is refused
        detail.onNextClick();
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("contentid=2099"), 10000));
        // The extra second lets the refused reply be handled before the checks, so a screen that
        // moved on would be caught.
        app.run(1000);
        // objectId is static on NewVideoDetailActivity, so it is read off the class; it and
        // nowPoint must still name the first episode at index 0.
        assertEquals("2011", NewVideoDetailActivity.objectId);
        assertEquals(0, detail.nowPoint);
    }

    @Test
    public void aPushWithoutAReadableProgrammeOpensEmptyDetails() throws Exception {
        // The push extra is not JSON; the screen must still open and set the static objectId to
        // the empty string rather than keep an earlier test's value.
        app.start(intent(NewVideoDetailActivity.class).putExtra("type", 1).putExtra(JPushInterface.EXTRA_EXTRA, "not json"));
        assertEquals("", NewVideoDetailActivity.objectId);
    }

    @Test
    public void theNextEpisodeIsTheNextInNumber() throws Exception {
        // The current id 9 is listed after 10 in subIds at item 0, so a request for contentid=10
        // shows next picks by number rather than by list position.
        app.start(intent(VideoPlayingActivity.class).setData(Uri.parse(CLIP)).putExtra("objectId", "9")
                .putExtra("subIds", "10,9").putExtra("seriesCount", 2).putExtra("currentItem", 0));
        View next = app.top().findViewById(R.id.nextVideoBtn);
        // Raw down and up events 50 ms apart are sent instead of performClick, so whatever handles
        // the button's touches sees a full tap.
        long now = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        next.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("contentid=10"), 10000));
    }

    @Test
    public void theOlderDetailScreenOpensAndPlays() throws Exception {
        app.start(intent(VideoDetailActivity.class).putExtra("id", "103").putExtra("title", "Film three").putExtra("type", 2));
        assertTrue(app.runUntil(() -> app.texts().contains("Hotan") && app.texts().contains("Studio two"), 10000));
        app.click("playBtn");
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity
                && ((BVideoView) app.top().findViewById(R.id.video_view)).isPlaying(), 10000));
        // Finishing the player is what sends the watched position, seen as an addplayed_v2
        // request.
        app.top().finish();
        assertTrue(app.runUntil(() -> server.state.requests().toString().contains("action/addplayed_v2"), 10000));
    }

    @Test
    public void aOneEpisodeSeriesDownloadsAndPlaysItsEpisode() throws Exception {
        app.start(intent(VideoDetailActivity.class).putExtra("id", "201").putExtra("title", "Series one")
                .putExtra("type", 3).putExtra("subIds", "2011"));
        View downloadBtn = app.top().findViewById(R.id.downloadBtn);
        // The download button is only usable once it turns visible, after the screen has its
        // episode data.
        assertTrue(app.runUntil(() -> downloadBtn.getVisibility() == View.VISIBLE, 10000));
        app.click("downloadBtn");
        FileService files = FileService.getInstance(context());
        assertTrue(app.runUntil(() -> {
            // An entry for episode 2011 whose network path is CLIP shows the download was recorded
            // with the address the server gave.
            for (DownloadEntity e : files.getDownloadEntity()) {
                if ("2011".equals(e.getId()) && CLIP.equals(e.getNetpath())) {
                    return true;
                }
            }
            return false;
        }, 10000));
        app.click("playBtn");
        assertTrue(app.runUntil(() -> app.top() instanceof VideoPlayingActivity, 10000));
        // The player gets the episode's address as its data URI, not a local file, here.
        assertEquals(CLIP, app.top().getIntent().getDataString());
    }
}
