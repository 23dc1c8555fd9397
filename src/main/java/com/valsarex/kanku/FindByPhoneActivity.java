/*
 * Lets a user reset a forgotten password by phone. On creation it styles the labels, asks the
 * server for the account's phone number to prefill the field, and registers an SMS receiver that
 * pulls a four-digit code out of incoming messages into the code field. The code button sends a
 * reset-code request and starts a 60-second countdown, driven by a Timer whose ticks reach the
 * button through the handler field; stopCountdown cancels it early on failure. The confirm button
 * validates the number and submits phone, new password and code, and on success opens
 * LoginActivity with the phone as login name. onDestroy cancels the timer and unregisters the
 * receiver.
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

import org.json.JSONObject;

/**
 * 通过手机找回密码
 */
public class FindByPhoneActivity extends CommonActivity<LoginActivity> {
    // 截取短信的接收器
    private SmsReciver smSreceiver;
    /**
     * Broadcast action the receiver filter listens for, delivered by the system for each incoming
     * SMS.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
    private CommonActivity activity;
    /**
     * Receives countdown ticks: msg.what carries the remaining seconds, and zero or less restores
     * the button.
     */
    private Handler handler = null;
    /** 倒数秒数 */
    private int seconds = 60;
    /**
     * Timer of the latest countdown, kept so stopCountdown and onDestroy can cancel it; each click
     * on the code button replaces it.
     */
    private Timer countdownTimer;
    /**
     * Phone input, assigned in initView and filled by setPhoneNum when the server returns a
     * number.
     */
    EditText phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.findby_phone);
        // Looked up before initView so P_codeHandle can write an SMS code into it.
        p_code = (EditText)findViewById(R.id.find_by_phone_code);
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        headTitle.setTextSize(16.0F);
        // Each label's resource text goes through BasicToEnlarge and gets the font from assets;
        // the labels below repeat this pattern.
        BasicToEnlarge str = new BasicToEnlarge(getRes(R.string.findbyphone_title));
        headTitle.setText(str.ToEnlarge());
        headTitle.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView find_by_email_tv = (TextView)findViewById(R.id.find_by_email_tv);
        find_by_email_tv.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_phonenumber)).ToEnlarge());
        find_by_email_tv.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView = (TextView)findViewById(R.id.textView);
        textView.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_new_pwd)).ToEnlarge());
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_code)).ToEnlarge());
        textView2.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView find_by_p_code_btn = (TextView)findViewById(R.id.find_by_p_code_btn);
        find_by_p_code_btn.setText(new BasicToEnlarge(getRes(R.string.findbyphone_reset_get_code)).ToEnlarge());
        find_by_p_code_btn.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        TextView find_by_phone_ok = (TextView)findViewById(R.id.find_by_phone_ok);
        find_by_phone_ok.setText(new BasicToEnlarge(getRes(R.string.alter_user_info_ok)).ToEnlarge());
        find_by_phone_ok.setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));
        // Kept so the inner runnables can pass the activity to ProcessUtils and InterfaceUtils.
        activity = this;
        initView();
        initClickListener();
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        Get_SMS();
    }

    private void initView() {

        phone = (EditText) findViewById(R.id.find_by_phone);
        // Fetches the account's phone number; the runnable posts it to setPhoneNum instead of
        // touching the EditText itself.
        ProcessUtils.excute(this, -1, getRes(R.string.findbyphone_waiting), new Runnable() {

            @Override
            public void run() {
                try {

                    JSONObject object = InterfaceUtils.getPhoneNumber(activity, getUrl(R.string.url_live), null);
                    // On a failed response or an IOException the field stays as typed and nothing
                    // is shown.
                    if (InterfaceUtils.isSuccess(object)) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNum", object.optString("Mpnumber"));
                        msg.setData(bundle);
                        setPhoneNum.sendMessage(msg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Button p_code_btn = (Button)findViewById(R.id.find_by_p_code_btn);
                // Example: a tick with what 3 shows the label plus "(3s)"; what 0, sent by the
                // last tick or by stopCountdown, re-enables the button and restores the plain
                // label.
                if (msg.what <= 0) {
                    p_code_btn.setEnabled(true);
                    p_code_btn.setText(getRes(R.string.findbyphone_code));
                }
                else {
                    p_code_btn.setText(getRes(R.string.findbyphone_code) + "(" + msg.what + "s)");
                }
            }

        };

        setPhoneNum = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                String phoneNum = data.getString("phoneNum");
                // A blank or missing number leaves whatever the user typed untouched.
                if (StringUtils.isNotBlank(phoneNum)) {
                    phone.setText(phoneNum);
                }
            }
        };

    }

    private void initClickListener() {
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.find_by_p_code_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The request runs through ProcessUtils with no progress text, while the countdown
                // below starts at once rather than after a response, so each failure path calls
                // stopCountdown to undo it.
                ProcessUtils.excute(activity, -1,null, new Runnable() {

                    @Override
                    public void run() {
                        try {
                            EditText phoneView = (EditText) findViewById(R.id.find_by_phone);
                            String phone = phoneView.getText().toString();
                            // An invalid number, a false result from sendMsg, or an IOException
                            // each show a toast and stop the countdown.
                            if (!StringUtils.isMobile(phone)) {
                                showToast(getRes(R.string.findbyphone_wrong_number), true);
                                stopCountdown();
                            } else if (!InterfaceUtils.sendMsg(getUrl(R.string.interface_url), null,
                                        phone, "getResetPwdCode")) {
                                showToast(getRes(R.string.common_net_fail), true);
                                stopCountdown();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            showToast(getRes(R.string.common_net_fail), true);
                            stopCountdown();
                        }
                    }
                });
                Button p_code_btn = (Button)v;
                // Stays disabled until the countdown reaches zero or stopCountdown runs, which
                // blocks repeat requests meanwhile.
                p_code_btn.setEnabled(false);
                // Reset so every new countdown starts from 60 again.
                seconds = 60;
                final Timer timer = new Timer();
                countdownTimer = timer;
                TimerTask tt = new TimerTask() {

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = seconds;
                        // seconds is read and decremented on the timer thread and reset on click.
                        // Trace: the first tick, 1 s after the click, sends 60, then 59 and so on;
                        // the 61st tick sends 0 and cancels the timer, leaving seconds at -1.
                        handler.sendMessage(message);
                        if (seconds <= 0) {
                            timer.cancel();
                        }
                        seconds = seconds - 1;
                    }
                };
                // First tick after 1000 ms, then one every 1000 ms.
                timer.schedule(tt, 1000, 1000);
            }
        });
        findViewById(R.id.find_by_phone_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText phoneView = (EditText) findViewById(R.id.find_by_phone);
                EditText pwdView = (EditText) findViewById(R.id.find_by_phone_pwd);
                EditText codeView = (EditText) findViewById(R.id.find_by_phone_code);
                final String phone = phoneView.getText().toString();
                final String pwd = pwdView.getText().toString();
                final String code = codeView.getText().toString();
                // isMobile is checked first, then the raw length must be 6 to 12 characters;
                // password and code are not checked here.
                if (!StringUtils.isMobile(phone)) {
                    showToast(getRes(R.string.findbyphone_wrong_number), true);
                } else if (phone.length() < 6 || phone.length() > 12) {
                    showToast(getRes(R.string.findbyphone_wrong_length), true);
                } else {
                    // Uses mode 1 and a progress text, unlike the other ProcessUtils calls.
                    ProcessUtils.excute(activity, 1, getRes(R.string.findbyphone_reset_pwd), new Runnable() {

                        @Override
                        public void run() {
                            try {

                                JSONObject object = InterfaceUtils.resetPwd(activity, getUrl(R.string.url_live),
                                        phone, pwd, code, null);
                                if (InterfaceUtils.isSuccess(object)) {
                                    showToast(getRes(R.string.findbyphone_reset_success), true);
                                    Intent intent = new Intent();
                                    intent.setClass(FindByPhoneActivity.this, LoginActivity.class);
                                    // LoginActivity receives the phone under the loginName extra,
                                    // and this activity finishes so Back does not return here.
                                    intent.putExtra("loginName", phone);
                                    startActivity(intent);
                                    FindByPhoneActivity.this.finish();
                                } else {
                                    showToast(getRes(R.string.findbyphone_reset_fail), true);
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

    }

    // 注册短信广播接收器，从收到的短信中提取验证码
    private void Get_SMS() {
        smSreceiver = new SmsReciver();
        IntentFilter intentFilter = new IntentFilter(ACTION);
        // The highest priority puts this receiver first among ordered SMS_RECEIVED receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smSreceiver, intentFilter);
        smSreceiver.setOnReceivedMessageListener(new SmsReciver.MessageListener() {

            @Override
            public void onReceived(final String message) {
                // message为Broadcast方法传送过来的短信内容
                Log.i("edit_message", message);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // A message that is the literal text "null" is skipped; any other message
                        // is scanned on a new thread.
                        if (!"null".equals(message)) {
                            Pattern p;
                            Matcher m;
                            String mString;
                            try {
                                // Takes the first run of four digits: "code 123456" yields "1234",
                                // while a message whose digit groups are all shorter than four
                                // matches nothing and only logs.
                                p = Pattern.compile("\\d{4}");
                                m = p.matcher(message);
                                if (m.find()) {
                                    mString = String.valueOf(m.group());
                                    Log.i("mString", mString);
                                    Message msg = new Message();
                                    Bundle b = new Bundle();// 存放数据
                                    b.putString("str", mString);
                                    msg.setData(b);
                                    // The code goes through P_codeHandle so the EditText is set by
                                    // the handler rather than by the scanning thread.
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

    private void stopCountdown() {
        // Posted to handler so the cancel and the zero message run where the button is updated;
        // the zero message re-enables the button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Assigned in initView; carries the "phoneNum" bundle entry into the phone field.
     */
    Handler setPhoneNum;
    // 更改获取到的验证码
    private EditText p_code = null;
    /**
     * Last code taken from an SMS, set by P_codeHandle.
     */
    private String P_Code = "";
    /**
     * Reads the "str" entry placed by the SMS thread and overwrites the code field with it.
     */
    Handler P_codeHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            P_Code = b.getString("str");
            Log.i("handler_msg", P_Code);
            p_code.setText(P_Code);

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so its thread no longer sends ticks after the activity is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // Pairs with registerReceiver in Get_SMS.
        unregisterReceiver(smSreceiver);// 取消监听短信广播
    }

}
