/*
 * Serves HLS playlists and segments from a com.sun HttpServer on a free loopback port and passes
 * the remote playlist URL to HLSCache.proxyHLSVideo. HLSCache reports the local URL and the
 * bandwidths through ProxyHLSVideoCallback, and listeners added with addResultListener hear when a
 * download finishes. The first test downloads a two-segment video, stops the origin and plays it
 * from the cache through proxyHLSVideo(mediaId). The second asks the local server for a segment
 * the origin holds back for a second. Local URLs end in index.m3u8, and segments are fetched by
 * replacing that with s0.ts, s1.ts in playlist order.
 */
package com.dalnorix.mobile.libhlscache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnorix.mobile.libhlscache.bean.CacheVideoConfig;
import com.dalnorix.mobile.libhlscache.bean.OnResultListener;
import com.dalnorix.mobile.libhlscache.bean.Progress;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HLSCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void downloadsAVideoAndServesItForOfflinePlay() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Three kinds of answer: the master playlist lists one 800000-bandwidth variant at
        // low/v.m3u8; that variant lists a.ts by relative path and b.ts by absolute URL to this
        // same server; any other path gets its file name with .ts replaced, so /low/a.ts answers
        // a-segment.
        origin.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.endsWith("master.m3u8") ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/v.m3u8\n"
                    : path.endsWith("v.m3u8") ? "#EXTM3U\n#EXTINF:10,\na.ts\n#EXTINF:10,\nhttp://127.0.0.1:"
                    + exchange.getLocalAddress().getPort() + "/low/b.ts\n#EXT-X-ENDLIST\n"
                    : path.substring(path.lastIndexOf('/') + 1).replace(".ts", "-segment");
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        origin.start();
        try {
            HLSCache cache = new HLSCache(tmp.getRoot().getAbsolutePath());
            final CountDownLatch finished = new CountDownLatch(1);
            cache.addResultListener(new OnResultListener() {
                @Override
                public void onDownloadError(String mediaId, Exception e) {
                }

                @Override
                public void onDownloadFinish(String mediaId) {
                    finished.countDown();
                }
            });
            final int[][] bands = new int[1][];
            cache.proxyHLSVideo("http://127.0.0.1:" + origin.getAddress().getPort() + "/master.m3u8", "m1",
                    new CacheVideoConfig(), new HLSCache.ProxyHLSVideoCallback() {
                        @Override
                        public void onSuccess(String localUrl, int[] bandWidths) {
                            bands[0] = bandWidths;
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    });
            assertTrue(finished.await(10, TimeUnit.SECONDS));
            // The origin is stopped once the download has finished, so every read below must be
            // answered from the cache.
            origin.stop(0);

            assertArrayEquals(new int[]{800000}, bands[0]);
            Progress progress = cache.getProgress("m1");
            // Two 9-byte segments, a-segment and b-segment, give 18 downloaded bytes out of 18.
            assertEquals(18, progress.getDownloadedBytes());
            assertEquals(18, progress.getTotalBytes());
            String playlist = read(cache.proxyHLSVideo("m1"));
            // The local playlist names the segments s0.ts and s1.ts whatever their origin paths
            // were, and s1.ts holds the segment fetched by absolute URL.
            assertTrue(playlist, playlist.contains("\ns0.ts\n") && playlist.contains("\ns1.ts\n"));
            assertEquals("b-segment", read(cache.proxyHLSVideo("m1").replace("index.m3u8", "s1.ts")));
        } finally {
            origin.stop(0);
        }
    }

    @Test
    public void aSegmentStillDownloadingIsServedOnceItIsIn() throws Exception {
        HttpServer origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", exchange -> {
            boolean playlist = exchange.getRequestURI().getPath().endsWith(".m3u8");
            try {
                // the segment comes in a second after the player asks for it
                Thread.sleep(playlist ? 0 : 1000);
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped in
                // one.
                throw new IOException(e);
            }
            byte[] bytes = (playlist ? "#EXTM3U\n#EXTINF:10,\na.ts\n#EXT-X-ENDLIST\n" : "a-segment").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        origin.start();
        try {
            HLSCache cache = new HLSCache(tmp.getRoot().getAbsolutePath());
            final CountDownLatch playable = new CountDownLatch(1);
            final String[] local = new String[1];
            cache.proxyHLSVideo("http://127.0.0.1:" + origin.getAddress().getPort() + "/v.m3u8", "m2",
                    new CacheVideoConfig(), new HLSCache.ProxyHLSVideoCallback() {
                        @Override
                        public void onSuccess(String localUrl, int[] bandWidths) {
                            local[0] = localUrl;
                            playable.countDown();
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    });
            // onSuccess may come before the delayed segment arrives; the read of s0.ts must still
            // return a-segment, so the local server has to answer once the segment is in.
            assertTrue(playable.await(10, TimeUnit.SECONDS));
            assertEquals("a-segment", read(local[0].replace("index.m3u8", "s0.ts")));
        } finally {
            origin.stop(0);
        }
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
