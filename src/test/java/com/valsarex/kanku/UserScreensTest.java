/*
 * Walks the account screens against the test server: one phone number registers, resets its
 * password, logs in with the new password and renames itself, and each step is checked both on
 * screen and in the server's user record. Verification codes are taken from the server's state and
 * delivered to the app as an incoming SMS broadcast, which the screen must copy into its code
 * field. Other tests send a two-word nickname through InterfaceUtils directly, recommend a number
 * twice, check the device id in the user centre request, and open help, about and e-mail
 * registration from the settings.
 */
package com.valsarex.kanku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * User screens: registering by phone with the code the SMS brings, resetting the password by
 * phone, logging in and changing the nickname; recommending the app to a phone number.
 */
public class UserScreensTest extends OldServerTest {

    private static final String PHONE = "13300000002";

    @Test
    public void registerResetLogInAndRename() throws Exception {
        app.start(intent(RegisterPhoneActivity.class));
        type("reg_phone_uname", PHONE);
        app.click("find_by_p_code_btn");
        smsWithCode("reg_by_phone_code");
        type("reg_phone_password", "abc123");
        app.click("register_button");
        // A null top screen means the registration screen finished itself once the server knew the
        // user.
        assertTrue(app.runUntil(() -> server.state.user(PHONE) != null && app.top() == null, 10000));

        app.start(intent(FindByPhoneActivity.class));
        type("find_by_phone", PHONE);
        // The reset screen's code button has the same id, find_by_p_code_btn, as the one on the
        // registration screen.
        app.click("find_by_p_code_btn");
        smsWithCode("find_by_phone_code");
        type("find_by_phone_pwd", "xyz789");
        app.click("find_by_phone_ok");
        assertTrue(app.runUntil(() -> app.top() instanceof LoginActivity, 10000));
        // The reset is checked in the server's record, not only by landing on the login screen.
        assertEquals("xyz789", server.state.user(PHONE).get("password").getAsString());

        // The login screen arrives with the phone already filled in, so only the password is
        // typed.
        assertEquals(PHONE, ((EditText) app.find("login_username")).getText().toString());
        type("login_password", "xyz789");
        app.click("login_button");
        assertTrue(app.runUntil(() -> InterfaceUtils.getUserInfo() != null, 10000));

        app.start(intent(AlterUserInfoActivity.class));
        assertEquals(PHONE, ((TextView) app.find("info_username")).getText().toString());
        type("info_nikename", "Dilnur");
        app.click("alter_info_btn_ok");
        assertTrue(app.runUntil(() -> "Dilnur".equals(server.state.user(PHONE).get("nickName").getAsString()), 10000));
        // The new nickname must reach both the server and the user info kept by InterfaceUtils.
        assertEquals("Dilnur", InterfaceUtils.getUserInfo().optString("nickName"));
    }

    @Test
    public void aNicknameOfTwoWordsIsSent() throws Exception {
        logIn();
        // Called with null as its second argument, modifyNickName still has to return true, and
        // the space between the two words must reach the server.
        assertTrue(InterfaceUtils.modifyNickName(INTERFACE, null, "Dilnur Ahmet"));
        assertEquals("Dilnur Ahmet", server.state.user(USER).get("nickName").getAsString());
    }

    @Test
    public void aPhoneIsRecommendedOnce() throws Exception {
        app.start(intent(Input_PhoneNumber.class));
        type("edittext", "13300000009");
        app.click("recommend_button");
        assertTrue(app.runUntil(() -> app.top() == null, 10000));
        app.start(intent(Input_PhoneNumber.class));
        type("edittext", "13300000009");
        app.click("recommend_button");
        // The second request for the same number must leave the screen open; a fixed 1.5 s pass is
        // used because there is no change to wait for.
        app.run(1500);
        assertTrue(app.top() instanceof Input_PhoneNumber);
        // contains already matches the first request, so this checks that the number was sent, not
        // how many times.
        assertTrue(server.state.requests().toString().contains("/api/recommend/phone {phone=13300000009"));
    }

    @Test
    public void theUserCentreAsksWithThePhonesId() throws Exception {
        app.start(intent(MainActivity.class));
        assertTrue(app.runUntil(() -> server.state.requests().toString()
                .contains("/korkApiTest/Tuijian-find {sbid=860000000000001}"), 10000));
    }

    @Test
    public void settingsLeadToHelpAndAboutAndAnEmailRegisters() throws Exception {
        app.start(intent(SetActivity.class));
        app.click("set_help");
        app.run(300);
        // The help screen's content view holds a WebView as its first child, and that WebView must
        // have loaded help_url.
        WebView help = (WebView) ((ViewGroup) app.top().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context().getString(R.string.help_url), shadowOf(help).getLastLoadedUrl());
        // Finishing help returns to the settings screen, so set_about can be clicked there.
        app.top().finish();
        app.run(300);
        app.click("set_about");
        app.run(300);
        assertTrue(app.top() instanceof AboutActivity);

        app.start(intent(RegisterEmailActivity.class));
        type("reg_email_uname", "ann@example.org");
        type("reg_email_password", "secret1");
        app.click("register_button");
        assertTrue(app.runUntil(() -> server.state.user("ann@example.org") != null, 10000));
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(String id, String text) {
        ((TextView) app.find(id)).setText(text);
    }

    /** The stand-in's code arrives by SMS; the screen reads it from the message into the field. */
    private void smsWithCode(String field) throws Exception {
        // The code is polled for because it exists in the server's state only after the code
        // button's request has been handled.
        assertTrue(app.runUntil(() -> server.state.verifyCode(PHONE) != null, 10000));
        String code = server.state.verifyCode(PHONE);
        // pdus holds one raw PDU and format names its encoding; these are the two extras from
        // which a receiver of SMS_RECEIVED builds the message.
        context().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("Your code is " + code)}).putExtra("format", "3gpp"));
        // Passes only if the screen copies the code into the given field within 5 s.
        assertTrue(app.runUntil(() -> code.equals(((TextView) app.find(field)).getText().toString()), 5000));
    }

    /** A GSM SMS-DELIVER PDU from 10001 with the text in UCS-2. */
    private static byte[] deliverPdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last head byte is the body length in bytes. UTF_16BE gives two bytes per char, so
        // "Your code is " plus a code of n characters is 26 + 2n, for example 38 when n is 6.
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x01, 0x00, (byte) 0xF1, 0x00, 0x08,
                0x62, 0x10, 0x20, 0x01, 0x00, 0x00, 0x00, (byte) body.length};
        pdu.write(head, 0, head.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }
}
