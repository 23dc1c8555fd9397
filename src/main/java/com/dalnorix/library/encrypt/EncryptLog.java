package com.dalnorix.library.encrypt;

import android.util.Log;

/**
 * Output of the encryption library. print() writes only while EncryptManager.debug is on; error()
 * always writes. With EncryptManager.logoutToNative the text goes to android.util.Log, otherwise to
 * the standard streams.
 */
final class EncryptLog {
    private static final String TAG = "Encrypt";

    private EncryptLog() {
    }

    static void print(String msg) {
        if (!EncryptManager.debug) {
            return;
        }
        if (EncryptManager.logoutToNative) {
            Log.d(TAG, msg);
        } else {
            System.out.println(TAG + ": " + msg);
        }
    }

    static void error(String msg) {
        if (EncryptManager.logoutToNative) {
            Log.e(TAG, msg);
        } else {
            System.err.println(TAG + ": " + msg);
        }
    }
}
