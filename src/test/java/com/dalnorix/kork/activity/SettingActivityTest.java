/*
 * One test walks SettingActivity from a prepared state: a 2048-byte file in the app cache and a
 * user logged in through AccountManager before the screen starts. Each click goes through
 * AppRunner.click by id or visible text. Its effect is read straight back from PreferencesHelper,
 * the cache file or the activity on top. The steps depend on their order: the file must exist
 * before start for the size label, and logout comes last because it leaves the screen.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.utils.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings: the switches keep their choice, clearing the cache empties it after a confirm, and a
 * logged-in user can log out from here.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final AppRunner app = new AppRunner();

    @Test
    public void switchesClearCacheAndLogOut() throws Exception {
        // 2048 bytes shows as "2.00KB" (2048 / 1024 = 2.00), which the test checks right after
        // start.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        // The logout row is only useful with a logged-in user, so login happens before the screen
        // is created.
        AccountManager.getInstance().userLogin(new UserInfo("13800000007", "13800000007", "token", "86400", "", "",
                "", "", "", "false", "0", "", "", ""));
        app.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        app.run(300);
        assertTrue(app.texts().toString(), app.texts().contains("2.00KB"));

        app.click("never_layout");
        assertEquals("never", PreferencesHelper.getInstance().getString(SettingActivity.TAG_NETWORK_SETTING));
        // The no-update row toggles its stored value: the first click writes "true", the second
        // writes "false", both read back as strings.
        app.click("noupdate_layout");
        assertEquals("true", PreferencesHelper.getInstance().getValue(SettingActivity.TAG_NOUPDATE_SETTING));
        app.click("noupdate_layout");
        assertEquals("false", PreferencesHelper.getInstance().getValue(SettingActivity.TAG_NOUPDATE_SETTING));

        app.click("clear_cache_layout");
        assertTrue(app.texts().contains("Clear the cache?"));
        // Cancel must leave the file in place; only OK deletes it, after which the size label
        // reads "0B".
        app.click("Cancel");
        assertTrue(cached.exists());
        app.click("clear_cache_layout");
        app.click("OK");
        assertFalse(cached.exists());
        assertTrue(app.texts().contains("0B"));

        app.click("setting_user_logout");
        app.click("Confirm");
        // Confirming logout replaces the top screen with LogoutActivity; run(300) lets that start
        // happen.
        app.run(300);
        assertEquals(LogoutActivity.class, app.top().getClass());
    }
}
