/*
 * Registers a phone number with the verify code the local API server issued, then logs in twice
 * through Calls: once with the MD5 of a different password and once with the MD5 of the registered
 * one.
 */
package com.dalnorix.kork.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.stub.server.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pinwheel.agility.util.DigestUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user registered with a verify code logs in with the password, and not with another one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class LoginTest {
    private StandIns servers;

    @Before
    public void setUp() throws Exception {
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        String phone = "13800000001";
        assertEquals(300000, Calls.call(new N217VerifyCode(phone)).result.state);
        // The verify code is read from servers.api for this phone, so it matches the one the
        // N217VerifyCode call above made the server issue.
        N217UserRegist.Register registered = Calls.call(new N217UserRegist(phone, "secret1", servers.api.verifyCode(phone)));
        assertEquals(300000, registered.result.state);

        N215ALoginList refused = Calls.call(new N215ALoginInInfo(phone, DigestUtils.md5("secret2")));
        // A refused login reports state 300203 instead of the 300000 the other calls return, and
        // carries no auth block.
        assertEquals(300203, refused.result.state);
        assertNull(refused.auth);

        N215ALoginList accepted = Calls.call(new N215ALoginInInfo(phone, DigestUtils.md5("secret1")));
        assertEquals(300000, accepted.result.state);
        assertEquals(phone, accepted.user.id);
    }
}
