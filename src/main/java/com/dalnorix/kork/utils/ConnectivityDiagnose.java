/*
 * Probes a URL over HTTP on a background thread. After a failed attempt it waits a fixed 5 seconds
 * and tries again, until it connects or the retry count runs out, then reports the result once
 * through a listener. whileDiagnose stores the listener and starts a thread on this runnable. stop
 * only lowers the shared retry counter, which the loop reads after its next failed attempt.
 */
package com.dalnorix.kork.utils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 功能描述：http 网络连通检测，默认 1次3秒间隔5秒，支持外部设定并持续运行
 */

public final class ConnectivityDiagnose implements Runnable {

    private static final String TAG = ConnectivityDiagnose.class.getSimpleName();

    private String tagUrl;
    private int retryNum;
    private long interval; // ms
    private int timeOut;
    private OnConnectivityListener listener;

    public ConnectivityDiagnose(String tagUrl) {
        this(tagUrl, 1, 3000);
    }

    public ConnectivityDiagnose(String tagUrl, int retryNum, int timeOut) {
        this.tagUrl = tagUrl;
        this.retryNum = retryNum;
        this.interval = 5 * 1000;
        this.timeOut = timeOut;
    }

    @Override
    public void run() {
        // Trace with retryNum 3: three failures take the counter to 2, 1 and 0, and the loop
        // breaks without a third sleep. A success leaves the counter unchanged, and the result
        // below is read from it, so a success after stop() (counter -1) is reported through
        // onError.
        while (httpConnect() != true) {
            retryNum--;

            LogUtils.d(TAG, "diagnose(" + getTag() + ") retryNum = " + retryNum);
            if (retryNum <= 0) {
                break;
            }

            try {
                // An interrupt only cuts the pause short; the loop carries on with the next
                // attempt.
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                //ignore
            }
        }

        // The listener is called on the diagnose thread, not on the thread that called
        // whileDiagnose.
        if (listener != null) {
            if (retryNum > 0) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }
    }

    public void whileDiagnose(OnConnectivityListener listener) {
        this.listener = listener;
        Thread thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        retryNum = -1;
    }

    private boolean httpConnect() {
        boolean isConnected = false;
        HttpURLConnection connection = null;
        try {
            LogUtils.d(TAG, "diagnose(" + getTag() + ") http = " + tagUrl);
            URL url = new URL(tagUrl);
            connection = (HttpURLConnection) url.openConnection();
            // The same timeout applies separately to connecting and to reading the response.
            connection.setConnectTimeout(timeOut);
            connection.setReadTimeout(timeOut);
            connection.connect();
            int status_code = connection.getResponseCode();
            if (status_code == HttpURLConnection.HTTP_OK || status_code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // 检测地址部分只关注网络 -> 401 也认为“正常”
                isConnected = true;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a timeout, counts as a failed attempt.
            LogUtils.e(TAG, "diagnose(" + getTag() + ") error = " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        LogUtils.d(TAG, "diagnose(" + getTag() + ") http = " + isConnected);
        return isConnected;
    }

    private String getTag() {
        // With Object's toString this leaves "@" plus the hash code, which tells instances apart
        // in the log.
        return this.toString().replace(this.getClass().getName(), "");
    }

    public interface OnConnectivityListener {
        void onSuccess();

        void onError();
    }

}
