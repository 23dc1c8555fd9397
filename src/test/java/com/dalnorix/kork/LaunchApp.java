package com.dalnorix.kork;

import android.content.Intent;
import android.net.Uri;

import com.dalnorix.stub.server.StandIns;
import com.valsarex.kanku.OldServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the stand-in servers and the app under Robolectric as Android would: the manifest's
 * launcher activity (or the activity given by intent), the main looper run for a while, and a
 * screenshot of the top window. Not a test; run it by name (README):
 * <pre>
 * mvn -q test -Dtest=LaunchApp -Dlaunch.millis=8000 -Dlaunch.screenshot=target/app.png
 *     [-Dlaunch.activity=com.dalnorix.kork.activity.AboutActivity] [-Dlaunch.data=kork://...]
 *     [-Dlaunch.extras=key=value,key2=value2] [-Dlaunch.clicks=btn_confirm@1000,Cancel@4000,swipe:first_viewPager@6000]
 * </pre>
 * launch.clicks taps, at the given time after the start, the view with that id name or text in the
 * dialog on top, else in the top activity, as a person would; swipe:name drags the view with that
 * id name to the left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OldServerTest.FrameClock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandIns servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        try {
            AppRunner app = new AppRunner();
            long begin = System.currentTimeMillis();
            app.start(launchIntent());
            long elapsed = 0;
            for (String click : System.getProperty("launch.clicks", "").split(",")) {
                if (click.contains("@")) {
                    long at = Long.parseLong(click.substring(click.lastIndexOf('@') + 1));
                    app.run(Math.max(0, at - elapsed));
                    elapsed = System.currentTimeMillis() - begin;
                    String target = click.substring(0, click.lastIndexOf('@'));
                    if (target.startsWith("swipe:")) {
                        app.swipe(target.substring("swipe:".length()));
                    } else {
                        app.click(target);
                    }
                }
            }
            app.run(Math.max(0, Long.getLong("launch.millis", 5000L) - (System.currentTimeMillis() - begin)));
            System.out.println("launch: top activity " + app.top().getClass().getName());
            for (String text : app.texts()) {
                System.out.println("  " + text);
            }
            String screenshot = System.getProperty("launch.screenshot");
            if (screenshot != null) {
                app.screenshot(new File(screenshot));
                System.out.println("launch: screenshot " + new File(screenshot).getAbsolutePath());
            }
        } finally {
            servers.stop();
        }
    }

    /**
     * launch.activity, launch.data and launch.extras, or the launcher intent of the manifest.
     */
    private static Intent launchIntent() {
        Intent intent;
        String activity = System.getProperty("launch.activity");
        if (activity != null) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        } else if (System.getProperty("launch.data") != null) {
            intent = new Intent(Intent.ACTION_VIEW);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        if (System.getProperty("launch.data") != null) {
            intent.setData(Uri.parse(System.getProperty("launch.data")));
        }
        for (String pair : System.getProperty("launch.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }
}
