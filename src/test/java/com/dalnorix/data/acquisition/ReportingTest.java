/*
 * Runs the reporting SDK under Robolectric against a JDK HttpServer on a free loopback port. The
 * server records each request's method, path and body, and answers with the status the test has
 * set. setUp clears earlier state and warms up the batch, so every test starts from a known timer.
 * Tests then drive the SDK's worker looper by hand with idle and afterSeconds, and read each
 * posted JSON array back as maps with Gson. Posts arrive on the server's own threads, so the lists
 * are synchronized and awaitPosts polls for them.
 */
package com.dalnorix.data.acquisition;

import android.os.Looper;

import com.dalnorix.data.acquisition.beanExternal.DefaultInitData;
import com.dalnorix.data.acquisition.beanExternal.IPageData;
import com.dalnorix.data.acquisition.beanExternal.IPlayData;
import com.dalnorix.data.acquisition.beanExternal.PageEventValue;
import com.dalnorix.data.acquisition.beanExternal.PageParams;
import com.dalnorix.data.acquisition.beanExternal.PlayParams;
import com.dalnorix.data.acquisition.beanExternal.type.VideoType;
import com.dalnorix.data.acquisition.error.ErrorCache;
import com.dalnorix.data.acquisition.manager2.AsyncExecutor;
import com.dalnorix.data.acquisition.store.KeyValueStore;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK posts its records to a loopback report endpoint. Each test starts with an empty batch whose
 * 30 s timer was just started by a flush of 20 "warmup" records. The SDK runs alone, without the app's
 * own start-up reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReportingTest {
    private HttpServer server;
    /**
     * Bodies in arrival order; index n is the n-th post since setUp cleared the list.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read on the server thread for each request; volatile makes a test's change of status visible
     * there.
     */
    private volatile int status = 200;
    private String url;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the URL is built from the chosen one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole body is read before the response is sent.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            posts.add(body.toString("UTF-8"));
            byte[] answer = "{}".getBytes("UTF-8");
            // The answer is always a "{}" body with its exact length; only the status varies.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bigdata";

        STCBigData.init(RuntimeEnvironment.getApplication(), new DefaultInitData() {
            public String getUserId() { return "u1"; }
            public String getApkVersion() { return "1.0"; }
            public String getSpId() { return "sp"; }
            public String getRegionCode() { return ""; }
            public String getLatitude() { return ""; }
            public String getLongitude() { return ""; }
            public String getPlatformId() { return "pf"; }
        });
        // Runs the work that init queued before any events are sent.
        idle();
        // Earlier tests' leftovers (and a new session's record, as the user id differs from the app's):
        // the pending batch goes to the error queue, which is emptied.
        STCBigData.onEvent("warmup", "p_test", "p_test", null);
        idle();
        STCBigData.release();
        idle();
        ErrorCache.getInstance().clear();
        // From here on, reports go to the loopback server.
        STCBigData.setReportUrl(url);
        idle();
        for (int i = 0; i < 20; i++) {
            STCBigData.onEvent("warmup", "p_test", "p_test", null);
        }
        idle();
        // Exactly one post must arrive. Both lists are then cleared, so each test counts its own
        // posts from zero.
        awaitPosts(1);
        posts.clear();
        paths.clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void pageViewAndPlayActionReachTheEndpoint() throws Exception {
        ISTCPage home = STCBigData.pageCreate(page("p_home"));
        home.pageReady();
        home.pageLoaded();
        home.pageLeave();
        ISTCPage detail = STCBigData.pageCreate(page("p_detail"));
        detail.pageReady();
        detail.pageLoaded();
        final PlayParams params = new PlayParams("a1", "c1", "v1", VideoType.VOD, "e1", "m1", 0, 0, "Video", "", "", "p_player", 0);
        ISTCPlayAction play = STCBigData.playActionCreate(new IPlayData() {
            public PlayParams getPlayParams() { return params; }
        });
        play.startApi();
        play.endApi();
        play.startPrepare();
        play.endPrepare();
        play.play();
        // Set after play and before close, so the stop record carries 5000 as end_play_pos.
        params.current_position = 5000;
        play.close();
        idle();
        // Far fewer than 20 records are pending, so nothing is sent before the interval ends.
        assertEquals(0, posts.size());

        // 31 s of looper time passes the 30 s interval started in setUp.
        afterSeconds(31);
        awaitPosts(1);
        assertEquals("POST /bigdata/batch", paths.get(0));
        List<Map> records = records(0);
        Map open = find(records, "event_target", "p_detail");
        assertEquals("open_page", open.get("event_name"));
        // The page opened before p_detail is its source.
        assertEquals("p_home", open.get("event_source"));
        assertEquals("u1", open.get("user_id"));
        assertEquals("sp", open.get("sp_id"));
        List<String> pageEvents = new ArrayList<>();
        List<String> playEvents = new ArrayList<>();
        for (Map record : records) {
            if (record.containsKey("p_event_name")) {
                pageEvents.add(record.get("p_event_source") + ":" + record.get("p_event_name"));
            }
            if ("v1".equals(record.get("video_id"))) {
                playEvents.add((String) record.get("event_type"));
            }
        }
        // Page events appear in call order; pageLeave adds no record with p_event_name.
        assertEquals("[p_home:ready_page, p_home:loaded_page, p_detail:ready_page, p_detail:loaded_page]", pageEvents.toString());
        // Only records with video_id v1, in order. Each start/end pair gives a single record.
        assertEquals("[api, ready, play, stop, finish]", playEvents.toString());
        assertEquals("5000", find(records, "event_type", "stop").get("end_play_pos"));
    }

    @Test
    public void aBatchGoesAtTwentyRecordsOrWhenTheIntervalEnds() throws Exception {
        // 19 records stay one short of the 20 that fill a batch. The 300 ms of real time gives a
        // wrong early post the chance to show up.
        for (int i = 0; i < 19; i++) {
            STCBigData.onEvent("search", "p_search", "p_search", null);
        }
        idle();
        Thread.sleep(300);
        assertEquals(0, posts.size());
        // The 20th record triggers a post without any looper time passing.
        STCBigData.onEvent("search", "p_search", "p_search", null);
        idle();
        awaitPosts(1);
        assertEquals(20, records(0).size());

        for (int i = 0; i < 3; i++) {
            STCBigData.onEvent("pay", "p_vip", "p_vip", null);
        }
        idle();
        // 29 s stays inside the 30 s interval. The 2 s after that cross it, and the 3 pay records
        // are sent alone.
        afterSeconds(29);
        Thread.sleep(300);
        assertEquals(1, posts.size());
        afterSeconds(2);
        awaitPosts(2);
        assertEquals(3, records(1).size());
    }

    @Test
    public void failedRecordsAreKeptAndSentAgain() throws Exception {
        // Every post fails until the status is reset below.
        status = 500;
        STCBigData.onEvent("click_ad", "p_home", "pos1", null);
        STCBigData.onEvent("show_ad", "p_home", "pos2", null);
        final PlayParams params = new PlayParams("a1", "c1", "v1", VideoType.LIVE, "", "", 0, 0, "", "", "", "p_player", 0);
        ISTCPlayAction play = STCBigData.playActionCreate(new IPlayData() {
            public PlayParams getPlayParams() { return params; }
        });
        play.play();
        play.close();
        idle();
        afterSeconds(31);
        awaitPosts(1);
        // The failing post still reaches the server with all five records.
        assertEquals(5, records(0).size());
        // The user actions are kept, also on disk; play actions are not sent again.
        for (int i = 0; i < 100 && ErrorCache.getInstance().errors.size() < 2; i++) {
            // The error queue fills off the looper, so this polls for up to 5 s.
            Thread.sleep(50);
        }
        idle();
        assertEquals(2, ErrorCache.getInstance().errors.size());
        // The two kept records are also stored under "errorlist".
        assertEquals(2, ((List) KeyValueStore.getInstance(RuntimeEnvironment.getApplication()).get("errorlist")).size());

        status = 200;
        // With the queue holding records, setting the URL again takes them out, as the next assert
        // shows.
        STCBigData.setReportUrl(url);
        idle();
        assertEquals(0, ErrorCache.getInstance().errors.size());
        afterSeconds(31);
        awaitPosts(2);
        List<Map> resent = records(1);
        // The second post holds only the two resent records.
        assertEquals(2, resent.size());
        assertEquals("click_ad", find(resent, "event_target", "pos1").get("event_name"));
        assertEquals("show_ad", find(resent, "event_target", "pos2").get("event_name"));
    }

    private static IPageData page(final String pageId) {
        return new IPageData() {
            public PageParams getPageParams() {
                return new PageParams(pageId, pageId, new PageEventValue(pageId));
            }
        };
    }

    private static Looper worker() {
        return AsyncExecutor.getInstance().getLooper();
    }

    /** Runs the SDK worker's pending tasks. */
    private static void idle() {
        // Runs only the tasks due now; delayed tasks wait for afterSeconds.
        shadowOf(worker()).idle();
    }

    private static void afterSeconds(int seconds) {
        // Moves the looper clock forward and runs each task that comes due.
        shadowOf(worker()).idleFor(Duration.ofSeconds(seconds));
    }

    private void awaitPosts(int count) throws InterruptedException {
        // Waits up to 200 x 25 ms = 5 s, then checks the exact count, so an extra post also fails.
        for (int i = 0; i < 200 && posts.size() < count; i++) {
            Thread.sleep(25);
        }
        assertEquals(count, posts.size());
    }

    private List<Map> records(int post) {
        List<Map> list = new ArrayList<>();
        // Each body is a JSON array of objects, read back as a list of maps.
        for (Object o : new Gson().fromJson(posts.get(post), List.class)) {
            list.add((Map) o);
        }
        return list;
    }

    private static Map find(List<Map> records, String key, String value) {
        for (Map record : records) {
            if (value.equals(record.get(key))) {
                return record;
            }
        }
        // The failure message lists all records, showing what did arrive.
        throw new AssertionError("no record with " + key + "=" + value + " in " + records);
    }
}
