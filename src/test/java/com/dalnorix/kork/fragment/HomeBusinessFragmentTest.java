/*
 * Starts the app as the launcher would, gets past the first-run dialogs, switches to the shop tab
 * and checks the web view that tab shows. FreshInstall.reset runs both before and after the test,
 * so each run starts from a first-install state and leaves one behind. tearDown finishes every
 * open activity before it stops the servers.
 */
package com.dalnorix.kork.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.module.JSCallBack;
import com.dalnorix.stub.server.StandIns;
import com.valsarex.kanku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop tab opens the page the stand-in's page templates name for it, with the JavaScript
 * bridge the shop pages call.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBusinessFragmentTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        FreshInstall.reset();
    }

    @After
    public void tearDown() throws Exception {
        // The screens are closed so that none stays subscribed to the app's events after the test.
        while (app.top() != null) {
            app.top().finish();
            // Running the looper for 100 ms lets each finish be processed before top() is read
            // again.
            app.run(100);
        }
        servers.stop();
        FreshInstall.reset();
    }

    @Test
    public void shopTabLoadsTheShopPage() throws Exception {
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        // The notice to register a new user.
        assertTrue(app.runUntil(() -> app.find("Cancel") != null, 20000));
        app.click("Cancel");
        app.run(300);
        View tab = app.find(RuntimeEnvironment.getApplication().getString(R.string.tab_movie_taobao));
        // The found view is the tab's label, and its parents are climbed until one with a click
        // listener is reached, because the tab's click is handled there.
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        app.run(300);

        WebView web = app.top().findViewById(R.id.webview_business);
        assertTrue(web.isShown());
        // Both the loaded address and a JSCallBack registered under "APayBridge" must match, so a
        // page loaded without the bridge still fails.
        assertEquals("http://www.shop.example/wapUG/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("APayBridge") instanceof JSCallBack);
    }
}
