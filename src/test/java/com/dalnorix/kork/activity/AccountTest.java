package com.dalnorix.kork.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.kork.AppRunner;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.page.home.center.HomeUserFragment;
import com.dalnorix.kork.page.signin.SignInActivity;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.stub.server.StandIns;
import com.valsarex.kanku.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The account screens from the app's start against the stand-in: register, log out and in, sign in,
 * reset the password, delete the account, and the refusals with the code's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "13900000002";
    private StandIns servers;
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() throws Exception {
        freshInstall();
        servers = new StandIns(StandIns.defaultDir(), 57815, 57816);
        servers.start();
        app.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        app.run(300);
        app.click("btn_confirm");
        // Without a phone number to register with in one step, the app asks the guest to register.
        waitFor(() -> app.top() instanceof NoticeRegistDialogActivity);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        freshInstall();
    }

    /** The app's singletons would otherwise carry one test's preferences and user into the next. */
    private static void freshInstall() {
        ReflectionHelpers.setStaticField(PreferencesHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(GuestAccoutUtils.class, "instance", null);
        AccountManager.release();
    }

    @Test
    public void registerWithTheIssuedCodeShowsTheUserInTheUserCentre() throws Exception {
        register();
        assertEquals(PHONE, centreText("channel_name"));
        assertEquals(string(R.string.homeuser_quit), centreText("tv_left"));
        assertTrue(AccountManager.getInstance().isUserLogin());
    }

    @Test
    public void logOutBackToGuestThenLogIn() throws Exception {
        register();
        logOut();
        logIn("secret1");
        assertEquals(PHONE, centreText("channel_name"));
    }

    @Test
    public void signInToday() throws Exception {
        register();
        centre("iv_sign_in").performClick();
        // This month's sign-ins loaded: the button shows.
        waitFor(() -> app.top() instanceof SignInActivity && string(R.string.sign_in_title).equals(text("tv_sign_in")));
        app.click("tv_sign_in");
        waitFor(() -> String.format(string(R.string.sign_in_n_days), 1).equals(text("tv_sign_in")));
        assertTrue(servers.api.requests().toString().contains("scaaa_user_sign "));
    }

    @Test
    public void resetThePasswordAndLogInWithTheNewOne() throws Exception {
        register();
        logOut();
        centre("tv_right").performClick();
        waitFor(() -> app.top() instanceof LoginActivity);
        app.click("tv_forget_password");
        waitFor(() -> app.top() instanceof ResetPasswordActivity);
        type("et_account", PHONE);
        app.click("tv_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_password", "secret2");
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("tv_submit");
        waitFor(() -> app.top() instanceof LoginActivity && string(R.string.txt_reset_password_success).equals(toast()));
        type("et_password", "secret2");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> app.top() instanceof MainActivity && PHONE.equals(centreText("channel_name")));
    }

    @Test
    public void deleteTheAccount() throws Exception {
        register();
        tap(string(R.string.homeuser_setting));
        waitFor(() -> app.top() instanceof SettingActivity);
        app.click("setting_user_logout");
        app.click(string(R.string.txt_confirm));
        waitFor(() -> app.top() instanceof LogoutActivity);
        app.click("btn_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_code", servers.api.verifyCode(PHONE));
        app.click("btn_submit");
        waitFor(() -> app.top() instanceof MainActivity && string(R.string.homeuser_visitor).equals(centreText("channel_name")));
        assertEquals(string(R.string.txt_logout_success), toast());
        // The account is gone: logging in with it is refused.
        centre("tv_right").performClick();
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_account", PHONE);
        type("et_password", "secret1");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> string(R.string.txt_user_not_exists).equals(toast()));
    }

    @Test
    public void aWrongCodeABadPhoneNumberAndAWrongPasswordAreRefused() throws Exception {
        app.click(string(R.string.txt_regist));
        waitFor(() -> app.top() instanceof RegistActivity);
        type("et_account", "1390000");
        app.click("btn_getCode");
        assertEquals(string(R.string.txt_phone_invalid), toast());

        type("et_account", PHONE);
        app.click("btn_getCode");
        waitFor(() -> servers.api.verifyCode(PHONE) != null);
        type("et_password", "secret1");
        type("et_code", servers.api.verifyCode(PHONE).equals("000000") ? "111111" : "000000");
        app.click("cb_regist_agreement");
        app.click("tv_regist");
        waitFor(() -> string(R.string.txt_error_309009).equals(toast()));

        type("et_code", servers.api.verifyCode(PHONE));
        app.click("tv_regist");
        waitFor(() -> app.top() instanceof MainActivity);
        tap(string(R.string.tab_account));
        logOut();
        centre("tv_right").performClick();
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_password", "secret9");
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> string(R.string.txt_password_not_correct).equals(toast()));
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
        waitFor(() -> PHONE.equals(centreText("channel_name")));
    }

    private void logOut() throws Exception {
        centre("tv_left").performClick();
        app.click(string(R.string.txt_ok));
        waitFor(() -> string(R.string.homeuser_visitor).equals(centreText("channel_name")));
        assertTrue(AccountManager.getInstance().isGuest());
    }

    private void logIn(String password) throws Exception {
        centre("tv_right").performClick();
        waitFor(() -> app.top() instanceof LoginActivity);
        type("et_account", PHONE);
        type("et_password", password);
        app.click("img_agreement");
        app.click("tv_login");
        waitFor(() -> app.top() instanceof MainActivity && PHONE.equals(centreText("channel_name")));
        assertEquals(string(R.string.txt_login_success), toast());
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        boolean met = app.runUntil(condition, 15000);
        assertTrue(app.top().getClass().getSimpleName() + " " + app.texts() + " toast " + toast(), met);
    }

    /** Taps a view as a finger would: the nearest clickable view at or above it takes the tap. */
    private void tap(String idOrText) {
        View view = app.find(idOrText);
        assertTrue(idOrText + " in " + app.top() + " " + app.texts(), view != null);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private void type(String id, String text) {
        ((EditText) app.find(id)).setText(text);
    }

    /** A view of the user centre (the home tab holds views with the same ids). */
    private View centre(String id) {
        for (android.support.v4.app.Fragment fragment : ((MainActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeUserFragment) {
                return fragment.getView().findViewById(fragment.getResources().getIdentifier(id, "id", fragment.getContext().getPackageName()));
            }
        }
        return null;
    }

    /** The text of the user centre's view if it shows. */
    private String centreText(String id) {
        View view = app.top() instanceof MainActivity ? centre(id) : null;
        return view == null || !view.isShown() ? null : ((TextView) view).getText().toString();
    }

    /** The text of the view if it shows. */
    private String text(String id) {
        View view = app.find(id);
        return view == null || !view.isShown() ? null : ((TextView) view).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text of the latest toast (CustomToast shows its text in a view of its own). */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toastText(toast.getView());
    }

    private static String toastText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = toastText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
