/*
 * Copies the StandIns data directory into a temporary folder, deletes one media segment from the
 * copy and serves the copy, so the default data stays untouched. The test logs in, opens a video
 * and starts caching its first episode. It then checks that the error shows in the list and on the
 * episode page, and that the offline cache module records it.
 */
package com.dalnorix.kork.page.offlinecache;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A download whose second segment is gone from the server is marked failed and shown so.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFailureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandIns servers;
    private FlowSteps steps;

    @Before
    public void setUp() throws Exception {
        Path from = StandIns.defaultDir().toPath();
        Path to = folder.getRoot().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk also yields directories, so only regular files are copied, and each
            // file's parent folders are created first so that nested paths such as media/ exist
            // before the copy.
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!Files.isDirectory(f)) {
                    Files.createDirectories(to.resolve(from.relativize(f)).getParent());
                    Files.copy(f, to.resolve(from.relativize(f)));
                }
            }
        }
        // Asserting the delete makes setup fail if clip1.ts is absent, instead of letting the test
        // run with no missing segment.
        assertTrue(new File(folder.getRoot(), "media/clip1.ts").delete());
        servers = new StandIns(folder.getRoot(), 57815, 57816);
        servers.start();
        steps = new FlowSteps(servers);
        FlowSteps.phone();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void aDownloadWithAMissingSegmentIsShownAsFailed() throws Exception {
        steps.startApp();
        steps.login("13800000022", "secret1");
        steps.tap("Home");
        steps.openVideo(1, "ئائىلە", "一家人");
        // Cache is tapped only after the play authorisation request has reached the server, plus
        // 500 ms for the app to handle the answer.
        assertTrue(steps.app.runUntil(() -> servers.api.requests().toString().contains("check_auth_and_get_media_by_media"), 10000));
        steps.app.run(500);
        steps.tap("Cache");
        assertTrue(steps.waitFor("3"));
        steps.tapRow("recycler_view", 0);
        steps.tap("layout_bottom_cache_state");
        assertTrue(steps.waitFor("Download error"));
        steps.tap("iv_poster");
        assertTrue(steps.waitFor("Download error"));
        // 4: failed
        assertEquals(4, OfflineCacheModule.getInstance().queryEpisodeByVideoIdIndex("v3", 0).downloadState);
    }
}
