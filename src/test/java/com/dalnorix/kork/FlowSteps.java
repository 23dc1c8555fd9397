package com.dalnorix.kork;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalnorix.kork.activity.VodActivity;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.stub.server.StandIns;

import org.pinwheel.agility.net.HttpClientAgent;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the flow tests share: a phone on Wi-Fi with free storage, the app started from the
 * launcher past its first-run screens, taps that land on what a finger would hit, a video opened
 * from the home page and a user logged in.
 */
public final class FlowSteps {
    /** What the phone's media player was given to play, in order. */
    public static final List<DataSource> PLAYED = new ArrayList<>();
    public final StandIns servers;
    public final AppRunner app = new AppRunner();

    public FlowSteps(StandIns servers) {
        this.servers = servers;
    }

    /** The phone: on Wi-Fi, external storage with room, a media player that plays the 6 s clip. */
    public static void phone() {
        network(ConnectivityManager.TYPE_WIFI);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PLAYED.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            PLAYED.add(source);
            return new ShadowMediaPlayer.MediaInfo(6000, 0);
        });
    }

    /** A ConnectivityManager network type, or -1 for no network. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Finishes the top activity with the back key and runs until the one below is back on top. */
    public void back() throws Exception {
        android.app.Activity top = app.top();
        top.onBackPressed();
        assertTrue(app.runUntil(() -> app.top() != top, 5000));
    }

    /** From the launcher: accepts the agreement, declines to register and waits for the home tab. */
    public void startApp() throws Exception {
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        assertTrue(app.runUntil(() -> app.find("Register") != null, 20000));
        tap("Cancel");
        assertTrue(waitFor("Home"));
    }

    /** Taps the view with that id name or text where a finger lands: its nearest clickable parent. */
    public void tap(String idOrText) throws Exception {
        View view = app.find(idOrText);
        assertNotNull(idOrText + " in " + app.texts(), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.run(300);
    }

    /** Taps the row at that position of the list (or the list inside the view) with that id. */
    public void tapItem(String id, int position) throws Exception {
        AdapterView<?> list = adapterView(app.find(id));
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        app.run(300);
    }

    /** Taps the row shown at that place in the list (a RecyclerView) with that id. */
    public void tapRow(String id, int index) throws Exception {
        ((ViewGroup) app.find(id)).getChildAt(index).performClick();
        app.run(300);
    }

    /** Opens the video from its poster, which shows both names, on that home page (one per stand-in asset). */
    public void openVideo(int page, String name, String alias) throws Exception {
        ViewPager pager = (ViewPager) app.find("view_pager");
        pager.setCurrentItem(page, false);
        app.run(1000);
        int id = app.top().getResources().getIdentifier("recycler_view", "id", app.top().getPackageName());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View shown = pager.getChildAt(i);
            if (shown.getLeft() == pager.getScrollX()) {
                ViewGroup posters = shown.findViewById(id);
                for (int j = 0; j < posters.getChildCount(); j++) {
                    View poster = posters.getChildAt(j);
                    if (poster.isClickable() && hasText(poster, name) && hasText(poster, alias)) {
                        poster.performClick();
                        break;
                    }
                }
            }
        }
        assertTrue(app.runUntil(() -> app.top() instanceof VodActivity, 5000));
    }

    /** Registers the phone at the stand-in as its SMS code allows, then logs in from the user centre. */
    public void login(String phone, String password) throws Exception {
        call(new N217VerifyCode(phone));
        call(new N217UserRegist(phone, password, servers.api.verifyCode(phone)));
        tap("Me");
        tap("Log in");
        ((TextView) app.find("et_account")).setText(phone);
        ((TextView) app.find("et_password")).setText(password);
        tap("tv_login");
        assertTrue(waitFor(phone));
    }

    public boolean waitFor(String text) throws Exception {
        return app.runUntil(() -> app.texts().contains(text), 10000);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void call(com.dalnorix.kork.request.APIParams api) throws Exception {
        final boolean[] done = {false};
        api.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter() {
            @Override
            public void onDeliverSuccess(Object o) {
                done[0] = true;
            }

            @Override
            public void onDeliverError(Exception e) {
                done[0] = true;
            }
        });
        APIManager.getInstance().execute(api);
        assertTrue(app.runUntil(() -> done[0], 10000));
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
