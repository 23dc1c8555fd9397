/*
 * Holds the current account as a lazily created singleton, restores it from PreferencesHelper when
 * constructed and writes it back through syncUserInfo2Native on each change. Login and logout
 * paths set or clear mUserInfo, have CollectManager and RecordManager sync, and end in
 * notifyUserChange. That method posts a UserChangedEvent and, for a logged-in user, stores the
 * ordered product list through UserDbService. With no user set, getCurrentUserInfo falls back to a
 * guest profile built from the device's unique ID and the default user name, which isUserLogin
 * treats as not logged in.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N219A1GetOrderedProductList;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.module.db.UserDbService;
import com.dalnorix.kork.module.db.table.UserDo;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.utils.Tools;
import com.valsarex.kanku.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

public final class AccountManager {

    /**
     * Separator for the stored list of user IDs that isUserFirstLogin maintains under
     * TAG_USER_FIRST_AGREE.
     */
    public static final String TAG_FIRST_BOOT_USER_SYMBOL = "&";//用户标识，方便区分账户

    private static final String TAG_LOGINED = "user_logined";
    private static final String TAG_LAST_USER_ID = "last_user_name";
    private static final String TAG_USER_ID = "user_id";
    private static final String TAG_USER_NAME = "user_name";
    private static final String TAG_USER_TOKEN = "user_token";
    private static final String TAG_USER_EXPIRES_IN = "user_expires_in";
    private static final String TAG_TYPE = "user_type";
    private static final String TAG_HEAD_IMG_URL = "user_head_img_url";
    private static final String TAG_USER_AGE = "user_age";
    private static final String TAG_USER_SEX = "user_sex";
    private static final String TAG_USER_IS_VIP = "user_is_vip";
    private static final String TAG_USER_LEVEL = "user_level";
    private static final String TAG_USER_LEVEL_BEGIN_TIME = "user_level_begin_time";
    private static final String TAG_USER_LEVEL_END_TIME = "user_level_end_time";
    private static final String TAG_USER_VIP_LEVEL_DETAIL_INFO = "user_vip_level_detail_info";

    public static final String TAG_USER_FIRST_AGREE = "user_first_agree";



    private UserInfo mUserInfo;
    private UserInfo defaultUserInfo;

    private static AccountManager instance = null;

    /**
     * Holds the user name, not the ID, of the last non-default user set by a login path. It
     * survives logout and is written on every sync.
     */
    private String mLastUserId = "";

    /**
     * A stored user is rebuilt only when a user ID was saved; otherwise mUserInfo stays null. The
     * guest profile is built in every case, because isUserLogin compares against it.
     */
    private AccountManager(Context context) {
        mLastUserId = PreferencesHelper.getInstance().getString(TAG_LAST_USER_ID);
        String user_id = PreferencesHelper.getInstance().getString(TAG_USER_ID);
        if (!TextUtils.isEmpty(user_id)) {
            String user_name = PreferencesHelper.getInstance().getString(TAG_USER_NAME);
            String user_token = PreferencesHelper.getInstance().getString(TAG_USER_TOKEN);
            String expires_in = PreferencesHelper.getInstance().getString(TAG_USER_EXPIRES_IN);
            String user_type = PreferencesHelper.getInstance().getString(TAG_TYPE);
            String user_head_img_url = PreferencesHelper.getInstance().getString(TAG_HEAD_IMG_URL);
            String user_age = PreferencesHelper.getInstance().getString(TAG_USER_AGE);
            String user_sex = PreferencesHelper.getInstance().getString(TAG_USER_SEX);
            String user_is_vip = PreferencesHelper.getInstance().getString(TAG_USER_IS_VIP);
            String user_level = PreferencesHelper.getInstance().getString(TAG_USER_LEVEL);
            String user_level_begin_time = PreferencesHelper.getInstance().getString(TAG_USER_LEVEL_BEGIN_TIME);
            String user_level_end_time = PreferencesHelper.getInstance().getString(TAG_USER_LEVEL_END_TIME);
            String user_vip_level_detail_info = PreferencesHelper.getInstance().getString(TAG_USER_VIP_LEVEL_DETAIL_INFO);

            mUserInfo = new UserInfo(user_id, user_name, user_token, expires_in, "", user_type, user_head_img_url,
                    user_age, user_sex, user_is_vip, user_level, user_level_begin_time, user_level_end_time, user_vip_level_detail_info);
        }
        defaultUserInfo = new UserInfo(Tools.getUniqueId(), context.getResources().getString(R.string.txt_default_user), "", "", "", "",
                "", "", "", "0", "", "", "", "");
    }

    /**
     * Synchronized so concurrent first calls create one instance, built with App.instance as
     * context.
     */
    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager(App.instance);
        }
        return instance;
    }

    /**
     * Drops the instance without touching preferences, so the next getInstance rebuilds the user
     * from what was last synced.
     */
    public static void release() {
        if (instance != null) {
            instance.mUserInfo = null;
            instance = null;
        }
    }

    /**
     * A null user is handled as a logout, which already posts a change event, so listeners get two
     * events on this path.
     */
    public void userLogin(UserInfo userInfo) {
        if (userInfo == null) {
            userLogout();
        } else {
            setUser(userInfo);
        }
        notifyUserChange();
    }

    /**
     * With isReport true the user is left unchanged and only the event is posted. Otherwise the
     * user is set as in setUser.
     */
    public void userLogin(UserInfo userInfo, boolean isReport) {
        if (userInfo != null && !isReport) {
            if (!App.instance.getResources().getString(R.string.txt_default_user).equals(userInfo.userName)) {
                mLastUserId = userInfo.userName;
            }
            mUserInfo = userInfo;
            syncUserInfo2Native();
            CollectManager.getInstance().sync();
            RecordManager.getInstance().sync();
        }
        notifyUserChange();
    }

    /**
     * With isReport true this delegates to userLogout(), which posts its own event before the one
     * below. The other branch clears CollectManager and RecordManager data, stores a null user and
     * syncs, leaving mLastUserId unchanged.
     */
    public void userLogout(boolean isReport) {
        if (isReport) {
            userLogout();
        } else {
            CollectManager.getInstance().clearAll();
            RecordManager.getInstance().clearAll();
            mUserInfo = null;
            syncUserInfo2Native();
            CollectManager.getInstance().sync();
            RecordManager.getInstance().sync();
        }
        notifyUserChange();
    }

    public void userLogout() {
        CollectManager.getInstance().clearAll();
        RecordManager.getInstance().clearAll();
        setUser(null);
        notifyUserChange();
    }

    /**
     * A user counts as logged in when one is set, it differs from defaultUserInfo, its ID differs
     * from the guest ID, and its name is not the default user string.
     */
    public boolean isUserLogin() {
        return mUserInfo != null && !mUserInfo.equals(defaultUserInfo)
                && !(mUserInfo.userId.equals(defaultUserInfo.userId))
                && !(mUserInfo.userName.equals(App.instance.getResources().getString(R.string.txt_default_user)));
    }

    /**
     * Requires a login and a user_level that parses to a positive int. "2" qualifies, while "0" or
     * non-numeric text, which parses to 0, does not.
     */
    public boolean isUserVip() {
        return isUserLogin() && !TextUtils.isEmpty(mUserInfo.user_level)
                && BaseUtils.string2Int(mUserInfo.user_level, 0) > 0;
    }

    public UserInfo getCurrentUserInfo() {
        return mUserInfo == null ? defaultUserInfo : mUserInfo;
    }

    /**
     * Only a real user name updates mLastUserId, so a null or guest user keeps the previous one.
     * Syncing persists the change before both managers resync.
     */
    private void setUser(UserInfo userInfo) {
        if (userInfo != null && !App.instance.getResources().getString(R.string.txt_default_user).equals(userInfo.userName)) {
            mLastUserId = userInfo.userName;
        }
        mUserInfo = userInfo;
        syncUserInfo2Native();
        CollectManager.getInstance().sync();
        RecordManager.getInstance().sync();
    }

    /**
     * Does nothing unless all three values are non-empty and a user is set. refreshTime stays in
     * memory only, since sync writes no key for it.
     */
    public void updateToken(String token, String expires_in, String refresh_time) {
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(refresh_time) && mUserInfo != null) {
            mUserInfo.web_token = token;
            mUserInfo.expiresIn = expires_in;
            mUserInfo.refreshTime = refresh_time;
            syncUserInfo2Native();
        }
    }

    /**
     * TAG_LAST_USER_ID is written in both branches. Clearing the user removes the profile keys but
     * not TAG_LOGINED, so the flag stays true once any user has been synced.
     */
    public void syncUserInfo2Native() {
        PreferencesHelper persistent = PreferencesHelper.getInstance();
        persistent.setValue(TAG_LAST_USER_ID, mLastUserId);
        if (mUserInfo == null) {
            persistent.remove(TAG_USER_ID);
            persistent.remove(TAG_USER_NAME);
            persistent.remove(TAG_USER_TOKEN);
            persistent.remove(TAG_USER_EXPIRES_IN);
            persistent.remove(TAG_TYPE);
            persistent.remove(TAG_HEAD_IMG_URL);
            persistent.remove(TAG_USER_AGE);
            persistent.remove(TAG_USER_SEX);
            persistent.remove(TAG_USER_IS_VIP);
            persistent.remove(TAG_USER_LEVEL);
            persistent.remove(TAG_USER_LEVEL_BEGIN_TIME);
            persistent.remove(TAG_USER_LEVEL_END_TIME);
            persistent.remove(TAG_USER_VIP_LEVEL_DETAIL_INFO);
        } else {
            persistent.setValue(TAG_LOGINED, true);
            persistent.setValue(TAG_USER_ID, mUserInfo.userId);
            persistent.setValue(TAG_USER_NAME, mUserInfo.userName);
            persistent.setValue(TAG_USER_TOKEN, mUserInfo.web_token);
            persistent.setValue(TAG_USER_EXPIRES_IN, mUserInfo.expiresIn);
            persistent.setValue(TAG_TYPE, mUserInfo.type);
            persistent.setValue(TAG_HEAD_IMG_URL, mUserInfo.headImgUrl);
            persistent.setValue(TAG_USER_AGE, mUserInfo.age);
            persistent.setValue(TAG_USER_SEX, mUserInfo.sex);
            persistent.setValue(TAG_USER_IS_VIP, mUserInfo.isVIP);
            persistent.setValue(TAG_USER_LEVEL, mUserInfo.user_level);
            persistent.setValue(TAG_USER_LEVEL_BEGIN_TIME, mUserInfo.user_level_begin_time);
            persistent.setValue(TAG_USER_LEVEL_END_TIME, mUserInfo.user_level_end_time);
            persistent.setValue(TAG_USER_VIP_LEVEL_DETAIL_INFO, mUserInfo.user_vip_level_detail_info);
        }
    }

    public String getLastUserId(){
        return mLastUserId;
    }

    /**
     * Returns true the first time a user ID is seen and adds it to a separator-delimited list.
     * Adding the separator in front of the stored text lets each entry match as "&id&". With "u1&"
     * stored and u2 current, "&u1&" lacks "&u2&", so "u1&u2&" is saved and the method returns
     * true. A second call for u2 finds "&u2&" and returns false. The guest ID is tracked the same
     * way.
     */
    public static boolean isUserFirstLogin(){
        UserInfo userInfo = getInstance().getCurrentUserInfo();
        String userIds = PreferencesHelper.getInstance().getString(TAG_USER_FIRST_AGREE);
        if(TextUtils.isEmpty(userIds) || !(TAG_FIRST_BOOT_USER_SYMBOL + userIds).contains(TAG_FIRST_BOOT_USER_SYMBOL + userInfo.userId + TAG_FIRST_BOOT_USER_SYMBOL)){
            PreferencesHelper.getInstance().setValue(TAG_USER_FIRST_AGREE, userIds + userInfo.userId + TAG_FIRST_BOOT_USER_SYMBOL);
            return true;
        }
        return false;
    }

    /**
     * Reads the flag that syncUserInfo2Native sets for any non-null user and never clears.
     */
    public boolean isLoginedFromInstall(){
        return PreferencesHelper.getInstance().getBoolean(TAG_LOGINED);
    }

    public boolean isGuest() {
        return !isUserLogin();
    }

    private void notifyUserChange() {
        EventBus.getDefault().post(new UserChangedEvent());
        // The event above is posted in every case, but the product fetch happens only for a
        // logged-in user.
        if(isUserLogin()){
            N219A1GetOrderedProductList request = new N219A1GetOrderedProductList();
            request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N219A1GetOrderedProductList.Response>() {
                @Override
                public void onDeliverSuccess(N219A1GetOrderedProductList.Response result) {
                    // An exception thrown before createOrUpdate, such as an unparsable time, drops
                    // the whole response, so nothing is saved.
                    try {
                        // Only a response with exactly these state and sub_state codes is stored.
                        // Begin and end times are parsed in the shown pattern, converted from
                        // milliseconds to seconds and narrowed to int.
                        if(result.result.state == 300000 && result.result.sub_state == 300001){
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            List<UserDo.Product> products = new ArrayList<>();
                            for(N219A1GetOrderedProductList.Response.UserProductBean userProductBean: result.user_product){
                                UserDo.Product product = new UserDo.Product();
                                product.id = userProductBean.product_id;
                                product.expBeginTimestamp = (int) (simpleDateFormat.parse(userProductBean.exp_begin_time).getTime()/1000);
                                product.expEndTimestamp = (int) (simpleDateFormat.parse(userProductBean.exp_end_time).getTime()/1000);
                                products.add(product);
                            }
                            // Products are saved under whichever user is current when the response
                            // arrives.
                            UserInfo userInfo = getCurrentUserInfo();
                            UserDbService.User user = new UserDbService.User();
                            user.id = userInfo.userId;
                            user.products = products;
                            UserDbService userDbService = new UserDbService();
                            userDbService.createOrUpdate(user);
                        }
                    }catch (Exception e){
                    }
                }

                @Override
                public void onDeliverError(Exception error) {

                }
            });

            APIManager.getInstance().execute(request);
        }
    }
}
