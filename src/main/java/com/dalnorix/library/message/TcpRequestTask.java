/*
 * Runs on a worker thread and opens a JSONMsgClient connection. If connecting fails it retries
 * every 5 seconds until a connect succeeds or close() clears keepAlive. It registers itself as the
 * client's handler and forwards every callback to the user's MsgCallback. When no callback is set,
 * it logs the call and returns 0 or null. close() first swaps in EmptyMsgCallback, so any later
 * client callbacks are ignored, and then closes the client on a separate thread.
 */
package com.dalnorix.library.message;

import android.util.Log;
import com.dalnorix.library.message.MsgClient.MsgCallback;

import java.util.HashMap;
import java.util.Map;

public class TcpRequestTask implements Runnable, MsgClient.MsgCallback {
    static String TAG = TcpRequestTask.class.getSimpleName();
    /**
     * This is volatile because close() runs on another thread and must stop the retry loop in
     * run().
     */
    private volatile boolean keepAlive = true;
    private String mHost = "";
    private int mPort;
    private MsgClient client;
    MsgCallback msgCallback;
    /**
     * Set when connect fails and again whenever the client reports onDisconnected.
     */
    private volatile boolean _disconnected;

    protected TcpRequestTask(String host, int port, MsgCallback msgCallback) {
        this.mHost = host;
        this.mPort = port;
        this.msgCallback = msgCallback;
    }

    @Override
    public void run() {
        // run() returns as soon as one connect succeeds. A later disconnect only sets
        // _disconnected and does not restart this loop.
        while (keepAlive && !taskInit()) {
            Log.d(TAG, "taskInit failed");
            try {
                // An interrupt is caught and printed, so it does not end the retries. Only
                // keepAlive does.
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean taskInit() {
        // Each attempt builds a fresh client, so the field always refers to the latest attempt,
        // which is the one close() closes.
        client = new JSONMsgClient();
        client.setMessageHandler(this);

        client.addTag("#Role", "user");
        // After the fixed "#Role" tag, the callback's report tags are added. A null map adds
        // nothing extra.
        final Map<String, String> tags = msgCallback.getReportTags();
        if (tags != null) {
            for (Map.Entry<String, String> stringStringEntry : tags.entrySet()) {
                client.addTag(stringStringEntry.getKey(), stringStringEntry.getValue());
            }
        }

        _disconnected = !client.connect(mHost, mPort);

        Log.d("socket connect", "host:" + mHost + "--port:" + mPort);
        return !_disconnected;
    }

    @Override
    public int onConnected() {
        // Each forwarding method returns 0 when there is no callback. Otherwise it returns
        // whatever the callback returns.
        int reVal = 0;
        if (msgCallback != null) {
            reVal = msgCallback.onConnected();
        } else {
            Log.d(TAG, "msgCallback is null onConnected() is called");
        }
        return reVal;
    }

    @Override
    public int onDisconnected() {
        _disconnected = true;
        int reVal = 0;
        if (msgCallback != null) {
            reVal = msgCallback.onDisconnected();
        } else {
            Log.d(TAG, "msgCallback is null onDisconnected() is called");
        }
        return reVal;
    }

    @Override
    public int onMessage(Message msg) {
        int reVal = 0;
        if (msgCallback != null) {
            reVal = msgCallback.onMessage(msg);
        } else {
            Log.d(TAG, "msgCallback is null onMessage() is called msg -->" + msg);
        }
        return reVal;
    }

    @Override
    public int onTagsChanged(HashMap<String, String> newTags) {
        int reVal = 0;
        if (msgCallback != null) {
            reVal = msgCallback.onTagsChanged(newTags);
        } else {
            Log.d(TAG, "msgCallback is null onTagsChanged() is called newTags -->" + newTags);
        }
        return reVal;
    }

    @Override
    public int onError(int code, String msg) {
        int reVal = 0;
        if (msgCallback != null) {
            reVal = msgCallback.onError(code, msg);
        } else {
            Log.d(TAG, "msgCallback is null onError() is called code -->" + code +"  msg -->" + msg);
        }
        return reVal;
    }

    @Override
    public Map<String, String> getReportTags() {
        Map<String, String> reportTags = null;
        if (msgCallback != null) {
            reportTags = msgCallback.getReportTags();
        } else {
            Log.d(TAG, "msgCallback is null getReportTags() is called");
        }
        return reportTags;
    }

    public void close() {
        // The callback is replaced before closing, so callbacks fired during shutdown hit the
        // no-op implementation.
        msgCallback = new EmptyMsgCallback();
        keepAlive = false;
        // _close runs on its own thread so close() returns without waiting. Any exception is only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client._close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    static
    class EmptyMsgCallback implements  MsgCallback {
        @Override
        public int onConnected() {
            return 0;
        }

        @Override
        public int onDisconnected() {
            return 0;
        }

        @Override
        public int onMessage(Message msg) {
            return 0;
        }

        @Override
        public int onTagsChanged(HashMap<String, String> newTags) {
            return 0;
        }

        @Override
        public int onError(int code, String msg) {
            return 0;
        }

        @Override
        public Map<String, String> getReportTags() {
            return null;
        }
    }
}
