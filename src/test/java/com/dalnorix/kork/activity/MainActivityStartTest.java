/*
 * Launches the app fresh from the launcher against the StandIns servers. It checks that declining
 * the first-run agreement ends the process with status 0.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The first-run agreement of the app's start from the launcher (accepting it is the start that
 * HomeTabTest follows to the filled home tab).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        FreshInstall.reset();
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(500);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void decliningTheAgreementClosesTheApp() throws Exception {
        SecurityManager before = System.getSecurityManager();
        // This SecurityManager turns System.exit into an ExitCalled exception, so the test JVM
        // survives and the status can be read. The empty checkPermission lets every other check
        // pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            app.click("btn_cancel");
            // Reached only when the click returns without an exit.
            fail("the app did not exit");
        } catch (ExitCalled e) {
            assertEquals(0, e.status);
        } finally {
            // Restored in finally, so later tests never run under the exit trap, whatever the
            // outcome.
            System.setSecurityManager(before);
        }
    }

    /**
     * Extends SecurityException so that it can be thrown from checkExit and pass up through the
     * click to the catch.
     */
    private static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }
}
