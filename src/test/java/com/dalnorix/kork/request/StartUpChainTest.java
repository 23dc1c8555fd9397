/*
 * Builds a logged-in account (verify code, registration, login, then AccountManager.userLogin with
 * the returned token), starts BaseRequestController and waits for the startup chain to end. The
 * two subscribers keep the last N1Event and N36Event. The test waits for the N36Event plus a
 * logged scaaa_refresh_token request, and then for the refreshed refreshTime. Only then does it
 * check the results and the API server's request log.
 */
package com.dalnorix.kork.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.N1Event;
import com.dalnorix.kork.event.N36Event;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.stub.server.StandIns;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pinwheel.agility.util.DigestUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * N41 -> N1 -> N36 and the token refresh against the stand-in, every call encrypted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class StartUpChainTest {
    private StandIns servers;
    private N1Event n1;
    private N36Event n36;

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        servers.stop();
    }

    @Subscribe
    public void onN1(N1Event event) {
        n1 = event;
    }

    @Subscribe
    public void onN36(N36Event event) {
        n36 = event;
    }

    @Test
    public void startUpChainRunsEncrypted() throws Exception {
        // a logged-in user, whose token the chain refreshes
        String phone = "13800000002";
        Calls.call(new N217VerifyCode(phone));
        Calls.call(new N217UserRegist(phone, "pass", servers.api.verifyCode(phone)));
        N215ALoginList login = Calls.call(new N215ALoginInInfo(phone, DigestUtils.md5("pass")));
        AccountManager.getInstance().userLogin(new UserInfo(login.user.id, login.user.name, login.auth.web_token,
                login.auth.expires_in, "", "", "", "", "", "false", "0", "", "", ""));

        new BaseRequestController().start();
        // Both waits go through Calls.await, which idles the main looper so callbacks posted there
        // run; each wait fails after 20 s.
        Calls.await(() -> n36 != null && servers.api.requests().toString().contains("scaaa_refresh_token"));
        Calls.await(() -> "43200".equals(AccountManager.getInstance().getCurrentUserInfo().refreshTime));

        assertTrue(n1.getResponse().n39_a.url.endsWith("/mobile_epg/n39_a"));
        // The message system address comes back as host portal.example with port 57816, the second
        // port given to StandIns in setUp.
        assertEquals("portal.example:57816", ConstantUtils.getGlobalParams("mobile_msg_system_addr"));
        assertEquals("5.0_home_root", n36.getResponse().data.get(0).id);
        assertTrue(AccountManager.getInstance().isUserLogin());
        List<String> requests = servers.api.requests();
        // Each of the four functions must be logged at least once as "<func> encrypted ..." and
        // never as "<func> plain..."; the log lines serve as the failure messages.
        for (String func : new String[]{"get_secret_keys", "get_main_config", "get_init_meta_data", "scaaa_refresh_token"}) {
            boolean encrypted = false;
            for (String r : requests) {
                encrypted |= r.startsWith(func + " encrypted ");
                assertTrue(r, !r.startsWith(func + " plain"));
            }
            assertTrue(func + " in " + requests, encrypted);
        }
    }
}
