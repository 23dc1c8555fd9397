/*
 * Static helpers that sign a string with HMAC-SHA1 and Base64-encode bytes. The output of HmacSha1
 * can be passed straight to Base64 to get a text signature.
 */
package com.dalnorix.kork.utils.upload;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncyptTools {
    //定义加密方式
    private static final String HMAC_SHA1 = "HmacSHA1";
    //消息签名方法
    public static byte[] HmacSha1(String baseStr, String key){
        byte[] byteHMAC = new byte[160];
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            SecretKey secretKey = new SecretKeySpec(key.getBytes(), HMAC_SHA1);
            mac.init(secretKey);
            byteHMAC = mac.doFinal(baseStr.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return byteHMAC;

    }
    //Base64编码
    public static String Base64(byte[] hmacVar){
        // Base64.DEFAULT appends a newline, which trim strips. A 20-byte HMAC-SHA1 digest encodes
        // to 28 characters.
        String Base64str = new String(Base64.encode(hmacVar, Base64.DEFAULT)).trim();
        return Base64str;
    }

}
