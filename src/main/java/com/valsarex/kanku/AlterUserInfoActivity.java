/*
 * Account screen where the logged-in user changes the nickname, optionally the password, or logs
 * out. onCreate sets every label through BasicToEnlarge and the bundled font. initView then fills
 * in the current user name and nickname, and the click handlers are attached. The OK handler
 * validates the fields, changes the nickname first, and attempts the password only after that
 * succeeds. The cancel handler logs out on the server, removes the saved credentials from
 * SystemSetDBHelper, clears the cached user info and leaves the screen.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户信息
 * 
 * 
 */
public class AlterUserInfoActivity extends CommonActivity {
	private CommonActivity activity;
	private EditText nicknameView;
	private EditText pwd1;
	private EditText pwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alter_userinfo);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		findViewById(R.id.back_button);
		head_title.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_account)).ToEnlarge());
		head_title.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_oldpwd = (TextView) findViewById(R.id.alter_info_oldpwd);
		alter_info_oldpwd.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_old_pwd)).ToEnlarge());
		alter_info_oldpwd.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView info_old_password = (TextView) findViewById(R.id.info_old_password);
		info_old_password.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView info_newpwd1 = (TextView) findViewById(R.id.info_newpwd1);
		info_newpwd1.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_uname = (TextView) findViewById(R.id.alter_info_uname);
		alter_info_uname.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_account)).ToEnlarge());
		alter_info_uname.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_new1 = (TextView) findViewById(R.id.alter_info_new1);
		alter_info_new1.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_new_pwd)).ToEnlarge());
		alter_info_new1.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView info_nickname_view = (TextView) findViewById(R.id.info_nickname_view);
		info_nickname_view.setText(new BasicToEnlarge(getRes(R.string.alert_user_info_nicklabel)).ToEnlarge());
		info_nickname_view.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView info_nikename = (TextView) findViewById(R.id.info_nikename);
		info_nikename.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_nick = (TextView) findViewById(R.id.alter_info_nick);
		alter_info_nick.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_new_nikename)).ToEnlarge());
		alter_info_nick.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_btn_ok = (TextView) findViewById(R.id.alter_info_btn_ok);
		alter_info_btn_ok.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_ok)).ToEnlarge());
		alter_info_btn_ok.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		TextView alter_info_btn_cancel = (TextView) findViewById(R.id.alter_info_btn_cancel);
		alter_info_btn_cancel.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_exit)).ToEnlarge());
		alter_info_btn_cancel.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
		initView();
		initClickListener();
		activity = this;
		// These fields are assigned after initClickListener. That is enough, because the handlers
		// read them only when a button is clicked, after onCreate has returned.
		pwd1 = (EditText) findViewById(R.id.info_old_password);
		pwd2 = (EditText) findViewById(R.id.info_newpwd1);
		nicknameView = (EditText) findViewById(R.id.info_nikename);
	}

	private void initView() {
		JSONObject oInfos = InterfaceUtils.getUserInfo();
		// With no cached login info, LoginActivity is pushed and the method returns early, but
		// onCreate still goes on to attach the listeners.
		if (oInfos == null) {
			pushActivity(LoginActivity.class);
			return;
		}
		String username = oInfos.optString("userName");
		String nickname = oInfos.optString("nickName");
		TextView usernameView = (TextView) findViewById(R.id.info_username);
		usernameView.setText(username);
		View nickview = findViewById(R.id.alert_info_nickname_layout);
		// A blank nickname hides the whole nickname row instead of showing an empty value.
		if (StringUtils.isBlank(nickname)) {
			nickview.setVisibility(View.GONE);
		} else {
			// This local TextView shadows the nicknameView field, which is the EditText for the
			// new nickname. Setting the text here replaces the label text set in onCreate with the
			// current nickname.
			TextView nicknameView = (TextView) findViewById(R.id.info_nickname_view);
			nicknameView.setText(nickname);
		}

	}

	private void initClickListener() {
		findViewById(R.id.alter_info_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The validation and all network calls run inside the Runnable handed to
				// ProcessUtils.excute, together with a waiting message.
				ProcessUtils.excute(activity, 1, getRes(R.string.alter_user_info_waiting), new Runnable() {

					@Override
					public void run() {
						String passwordOld = pwd1.getText().toString();
						String passwordNew = pwd2.getText().toString();

						String nickname = nicknameView.getText().toString();
						// Checks run in order. Old password only gives the nullpwd tip. New
						// password only gives the nulloldpwd tip. Both blank or both filled go on
						// to the nickname check, and a blank nickname stops there. For example,
						// old "abc" with new "" stops at the first tip.
						if (StringUtils.isNotBlank(passwordOld) && StringUtils.isBlank(passwordNew)) {
							showToast(getRes(R.string.alter_user_info_tip_nullpwd), true);
						} else if (StringUtils.isNotBlank(passwordNew) && StringUtils.isBlank(passwordOld)) {
							showToast(getRes(R.string.alter_user_info_tip_nulloldpwd), true);
						} else if (StringUtils.isBlank(nickname)) {
							showToast(getRes(R.string.alter_user_info_tip_nullnick), true);
						} else {
							try {
								// The nickname is always sent first. If that call fails, the
								// password is never attempted and only the failure toast is shown.
								boolean issuccessNickName = InterfaceUtils.modifyNickName(getUrl(R.string.url_live), null, nickname);
								if (issuccessNickName) {
									// In the nickname-only case, the new nickname is written into
									// the cached login info under "logininfo" so later screens see
									// it without logging in again.
									if (StringUtils.isBlank(passwordNew) && StringUtils.isBlank(passwordOld)) {
										showToast(getRes(R.string.alter_user_info_tip_editnicksuccess), true);
										JSONObject oInfos = InterfaceUtils.getUserInfo();
										oInfos.put("nickName", nickname);
										InterfaceUtils.infos.put("logininfo", oInfos);
										startActivity(new Intent(AlterUserInfoActivity.this, MainActivity.class));
										finish();
									} else {
										// The password result only picks which toast is shown;
										// both outcomes open MainActivity and close this screen.
										boolean issuccessPWD = InterfaceUtils.modifyPassword(getUrl(R.string.url_live), null, passwordOld, passwordNew);
										if (issuccessPWD) {
											showToast(getRes(R.string.alter_user_info_tip_success), true);
										} else {
											showToast(getRes(R.string.alter_user_info_tip_fail), true);
										}
										startActivity(new Intent(AlterUserInfoActivity.this, MainActivity.class));
										finish();
									}
								} else {
									showToast(getRes(R.string.alter_user_info_tip_editnickfail), true);

								}
							} catch (IOException e) {
								showToast(getRes(R.string.common_net_fail), true);
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			};
		});

		findViewById(R.id.alter_info_btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProcessUtils.excute(activity, 1, getRes(R.string.alter_user_info_tip_waitexit), new Runnable() {
					@Override
					public void run() {
						try {
							// Logout uses the interface_url endpoint, while the nickname and
							// password changes use url_live.
							boolean issuccess = InterfaceUtils.loginOut(getUrl(R.string.interface_url), null);
							if (issuccess) {
								// Saved "userName" and "password" are deleted only when the server
								// logout succeeds. On failure they stay, and pushOutActivity still
								// leaves the screen.
								SystemSetDBHelper dh = SystemSetDBHelper.getHelper(activity);
								dh.del("userName");
								dh.del("password");
								showToast(getRes(R.string.alter_user_info_tip_exitsuccess), true);
								InterfaceUtils.clearUerInfo();
							} else {
								showToast(getRes(R.string.alter_user_info_tip_exitfail), true);
							}
							pushOutActivity();
						} catch (IOException e) {
							e.printStackTrace();
							showToast(getRes(R.string.common_net_fail), true);
						}
					}
				});
			}
		});

		// The header back button behaves like the system back key.
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
