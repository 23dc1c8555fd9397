/*
 * Shows a sign-in form whose labels and buttons are passed through BasicToEnlarge and drawn with a
 * bundled font, and prefills it with the last used account name. A login click validates the
 * fields, saves the name, and runs a request through ProcessUtils. The request's outcome becomes a
 * Message for loginHandler. The handler closes the progress dialog and then either shows a
 * wrong-password notice or stores the credentials in SystemSetDBHelper and leaves the screen.
 * Broadcast receivers let other screens fill in the account name or close this screen.
 */
package com.valsarex.kanku;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

import org.json.JSONObject;

public class LoginActivity extends CommonActivity<LoginActivity> {
	private SystemSetDBHelper setDBHelper;
	private EditText username;
	private EditText password;
	private View find_pwd_layout;
	/**
	 * Same object as this, kept so the anonymous listeners can hand the activity to ProcessUtils.
	 */
	private CommonActivity thisActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		TextView headTitle=  (TextView)findViewById(R.id.head_title);
		headTitle.setText(new BasicToEnlarge(getRes(R.string.login_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		TextView textView =  (TextView)findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getResources().getString(R.string.login_username)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		EditText login_username =  (EditText)findViewById(R.id.login_username);
		login_username.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		TextView textView2 =  (TextView)findViewById(R.id.textView2);
		textView2.setText(new BasicToEnlarge(getResources().getString(R.string.login_password)).ToEnlarge());
		textView2.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		EditText login_password =  (EditText)findViewById(R.id.login_password);
		login_password.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		TextView forgetPasswordTextView =  (TextView)findViewById(R.id.forgetPasswordTextView);
		forgetPasswordTextView.setText(new BasicToEnlarge(getResources().getString(R.string.login_forget_pwd)).ToEnlarge());
		forgetPasswordTextView.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		TextView login_button =  (TextView)findViewById(R.id.login_button);
		login_button.setText(new BasicToEnlarge(getResources().getString(R.string.login_login)).ToEnlarge());
		login_button.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		
		TextView register_button =  (TextView)findViewById(R.id.register_button);
		register_button.setText(new BasicToEnlarge(getResources().getString(R.string.login_register)).ToEnlarge());
		register_button.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		
		TextView find_by_phone_btn =  (TextView)findViewById(R.id.find_by_phone_btn);
		find_by_phone_btn.setText(new BasicToEnlarge(getResources().getString(R.string.login_findpwdp)).ToEnlarge());
		find_by_phone_btn.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		TextView find_by_email_btn =  (TextView)findViewById(R.id.find_by_email_btn);
		find_by_email_btn.setText(new BasicToEnlarge(getResources().getString(R.string.login_findpwde)).ToEnlarge());
		find_by_email_btn.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		
		TextView find_cancel =  (TextView)findViewById(R.id.find_cancel);
		find_cancel.setText(new BasicToEnlarge(getResources().getString(R.string.login_cancel)).ToEnlarge());
		find_cancel.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
		// thisActivity and setDBHelper must be set before initView, which reads lastLoginUserName
		// from the helper. initHandler must run before any click can start a login, because the
		// request sends its result to loginHandler.
		thisActivity=this;
		setDBHelper =SystemSetDBHelper.getHelper(thisActivity);
		initView();
		initHandler();
		initClickListener();
		// The loginName extra of the launching intent is applied after initView, so it takes the
		// place of the remembered account name.
		Intent intent  = getIntent();
		if(intent!=null&& !intent.equals("")){
			username.setText(getIntent().getStringExtra("loginName"));
		}
		
		// Another screen can send a "register" broadcast carrying loginName to put that account
		// into the name field.
		initBroadcast("register", new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent!=null){
					if("register".equals(intent.getAction())){
						username.setText(intent.getStringExtra("loginName"));
					}
				}
			}
		});
		
		// A "pushOutLoginActivity" broadcast closes this screen through pushOutActivity.
		initBroadcast("pushOutLoginActivity", new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				if(intent!=null){
					if("pushOutLoginActivity".equals(intent.getAction())){
						Log.i("bb", "收到广播了");
						pushOutActivity();
					}
				}
				
			}
		});
	}
	
	/**
	 * Binds the two input fields, hides the password-recovery panel, and prefills the name with
	 * lastLoginUserName when that setting is not blank.
	 */
	private void initView() {
		username  = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		find_pwd_layout= findViewById(R.id.find_pwd_layout);
		find_pwd_layout.setVisibility(View.GONE);
		String lastLoginUserName=setDBHelper.get("lastLoginUserName");
		if(StringUtils.isNotBlank(lastLoginUserName)){
			username.setText(lastLoginUserName);
		}
	}
	
	private Handler loginHandler;
	/**
	 * Every message first closes the progress dialog. Bundle.getBoolean yields false for a missing
	 * "servlet" key, so a message without that key is handled as a failed login.
	 */
	private void initHandler() {
		loginHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				closeProgressDialog();
				Bundle b = msg.getData();
				boolean servlet=b.getBoolean("servlet");
				if(!servlet){
					showToastBlack(getRes(R.string.login_pwd_wrong));
				}else{
					
						// Only a successful result reaches here. The name and password carried in
						// the message are saved as userName and password before the screen is
						// closed.
						setDBHelper.put("userName", b.getString("userName"));
						setDBHelper.put("password", b.getString("password"));
						pushOutActivity();
				}
			}
		};
	}

	
	public void initClickListener(){
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each with its own toast: a
				// blank name, then a blank password, then a name that is neither an email address
				// nor a mobile number.
				final String un =username.getText().toString();
				final String pwd=password.getText().toString();
				if(StringUtils.isBlank(un)){
					showToastBlack(getRes(R.string.login_account));
				}else if(StringUtils.isBlank(pwd)){
					showToastBlack(getRes(R.string.login_pwd));
				}else{
					if(!StringUtils.isEmail(un)&&!StringUtils.isMobile(un)){
						showToastBlack(getRes(R.string.login_account_wrong));
						return;
					}
					// The name is remembered before the request is made, so it is prefilled next
					// time even when the login fails.
					setDBHelper.put("lastLoginUserName", un);
					ProcessUtils.excute(thisActivity, 1, getRes(R.string.login_waiting), new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject object = InterfaceUtils.userLogin(getUrl(R.string.interface_url), loginHandler, un, pwd);
								// Specific codes are checked before isSuccess. Code 314 shows
								// login_pwd_wrong and 313 shows login_account_notexist, each
								// followed by a failure message to loginHandler. Any other
								// unsuccessful reply only sends the failure message.
								if(InterfaceUtils.getCode(object) == 314){
									showToastBlack(getRes(R.string.login_pwd_wrong));
									sendMessage(loginHandler, false);
								}else if(InterfaceUtils.getCode(object) == 313){
									showToastBlack(getRes(R.string.login_account_notexist));
									sendMessage(loginHandler, false);
								}
								else if(InterfaceUtils.isSuccess(object)){
									// The success bundle carries servlet=true plus the entered
									// credentials, which the handler then stores.
									Message msg = loginHandler.obtainMessage();
									Bundle b=new Bundle();
									b.putBoolean("servlet", true);
									b.putString("userName", un);
									b.putString("password", pwd);
									msg.setData(b);
									loginHandler.sendMessage(msg);
								}else{
									sendMessage(loginHandler, false);
								}
							} catch (IOException e) {
								e.printStackTrace();
								showToastBlack(getRes(R.string.common_net_fail));
								sendMessage(loginHandler, false);
							}
						}
					});
				}
			}
		});
			
			findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
			
		
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pushActivity(RegisterPhoneActivity.class);
			}
		});
		
		findViewById(R.id.forgetPasswordTextView).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A forgotten password goes straight to phone recovery instead of showing
				// find_pwd_layout.
				pushActivity(FindByPhoneActivity.class);
			}
		});
	}



	@Override
	public void onResume() {
		super.onResume();
		// The recovery panel is hidden again whenever the screen returns to the foreground.
		if(find_pwd_layout.getVisibility()==View.VISIBLE){
			find_pwd_layout.setVisibility(View.GONE);
		}
	}
}
