/*
 * Signs a user in either with an account and password or with a one-step register-and-login keyed
 * on the device's phone number, both through APIManager requests answered with N215ALoginList.
 * Each success path builds a UserInfo from the response's user and auth parts, hands it to
 * AccountManager.userLogin, shows a toast and calls finish, which reports ACTIVITY_RESULT_LOGIN_OK
 * whenever a user is then logged in. The login button stays disabled until the agreement image is
 * toggled on, and the password field is wiped on each pause. The mDilaog progress dialog is shown
 * before each request and dismissed on every failure path.
 */
package com.dalnorix.kork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnorix.kork.App;
import com.dalnorix.kork.entity.GetUserPhoneNumber;
import com.dalnorix.kork.entity.N215A10UserQuickRegistAndLogin;
import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginList;
import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.InputMethodPop;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.CustomToast;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.controller.ActionBarController;
import com.valsarex.kanku.R;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.DigestUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText accountEditText;
	private EditText passwordEdiText;
	private TextView forgetPasswordTextView;
	private TextView loginTextView;
	private ActionBarController actionBarController;
	private TextView registTextView;
	private ImageView agreementImage;
	private TextView agreementText;
	private boolean isAgreeAgreement = false;
	/**
	 * Result code set by finish when a user is logged in, for callers that started this screen for
	 * a result.
	 */
	public static final int ACTIVITY_RESULT_LOGIN_OK = 42;

	public LoginActivity() {
	}

	/**
	 * Uses plain startActivity, so a caller going through here gets no result code back.
	 */
	public static void forward(Context mContext) {
		Intent intent = new Intent(mContext, LoginActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListener();
	}

	private void initView() {
		accountEditText = (EditText) findViewById(R.id.et_account);
		passwordEdiText = (EditText) findViewById(R.id.et_password);

		inputMethodPop = new InputMethodPop(this, findViewById(R.id.ll_login_activity), true, new EditText[]{accountEditText, passwordEdiText});

		registTextView = (TextView) findViewById(R.id.tv_regist);
		loginTextView = (TextView) findViewById(R.id.tv_login);
		// isAgreeAgreement starts false, so password login is disabled until the agreement image
		// is tapped; the one-step button is not gated this way.
		loginTextView.setEnabled(isAgreeAgreement);
		forgetPasswordTextView = (TextView) findViewById(R.id.tv_forget_password);
		oneStepToRegistAndLoginTextView = (TextView) findViewById(R.id.tv_one_step_to_regist_and_login);
		oneStepToRegistAndLoginTextView.setOnClickListener(this);
		actionBarController = new ActionBarController(findViewById(R.id.action_bar));

		TextView txtTipsContent = (TextView) findViewById(R.id.txt_login_tips_content);
		StringBuffer contentSb = new StringBuffer();
		contentSb.append(getResources().getString(R.string.txt_tips_content));
		txtTipsContent.setText(contentSb);

		// Pre-fills the account field with the last user id AccountManager remembers.
		accountEditText.setText(AccountManager.getInstance().getLastUserId());

		agreementImage = (ImageView) findViewById(R.id.img_agreement);
		agreementImage.setOnClickListener(this);
		agreementText = (TextView) findViewById(R.id.txt_agreement);
		agreementText.setOnClickListener(this);

		actionBarController.setTitle(getString(R.string.login_title));
		actionBarController.hideDivider();
		findViewById(R.id.tv_regist).setOnClickListener(this);
		getWindow().setBackgroundDrawable(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (passwordEdiText != null) {
			// The password is not kept in the field once the screen leaves the foreground; the
			// account field is left as typed.
			passwordEdiText.setText("");
		}
	}

	@Override
	public void finish() {
		// Because the default back handling also ends in finish, the login result is set however
		// the screen is closed.
		if (AccountManager.getInstance().isUserLogin()) {
			setResult(ACTIVITY_RESULT_LOGIN_OK);
		}
		super.finish();
	}

	private void initListener() {
		registTextView.setOnClickListener(LoginActivity.this);
		loginTextView.setOnClickListener(LoginActivity.this);
		forgetPasswordTextView.setOnClickListener(LoginActivity.this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_regist:
				RegistActivity.forward(LoginActivity.this,this);
				break;
			case R.id.tv_login:
				login();
				break;
			case R.id.tv_forget_password:
				ResetPasswordActivity.forward(LoginActivity.this);
				break;
			case R.id.tv_one_step_to_regist_and_login:
				oneStepToRegistAndLogin();
				break;
			case R.id.txt_agreement:
				WebViewActivity.forward(LoginActivity.this, App.getAgreementUrl());
				break;
			case R.id.img_agreement:
				// One tap flips the flag, swaps the checked and unchecked icon and enables or
				// disables the login button together.
				isAgreeAgreement = !isAgreeAgreement;
				agreementImage.setImageResource(isAgreeAgreement == true ? R.drawable.icon_agreement_checked : R.drawable.icon_agreement_uncheck);
				loginTextView.setEnabled(isAgreeAgreement);
		}

	}

	private TextView oneStepToRegistAndLoginTextView;

		private void oneStepToRegistAndLogin() {
			// Does nothing at all, not even showing the dialog, when a user is already logged in.
			if (!AccountManager.getInstance().isUserLogin()) {
			mDilaog.show();
			new GetUserPhoneNumber(new GetUserPhoneNumber.IPhoneNumber() {
				@Override
				public void getPhoneNumber(String phoneNumber) {
					// TextUtils.isEmpty treats null and "" alike, so both end in the failure toast
					// below.
					if (!TextUtils.isEmpty(phoneNumber)) {
						N215A10UserQuickRegistAndLogin n215A10UserQuickRegistAndLogin =
								new N215A10UserQuickRegistAndLogin(phoneNumber);
						n215A10UserQuickRegistAndLogin.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215ALoginList>() {
							@Override
							public void onDeliverSuccess(N215ALoginList returnData) {
								N215ALoginList.User user = returnData.user;
								N215ALoginList.Auth auth = returnData.auth;
								N215ALoginList.Result result = returnData.result;
								// A missing user means refusal: Tools.show3AToast gets the
								// sub_state first, and the generic failure toast appears only if
								// it returns false.
								if (user == null) {
									int subState = result.sub_state;
									if (!Tools.show3AToast(subState)) {
										CustomToast.show(App.instance, R.string.com_one_step_regist_fail);
									}
									mDilaog.dismiss();
								} else if (auth == null) {
									CustomToast.show(App.instance, R.string.com_one_step_regist_fail);
									mDilaog.dismiss();
								} else {
									//login
									if (auth != null && !AccountManager.getInstance().isUserLogin()) {
										// The tenth argument is "true" when user_level parses to a
										// positive number, e.g. "3" gives "true", while "0" or an
										// unparsable value falls back to 0 and gives "false".
										UserInfo userInfo = new UserInfo(user.id, user.name, auth.web_token, auth.expires_in, auth.refresh_time, "", user.headimgurl, user.age, user.sex, BaseUtils.string2Int(user.user_level, 0) > 0 ? "true" : "false", user.user_level, user.user_level_begin_time, user.user_level_end_time, "");
										AccountManager.getInstance().userLogin(userInfo);
									}
									CustomToast.show(App.instance, R.string.txt_login_success);
									finish();
								}
							}

							@Override
							public void onDeliverError(Exception exception) {
								mDilaog.dismiss();
								CustomToast.show(LoginActivity.this, getResources().getString(R.string.com_one_step_regist_fail));
							}
						});
						APIManager.getInstance().execute(n215A10UserQuickRegistAndLogin);
					} else {
						// The failure toast and dismiss are posted with runOnUiThread, so this
						// branch works on whatever thread delivers the number.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.show(App.instance, R.string.com_one_step_regist_fail);
								mDilaog.dismiss();
							}
						});
					}
				}
			});
		}
	}

	private void login() {
		// The dialog is shown before validation, so the invalid-input branch below has to dismiss
		// it again.
		mDilaog.show();
		String userId = accountEditText.getText().toString();
		String userPassword = passwordEdiText.getText().toString();
		if (validateUserInput(userId, userPassword)) {
			N215ALoginInInfo loginInfo =
					new N215ALoginInInfo(userId, DigestUtils.md5(userPassword));
			loginInfo.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N215ALoginList>() {
				@Override
				public void onDeliverSuccess(N215ALoginList returnData) {
					try {
						mDilaog.dismiss();
						N215ALoginList.User user = returnData.user;
						N215ALoginList.Auth auth = returnData.auth;
						N215ALoginList.Result result = returnData.result;
						// Only result state 300000 counts as success; any other state goes to the
						// sub_state handling below.
						if (result.state == 300000) {
							UserInfo userInfo = new UserInfo(user.id, user.name, auth.web_token, auth.expires_in, auth.refresh_time, "", user.headimgurl, user.age, user.sex, BaseUtils.string2Int(user.user_level, 0) > 0 ? "true" : "false", user.user_level, user.user_level_begin_time, user.user_level_end_time, "");
							AccountManager.getInstance().userLogin(userInfo);
							CustomToast.show(LoginActivity.this, getResources().getString(R.string.txt_login_success));
							finish();
						} else {
							int subState = result.sub_state;
							if (!Tools.show3AToast(subState)) {
								String reason = getResources().getString(R.string.txt_regist_fail);
								// txt_regist_fail is a format string filled with the server's
								// reason and then the sub_state as text, in that order.
								String formatReason = String.format(reason, returnData.result.reason, String.valueOf(returnData.result.sub_state));
								CustomToast.show(LoginActivity.this, formatReason);
							}
						}
					} catch (Exception e) {
						// Any exception here, such as a success state arriving without a user or
						// auth block, ends as the generic login-failure toast with the dialog
						// already dismissed.
						onDeliverError(e);
					}
				}

				@Override
				public void onDeliverError(Exception exception) {
					mDilaog.dismiss();
					CustomToast.show(LoginActivity.this, getResources().getString(R.string.txt_login_fail));
				}
			});
			APIManager.getInstance().execute(loginInfo);
		} else {
			mDilaog.dismiss();
		}


	}


	/**
	 * 检查用户输入数据的准确性
	 */
	private boolean validateUserInput(String userId, String password) {
		// Checks the account before the password and reports only the first problem; only exactly
		// empty strings fail, so whitespace-only input still goes to the server.
		boolean isInputValidate = true;
		if (userId.equals("")) {
			isInputValidate = false;
			CustomToast.show(this, getResources().getString(R.string.txt_phone_invalid));
		} else if (password.equals("")) {
			isInputValidate = false;
			CustomToast.show(this, getResources().getString(R.string.txt_password_invalid));
		}
		return isInputValidate;
	}
}
