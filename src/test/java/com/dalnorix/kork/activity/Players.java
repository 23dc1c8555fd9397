package com.dalnorix.kork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalnorix.library.player.core.IMediaPlayer;
import com.valsarex.kanku.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the player tests share: the device on Wi-Fi, the stand-in's media addresses known to the
 * host's media player, and a look at what the player screen plays.
 */
final class Players {
    /** Where the stand-in serves an episode's (or channel's) media file in a quality. */
    static final String MEDIA = "http://portal.example:57815/media/";

    private Players() {
    }

    static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets the host's media player open the stand-in's media file of an episode (or channel) in a
     * quality, as 10 minutes long; episodes are HLS (clip.m3u8), channels a file (clip.mp4).
     */
    static String media(String id, String quality, String file) {
        String url = MEDIA + id + "/" + quality + "/" + file;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 100));
        return url;
    }

    /** The player of the player screen on top, or null. */
    static IMediaPlayer player(Activity top) {
        // The player fragment's box, beside its controls (a pre-roll ad has a box of its own).
        View controls = top == null ? null : top.findViewById(R.id.player_control_view);
        ViewGroup box = controls == null ? null : (ViewGroup) ((View) controls.getParent()).findViewById(R.id.player_container);
        return box == null || box.getChildCount() == 0 ? null : (IMediaPlayer) box.getChildAt(0);
    }

    static boolean playing(Activity top, String url) {
        IMediaPlayer player = player(top);
        return player != null && player.isPlaying() && url.equals(String.valueOf(player.getCurrentURI()));
    }

    /** A finger's tap on the view (what shows the player's bars). */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /** Views under root whose content description or id name is the given one. */
    static List<View> views(View root, String name) {
        List<View> found = new ArrayList<>();
        collect(root, name, found);
        return found;
    }

    private static String idName(View view) {
        try {
            return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static void collect(View view, String name, List<View> found) {
        if (name.equals(String.valueOf(view.getContentDescription())) || name.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), name, found);
            }
        }
    }
}
