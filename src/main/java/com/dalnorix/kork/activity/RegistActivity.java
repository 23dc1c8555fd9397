/*
 * Runs user registration: the user enters a phone number, password, verification code and an
 * optional recommend code, and must tick the agreement box. The get-code button checks the phone
 * number, starts a countdown on itself and requests a code. The register button checks the inputs
 * and sends the registration. On success it logs in at once, stores the account through
 * AccountManager, and then either sends the recommend code or closes this screen and the screen
 * that opened it. The static sourceActivity links the two forward overloads to
 * finishSelfAndSource, and isDestroy stops the countdown chain once the activity is gone.
 */
package com.dalnorix.kork.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.N217A6ModifyUserInfo;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.page.regist_agreement.RegistAgreementActivity;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Identity;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.DigestUtils;

/**
 * 用户注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    public static final int STROKE_SIZE = 1;

    /** 120秒倒计时 */
    public static final int TIME_LIMIT = 120;

    /** 来源Activity */
    private static Activity sourceActivity = null;

    private TextView registTextView;
    private EditText accountEditText;
    private EditText passwordEditText;
    private EditText codeEditText;
    private EditText recommendCodeEditText;
    private TextView getCodeBtn;
    private ActionBarController actionBarController;

    private TextView registAgreementTV;
    private TextView registAgreementTVZh;
    private CheckBox registAgreementCB;

    /**
     * Set in onDestroy and read by the countdown Runnable, which stops posting itself once this is
     * true.
     */
    private boolean isDestroy = false;

    /**
     * 打开注册界面，无来源Activity
     *
     * @param context
     */
    public static void forward(Context context) {
        // Cleared so that a source left by an earlier forward(Context, Activity) call is not
        // finished by this registration.
        sourceActivity = null;
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);
    }

    /**
     * 完成注册后关闭来源{@link Activity}
     *
     * @param context
     * @param activity 来源{@link Activity}
     */
    public static void forward(Context context, Activity activity) {
        sourceActivity = activity;
        Intent intent = new Intent(context, RegistActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        initView();
    }

    @Override
    protected void onDestroy() {
        isDestroy = true;
        sourceActivity = null;
        super.onDestroy();
    }

    private void initView() {
        registTextView = (TextView) findViewById(R.id.tv_regist);
        registTextView.setOnClickListener(this);

        getCodeBtn = (TextView) findViewById(R.id.btn_getCode);
        getCodeBtn.setOnClickListener(this);

        accountEditText = (EditText) findViewById(R.id.et_account);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        codeEditText = (EditText) findViewById(R.id.et_code);
        recommendCodeEditText = (EditText) findViewById(R.id.et_recommend_code);

        registAgreementTV = (TextView) findViewById(R.id.tv_regist_agreement);
        registAgreementTV.setOnClickListener(this);
        registAgreementTVZh = (TextView) findViewById(R.id.tv_regist_agreement_zh);
        registAgreementTVZh.setOnClickListener(this);
        registAgreementCB = (CheckBox) findViewById(R.id.cb_regist_agreement);

        actionBarController = new ActionBarController(findViewById(R.id.action_bar));
        inputMethodPop = new InputMethodPop(
                this,
                findViewById(R.id.ll_regist_activity),
                true,
                new EditText[]{accountEditText, passwordEditText, codeEditText, recommendCodeEditText});

        // The agreement strings are parsed as HTML, so markup in the resources shows as styled
        // text.
        registAgreementTV.setText(Html.fromHtml(getString(R.string.regist_agree)));
        registAgreementTVZh.setText(Html.fromHtml(getString(R.string.regist_agree_zh)));
        // The get-code button starts enabled and shows the message icon before any countdown runs.
        setEnableGetCodeBtn();

        actionBarController.setTitle(getString(R.string.regist_title));
        actionBarController.hideDivider();
        // Removes the window background drawable, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_regist:
                // The return value is ignored: the check itself shows the error toast or starts
                // the registration request.
                isUserInputValid();
                break;
            case R.id.btn_getCode:
                // 获取注册码
                String phoneNumber = accountEditText.getText().toString().trim();
                // The countdown starts before the code request is sent and does not depend on its
                // result, so the button stays disabled for the full countdown even if the request
                // fails.
                if (Identity.checkMobileNO(phoneNumber)) {
                    startCountDown(TIME_LIMIT);
                    getVerifyCode(phoneNumber);
                } else {
                    CustomToast.show(this, getResources().getString(R.string.txt_phone_invalid));
                }
                break;
            case R.id.tv_regist_agreement:
            case R.id.tv_regist_agreement_zh:
                startActivity(new Intent(this, RegistAgreementActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 注册
     */
    private void regist(final String phoneNumber, final String password, final String dynamicPwd) {
        // The progress dialog is shown here, and each callback dismisses it; on success
        // autoLogin's callbacks dismiss it again.
        N217UserRegist request = new N217UserRegist(phoneNumber, password, dynamicPwd);
        mDilaog.show();
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217UserRegist.Register>() {

            @Override
            public void onDeliverSuccess(N217UserRegist.Register register) {
                mDilaog.dismiss();
                int requestState = register.result.state;
                int subState = register.result.sub_state;
                // Only state 300000 counts as success; any other state falls through to the
                // sub_state handling below.
                if (requestState == 300000) {
                    CustomToast.show(RegistActivity.this,
                            getResources().getString(R.string.txt_regist_success));
                    // The password is passed as typed (trimmed); autoLogin hashes it with MD5
                    // before sending it.
                    autoLogin(phoneNumber, password);
                } else {
                    // When show3AToast returns false, the fallback toast fills txt_regist_fail
                    // with the server's reason and the sub_state as a string.
                    if (!Tools.show3AToast(subState)) {
                        String loginFailString = getResources().getString(R.string.txt_regist_fail);
                        CustomToast.show(RegistActivity.this,
                                String.format(loginFailString, register.result.reason, String.valueOf(subState)));
                    }
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                // A transport error shows the login-failure string here, not the registration one.
                mDilaog.dismiss();
                CustomToast.show(RegistActivity.this,
                        getResources().getString(R.string.txt_login_fail));
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 获取验证码
     * @param phoneNumber 手机号
     */
    private void getVerifyCode(String phoneNumber) {
        N217VerifyCode request = new N217VerifyCode(phoneNumber);

        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217VerifyCode.Code>() {

            @Override
            public void onDeliverSuccess(N217VerifyCode.Code code) {
                // A null body or a success state shows nothing; the countdown started in onClick
                // is the only feedback on success.
                if (code != null) {
                    int requestState = code.result.state;
                    if (requestState != 300000) {
                        if (!Tools.show3AToast(code.result.sub_state)) {
                            // 如果不是3A计费错误码，说明请求失败了
                            String loginFailString = getResources().getString(R.string.txt_regist_fail);
                            CustomToast.show(RegistActivity.this,
                                    String.format(loginFailString, code.result.reason, String.valueOf(code.result.sub_state)));
                        }
                    }
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                CustomToast.show(RegistActivity.this, getResources().getString(R.string.txt_login_fail));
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
        // The checks run in order and only the first failure shows a toast; for example, a valid
        // phone and password with an empty code give txt_code_invalid, even if the agreement box
        // is unticked.
        boolean isUserInputValid = false;
        String phoneNumber = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (!Identity.checkMobileNO(phoneNumber)) {
            CustomToast.show(this, getResources().getString(R.string.txt_phone_invalid));
        } else if (!Identity.checkPassword(password)) {
            CustomToast.show(this, getResources().getString(R.string.txt_password_invalid));
        } else if (code.equals("")) {
            CustomToast.show(this, getResources().getString(R.string.txt_code_invalid));
        } else if (!registAgreementCB.isChecked()) {
            CustomToast.show(this, getString(R.string.regist_no_confirm_agreement));
        } else {
            isUserInputValid = true;
            // The request is sent only when all four checks pass, using the trimmed phone,
            // password and code.
            regist(phoneNumber, password, code);
        }
        return isUserInputValid;
    }

    /**
     * 发送验证码之后启动倒计时
     */
    private void startCountDown(int time) {
        // The remaining seconds live in the button's tag, so each run of the Runnable reads the
        // previous value. Trace with 120: the first run happens right away, reads 120 and shows
        // "119s". Each later run comes 1000 ms after the previous one; the run that reads 1 gets 0
        // and re-enables the button, about 119 seconds after the start.
        getCodeBtn.setTag(Integer.valueOf(time));
        getCodeBtn.post(new Runnable() {
            @Override
            public void run() {
                int time = (int) getCodeBtn.getTag();
                time -= 1;
                // After onDestroy the Runnable neither updates the view nor reposts itself, which
                // ends the chain.
                if (!isDestroy) {
                    if (time <= 0) {
                        setEnableGetCodeBtn();
                    } else {
                        getCodeBtn.setEnabled(false);
                        getCodeBtn.setClickable(false);
                        // The icon is an ImageSpan inside the text, so setText below replaces it
                        // with the seconds label.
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
        // The icon is drawn as an ImageSpan over a one-character placeholder (indices 0 to 1),
        // making the icon the button's whole text.
        SpannableString sp = new SpannableString(" ");
        ImageSpan span = new ImageSpan(this, R.drawable.ic_message);
        sp.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        getCodeBtn.setText(sp);
    }

    /**
     * 注册成功后登录
     * 密码使用MD5加密
     *
     * @param phoneNumber 手机号
     * @param password    密码
     */
    private void autoLogin(final String phoneNumber, final String password) {
        // 请求数据
        N215ALoginInInfo request = new N215ALoginInInfo(phoneNumber, DigestUtils.md5(password));
        // 发送请求
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215ALoginList>() {
            @Override
            public void onDeliverSuccess(N215ALoginList loginInfo) {
                mDilaog.dismiss();
                N215ALoginList.User user = loginInfo.user;
                N215ALoginList.Auth auth = loginInfo.auth;
                N215ALoginList.Result result = loginInfo.result;
                // A null user counts as a failed login; the result's reason and sub_state feed the
                // toast.
                if (user == null) {
                    // 请求失败
                    if (!Tools.show3AToast(result.sub_state)) {
                        // 如果不是3A计费错误码，说明请求失败了
                        String loginFailString = getResources().getString(R.string.txt_regist_fail);
                        CustomToast.show(RegistActivity.this,
                                String.format(loginFailString, loginInfo.result.reason, String.valueOf(result.sub_state)));
                    }
                } else {
                    // 请求成功
                    if (auth != null) {
                        UserInfo userInfo = new UserInfo(
                                user.id,
                                user.name,
                                auth.web_token,
                                auth.expires_in,
                                auth.refresh_time,
                                "",
                                user.headimgurl,
                                user.age,
                                user.sex,
                                BaseUtils.string2Int(user.user_level, 0) > 0 ? "true" : "false",
                                user.user_level,
                                user.user_level_begin_time,
                                user.user_level_end_time,
                                ""
                        );
                        AccountManager.getInstance().userLogin(userInfo);
                    }
                    CustomToast.show(RegistActivity.this, getResources().getString(R.string.txt_login_success));

                    // The recommend code is not trimmed. An empty field closes the screens at
                    // once; otherwise closing waits for requestSetRecommendCode's callback.
                    String recommendCode = recommendCodeEditText.getText().toString();
                    if (TextUtils.isEmpty(recommendCode)) {
                        finishSelfAndSource();
                    } else {
                        requestSetRecommendCode(recommendCode);
                    }
                }
            }

            @Override
            public void onDeliverError(Exception e) {
                mDilaog.dismiss();
                CustomToast.show(RegistActivity.this, getResources().getString(R.string.txt_login_fail));
                // A failed login after a successful registration closes only this activity;
                // sourceActivity stays open.
                RegistActivity.this.finish();
            }
        });
        // 执行请求
        APIManager.getInstance().execute(request);
    }

    /**
     * 完成注册功能，关闭{@link RegistActivity}及其来源{@link Activity}
     */
    private void finishSelfAndSource() {
        // 关闭来源Activity
        if (sourceActivity != null) {
            // The source is finished and the reference dropped before this activity finishes
            // itself.
            sourceActivity.finish();
            sourceActivity = null;
        }
        finish();
    }

    /**
     * 设置推荐码
     * @param recommendCode
     */
    private void requestSetRecommendCode(String recommendCode) {
        N217A6ModifyUserInfo request = new N217A6ModifyUserInfo(recommendCode);
        // 发送请求
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N217A6ModifyUserInfo.Response>() {
            @Override
            public void onDeliverSuccess(N217A6ModifyUserInfo.Response response) {
                // If the activity is already finishing, the callback skips all UI work, including
                // the dialog dismiss and the finish call.
                if (!isFinishing()) {
                    mDilaog.dismiss();
                    // Both state and sub_state must equal 300000 here, which is stricter than the
                    // check in regist.
                    if (response.result.state == 300000 && response.result.sub_state == 300000) {
                        CustomToast.show(RegistActivity.this,
                                getResources().getString(R.string.txt_regist_success));
                    } else {
                        if (!Tools.show3AToast(response.result.sub_state)) {
                            // 如果不是3A计费错误码，说明请求失败了
                            String loginFailString = getResources().getString(R.string.txt_regist_fail);
                            CustomToast.show(RegistActivity.this,
                                    String.format(loginFailString, response.result.reason, String.valueOf(response.result.sub_state)));
                        }
                    }
                    // Runs after success and after a reported failure alike, since the account is
                    // already registered and logged in at this point.
                    finishSelfAndSource();
                }
            }

            @Override
            public void onDeliverError(Exception error) {
                if (!isFinishing()) {
                    // A transport error uses a message telling the user to set the code later; the
                    // screens close anyway.
                    mDilaog.dismiss();
                    CustomToast.show(RegistActivity.this,
                            getResources().getString(R.string.txt_set_recommend_code_fail_and_go_setting));
                    finishSelfAndSource();
                }
            }
        });
        // 执行请求
        APIManager.getInstance().execute(request);
    }

}
