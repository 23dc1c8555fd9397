package com.dalnorix.kork.module;

import android.content.Intent;
import android.os.Environment;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.Toasts;
import com.dalnorix.kork.activity.NoticeRegistDialogActivity;
import com.dalnorix.kork.activity.SettingActivity;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The update check: at the app's start N22 offers the newer version the stand-in's data names, and
 * "Update now" downloads it and hands it to the installer through the FileProvider; once the app's
 * own version is the latest, Settings says so.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionControllerTest {
    private static final String APP_VERSION = "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release";
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        // As on a device, the public folders (Download) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        servers.api.setAppVersion("5.2.0.SC-XJDX-IPTV-APHONE-QZ.0.0_Release", "", "Starts faster");
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("Starts faster"), 20000));
        assertTrue(app.texts().contains("New version"));
        app.click("Update now");
        assertTrue(app.runUntil(() -> !app.outside.isEmpty(), 10000));

        Intent install = app.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.valsarex.kanku.fileprovider", install.getData().getAuthority());
        assertEquals("/download/com.valsarex.kanku/kork_zh.apk", install.getData().getPath());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.valsarex.kanku/kork_zh.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(zip.getEntry("version.txt") != null);
        }

        servers.api.setAppVersion(APP_VERSION, "", "");
        app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        app.click("check_newversion_layout");
        assertTrue(app.runUntil(() -> "You have the latest version".equals(Toasts.latest()), 10000));
    }

    @Test
    public void failedOptionalDownloadLetsTheStartGoOn() throws Exception {
        servers.api.setAppVersion("5.2.0.SC-XJDX-IPTV-APHONE-QZ.0.0_Release", "", "Starts faster");
        // The download fails: a folder stands where the APK is to be written.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.valsarex.kanku/kork_zh.apk/x").mkdirs());
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
        app.click("btn_confirm");
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().contains("Starts faster"), 20000));
        app.click("Update now");
        // The start goes on to its next step, the notice to register.
        assertTrue(app.runUntil(() -> app.top() instanceof NoticeRegistDialogActivity, 10000));
        assertTrue(app.outside.isEmpty());
    }
}
