/*
 * Keeps one lazily built DefaultEncryptor behind a class lock, plus two global logging switches.
 * clear detaches the config from the current encryptor and drops it, so the next getEncryptor call
 * builds a fresh one.
 */
package com.dalnorix.library.encrypt;

public final class EncryptManager {
    private static Encryptor instance = null;

    public synchronized static Encryptor getEncryptor() {
        if (instance == null) {
            instance = new DefaultEncryptor();
        }

        return instance;
    }

    public static synchronized void clear() {
        if (instance != null) {
            instance.setEncryptConfig(null);
            instance = null;
        }
    }


    /**
     * true: 打印加密日志信息；
     * false: 不打印。（默认）
     */
    public static boolean debug = false;

    /**
     * 是否将加解密过程中的输出信息输出到native端
     * true: 是
     * false: 否（默认）
     */
    public static boolean logoutToNative = false;
}
