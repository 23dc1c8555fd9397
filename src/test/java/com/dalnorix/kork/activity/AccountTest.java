/*
 * Drives the account flows end to end from a launcher start. setUp resets the install, starts the
 * StandIns servers, launches the app, accepts the first-run agreement and waits for the register
 * notice, so every test begins at that dialog as a guest. The helpers register, logOut and logIn
 * chain UI steps and then wait on the top activity or on the texts shown. waitFor polls through
 * AppRunner for up to 15 s; on timeout it fails with a message holding the top activity, its texts
 * and the latest toast. Verification codes are read back from the server's api, not from any
 * screen.
 */
package com.dalnorix.kork.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.FreshInstall;
import com.dalnorix.kork.Toasts;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.page.signin.SignInActivity;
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

/**
 * The account screens from the app's start against the stand-in: register, log out and in, sign in,
 * reset the password, delete the account, and the refusals with the code's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * One number serves registering, logging in, resetting and deleting, so each test relies on a
     * fresh install to register it again.
     */
    private static final String PHONE = "13900000002";
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        // reset runs in both setUp and tearDown, so a test starts from the same state however the
        // previous one ended.
        FreshInstall.reset();
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // Gives the launch 300 ms of looper time so that btn_confirm exists before it is clicked.
        app.run(300);
        app.click("btn_confirm");
        // Without a phone number to register with in one step, the app asks the guest to register.
        waitFor(() -> app.top() instanceof NoticeRegistDialogActivity);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        FreshInstall.reset();
    }

    @Test
    public void registerWithTheIssuedCodeShowsTheUserInTheUserCentre() throws Exception {
        register();
        // text returns null for a hidden view, so these equalities also prove the views are shown.
        assertEquals(PHONE, text("channel_name"));
        assertEquals(string(R.string.homeuser_quit), text("tv_left"));
        assertTrue(AccountManager.getInstance().isUserLogin());
    }

    @Test
    public void logOutBackToGuestThenLogIn() throws Exception {
        register();
        logOut();
        logIn("secret1");
        assertEquals(PHONE, text("channel_name"));
    }

    @Test
    public void signInToday() throws Exception {
        register();
        app.click("iv_sign_in");
        // This month's sign-ins loaded: the button shows.
        waitFor(() -> app.top() instanceof SignInActivity && string(R.string.sign_in_title).equals(text("tv_sign_in")));
        app.click("tv_sign_in");
        waitFor(() -> String.format(string(R.string.sign_in_n_days), 1).equals(text("tv_sign_in")));
        // Checks that the sign-in request reached the server, not only that the label changed.
        assertTrue(servers.api.requests().toString().contains("scaaa_user_sign "));
    }

    @Test
    public void resetThePasswordAndLogInWithTheNewOne() throws Exception {
        register();
        logOut();
        app.click("tv_right");
        waitFor(() -> app.top() instanceof LoginActivity);
        app.click("tv_forget_password");
        waitFor(() -> app.top() instanceof ResetPasswordActivity);
        type("et_account", PHONE);
        app.click("tv_getCode");
        // The code only exists once the server has handled the request, so waiting for verifyCode
        // orders the typing after it.
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_password", "secret2");
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("tv_submit");
        // On success the app returns to LoginActivity. The account field is not typed again below,
        // so the test relies on the number still being there.
        waitFor(() -> app.top() instanceof LoginActivity && string(R.string.txt_reset_password_success).equals(Toasts.latest()));
        type("et_password", "secret2");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> app.top() instanceof MainActivity && PHONE.equals(text("channel_name")));
    }

    @Test
    public void deleteTheAccount() throws Exception {
        register();
        tap(string(R.string.homeuser_setting));
        waitFor(() -> app.top() instanceof SettingActivity);
        app.click("setting_user_logout");
        // The dialog's confirm button is found by its label, as app.click is given either an id
        // name or a shown text.
        app.click(string(R.string.txt_confirm));
        waitFor(() -> app.top() instanceof LogoutActivity);
        app.click("btn_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("btn_submit");
        waitFor(() -> app.top() instanceof MainActivity && string(R.string.homeuser_visitor).equals(text("channel_name")));
        // Read right after the wait, because the refused login below replaces this toast with
        // txt_user_not_exists.
        assertEquals(string(R.string.txt_logout_success), Toasts.latest());
        // The account is gone: logging in with it is refused.
        app.click("tv_right");
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_account", PHONE);
        type("et_password", "secret1");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> string(R.string.txt_user_not_exists).equals(Toasts.latest()));
    }

    @Test
    public void aWrongCodeABadPhoneNumberAndAWrongPasswordAreRefused() throws Exception {
        app.click(string(R.string.txt_regist));
        waitFor(() -> app.top() instanceof RegistActivity);
        type("et_account", "1390000");
        app.click("btn_getCode");
        assertEquals(string(R.string.txt_phone_invalid), Toasts.latest());

        type("et_account", PHONE);
        app.click("btn_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_password", "secret1");
        // Chooses a six-digit code that surely differs from the issued one. If the server issued
        // 000000, the test types 111111; otherwise it types 000000.
        type("et_code", servers.api.verifyCode(PHONE).equals("000000") ? "111111" : "000000");
        app.click("cb_regist_agreement");
        app.click("tv_regist");
        waitFor(() -> string(R.string.txt_error_309009).equals(Toasts.latest()));

        // The screen keeps the number and the password, so only the code is corrected before
        // registering again.
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("tv_regist");
        waitFor(() -> app.top() instanceof MainActivity);
        // No wait on channel_name here: logOut first waits for tv_left to show the quit label.
        tap(string(R.string.tab_account));
        logOut();
        app.click("tv_right");
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_password", "secret9");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> string(R.string.txt_password_not_correct).equals(Toasts.latest()));
        // A refused login must leave the app a guest, as logOut left it.
        assertTrue(AccountManager.getInstance().isGuest());
    }

    /**
     * From the notice to register: the code the stand-in sent, then the user centre.
     */
    private void register() throws Exception {
        app.click(string(R.string.txt_regist));
        waitFor(() -> app.top() instanceof RegistActivity);
        type("et_account", PHONE);
        app.click("btn_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_password", "secret1");
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("cb_regist_agreement");
        app.click("tv_regist");
        waitFor(() -> app.top() instanceof MainActivity);
        tap(string(R.string.tab_account));
        waitFor(() -> PHONE.equals(text("channel_name")));
    }

    private void logOut() throws Exception {
        // Waits for the quit label first, since the user centre may not show it yet right after
        // register or login.
        waitFor(() -> string(R.string.homeuser_quit).equals(text("tv_left")));
        app.click("tv_left");
        // txt_ok confirms the logout dialog; the guest label then shows in channel_name.
        app.click(string(R.string.txt_ok));
        waitFor(() -> string(R.string.homeuser_visitor).equals(text("channel_name")));
        assertTrue(AccountManager.getInstance().isGuest());
    }

    private void logIn(String password) throws Exception {
        app.click("tv_right");
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_account", PHONE);
        type("et_password", password);
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> app.top() instanceof MainActivity && PHONE.equals(text("channel_name")));
        assertEquals(string(R.string.txt_login_success), Toasts.latest());
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        boolean met = app.runUntil(condition, 15000);
        assertTrue(app.top().getClass().getSimpleName() + " " + app.texts() + " toast " + Toasts.latest(), met);
    }

    /** Taps a view as a finger would: the nearest clickable view at or above it takes the tap. */
    private void tap(String idOrText) {
        View view = app.find(idOrText);
        assertTrue(idOrText + " in " + app.top() + " " + app.texts(), view != null);
        // Labels found by text are handed up to their first clickable ancestor, as a touch would
        // be.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void type(String id, String text) {
        ((EditText) app.find(id)).setText(text);
    }

    /** The text of the view if it shows. */
    private String text(String id) {
        View view = app.find(id);
        // Yields null for a missing view and for a hidden one, so callers that call equals on a
        // constant never get a NullPointerException.
        return view == null || !view.isShown() ? null : ((TextView) view).getText().toString();
    }

    private static String string(int id) {
        // Expected texts come from the app's own resources, so the assertions match whatever those
        // resources hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
