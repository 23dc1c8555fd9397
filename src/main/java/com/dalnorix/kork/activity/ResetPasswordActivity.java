/*
 * Lets a user reset their password with a phone number, a new password and a verification code.
 * The get-code button checks the phone number, starts a countdown using RegistActivity.TIME_LIMIT
 * and requests a code. The submit button checks the inputs in order and sends the reset request,
 * with a progress dialog shown until a callback dismisses it. A success state shows a toast and
 * closes the screen, while failures show a toast and leave the form open for another try.
 * isDestroy, set in onDestroy, stops the countdown Runnable from posting itself again.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.entity.N217ResetPassword;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Identity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.net.HttpClientAgent;

/**
 * 重置密码界面
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitBtn;
    private EditText accountEditText;
    private EditText passwordEditText;
    private EditText codeEditText;
    private TextView getCodeBtn;
    private ActionBarController actionBarController;
    /**
     * Read by the countdown Runnable; once true, the Runnable stops touching the view and stops
     * reposting.
     */
    private boolean isDestroy = false;

    /**
     * 打开重置密码界面
     * @param context
     */
    public static void forward(Context context) {
        // Unlike RegistActivity, there is no source activity to close afterwards.
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pw);

        initView();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        super.onDestroy();
    }

    private void initView() {
        submitBtn = (TextView) findViewById(R.id.tv_submit);
        submitBtn.setOnClickListener(this);

        getCodeBtn = (TextView) findViewById(R.id.tv_getCode);
        getCodeBtn.setOnClickListener(this);

        accountEditText = (EditText) findViewById(R.id.et_account);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        codeEditText = (EditText) findViewById(R.id.et_code);

        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        inputMethodPop = new InputMethodPop(
                this,
                findViewById(R.id.ll_reset_pw_activity),
                true,
                new EditText[]{accountEditText, passwordEditText, codeEditText});

        setEnableGetCodeBtn();
        actionBarController.setTitle(getString(R.string.reset_password_title));
        actionBarController.hideDivider();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                isUserInputValid();
                break;
            case R.id.tv_getCode:
                // 获取验证码
                String phoneNumber = accountEditText.getText().toString().trim();
                // A bad number shows a toast and starts no countdown; a good one starts the
                // countdown before the code request is sent.
                if (Identity.checkMobileNO(phoneNumber)) {
                    startCountDown(RegistActivity.TIME_LIMIT);
                    requestVerifyCode(phoneNumber);
                } else {
                    CustomToast.show(this, getResources().getString(R.string.txt_phone_invalid));
                }
                break;
        }
    }

    /**
     * 获取验证码
     * @param phoneNumber 手机号
     */
    private void requestVerifyCode(String phoneNumber) {
        N217VerifyCode request = new N217VerifyCode(phoneNumber);

        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217VerifyCode.Code>() {

            @Override
            public void onDeliverSuccess(N217VerifyCode.Code code) {
                // A null body or a success state shows nothing; a non-300000 state whose sub_state
                // show3AToast does not handle shows txt_regist_fail with the reason and sub_state.
                if (code != null) {
                    int requestState = code.result.state;
                    if (requestState != 300000) {
                        if (!Tools.show3AToast(code.result.sub_state)) {
                            // 如果不是3A计费错误码，说明请求失败了
                            String loginFailString = getResources().getString(R.string.txt_regist_fail);
                            CustomToast.show(ResetPasswordActivity.this,
                                    String.format(loginFailString, code.result.reason, String.valueOf(code.result.sub_state)));
                        }
                    }
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                // A transport error reuses the login-failure string.
                CustomToast.show(ResetPasswordActivity.this, getResources().getString(R.string.txt_login_fail));
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 验证用户输入是否有效
     *
     * @return 输入信息有效返回true
     */
    private boolean isUserInputValid() {
        boolean isUserInputValid = false;
        String phone = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        // Only the first failed check shows a toast: phone, then password, then empty code. For
        // example, a bad phone with an empty code shows only txt_phone_invalid.
        if (!Identity.checkMobileNO(phone)) {
            CustomToast.show(this, getResources().getString(R.string.txt_phone_invalid));
        } else if (!Identity.checkPassword(password)) {
            CustomToast.show(this, getResources().getString(R.string.txt_password_invalid));
        } else if (code.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_code_invalid));
        } else {
            isUserInputValid = true;
            // The reset is sent only when all three checks pass, using the trimmed values.
            userResetPassword(phone, password, code);
        }
        return isUserInputValid;
    }

    /**
     * 重置密码
     * @param phone 手机号
     * @param password 用户输入的待重置的密码
     * @param dynamicPwd 验证码
     */
    private void userResetPassword(String phone, String password, String dynamicPwd) {
        N217ResetPassword request = new N217ResetPassword(phone, password, dynamicPwd);
        // Shown before the request runs; both callbacks dismiss it.
        mDilaog.show();
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217ResetPassword.Response>() {

            @Override
            public void onDeliverSuccess(N217ResetPassword.Response response) {
                mDilaog.dismiss();
                int requestState = response.result.state;
                int subState = response.result.sub_state;
                // Only state 300000 counts as success, and it closes the screen; any other state
                // keeps the form open for another try.
                if (requestState == 300000) {
                    CustomToast.show(ResetPasswordActivity.this,
                            getResources().getString(R.string.txt_reset_password_success));
                    finish();
                } else {
                    if (!Tools.show3AToast(subState)) {
                        // When show3AToast returns false, txt_reset_password_fail is filled with
                        // the server's reason and the sub_state as a string.
                        String loginFailString = getResources().getString(R.string.txt_reset_password_fail);
                        CustomToast.show(ResetPasswordActivity.this,
                                String.format(loginFailString, response.result.reason, String.valueOf(subState)));
                    }
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                mDilaog.dismiss();
                CustomToast.show(ResetPasswordActivity.this,
                        getResources().getString(R.string.txt_login_fail));
            }
        });
        APIManager.getInstance().execute(request);
    }


    /**
     * 发送验证码之后启动倒计时
     */
    private void startCountDown(int time) {
        // The remaining seconds are kept in the button's tag between runs. Starting from 120, the
        // first run shows "119s" right away, and the run that reads 1 re-enables the button about
        // 119 seconds later.
        getCodeBtn.setTag(Integer.valueOf(time));
        getCodeBtn.post(new Runnable() {
            @Override
            public void run() {
                int time = (int) getCodeBtn.getTag();
                time -= 1;
                // After onDestroy the chain ends without touching the view.
                if (!isDestroy) {
                    if (time <= 0) {
                        setEnableGetCodeBtn();
                    } else {
                        getCodeBtn.setEnabled(false);
                        getCodeBtn.setClickable(false);
                        getCodeBtn.setCompoundDrawables(null, null, null, null);
                        String timeStamp = time + "s";
                        getCodeBtn.setText(timeStamp);
                        getCodeBtn.setTag(Integer.valueOf(time));
                        getCodeBtn.postDelayed(this, 1000);
                    }
                }
            }
        });
    }

    /**
     * 设置重新获取验证码button可用
     */
    private void setEnableGetCodeBtn() {
        getCodeBtn.setEnabled(true);
        getCodeBtn.setClickable(true);
        // A one-character placeholder carries the ImageSpan, so the message icon is the button's
        // whole text when it is enabled again.
        SpannableString sp = new SpannableString(" ");
        ImageSpan span = new ImageSpan(this, R.drawable.ic_message);
        sp.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        getCodeBtn.setText(sp);
    }

}
