/*
 * Collects a phone number and posts it, along with a device ID, a timestamp and a token, to the
 * recommend URL, then reports the server's answer in a toast. The timestamp and the token derived
 * from it are computed once, when the screen is built, and reused for every submit. The same
 * parameter map is refilled on each tap.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.bralarex.common.Http;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.GetTime;
import com.valsarex.common.utils.MD5;
import com.valsarex.kanku.entity.FXJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Input_PhoneNumber extends CommonActivity<FlowEventsJoinActivity> {

	EditText phone_nember;

	String time;

	public GetTime getTime;

	/**
	 * Shared across taps; each submit overwrites the same four keys before posting.
	 */
	Map params = Http.initParams();
	String imei;
	String token;
	String time1;
	String re_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonenumber_input);
		init();
		initAction();
	}

	private void initAction() {
		time = getTime();
		imei = getImei(getApplicationContext(), "");
		// The MD5 of the timestamp string followed by a fixed suffix, so it changes only when the
		// timestamp does.
		token = MD5.Md5(time + "YOUR_TOKEN_SALT");

		getView(R.id.back_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		getView(R.id.recommend_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						re_phone = phone_nember.getText().toString();
						Log.i("----------------->info", re_phone);
						Log.i("----------------->info", String.valueOf(imei));
						Log.i("----------------->info", time);
						open(Input_PhoneNumber.this);
						params.put("phone", re_phone);
						params.put("sbid", imei);
						params.put("time", time);
						params.put("token", token);
						// open is called before the request, and close is called in each handled
						// reply branch.
						post(getRes(R.string.recommend_phone_url), params,
								new Handler() {
									@Override
									public void handleMessage(Message msg) {
										FXJson resultCheck = new FXJson(msg);
										// A true "sucess" flag closes, shows a success toast and
										// leaves the screen. Otherwise msgtype 0, 1 and 2 select a
										// token, phone-number or general message.
										if (resultCheck.getBoolean("sucess")) {
											close();
											showToastBlack(getRes(R.string.recomend_sucess));
											onBackPressed();
										} else {
											int msgtype = resultCheck
													.getInt("msgtype");
											switch (msgtype) {
											case 0:
												close();
												showToastBlack(getRes(R.string.token_erroor));
												break;
											case 1:
												close();
												showToastBlack(getRes(R.string.phone_number_error));
												break;
											case 2:
												close();
												showToastBlack(getRes(R.string.recomend_msg));
												break;
											}
										}
									}
								});
					}
				});
	}

	private void init() {
		setTextViewUKIJTuT(R.id.head_title, R.string.head_title);
		phone_nember = (EditText) findViewById(R.id.edittext);

	}

	/**
	 * On any exception the caller's default is returned; initAction passes an empty string.
	 */
	public static String getImei(Context context, String imei) {
		try {
			// 实例化TelephonyManager对象
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取IMEI号
			imei = telephonyManager.getDeviceId();
		} catch (Exception e) {
			Log.e("info", e.getMessage());
		}
		return imei;
	}

	public String getTime() {
		long time = System.currentTimeMillis();
		// Produces a 14-digit local-time string ordered year, month, day, hour, minute and second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		long l_time = Long.valueOf(time);
		String t = sdf.format(new Date(l_time));
		return t;
	}
}
