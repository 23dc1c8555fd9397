/*
 * Keeps one guest identity for the app and logs it in against the server whenever no real account
 * is signed in. At construction the singleton loads the guest id, web token and expiry from
 * preferences, or generates and persists a new id. guestLogin sends an N215ALoginInInfo request
 * and writes the returned token, absolute expiry and id into the shared UserInfo and preferences.
 * It then runs the caller's callback on the main thread, whether the login succeeded or failed.
 */
package com.dalnorix.kork.module;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.DigestUtils;

public class GuestAccoutUtils {

    private static final String TAG = GuestAccoutUtils.class.getSimpleName();
    /**
     * Preference keys for the guest token, guest id and token expiry; init reads them and
     * syncUserInfo2Native writes them.
     */
    private static final String TAG_GUEST_TOKEN_ID = "guest_token_id";
    private static final String TAG_GUEST_USER_ID = "guest_user_id";
    private static final String TAG_GUEST_TOKEN_EXPIRED_TIME = "guest_token_expired_time";
    /**
     * guestLogin sends the MD5 digest of this value together with the guest id.
     */
    private static final String PASSWORD = "123456";

    private UserInfo defaultUserInfo;

    private static GuestAccoutUtils instance;

    /**
     * Lazily creates the shared instance; synchronized so two threads cannot both build one and
     * run init twice.
     */
    public static synchronized GuestAccoutUtils getInstance() {
        if (instance == null) {
            instance = new GuestAccoutUtils();
        }
        return instance;
    }

    public GuestAccoutUtils() {
        init();
    }

    private void init() {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        String user_id = preferencesHelper.getString(TAG_GUEST_USER_ID);
        String token_id = preferencesHelper.getString(TAG_GUEST_TOKEN_ID);
        String expired = preferencesHelper.getString(TAG_GUEST_TOKEN_EXPIRED_TIME);
        // No stored id means a first run: the id becomes the MD5 of Tools.getGuestUserId(), with
        // no token or expiry, so isTokenExpired reports true.
        if (TextUtils.isEmpty(user_id)) {
            user_id = DigestUtils.md5(Tools.getGuestUserId());
            token_id = "";
            expired = "";
        }
        defaultUserInfo = new UserInfo(user_id, "", token_id, expired, "", "", "", "", "", "0", "", "", "", "");
        syncUserInfo2Native();
        Log.i(TAG, "init getGuestUserId: " + Tools.getGuestUserId() + ",md5 user_id: " + user_id + ", expired:" + expired);
    }

    public void syncUserInfo2Native() {
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        preferencesHelper.setValue(TAG_GUEST_TOKEN_ID, defaultUserInfo.web_token);
        preferencesHelper.setValue(TAG_GUEST_USER_ID, defaultUserInfo.userId);
        preferencesHelper.setValue(TAG_GUEST_TOKEN_EXPIRED_TIME, defaultUserInfo.expiresIn);
    }

    /**
     * Blanks the token and expiry in memory and in preferences but keeps the guest id, so the next
     * guestLogin sends the same id.
     */
    public void clearUserInfo() {
        getInstance().getUserInfo().web_token = "";
        getInstance().getUserInfo().expiresIn = "";
        PreferencesHelper preferencesHelper = PreferencesHelper.getInstance();
        preferencesHelper.setValue(TAG_GUEST_TOKEN_ID, "");
        preferencesHelper.setValue(TAG_GUEST_TOKEN_EXPIRED_TIME, "");
    }

    public UserInfo getUserInfo() {
        return defaultUserInfo;
    }

    /**
     * The token counts as expired unless it is present and its absolute expiry, in epoch seconds,
     * lies more than five minutes ahead.
     */
    private boolean isTokenExpired() {
        boolean isExpired = true;
        if (!TextUtils.isEmpty(defaultUserInfo.web_token)) {
            String expired = defaultUserInfo.expiresIn;
            if (!TextUtils.isEmpty(expired)) {
                // expiresIn must hold a decimal number after trimming, otherwise parseLong throws
                // NumberFormatException to the caller.
                long exipiredSecondes = Long.parseLong(expired.trim(), 10);
                long currentTimeSenconds = System.currentTimeMillis() / 1000;
                Log.d(TAG, "exipiredSecondes:" + exipiredSecondes + "," + currentTimeSenconds
                        + ",getGuestUserId:" + Tools.getGuestUserId() + ", userId:" + defaultUserInfo.userId);
                // Example: expiry 10000 at now 9600 gives 9700 > 9600, still valid; at now 9800
                // the 300-second margin makes it expired.
                if (exipiredSecondes - 5 * 60 > currentTimeSenconds) {//token过期时间-5分钟
                    isExpired = false;
                }
            }
        }
        return isExpired;
    }

    /**
     * 是否需要游客登陆
     */
    public boolean isNeedGuestLogin() {
        // True only when no real account is logged in and the guest token is missing or near
        // expiry.
        return !AccountManager.getInstance().isUserLogin() && (isTokenExpired() || TextUtils.isEmpty(defaultUserInfo.web_token));
    }

    /**
     * 判断当前线程是否为主线程
     *
     * @return if is main thread return true, else return false;
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * 游客登陆
     */
    public static void guestLogin(final Runnable runnable) {
        Log.i(TAG, "guestLogin in.");
        // With a null runnable the call does nothing at all and sends no login request.
        if (runnable != null) {
            if (getInstance().isNeedGuestLogin()) {
                // The old token and expiry are dropped in memory before the request; new values
                // are set only on a successful reply.
                getInstance().getUserInfo().web_token = "";
                getInstance().getUserInfo().expiresIn = "";
                N215ALoginInInfo n215ALoginInInfo = new N215ALoginInInfo(getInstance().getUserInfo().userId, DigestUtils.md5(PASSWORD));
                n215ALoginInInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215ALoginList>() {

                    @Override
                    public void onDeliverSuccess(N215ALoginList obj) {
                        boolean delivered = false;
                        try {
                            N215ALoginList.User user = obj.user;
                            N215ALoginList.Auth auth = obj.auth;
                            N215ALoginList.Result result = obj.result;
                            // Only result state 300000 counts as success; any other state, or an
                            // exception while reading the reply, clears the token and routes to
                            // onDeliverError.
                            if (result.state == 300000) {
                                Log.i(TAG, "guestLogin success expires_in：" + auth.expires_in + ",id：" + user.id
                                        + ",getGuestUserId:" + Tools.getGuestUserId());
                                long exipiredSecondes = Long.parseLong(auth.expires_in, 10);

                                UserInfo userInfo = getInstance().getUserInfo();
                                userInfo.web_token = auth.web_token;
                                // expires_in is a lifetime in seconds, stored as an absolute
                                // deadline: now 1000 and expires_in "7200" give expiresIn "8200",
                                // which isTokenExpired compares against.
                                userInfo.expiresIn = (System.currentTimeMillis() / 1000 + exipiredSecondes) + "";
                                userInfo.userId = user.id;
                                getInstance().syncUserInfo2Native();
                                delivered = true;
                            } else {
                                getInstance().clearUserInfo();
                                onDeliverError(new Exception("guestLogin failed :" + result.state));
                            }
                        } catch (Exception e) {
                            getInstance().clearUserInfo();
                            onDeliverError(e);
                        }
                        // The callback runs here only on success; the failure paths already ran it
                        // through onDeliverError, so it runs once per reply.
                        if (delivered) {
                            if (isMainThread()) {
                                runnable.run();
                            } else {
                                App.instance.postToMainLooper(runnable);
                            }
                        }
                    }

                    @Override
                    public void onDeliverError(Exception e) {
                        Log.i(TAG, "guestLogin failed." + e.getMessage());
                        if (isMainThread()) {
                            runnable.run();
                        } else {
                            App.instance.postToMainLooper(runnable);
                        }
                    }
                });
                APIManager.getInstance().execute(n215ALoginInInfo);
            } else {
                // The token is still valid or a real user is logged in, so the callback runs
                // synchronously on the calling thread.
                runnable.run();
            }
        }
    }
}
