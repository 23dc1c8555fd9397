package com.dalnorix.kork.page.offlinecache;

import android.view.ViewGroup;

import com.dalnorix.kork.FlowSteps;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.module.db.DatabaseHelper;
import com.dalnorix.kork.module.db.table.OfflineCacheEpisode;
import com.dalnorix.kork.module.db.table.OfflineCacheVideo;
import com.dalnorix.kork.module.offlinecache.OfflineCacheModule;
import com.dalnorix.kork.page.offlinecache.allepisode.CachedEpisodeActivity;
import com.dalnorix.kork.page.offlinecache.allepisode.CachingEpisodeActivity;
import com.dalnorix.kork.page.offlinecache.player.OfflinePlayerActivity;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.library.player.core.IMediaPlayer;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Offline cache: two episodes chosen from the player download from the stand-in's HLS playlist
 * (paused and resumed on the way), show as cached, one is deleted and the other plays without a
 * network from the local copy.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {
    private static final String VIDEO = "ئائىلە";
    private StandIns servers;
    private FlowSteps steps;

    @Before
    public void setUp() throws Exception {
        FreshInstall.reset();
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
    public void twoEpisodesDownloadAndPlayOfflineAndOneIsDeleted() throws Exception {
        steps.startApp();
        steps.login("13800000021", "secret1");
        steps.tap("Home");
        steps.openVideo(1, "ئائىلە", "一家人");
        assertTrue(steps.waitFor(VIDEO));
        // Caching is offered once the play authorisation has passed.
        assertTrue(steps.app.runUntil(() -> servers.api.requests().toString().contains("check_auth_and_get_media_by_media"), 10000));
        steps.app.run(500);

        // A slow network: the segments come only once released.
        servers.api.holdMedia(true);
        steps.tap("Cache");
        assertTrue(steps.waitFor("3"));
        steps.tapRow("recycler_view", 0);
        steps.tapRow("recycler_view", 1);
        steps.tap("layout_bottom_cache_state");
        steps.tap("iv_poster");
        assertTrue(steps.app.top() instanceof CachingEpisodeActivity);
        assertTrue(steps.waitFor("Waiting"));

        // Pausing the first episode starts the second; resuming puts the first back in the queue.
        steps.tap("Episode 1");
        assertTrue(steps.app.runUntil(() -> steps.app.texts().toString().contains("Paused"), 5000));
        steps.tap("Episode 1");
        assertTrue(steps.waitFor("Waiting"));
        servers.api.holdMedia(false);
        assertTrue(steps.waitFor("Nothing found"));

        steps.back();
        // Only the cached list holds the video now (the caching tab refreshes while it is shown).
        assertTrue(steps.app.runUntil(() -> steps.app.texts().toString().contains("2 videos")
                && steps.app.texts().indexOf(VIDEO) == steps.app.texts().lastIndexOf(VIDEO), 10000));
        steps.tap("Cached");
        steps.tap(VIDEO);
        assertTrue(steps.app.top() instanceof CachedEpisodeActivity);
        assertTrue(steps.waitFor("Episode 2"));
        steps.tap("Edit");
        steps.tap("Episode 2");
        steps.tap("tv_delete");
        assertTrue(steps.app.runUntil(() -> !steps.app.texts().contains("Episode 2"), 5000));
        assertTrue(steps.app.texts().contains("Episode 1"));
        assertEquals(null, OfflineCacheModule.getInstance().queryEpisodeByVideoIdIndex("v3", 1));

        // Without a network the cached episode plays from the app's own loopback copy.
        FlowSteps.network(-1);
        steps.tap("Episode 1");
        assertTrue(steps.app.top() instanceof OfflinePlayerActivity);
        String local = OfflineCacheModule.getInstance().getCacheUrl("m-v3e1");
        assertTrue(steps.app.runUntil(() -> FlowSteps.PLAYED.contains(DataSource.toDataSource(local)), 5000));
        IMediaPlayer player = (IMediaPlayer) ((ViewGroup) steps.app.find("layout_player_container")).getChildAt(0);
        assertTrue(steps.app.runUntil(player::isPlaying, 5000));
        assertTrue(local, local.startsWith("http://127.0.0.1:"));
        try (InputStream in = new URL(local).openStream()) {
            String playlist = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(playlist, playlist.contains("s0.ts") && playlist.contains("s1.ts"));
        }
    }

    @Test
    public void anEpisodeLeftCachingBeforeItsAddressCameDownloadsAtTheNextStart() throws Exception {
        // The app was killed after the episode was marked caching, before the play authorisation
        // answered, so the row has no address.
        OfflineCacheVideo video = new OfflineCacheVideo();
        video.videoId = "v4";
        video.name = "دەريا";
        video.totalEpisodeCnt = 1;
        video.categoryId = "m1";
        video.mediaAssetsId = "movie_uya";
        OfflineCacheEpisode episode = new OfflineCacheEpisode();
        episode.videoId = "v4";
        episode.episodeIndex = 0;
        episode.quality = MediaParams.QualityType.STD;
        episode.downloadState = 1;
        DatabaseHelper.getInstance().getOfflineCacheDao().insert(video, episode);

        OfflineCacheModule.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(steps.app.runUntil(() -> OfflineCacheModule.getInstance().queryEpisodeByVideoIdIndex("v4", 0).downloadState == 3, 10000));
    }
}
