/*
 * Runs the account-cancellation screen for the logged-in user, using that user's stored id as the
 * phone number. The "get code" button requests an SMS code, shows the result in the error text,
 * and then locks itself behind a per-second countdown. Submitting a non-empty code sends a
 * destroy-user request. On success, the screen tells the server about the logout, clears the local
 * session and closes two seconds later. Network callbacks check isFinishing() before touching
 * views, so a reply that arrives while the screen is closing changes no UI.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.N215ALoginOutInfo;
import com.dalnorix.kork.entity.N217DestroyUser;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Identity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.net.HttpClientAgent;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Countdown length in seconds, passed to startCountDown after a code is sent.
     */
    public static final int TIME_LIMIT = 120;

    private TextView errorMsgText;
    private TextView getCodeBtn;
    private TextView submitText;
    private EditText codeEditText;
    private ActionBarController actionBarController;

    /**
     * True while a verify-code request is in flight; repeated taps are ignored until either
     * callback clears it.
     */
    private boolean isGetVerifyCode = false;

    /**
     * Taken from userInfo.userId in initData; used both as the SMS target and as the destroy-user
     * account key.
     */
    private String phoneNumber;
    private UserInfo userInfo;

    public static void forward(Context context) {
        Intent intent = new Intent(context, LogoutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        initView();
        initData();
    }

    /**
     * Closes the screen when there is no login or no cached user info, so later handlers run with
     * phoneNumber and userInfo set.
     */
    private void initData() {
        if (!AccountManager.getInstance().isUserLogin()) {
            finish();
        } else {
            userInfo = AccountManager.getInstance().getCurrentUserInfo();
            if (userInfo == null) {
                finish();
            } else {
                phoneNumber = userInfo.userId;
            }
        }
    }


    private void initView() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        actionBarController.setTitle(getResources().getString(R.string.page_logout));

        submitText = (TextView) findViewById(R.id.btn_submit);
        submitText.setOnClickListener(this);
        getCodeBtn = (TextView) findViewById(R.id.btn_getCode);
        getCodeBtn.setOnClickListener(this);
        errorMsgText = (TextView) findViewById(R.id.error_msg);
        // Needs getCodeBtn to be found first; it puts the icon-only label on the button before any
        // countdown has run.
        setEnableGetCodeBtn();

        codeEditText = (EditText) findViewById(R.id.et_code);
        inputMethodPop = new InputMethodPop(this, findViewById(R.id.ll_logout_activity), false, new EditText[]{codeEditText});
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps the remaining seconds in the button's tag and re-posts the same Runnable every 1000
     * ms. With 120, the first run (posted at once) shows "119s", and the run 119 seconds later
     * reaches 0 and restores the icon. If the activity is finishing, the loop stops without
     * re-posting.
     */
    private void startCountDown(final int delay) {
        getCodeBtn.setTag(delay);
        getCodeBtn.post(new Runnable() {
            @Override
            public void run() {
                int countDown = (int) getCodeBtn.getTag();
                --countDown;
                if (!isFinishing()) {
                    if (countDown <= 0) {
                        setEnableGetCodeBtn();
                    } else {
                        // Disabled and unclickable for the whole countdown, so no second code
                        // request can start through the button.
                        getCodeBtn.setEnabled(false);
                        getCodeBtn.setClickable(false);
                        getCodeBtn.setCompoundDrawables(null, null, null, null);
                        String codeStr = countDown + "s";
                        getCodeBtn.setText(codeStr);
                        getCodeBtn.setTag(countDown);
                        getCodeBtn.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    /**
     * Shows the message icon as the button's only content: a one-space string whose single
     * character is replaced by an ImageSpan.
     */
    private void setEnableGetCodeBtn() {
        getCodeBtn.setEnabled(true);
        getCodeBtn.setClickable(true);
        SpannableString ss = new SpannableString(" ");
        ImageSpan span = new ImageSpan(this, R.drawable.ic_message);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        getCodeBtn.setText(ss);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_getCode:
                // A phone number that fails the mobile-number check makes the tap do nothing, with
                // no message shown.
                if (Identity.checkMobileNO(phoneNumber)) {
                    getVerifyCode(phoneNumber);
                }
                break;
            case R.id.btn_submit:
                dealLogout();
                break;
        }
    }

    /**
     * An empty code field makes submit a no-op. Otherwise a progress dialog stays up until either
     * callback dismisses it.
     */
    private void dealLogout() {
        String vcode = codeEditText.getText().toString();

        if (!TextUtils.isEmpty(vcode)) {
            N217DestroyUser n217DestroyUser = new N217DestroyUser(phoneNumber, vcode);
            mDilaog.show();
            n217DestroyUser.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217DestroyUser.Code>() {
                @Override
                public void onDeliverSuccess(N217DestroyUser.Code obj) {
                    if (!isFinishing()) {
                        mDilaog.dismiss();

                        // A null reply is reported with the generic failure toast, the same as a
                        // network error.
                        if (obj == null) {
                            CustomToast.show(LogoutActivity.this, getResources().getString(R.string.txt_send_vcode_fail));
                        } else if (obj.result.state != 300000) {
                            String reason = Tools.get3AToast(obj.result.sub_state);
                            if (TextUtils.isEmpty(reason)) {
                                String reasonStr = getResources().getString(R.string.txt_send_vcode_fail_format);
                                reason = String.format(reasonStr, obj.result.reason, String.valueOf(obj.result.sub_state));
                            }
                            CustomToast.show(LogoutActivity.this, reason);
                        } else {
                            /**
                             * 通知服务端退出登录
                             */
                            if (userInfo != null) {
                                // Built from the userInfo cached in initData, so it still has the
                                // token even though the next step clears the session. No callback
                                // is set, so the outcome of this request is not checked.
                                N215ALoginOutInfo n215ALoginOutInfo = new N215ALoginOutInfo(userInfo.userId, userInfo.web_token);
                                APIManager.getInstance().execute(n215ALoginOutInfo);
                            }
                            AccountManager.getInstance().userLogout();
                            CustomToast.show(LogoutActivity.this, getResources().getString(R.string.txt_logout_success));
                            // The finish is delayed 2000 ms on the app's main looper so the
                            // success toast is seen before the screen closes.
                            App.instance.postDelayToMainLooper(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 2000);
                        }
                    }
                }

                @Override
                public void onDeliverError(Exception e) {
                    if (!isFinishing()) {
                        mDilaog.dismiss();
                        CustomToast.show(LogoutActivity.this, getResources().getString(R.string.txt_send_vcode_fail));
                    }
                }
            });
            APIManager.getInstance().execute(n217DestroyUser);
        }
    }


    private void getVerifyCode(final String phoneNumber) {
        if (!isGetVerifyCode) {
            isGetVerifyCode = true;
            N217VerifyCode n217VerifyCode = new N217VerifyCode(phoneNumber);
            n217VerifyCode.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217VerifyCode.Code>() {
                @Override
                public void onDeliverSuccess(N217VerifyCode.Code obj) {
                    // Cleared before the isFinishing check, so the guard is reset even when the
                    // screen is closing.
                    isGetVerifyCode = false;
                    if (!isFinishing()) {
                        if (obj == null) {
                            errorMsgText.setText(getResources().getString(R.string.txt_send_vcode_fail));
                        } else if (obj.result.state != 300000) {
                            String reason = Tools.get3AToast(obj.result.sub_state);

                            if (TextUtils.isEmpty(reason)) {
                                String reasonStr = getResources().getString(R.string.txt_send_vcode_fail_format);
                                reason = String.format(reasonStr, obj.result.reason, String.valueOf(obj.result.sub_state));
                            }

                            errorMsgText.setText(reason);
                        } else {
                            String reasonStr = getResources().getString(R.string.txt_send_vcode_fail_format);
                            String onOrDown = getResources().getString(R.string.txt_send_vcode);
                            // Masks the middle four of eleven digits, e.g. 13812345678 becomes
                            // 138****5678. The text reuses the failure-format string, filled with
                            // the "sent" label and the masked number.
                            String reason = String.format(reasonStr, onOrDown, phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                            errorMsgText.setText(reason);
                            startCountDown(TIME_LIMIT);
                        }
                    }
                }

                @Override
                public void onDeliverError(Exception e) {
                    isGetVerifyCode = false;
                    if (!isFinishing()) {
                        errorMsgText.setText(getResources().getString(R.string.txt_send_vcode_fail));
                    }
                }
            });
            APIManager.getInstance().execute(n217VerifyCode);
        }
    }
}
