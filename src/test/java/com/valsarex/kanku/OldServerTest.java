package com.valsarex.kanku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.animation.AnimationUtils;

import com.dalnorix.kork.AppRunner;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.stub.OldApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * The older generation's screens against the old API stand-in (port 80 on loopback, host names
 * through stubs/hosts, the fixed korkApi address through kork.host.203.0.113.10).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldServerTest.FrameClock.class)
public abstract class OldServerTest {
    static final String INTERFACE = "http://api.video.example/interface";
    static final String CLIP = "http://media.example/media/clip.mp4";
    static final String USER = "13300000001";

    protected OldApiServer server;
    protected final AppRunner app = new AppRunner();
    private String korkHost;

    @Before
    public void startServer() throws Exception {
        server = new OldApiServer("127.0.0.1", 80, new File("stubs/com/valsarex/stub/oldapi.json"));
        server.start();
        InterfaceUtils.infos.clear();
        korkHost = System.setProperty("kork.host.203.0.113.10", "127.0.0.1");
        // the phone's identity, as a device has it
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        playable(CLIP);
    }

    @After
    public void stopServer() {
        server.stop();
        if (korkHost != null) {
            System.setProperty("kork.host.203.0.113.10", korkHost);
        }
    }

    /** The player can play this source: a minute long, its first frame shown as soon as it plays. */
    static void playable(String source) {
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(60000, 0);
        clip.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), clip);
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(context(), screen);
    }

    /**
     * The host's clock stands still while the main looper runs what is due, so an animation that
     * posts its next frame at once (the banners' Gallery fling) would never end: each reading of
     * the animation clock here is a frame (16 ms) on.
     */
    @Implements(AnimationUtils.class)
    public static class FrameClock {
        private static long frames;

        @Implementation
        protected static long currentAnimationTimeMillis() {
            return SystemClock.uptimeMillis() + 16 * ++frames;
        }
    }

    /** Logs in through the app's own request, as its login screen does. */
    static void logIn() throws Exception {
        InterfaceUtils.userLogin(INTERFACE, null, USER, "123456");
    }
}
