/*
 * A process-wide entry point that holds an Android Context and a cache Config. build() creates a
 * TcpRequestTask for a host, port and callback, and first installs a default Config of 50 if none
 * was set. The nested MsgCallback adapter Base64-decodes each message body and hands it on as
 * text.
 */
package com.dalnorix.library.message;

import android.content.Context;
import android.util.Base64;

public class STCMsg {
    private static volatile STCMsg ourInstance = null;
    private Context mContext;
    private Config config;

    public static STCMsg getInstance() {
        if (ourInstance == null)
            ourInstance = new STCMsg();

        return ourInstance;
    }

    private STCMsg() {
    }

    public STCMsg with(Context context) {
        this.mContext = context;
        return this;
    }

    public STCMsg config(Config config) {
        this.config = config;
        return this;
    }

    public TcpRequestTask build(final String mHost, final int mPort, final MsgCallback msgCallback) {
        final TcpRequestTask tcpRequestTask = new TcpRequestTask(mHost, mPort, msgCallback);
        // The default is stored on the shared instance, so every later build call keeps this
        // Config unless config() replaces it.
        if (config == null) {
            this.config = new Config(50);
        }
        return tcpRequestTask;
    }

    public Context getContext() {
        return mContext;
    }

    public static class Config {
        private int maxCacheCount;

        public Config(int maxMsgCount) {
            this.maxCacheCount = maxMsgCount;
        }

        public int getMaxCacheCount() {
            return maxCacheCount;
        }

        public void setMaxCacheCount(int maxMsgCount) {
            this.maxCacheCount = maxMsgCount;
        }
    }

    public abstract static class MsgCallback implements MsgClient.MsgCallback {

        @Override
        public int onMessage(Message msg) {
            // The decoded bytes become a String using the platform default charset.
            String sMsg = new String(Base64.decode(msg.getBody(), Base64.DEFAULT));
            return onMessage(sMsg);
        }

        public abstract int onMessage(String text);
    }
}
