package com.dalnorix.kork.entity;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dalnorix.kork.App;

/**
 * 获取本机号码（一键注册登录用）
 * Reads the line number of the SIM on a worker thread and hands it to the callback there; "" when
 * it can't be read (no SIM, no permission).
 */
public class GetUserPhoneNumber {

    public interface IPhoneNumber {
        void getPhoneNumber(String phoneNumber);
    }

    public GetUserPhoneNumber(final IPhoneNumber callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String number = "";
                try {
                    TelephonyManager tm = (TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE);
                    number = tm.getLine1Number();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (number == null) {
                    number = "";
                }
                // "+86138..." -> "138..."
                number = number.replaceAll("[^0-9]", "");
                if (number.length() > 11) {
                    number = number.substring(number.length() - 11);
                }
                if (callback != null) {
                    callback.getPhoneNumber(number);
                }
            }
        }).start();
    }
}
