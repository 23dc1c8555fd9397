/*
 * Runs phone-number registration: the user enters a mobile number, a 6 to 12 character password
 * and an SMS code, and the code can be typed in or filled in from an incoming SMS. The
 * code-request button calls the send-message interface on a background task and starts a 60 second
 * countdown, which a Timer thread reports through a main-thread Handler. Get_SMS registers a
 * receiver in onCreate that onDestroy unregisters, and onDestroy also cancels the countdown timer.
 * The register button checks the fields in order, registers over the network, and on success
 * broadcasts the login name and closes.
 */
package com.valsarex.kanku;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valsarex.common.CommonActivity;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.receiver.SmsReciver;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机注册界面
 */
public class RegisterPhoneActivity extends CommonActivity {

	/**
	 * Created and registered in Get_SMS during onCreate; onDestroy unregisters this same instance.
	 */
	private SmsReciver smSreceiver;// 短信检测器

	/**
	 * Set to this after initClickListener, but it is read only inside click handlers, so it is set
	 * before any handler runs.
	 */
	private CommonActivity activity;

	private Handler handler = null;

	/**
	 * Seconds left before the code button is enabled again. Each click resets it to 60, and each
	 * timer tick decrements it.
	 */
	private int countdown = 60;

	private Timer countdownTimer;

	private EditText p_code = null;
	private String P_Code="";
	/**
	 * Created during construction on the main thread, so messages posted from the SMS worker
	 * thread are handled on the main thread, where p_code can be changed. It puts the code from
	 * the "str" bundle key into the code field.
	 */
	Handler P_codeHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			P_Code = b.getString("str");
			Log.i("handler_msg",P_Code);
			p_code.setText(P_Code);

			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_by_phone);
		p_code = (EditText)findViewById(R.id.reg_by_phone_code);


		findViewById(R.id.back_button);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(new BasicToEnlarge(getRes(R.string.registeremail_title)).ToEnlarge());
		headTitle.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView pingdao = (TextView) findViewById(R.id.pingdao);
		pingdao.setText(new BasicToEnlarge(getRes(R.string.registerphone_reg_phone)).ToEnlarge());
		pingdao.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView reg_email_btn = (TextView) findViewById(R.id.reg_email_btn); //register by email button
		reg_email_btn.setText(new BasicToEnlarge(getRes(R.string.registerphone_reg_email)).ToEnlarge());
		reg_email_btn.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView reg_email_uname_lable = (TextView) findViewById(R.id.reg_email_uname_lable);
		reg_email_uname_lable.setText(new BasicToEnlarge(getRes(R.string.registerphone_reg_username)).ToEnlarge());
		reg_email_uname_lable.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView reg_phone_uname = (TextView) findViewById(R.id.reg_phone_uname);
		reg_phone_uname.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf")); //Hint font

		TextView textView = (TextView) findViewById(R.id.textView);
		textView.setText(new BasicToEnlarge(getRes(R.string.registerphone_reg_pwd)).ToEnlarge());
		textView.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView reg_phone_password = (TextView) findViewById(R.id.reg_phone_password);
		reg_phone_password.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf")); //Hint font

		TextView register_button = (TextView) findViewById(R.id.register_button);
		register_button.setText(new BasicToEnlarge(getRes(R.string.registerphone_reg_reg)).ToEnlarge());
		register_button.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_code)).ToEnlarge());
		textView2.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView reg_by_phone_code = (TextView) findViewById(R.id.reg_by_phone_code);
		reg_by_phone_code.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		TextView find_by_p_code_btn = (TextView) findViewById(R.id.find_by_p_code_btn);
		find_by_p_code_btn.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_get_code)).ToEnlarge());
		find_by_p_code_btn.setTypeface(Typeface.createFromAsset(getAssets(),"Fonts/UKIJTuT.ttf"));

		initClickListener();
		activity = this ;
		this.Get_SMS(); //激活短信截取器
	}

	public void initClickListener() {

		// Receives countdown ticks from the Timer thread. msg.what holds the seconds left; at 0 or
		// less the button is enabled and shows its plain label.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Button countbutton = (Button) findViewById(R.id.find_by_p_code_btn);
				if (msg.what <= 0) {
					countbutton.setEnabled(true);
					countbutton.setText(getRes(R.string.findbyphone_code));
				} else {
					countbutton.setText(getRes(R.string.findbyphone_code) +"(" + msg.what + "s)");
				}

			}
		};

		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = ((TextView) findViewById(R.id.reg_phone_uname)).getText().toString();
				final String password = ((TextView) findViewById(R.id.reg_phone_password)).getText().toString();
				final String code = ((TextView) findViewById(R.id.reg_by_phone_code)).getText().toString();

				// Checks run in this order and only the first failure is shown. For example, a
				// valid number with a 5 character password gets the length message, even if the
				// code is empty.
				if(!StringUtils.isMobile(username)) {
					showToast(getRes(R.string.registerphone_wrong_phone));
				} else if(StringUtils.isBlank(password)) {
					showToast(getRes(R.string.registerphone_pwd_notnull));
				} else if(password.length() < 6 || password.length() > 12) {
					showToast(getRes(R.string.registeremail_pwd_length));
				} else if(StringUtils.isBlank(code)) {
					showToast(getRes(R.string.code_notallow_null));
				} else {
					ProcessUtils.excute(activity, 1, getRes(R.string.registeremail_waiting), new Runnable() {
						@Override
						public void run() {
							try {
								// A false result leaves the screen open and shows nothing here.
								// Only a true result sends the "register" broadcast with loginName
								// and then finishes.
								if(InterfaceUtils.userRegister(getUrl(R.string.url_live), null,
										username, password, code)) {
									Intent intent = new Intent();
									intent.putExtra("loginName", username);
									doBroadcast("register", intent);
									finish();
								}
							} catch (IOException e) {
								e.printStackTrace();
								showToast(getRes(R.string.common_net_fail), true);
							}
						}
					});
				}
			}
		});

		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.reg_email_btn).setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				shiftActivity(RegisterEmailActivity.class);
			}

		});

		findViewById(R.id.find_by_p_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               // The code is sent to the number in the username field, so that field must hold a
               // valid mobile number before a code can be requested.
               final EditText phoneView = (EditText) findViewById(R.id.reg_phone_uname);
               final String phone = phoneView.getText().toString();
               if(StringUtils.isBlank(phone)) {
					showToast(getRes(R.string.findbyphone_nonull_number), true);
               } else if(!StringUtils.isMobile(phone)) {
					showToast(getRes(R.string.findbyphone_wrong_number), true);
               } else {
            	   // A failed send shows the network failure toast; the countdown below still starts.
            	   ProcessUtils.excute(activity, -1, null, new Runnable() {
					@Override
					public void run() {
						try {
							if (!InterfaceUtils.sendMsg(getUrl(R.string.interface_url), null, phone, "register")) {
								showToast(getRes(R.string.common_net_fail), true);
							}
						} catch (IOException e) {
							e.printStackTrace();
							showToast(getRes(R.string.common_net_fail), true);
						}
					}
				});
				((Button) v).setEnabled(false);
				countdown = 60;
				final Timer timer = new Timer();
				// The first tick comes after 1 s and carries 60. Each later tick carries one less,
				// and the tick carrying 0 cancels the timer, so the button is enabled again about
				// 61 s after the click.
				final TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						Message message = new Message();
						message.what = countdown;
						handler.sendMessage(message);
						if (countdown <= 0) {
							timer.cancel();
						}
						countdown--;
					}
				};
				// Kept so onDestroy can stop the ticks; each click replaces the reference with the
				// newest timer.
				countdownTimer = timer;
				timer.schedule(timerTask, 1000, 1000);

               }

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		this.unregisterReceiver(smSreceiver);//注销短信截取器
	}


	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

	// 短信截取

	private void Get_SMS() {
		smSreceiver = new SmsReciver();
		IntentFilter intentFilter = new IntentFilter(ACTION);// 实例化过滤器并设置要过滤的广播
		// The highest priority asks for this receiver to be called ahead of lower-priority
		// receivers of the same broadcast.
		intentFilter.setPriority(Integer.MAX_VALUE);
		this.registerReceiver(smSreceiver, intentFilter);// 注册广播
		smSreceiver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {
			@Override
			public void onReceived(final String message) {
				Log.i("edit_message", message);
				new Thread(new Runnable() {
					public void run() {
						// The text "null" is skipped, so no code is filled in for it.
						if(!"null".equals(message)) {
							try {
								// Takes the first run of four digits. For example, in "code
								// 123456" the match is "1234", and only four characters are put
								// into the field.
								Pattern p = Pattern.compile("\\d{4}");
								Matcher m = p.matcher(message);
								if (m.find()) {
									String mString = String.valueOf(m.group());
									Log.i("mString", mString);
									Message msg = new Message();
									Bundle b = new Bundle();
									b.putString("str",mString);
									msg.setData(b);
									P_codeHandle.sendMessage(msg);
								} else {
									Log.i("sms_info", "正则匹配有误");
								}
							} catch (Exception e) {
								e.printStackTrace();
								Log.i("sms_info", "整个错了");
							}
						}
						}
				}).start();
			}
		});
	}

}
