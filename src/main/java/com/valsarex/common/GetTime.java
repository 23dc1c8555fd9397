/*
 * Reads the Date header from a web server's response and formats it as a 14-digit local time in
 * yyyyMMddHHmmss order. The string is stored in mTime and returned, and the caller-set time field
 * is the fallback.
 */
package com.valsarex.common;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetTime extends AsyncTask<Void, Void, String> {
    public String mTime;

    public String time;

    @Override
    protected String doInBackground(Void... arg0) {
        URL url_time;
        try {
            url_time = new URL("http://open.baidu.com/special/time/");
            URLConnection uc = url_time.openConnection();
            uc.connect();
            // getDate returns 0 when the header is missing, which formats as the epoch in the
            // device's time zone.
            long ld = uc.getDate();
            Log.i("uc_date", String.valueOf(uc.getDate()));
            Date date = new Date(ld);
            SimpleDateFormat sdformat = new SimpleDateFormat("yyyyMMddHHmmss");
            String internet_time = "";
            internet_time = sdformat.format(date);
            Log.i("tag_data", internet_time);
            mTime = internet_time;
        } catch (IOException e) {
            e.printStackTrace();
        }
        String result = "";
        if (!"null".equalsIgnoreCase(mTime)) {
            result = mTime;
        } else {
            Log.i("url_info_err", time);
            result = time;
        }
        return result;
    }

    /**
     * Does nothing; callers read the result through get() or mTime.
     */
    @Override
    protected void onPostExecute(String t_time) {

    }
}
