/*
 * Drives SearchActivity under Robolectric against StandIns servers on ports 57815 and 57816,
 * started fresh before each test and stopped after it. Every test starts only once setUp has seen
 * both hot words rendered. It then types into edt_search_2 and fires the keyboard's search action,
 * waiting with AppRunner.runUntil for result text to appear. Assertions read what the activity
 * rendered, the extras of the player screen it opens, and the request log the api server kept.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search as the home page's search bar opens it: hot words, a search with results, a second word
 * searched over them whose results open their video, a search that finds nothing, and a search
 * with no word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * A new pair is made for each test, so each test sees an empty request log and a running api
     * server, which the failure test stops.
     */
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        // setUp waits up to 20 s for both hot words; a failure here means the hot-word list never
        // rendered, before any search runs.
        app.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("default_search", "تاغ يولى"));
        // the stand-in's hot words
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("دەريا") && app.texts().contains("ئائىلە"), 20000));
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void hotWordFindsItsVideoASecondWordItsOwnWhichOpens() throws Exception {
        View word = app.find("ئائىلە");
        // The word's text sits inside a container that handles the tap, so the loop climbs parents
        // until it reaches a clickable view.
        while (!word.isClickable()) {
            word = (View) word.getParent();
        }
        word.performClick();
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("一家人"), 10000));
        EditText field = (EditText) app.find("edt_search_2");
        field.setText("دەريا");
        // setText alone does not search; onEditorAction with IME_ACTION_SEARCH is what the
        // keyboard's search key would send.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("河流"), 10000));
        // The result header must name the second word, which shows the list now belongs to the
        // latest search and not the first.
        assertTrue(((TextView) app.find("txt_search_result_head")).getText().toString().contains("دەريا"));

        View item = app.find("河流");
        // Climbs to the row that is a direct child of the AbsListView, so performItemClick gets
        // the row and its adapter position as a real tap would.
        while (!(item.getParent() instanceof AbsListView)) {
            item = (View) item.getParent();
        }
        AbsListView grid = (AbsListView) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 5000));
        Bundle args = app.top().getIntent().getBundleExtra(PlayerActivity.TAG_BUNDLE);
        assertEquals("v4", args.getString(PlayerActivity.TAG_VIDEO_ID));
        assertEquals("movie_uya", args.getString(PlayerActivity.TAG_MEDIA_ASSETS_ID));
    }

    @Test
    public void searchWithNoWordPromptsAndOneWithNoMatchFindsNothing() throws Exception {
        EditText field = (EditText) app.find("edt_search_2");
        // Two spaces count as no word: the screen must show tips_search_empty and send no search
        // request.
        field.setText("  ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast is posted asynchronously and there is nothing to poll for, so a fixed 500 ms
        // is run.
        app.run(500);
        // The toast's view is a ViewGroup whose first child is the message TextView.
        TextView toast = (TextView) ((android.view.ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.valsarex.kanku.R.string.tips_search_empty), toast.getText().toString());
        // The request log proves the empty word was stopped on the device and never reached the
        // api server.
        assertFalse(servers.api.requests().toString().contains("search_media_assets_item_v2"));

        field.setText("zzz");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("Nothing found"), 10000));
        assertTrue(servers.api.requests().toString().contains("search_media_assets_item_v2"));
    }

    @Test
    public void aSearchThatFailsAfterOneWithResultsShowsTheErrorView() throws Exception {
        EditText field = (EditText) app.find("edt_search_2");
        field.setText("ئائىلە");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("一家人"), 10000));

        // Only the api server is stopped, so the next search fails at the network, and the earlier
        // results must give way to the "Nothing found" view.
        servers.api.stop();
        field.setText("دەريا");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("Nothing found"), 10000));
    }
}
