/*
 * Handles sign-up by email. onCreate sets each label's text through
 * BasicToEnlarge(...).ToEnlarge() and the same bundled font asset, then wires the buttons. The
 * register button checks the input and passes a runnable to ProcessUtils.excute that calls
 * InterfaceUtils.userRegister; on success it broadcasts "register" with the login name and closes.
 * The back and phone buttons switch to LoginActivity and RegisterPhoneActivity.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;

public class RegisterEmailActivity extends CommonActivity{
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_by_email);
		findViewById(R.id.back_button);
		TextView headtitle = (TextView)findViewById(R.id.head_title);
		headtitle.setText(new BasicToEnlarge(getRes(R.string.registeremail_title)).ToEnlarge());
		headtitle.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView reg_phone_btn = (TextView)findViewById(R.id.reg_phone_btn);
		reg_phone_btn.setText(new BasicToEnlarge(getResources().getString(R.string.registeremail_phone_reg)).ToEnlarge());
		reg_phone_btn.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView indextitle = (TextView)findViewById(R.id.indextitle);
		indextitle.setText(new BasicToEnlarge(getRes(R.string.registeremail_email_reg)).ToEnlarge());
		indextitle.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView reg_email_uname_lable = (TextView)findViewById(R.id.reg_email_uname_lable);
		reg_email_uname_lable.setText(new BasicToEnlarge(getRes(R.string.registeremail_email_e)).ToEnlarge());
		reg_email_uname_lable.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView reg_email_uname = (TextView)findViewById(R.id.reg_email_uname);
		reg_email_uname.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView textView = (TextView)findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getRes(R.string.registeremail_email_pwd)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView reg_email_password = (TextView)findViewById(R.id.reg_email_password);
		reg_email_password.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView register_button = (TextView)findViewById(R.id.register_button);
		register_button.setText(new BasicToEnlarge(getRes(R.string.registeremail_email_register)).ToEnlarge());
		register_button.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		TextView textView4 = (TextView)findViewById(R.id.textView4);
		textView4.setText(new BasicToEnlarge(getRes(R.string.registeremail_email_warm)).ToEnlarge());
		textView4.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));
		// Listeners are attached only after setContentView, because the buttons are looked up by
		// id from that layout.
		initClickListener();
	}

	public void initClickListener(){
		//注册按钮
		final RegisterEmailActivity activity = this;
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = ((TextView)findViewById(R.id.reg_email_uname)).getText().toString();
				final String password = ((TextView)findViewById(R.id.reg_email_password)).getText().toString();

				// Checks run in order, and only the first failing one is shown: email format, then
				// blank password, then length.
				if(!StringUtils.isEmail(username)){
					RegisterEmailActivity.this.showToast(getRes(R.string.registeremail_email_wrong));
				}else if(StringUtils.isBlank(password)){
					RegisterEmailActivity.this.showToast(getRes(R.string.registeremail_pwd_notnull));
				}else if(password.length()<6 || password.length()>12){
					RegisterEmailActivity.this.showToast(getRes(R.string.registeremail_pwd_length));
				}else{
					ProcessUtils.excute(activity, 1, getRes(R.string.registeremail_waiting), new Runnable() {
						// issuccess starts true and is set by userRegister's return value or to
						// false on an IOException.
						boolean issuccess = true;
						@Override
						public void run() {
							try {
								issuccess = InterfaceUtils.userRegister(getUrl(R.string.url_live),null,username,password,null);
							} catch (IOException e) {
								e.printStackTrace();
								issuccess = false;
								// A network failure shows a toast; a false return from
								// userRegister shows nothing here and the screen stays open.
								RegisterEmailActivity.this.showToast(getRes(R.string.common_net_fail));
							}
							// The login name is sent in the "register" broadcast under the
							// "loginName" extra before this screen finishes.
							if(issuccess){
								Intent intent = new Intent();
								intent.putExtra("loginName", username);
								RegisterEmailActivity.this.doBroadcast("register",intent);
								RegisterEmailActivity.this.finish();
							}
						}
					});
				}
			}
		});
		
		//回退按钮
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back switches to LoginActivity through shiftActivity instead of simply
				// finishing.
				RegisterEmailActivity.this.shiftActivity(LoginActivity.class);
			}
		});
		
		//手机注册按钮
		findViewById(R.id.reg_phone_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterEmailActivity.this.shiftActivity(RegisterPhoneActivity.class);
			}
		});
	}
	

}
