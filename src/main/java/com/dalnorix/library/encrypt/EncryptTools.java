package com.dalnorix.library.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The wire format of the API encryption, shared by the app (DefaultEncryptor) and whatever answers it.
 *
 * An encrypted request keeps the excluded arguments of the EncryptConfig in plain text only, the retained
 * ones (nns_func...) in plain text and in nns_data, and adds:
 *   nns_codec = "{request mode}.{response mode}.{key group id}.{session key}", the
 *               session key being a fresh AES key wrapped with the group's request key (RSA);
 *   nns_data  = the other arguments as "k=v&k=v" (values URL-encoded), encrypted by the request mode:
 *               1 = AES with the session key, 2 = RSA with the group's request key. Mode 0 sends them plain.
 * The answer is encrypted by the response mode: 0 = plain, 1 = AES with the session key,
 * 2 = "{fresh AES key wrapped by RSA with the public half of the group's response key}.{AES text}".
 * All binary parts are URL-safe Base64 without padding; AES keys are 32 hex digits.
 */
public final class EncryptTools {
    public static final String PARAM_CODEC = "nns_codec";
    public static final String PARAM_DATA = "nns_data";

    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final SecureRandom random = new SecureRandom();

    private EncryptTools() {
    }

    /**
     * The codec an encoded URL carries (its nns_codec argument), "" for a URL sent plain.
     */
    public static String getNNSCodecByUrl(String url) {
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return "";
        }
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            if (pair.startsWith(PARAM_CODEC + "=")) {
                return pair.substring(PARAM_CODEC.length() + 1);
            }
        }
        return "";
    }

    /**
     * A key as N41 delivers it, reduced to its Base64 body: PEM armour lines and white space go.
     */
    public static String filterKey(String key) {
        if (key == null) {
            return "";
        }
        return key.replaceAll("-----[A-Z ]*-----", "").replace("\\n", "").replaceAll("\\s", "");
    }

    public static String makeAesKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static String aesEncrypt(String text, String hexKey) {
        return Base64.encodeToString(AesCipher.encryptAES2(text, hexKey, ""), B64);
    }

    /**
     * Undoes aesEncrypt, dropping the padding (trailing blanks and zero bytes).
     */
    public static String aesDecrypt(String data, String hexKey) {
        String text = AesCipher.decryptAES2(Base64.decode(data.trim(), B64), hexKey, "");
        int end = text.length();
        while (end > 0 && (text.charAt(end - 1) == ' ' || text.charAt(end - 1) == '\0')) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * RSA with a public key (X.509, Base64), block by block.
     */
    public static String rsaEncrypt(String text, String publicKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        return Base64.encodeToString(rsa(Cipher.ENCRYPT_MODE, key, text.getBytes("UTF-8")), B64);
    }

    /**
     * Undoes rsaEncrypt with the private half (PKCS#8, Base64).
     */
    public static String rsaDecrypt(String data, String privateKey) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
        return new String(rsa(Cipher.DECRYPT_MODE, key, Base64.decode(data.trim(), B64)), "UTF-8");
    }

    private static byte[] rsa(int mode, Key key, byte[] in) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        int size = ((RSAKey) key).getModulus().bitLength() / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return out.toByteArray();
    }
}
