package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralarex.common.Session;
import com.dalnorix.kork.FlowSteps;
import com.valsarex.common.ProcessUtils;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.stub.OldApiServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older generation against the old API stand-in (port 80 on loopback; the app's host names
 * reach it through stubs/hosts).
 */
@RunWith(RobolectricTestRunner.class)
public class OldStartTest {

	private static final String INTERFACE = "http://api.video.example/interface";

	private OldApiServer server;

	@Before
	public void startServer() throws Exception {
		server = new OldApiServer("127.0.0.1", 80, new File("stubs/com/valsarex/stub/oldapi.json"));
		server.start();
		InterfaceUtils.infos.clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void prologueReachesTheMainScreenWithItsTabsFilled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// a returning user, who has seen this version's welcome pages
		app.getSharedPreferences("kanku", 0).edit().putString("isShowWelPage" + versionCode, "false").commit();

		PrologueActivity prologue = Robolectric.buildActivity(PrologueActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(prologue).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		// two channels of the index file, each a channel row and a row of its videos
		assertEquals(4, Session.channelCategoryList.size());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		ListView index = main.findViewById(R.id.mylocationlistview);
		GridView channels = main.findViewById(R.id.channel_gridView);
		LinearLayout live = main.findViewById(R.id.allLivePanel);
		waitFor(() -> index.getAdapter() != null && channels.getAdapter() != null && live.getChildCount() >= 3);
		// index: header + two channel rows and their video rows from the stand-in's index file
		assertEquals(1 + Session.channelCategoryList.size(), index.getAdapter().getCount());
		assertEquals(4, channels.getAdapter().getCount());
		// one section per live list (local, sports, national)
		assertEquals(3, live.getChildCount());
		// the update check on the main screen logged in through the signed form API
		assertEquals("stand-in-token", InterfaceUtils.getToken(INTERFACE));
	}

	@Test
	public void aSecondStartOnWifiShowsTheKeptLaunchPageThenTheMainScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FlowSteps.network(ConnectivityManager.TYPE_WIFI);
		// the first start shows the welcome pages and keeps the launch page
		PrologueActivity first = Robolectric.buildActivity(PrologueActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null);
		assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
		File launchPage = new File(Environment.getExternalStorageDirectory(), "poster.png");
		waitFor(launchPage::isFile);
		int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		app.getSharedPreferences("kanku", 0).edit().putString("isShowWelPage" + versionCode, "false").commit();

		PrologueActivity second = Robolectric.buildActivity(PrologueActivity.class).setup().get();
		waitFor(() -> (next[0] = shadowOf(second).getNextStartedActivity()) != null);
		assertEquals(AdActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(launchPage.getPath(), next[0].getStringExtra("url_path"));
		AdActivity ad = Robolectric.buildActivity(AdActivity.class, next[0]).setup().get();
		waitFor(() -> (next[0] = shadowOf(ad).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void backOnTheMainScreenAsksBeforeLeaving() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// the confirmation shows, and the screen stays until it is answered
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aRefreshThatFailsKeepsTheRefreshPanel() throws Exception {
		FlowSteps.network(-1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View refresh = main.findViewById(R.id.refresh_include);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		// the network is back, but the index can't be had
		FlowSteps.network(ConnectivityManager.TYPE_WIFI);
		server.stop();
		main.findViewById(R.id.refreshButton).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
		assertEquals(View.VISIBLE, refresh.getVisibility());
		startServer();
	}

	@Test
	public void theStandInRefusesABadSignature() throws Exception {
		String key = ProcessUtils.key;
		ProcessUtils.key = "NOT_THE_KEY";
		try {
			assertNull(InterfaceUtils.getToken(INTERFACE));
		} finally {
			ProcessUtils.key = key;
		}
		assertEquals("stand-in-token", InterfaceUtils.getToken(INTERFACE));
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs what the loader threads posted, without moving the clock on: the ad gallery's
			// timed fling would spin on a clock that stands still while it runs.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
