package com.dalnorix.kork;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnorix.stub.server.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the stand-in servers, then the manifest's
 * launcher activity (or the activity given by intent), the main looper run for a while, every
 * activity the app starts on the way started in turn, and a screenshot of the top window.
 * Not a test; run it by name (README):
 * <pre>
 * mvn -q test -Dtest=LaunchApp -Dlaunch.millis=8000 -Dlaunch.screenshot=target/app.png
 *     [-Dlaunch.activity=com.dalnorix.kork.activity.AboutActivity] [-Dlaunch.data=kork://...]
 *     [-Dlaunch.extras=key=value,key2=value2]
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StandIns servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        try {
            Activity top = start(launchIntent());
            long end = System.currentTimeMillis() + Long.getLong("launch.millis", 5000L);
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    top = start(next);
                }
            }
            Activity shown = App.instance != null && App.instance.getTopActivity() != null ? App.instance.getTopActivity() : top;
            System.out.println("launch: top activity " + shown.getClass().getName());
            printTexts(shown.getWindow().getDecorView(), "  ");
            String screenshot = System.getProperty("launch.screenshot");
            if (screenshot != null) {
                screenshot(shown.getWindow().getDecorView(), new File(screenshot));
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
        String extras = System.getProperty("launch.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /**
     * Starts the activity that the intent resolves to, as the system would.
     */
    private static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no activity for " + intent);
            }
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent.setComponent(component);
        }
        System.out.println("launch: start " + component.getClassName() + " " + intent);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void screenshot(View decor, File file) throws Exception {
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth() > 0 ? decor.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight() > 0 ? decor.getHeight() : 800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launch: screenshot " + file.getAbsolutePath());
    }
}
