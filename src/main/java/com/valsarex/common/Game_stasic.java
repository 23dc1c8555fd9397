/*
 * Sends one report to a remote add endpoint from a background thread, with the device id read
 * through TelephonyManager, and logs the answer. context must be set before execute. The task must
 * be built on a thread with a Looper, because handler_youxi is created with it.
 */
package com.valsarex.common;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valsarex.kanku.internet.InterfaceUtils;

import org.json.JSONObject;

public class Game_stasic extends AsyncTask<Void, Void, String> {
	public Context context;
	String IMEI;
	private String URL_Youxi = "http://" + System.getProperty("kork.host.203.0.113.10", "203.0.113.10") + "/korkApi/GameApi-Add";

	@Override
	protected String doInBackground(Void... params) {
		try {
			// Without the phone-state permission getDeviceId throws; the error is swallowed and
			// the request goes out with a null IMEI.
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tm.getDeviceId();
		} catch (Exception e) {
		}

		String result = "";
		try {
			JSONObject temp = InterfaceUtils.game_add(URL_Youxi, handler_youxi, 1, IMEI);

			// "OK" in any case maps to "1"; any other msg is returned as is, and an absent msg or
			// a failed request gives "".
			if (temp.has("msg") && "OK".equalsIgnoreCase(temp.optString("msg"))) {
				result = "1";
			} else {
				result = temp.optString("msg");
			}
		} catch (Exception e) {

		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (!"".equals(result.toString())) {
			if ("1".equals(result.toString())) {
				Log.e("game_static_info", "\ufffd\ufffd\u04f3\u0279\ufffd");
			} else {
				Log.e("game_static_info", result.toString());
			}
		}

	}

	Handler handler_youxi = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};
}
