/*
 * Lets the user view and change app settings that PreferencesHelper stores under the public TAG_
 * keys. Some are kept as the strings "true"/"false" and some as booleans. onCreate registers with
 * the event bus, inflates the layout, then initView finds the views, initData draws each checkbox
 * and radio image from the stored values plus the cache size, and initListener sends row clicks to
 * onClick. Each toggle reads the stored value, writes the opposite and swaps the image, so the
 * stored state and the drawing change together. checkUpdate queries UpdateManager asynchronously,
 * and its callback is ignored once isDestroyed is set. A UserChangedEvent arrives on the main
 * thread and hides the user section, closing the screen when nobody is logged in.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N22A1CheckUpdate;
import com.dalnorix.kork.event.UserChangedEvent;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.DataCleanManager;
import com.dalnorix.kork.utils.DialogUtils;
import com.dalnorix.kork.utils.EventBusUtil;
import com.dalnorix.kork.utils.PreferencesHelper;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.dalnorix.stcupdate.UpdateInfo;
import com.dalnorix.stcupdate.UpdateManager;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeTextView;
    private TextView firstTv, neverTv, everyTv;
    private ImageView firstBtn, neverBtn, everyBtn, receiveBtn, noUpdateBtn;
    private LinearLayout helpLayout, aboutLayout, checkUpdateLayout, firstLayout, neverLayout, everyLayout, receiveLayout,
            noupdateLayout, cacheNotifyLayout, allowMobileNetDownloadLayout, clearCacheLayout, userInfoLayout, userLogoutLayout;
    private TextView receivePushCheckBox, noupdateCheckBox;
    private ImageView cacheNotifyBtn, allowMobileNetDownlaodsBtn;
    private Context mContext;
    /**
     * Holds "first", "never" or "every", written by switchNetDrawable and read by initData; an
     * empty value leaves every radio image as the layout draws it.
     */
    public static final String TAG_NETWORK_SETTING = "network_prompt_setting";

    public static final String TAG_TRAFFIC_PROMPT_SETTING = "traffic_prompt_setting";

    /**
     * Kept as a string, not a boolean: only the exact text "true" counts as on, in both initData
     * and onClick.
     */
    public static final String TAG_RECEIVE_PUSH_SETTING = "receive_push_setting";

    /**
     * Kept as a string; onClick treats "" the same as "false", meaning the option is off.
     */
    public static final String TAG_NOUPDATE_SETTING = "noprompt_update_setting";

    /**
     * Holds System.currentTimeMillis() as a decimal string while the no-update option is on, and
     * "" once it is turned off.
     */
    public static final String TAG_NOUPDATE_TIME_SETTING = "no_update_time_setting";

    public static final String TAG_FIRST_BOOT = "is_first_start";

    /**
     * This key and the next are read with getBoolean and written with boolean values, unlike the
     * string-valued keys above.
     */
    public static final String TAG_CACHE_COMPLETION_NOTIFICATION = "cache_completion_notification";

    public static final String TAG_ALLOW_MOBILE_NET_DOWNLOADS = "allow_mobile_net_downlaods";
    private ActionBarController actionBarController;
    /**
     * Set in onDestroy so that the asynchronous update callback stops touching the dialog and
     * showing toasts after the screen is gone.
     */
    private boolean isDestroyed;


    @Override
    public void onClick(View v) {
        // The view ids here are the rows given this listener in initListener; a click from any
        // other id matches no case and does nothing.
        switch (v.getId()) {
            case R.id.first_layout:
            case R.id.never_layout:
            case R.id.every_layout:
                // The three radio rows share one handler that redraws all three images and saves
                // the choice.
                switchNetDrawable(v.getId());
                break;
            case R.id.receive_push_layout:
                String receivePushSettingText = PreferencesHelper.getInstance().getString(TAG_RECEIVE_PUSH_SETTING);
                // Any stored value other than "true" flips to "true"; an empty value, for example,
                // turns push on.
                if (receivePushSettingText.equals("true")) {
                    PreferencesHelper.getInstance().setValue(TAG_RECEIVE_PUSH_SETTING, "false");
                    receiveBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
                } else {
                    PreferencesHelper.getInstance().setValue(TAG_RECEIVE_PUSH_SETTING, "true");
                    receiveBtn.setBackgroundResource(R.drawable.checkbox_checked);
                }
                break;
            case R.id.noupdate_layout:
                String noupdateSettingText = PreferencesHelper.getInstance().getValue(TAG_NOUPDATE_SETTING);
                // Turning the option on also records the current time; turning it off clears the
                // time back to "".
                if (noupdateSettingText.equals("") || noupdateSettingText.equals("false")) {
                    PreferencesHelper.getInstance().setValue(TAG_NOUPDATE_SETTING, "true");
                    PreferencesHelper.getInstance().setValue(TAG_NOUPDATE_TIME_SETTING, System.currentTimeMillis() + "");
                    noUpdateBtn.setBackgroundResource(R.drawable.checkbox_checked);
                } else {
                    PreferencesHelper.getInstance().setValue(TAG_NOUPDATE_SETTING, "false");
                    PreferencesHelper.getInstance().setValue(TAG_NOUPDATE_TIME_SETTING, "");
                    noUpdateBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
                }
                break;
            case R.id.help_layout:
                Intent helpIntent = new Intent(this, HelpActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.check_newversion_layout:

                // The waiting dialog is dismissed in onUpdateResult, and only while the activity
                // has not been destroyed.
                mDilaog.show(R.string.tips_waiting);
                checkUpdate();
                break;

            case R.id.about_layout:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.cache_notification_layout:
                boolean cache_notify = PreferencesHelper.getInstance().getBoolean(TAG_CACHE_COMPLETION_NOTIFICATION);
                if (cache_notify) {
                    PreferencesHelper.getInstance().setValue(TAG_CACHE_COMPLETION_NOTIFICATION, false);
                    cacheNotifyBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
                } else {
                    PreferencesHelper.getInstance().setValue(TAG_CACHE_COMPLETION_NOTIFICATION, true);
                    cacheNotifyBtn.setBackgroundResource(R.drawable.checkbox_checked);
                }
                break;
            case R.id.allow_mobile_net_downloads_layout:
                boolean allowmobilenet = PreferencesHelper.getInstance().getBoolean(TAG_ALLOW_MOBILE_NET_DOWNLOADS);
                // Switching off takes effect at once, but switching on only happens through the
                // dialog's positive button.
                if (allowmobilenet) {
                    PreferencesHelper.getInstance().setValue(TAG_ALLOW_MOBILE_NET_DOWNLOADS, false);
                    allowMobileNetDownlaodsBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
                } else {
                    // Cancel passes a null listener, so both the preference and the image stay
                    // off.
                    new AlertDialog(this).builder().setTitle(getString(R.string.prompt))
                            .setMsg(getString(R.string.content_can_use_mobile_net_download))
                            .setPositiveButton(getString(R.string.open), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PreferencesHelper.getInstance().setValue(TAG_ALLOW_MOBILE_NET_DOWNLOADS, true);
                                    allowMobileNetDownlaodsBtn.setBackgroundResource(R.drawable.checkbox_checked);
                                }
                            }).setNegativeButton(getString(R.string.txt_cancel), null).show();
                }
                break;
            case R.id.clear_cache_layout:
                // Nothing is deleted until the user confirms in the dialog that cleanCache shows.
                cleanCache();

                break;
            case R.id.setting_user_logout:
                // Logout only starts after confirmation; receiveUserChanged then closes this
                // screen if an event reports that no user is logged in.
                new AlertDialog(this).builder().setTitle(getString(R.string.user_logout_tip_title))
                        .setMsg(getString(R.string.user_logout_tip_content))
                        .setPositiveButton(getString(R.string.txt_confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogoutActivity.forward(SettingActivity.this);
                            }
                        }).setNegativeButton(getString(R.string.txt_cancel), null)
                        .show();
                break;
        }
    }

    /**
     * Starts this screen from any Context; the intent carries no extras.
     */
    public static void forward(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegist in onDestroy so the bus does not keep delivering events to a
        // destroyed activity.
        EventBusUtil.regist(this);
        isDestroyed = false;
        setContentView(R.layout.activity_setting);
        mContext = this;
        // initView must run first, because initData and initListener both dereference the view
        // fields it assigns.
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusUtil.unRegist(this);
        // Checked by the update callback in checkUpdate, which can still arrive after the activity
        // has been destroyed.
        isDestroyed = true;
    }

    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.b_title_setting));
        actionBarController.setActionBarColor(Color.WHITE);
        actionBarController.hideDivider();
        clearCacheLayout = (LinearLayout) findViewById(R.id.clear_cache_layout);
        cacheSizeTextView = (TextView) findViewById(R.id.cache_size);
        firstTv = (TextView) findViewById(R.id.radiobutton_first);
        neverTv = (TextView) findViewById(R.id.radiobutton_never);
        everyTv = (TextView) findViewById(R.id.radiobutton_every);
        receivePushCheckBox = (TextView) findViewById(R.id.cb_receive_push);
        noupdateCheckBox = (TextView) findViewById(R.id.cb_noupdate);
        helpLayout = (LinearLayout) findViewById(R.id.help_layout);
        checkUpdateLayout = (LinearLayout) findViewById(R.id.check_newversion_layout);
        aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        firstLayout = (LinearLayout) findViewById(R.id.first_layout);
        neverLayout = (LinearLayout) findViewById(R.id.never_layout);
        everyLayout = (LinearLayout) findViewById(R.id.every_layout);
        receiveLayout = (LinearLayout) findViewById(R.id.receive_push_layout);
        noupdateLayout = (LinearLayout) findViewById(R.id.noupdate_layout);
        firstBtn = (ImageView) findViewById(R.id.im_first);
        neverBtn = (ImageView) findViewById(R.id.im_never);
        everyBtn = (ImageView) findViewById(R.id.im_every);
        receiveBtn = (ImageView) findViewById(R.id.im_receive);
        noUpdateBtn = (ImageView) findViewById(R.id.im_noupdate);
        cacheNotifyBtn = (ImageView) findViewById(R.id.im_cache_notification);
        allowMobileNetDownlaodsBtn = (ImageView) findViewById(R.id.im_allow_mobile_net_downloads);
        cacheNotifyLayout = (LinearLayout) findViewById(R.id.cache_notification_layout);
        allowMobileNetDownloadLayout = (LinearLayout) findViewById(R.id.allow_mobile_net_downloads_layout);
        userInfoLayout = (LinearLayout) findViewById(R.id.user_setting_layout);
        // Visibility here reflects the login state at creation; after that, receiveUserChanged
        // keeps it current.
        userInfoLayout.setVisibility(AccountManager.getInstance().isUserLogin() ? View.VISIBLE : View.GONE);
        userLogoutLayout = (LinearLayout) findViewById(R.id.setting_user_logout);
    }

    private void initData() {

        String mNetWorkSetting = PreferencesHelper.getInstance().getString(TAG_NETWORK_SETTING);
        // An empty setting skips the switch, and any unknown string matches no case; either way no
        // radio image is changed.
        if (!mNetWorkSetting.equals("")) {

            switch (mNetWorkSetting) {
                case "first":
                    firstBtn.setBackgroundResource(R.drawable.radionbtn_checked);
                    break;
                case "never":
                    neverBtn.setBackgroundResource(R.drawable.radionbtn_checked);
                    break;
                case "every":
                    everyBtn.setBackgroundResource(R.drawable.radionbtn_checked);
                    break;
            }
        }

        String mReceivePushSetting = PreferencesHelper.getInstance().getString(TAG_RECEIVE_PUSH_SETTING);
        String mNoupdateSetting = PreferencesHelper.getInstance().getString(TAG_NOUPDATE_SETTING);
        if (mReceivePushSetting.equals("true")) {
            receiveBtn.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            receiveBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
        if (mNoupdateSetting.equals("true")) {
            noUpdateBtn.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            noUpdateBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
        }


        boolean cacheNotify = PreferencesHelper.getInstance().getBoolean(TAG_CACHE_COMPLETION_NOTIFICATION);
        boolean allowMobileNet = PreferencesHelper.getInstance().getBoolean(TAG_ALLOW_MOBILE_NET_DOWNLOADS);

        if (cacheNotify) {
            cacheNotifyBtn.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            cacheNotifyBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
        }

        if (allowMobileNet) {
            allowMobileNetDownlaodsBtn.setBackgroundResource(R.drawable.checkbox_checked);
        } else {
            allowMobileNetDownlaodsBtn.setBackgroundResource(R.drawable.checkbox_unchecked);
        }

        // The size text is computed again after cleaning in cleanCache, so the label matches the
        // current cache.
        cacheSizeTextView.setText(DataCleanManager.getCachesSize(mContext));
    }

    private void initListener() {
        clearCacheLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        firstLayout.setOnClickListener(this);
        neverLayout.setOnClickListener(this);
        everyLayout.setOnClickListener(this);
        receiveLayout.setOnClickListener(this);
        noupdateLayout.setOnClickListener(this);
        cacheNotifyLayout.setOnClickListener(this);
        allowMobileNetDownloadLayout.setOnClickListener(this);
        userLogoutLayout.setOnClickListener(this);

    }

    /**
     * Marks exactly one of the three radio images as checked, unchecks the other two, and saves
     * the matching name. An id outside the three cases changes nothing.
     */
    private void switchNetDrawable(int layoutId) {
        switch (layoutId) {
            case R.id.first_layout:
                firstBtn.setBackgroundResource(R.drawable.radionbtn_checked);
                neverBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);
                everyBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);

                PreferencesHelper.getInstance().setValue(TAG_NETWORK_SETTING, "first");
                break;
            case R.id.never_layout:
                firstBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);
                neverBtn.setBackgroundResource(R.drawable.radionbtn_checked);
                everyBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);

                PreferencesHelper.getInstance().setValue(TAG_NETWORK_SETTING, "never");
                break;
            case R.id.every_layout:
                firstBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);
                neverBtn.setBackgroundResource(R.drawable.radionbtn_unchecked);
                everyBtn.setBackgroundResource(R.drawable.radionbtn_checked);

                PreferencesHelper.getInstance().setValue(TAG_NETWORK_SETTING, "every");
                break;
        }
    }

    /**
     * Shows a confirm dialog. On OK it clears application data through DataCleanManager and then
     * redraws the size label, so the label reflects what is left after cleaning.
     */
    private void cleanCache() {
        DialogUtils.showConfirm(this,R.string.txt_clear_cache_notice,R.string.txt_ok,new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DataCleanManager.cleanApplicationData(SettingActivity.this);
                cacheSizeTextView.setText(DataCleanManager.getCachesSize(mContext));
            }
        },R.string.txt_cancel,null).show();

    }

    public void checkUpdate() {
        // The request URL comes from APIManager's base URL for an N22A1CheckUpdate entity.
        String url = APIManager.getInstance().getBaseUrl(new N22A1CheckUpdate());
        // The fixed version string is passed to UpdateManager, which compares it to decide the
        // update type.
        UpdateManager.getInstance().checkUpdate(url, "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release", null,
                new UpdateManager.OnUpdateResult() {

                    @Override
                    public void onUpdateResult(final UpdateInfo updateInfo) {
                        // Without this guard, a reply that arrives after onDestroy would dismiss a
                        // dialog and build UI on a dead activity.
                        if (!isDestroyed) {
                            mDilaog.dismiss();
                            // FORCE and MANUAL both lead to the download prompt, NOUPDATE shows
                            // the "no new version" toast, and any other type is reported as a
                            // network error.
                            boolean needUpdate = UpdateManager.UpdateType.FORCE == updateInfo.type
                                    || UpdateManager.UpdateType.MANUAL == updateInfo.type;
                            if (needUpdate) {
                                DialogUtils.showConfirm(SettingActivity.this,
                                        R.string.txt_setting_update_content,
                                        R.string.txt_setting_update_ok, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                Toast.makeText(SettingActivity.this, R.string.txt_setting_update_downloading,
                                                        Toast.LENGTH_LONG).show();
                                                // Takes the download URL from the same UpdateInfo
                                                // that was captured as final for this listener.
                                                download(updateInfo.url);
                                            }
                                        }, R.string.txt_setting_update_cancel, null);
                            } else if (UpdateManager.UpdateType.NOUPDATE == updateInfo.type) {
                                Toast.makeText(SettingActivity.this, R.string.txt_setting_update_no_version, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(SettingActivity.this, R.string.tips_network_err, Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
        );
    }

    /**
     * Downloads the APK through UpdateManager using the app's package name and the fixed name
     * "kork_zh", then opens the file on success. The callbacks use App.instance rather than the
     * activity, so they do not depend on this screen still being open.
     */
    private void download(final String url) {
        UpdateManager.getInstance().downloadApk(url, App.instance.getPackageName(), "kork_zh",
                new UpdateManager.OnDownloadResult() {

                    @Override
                    public void onDownloadSuccess(String apk_path) {

                        UpdateManager.getInstance().openApk(App.instance, apk_path);
                    }

                    @Override
                    public void onDownloadInfo(int total_size, int downloaded_size, int downloading_progress) {


                    }

                    @Override
                    public void onDownloadError(Exception e) {
                        // A failure shows only a toast; the user can start the update check again
                        // from the settings row.
                        Toast.makeText(App.instance, R.string.txt_setting_update_download_error,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Runs on the main thread because it changes views and may finish the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveUserChanged(UserChangedEvent event) {
        if (AccountManager.getInstance().isUserLogin()) {
            userInfoLayout.setVisibility(View.VISIBLE);
        } else {
            userInfoLayout.setVisibility(View.GONE);
            // After logout the user section is hidden and this screen closes.
            finish();
        }
    }

}
