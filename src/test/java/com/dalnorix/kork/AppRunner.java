package com.dalnorix.kork;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as the system and a person would: starts the activities the
 * app starts, answers permission requests with "allow", gives a laid-out TextureView its surface,
 * takes a finished activity down and resumes the one below, and taps views by id name or by their
 * text.
 */
public class AppRunner {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started for another app's screen (installer, picker...), which no activity here answers. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * Starts the activity that the intent resolves to, as the system would.
     */
    public Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no activity for " + intent);
            }
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent.setComponent(component);
        }
        System.out.println("app: start " + component.getClassName() + " " + intent);
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /**
     * Runs the main looper for the given time, with the app's background work going on.
     */
    public void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // The shadow hands out the latest start first; the system starts them in order.
            List<Intent> started = new ArrayList<>();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, next);
            }
            for (Intent next : started) {
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                    grantPermissions();
                } else if (next.getComponent() == null
                        && RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(next, 0).isEmpty()) {
                    System.out.println("app: for another app " + next);
                    outside.add(next);
                } else {
                    start(next);
                }
            }
            startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
            turnToRequestedOrientation();
            if (top() != null) {
                giveSurfaces(top().getWindow().getDecorView());
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    ActivityController<? extends Activity> finished = stack.remove(i);
                    boolean wasTop = i == stack.size();
                    finished.pause().stop().destroy();
                    if (wasTop && !stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().resume();
                    }
                }
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until the condition holds, at most three times the given time.
     */
    public boolean runUntil(java.util.concurrent.Callable<Boolean> condition, long millis) throws Exception {
        // A loaded machine runs the app several times slower: the wait is three times the given
        // time, which costs nothing when the condition comes true in time.
        long end = System.currentTimeMillis() + 3 * millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return true;
            }
            run(100);
        }
        return condition.call();
    }

    /**
     * Takes every activity down, top first, as when the app's task is closed, so that nothing they
     * registered (bus subscribers, receivers) outlives the test.
     */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> controller = stack.remove(stack.size() - 1);
            controller.pause().stop().destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The view in the dialog on top, else in the top activity, with that id name, or else with
     * that text.
     */
    public View find(String idOrText) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> roots = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = id != 0 ? findShown(root, id) : null;
            if (view == null && id != 0) {
                view = root.findViewById(id);
            }
            if (view == null) {
                view = findText(root, idOrText);
            }
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    public void click(String idOrText) {
        View view = find(idOrText);
        System.out.println("app: click " + idOrText + (view == null ? " (not found)" : ""));
        if (view != null) {
            view.performClick();
        }
    }

    /**
     * Drags the view with that id name to the left as a finger does: down near its right edge, a
     * move each frame, up near its left edge. Once the activity finishes, its window takes no more
     * of the drag.
     */
    public void swipe(String idName) {
        Activity activity = top();
        View view = find(idName);
        System.out.println("app: swipe " + idName + (view == null ? " (not found)" : ""));
        if (view == null) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10 && !activity.isFinishing(); step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = at[0] + view.getWidth() * (0.9f - 0.08f * step);
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Every visible text of the top dialog and the top activity.
     */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        if (top() != null) {
            collectTexts(top().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Draws the top activity's window into a PNG (needs GraphicsMode NATIVE).
     */
    public void screenshot(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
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
    }

    /**
     * Turns the screen as the system does when the top activity asks for landscape or portrait.
     */
    private void turnToRequestedOrientation() {
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
        int wanted = controller.get().getRequestedOrientation();
        boolean land = wanted == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || wanted == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        boolean port = wanted == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || wanted == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        int now = controller.get().getResources().getConfiguration().orientation;
        if ((land && now != Configuration.ORIENTATION_LANDSCAPE) || (port && now != Configuration.ORIENTATION_PORTRAIT)) {
            System.out.println("app: turn to " + (land ? "landscape" : "portrait"));
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        }
    }

    /**
     * Runs a service the app started, as the system would (an IntentService works on its own thread).
     */
    private static void startService(Intent intent) throws Exception {
        if (intent != null && intent.getComponent() != null) {
            System.out.println("app: start service " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> cls = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /**
     * Hands each laid-out TextureView with a listener and no surface a SurfaceTexture, as a device's
     * renderer does once it draws the view (the software-drawn window here never does).
     */
    private static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.isLaidOut() && texture.isShown() && texture.getSurfaceTextureListener() != null && !texture.isAvailable()) {
                texture.setSurfaceTexture(new SurfaceTexture(0));
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void grantPermissions() {
        // The asking activity may already lie under one started right after it.
        Activity activity = top();
        for (int i = stack.size() - 1; i > 0 && shadowOf(activity).getLastRequestedPermission() == null; i--) {
            activity = stack.get(i - 1).get();
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println("app: permissions granted " + Arrays.toString(request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    /**
     * The first view with that id that is shown (a hidden tab may hold the same id); find() falls
     * back to a hidden one.
     */
    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
