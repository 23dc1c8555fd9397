/*
 * Converts between strings and AES ciphertext in ECB mode with no cipher padding, using a key
 * given as a hex string. Before encrypting, the text is padded with spaces and then zero bytes to
 * a whole number of blocks. Decryption returns the plaintext as text without removing any of that
 * padding. Both methods log and swallow any failure and return an empty result instead.
 */
package com.dalnorix.library.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class AesCipher {
    public static String decryptAES2(byte[] data, String pass, String init) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(hexToBytes(pass), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(init.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted);
        } catch (Exception e) {
            EncryptLog.error("decryptAES() error! data length: " + (data == null ? "null" : data.length) + ", init" + init);
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Two hex digits make one byte, high digit first, so "7F" gives 0x7F; a trailing odd digit is
     * dropped.
     */
    private static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        int hexIndex = 0;
        for (int i = 0; i < len; i++) {
            char a = hex.charAt(hexIndex++);
            char b = hex.charAt(hexIndex++);
            bytes[i] = (byte) ((charToNibble(a) << 4) | charToNibble(b));
        }
        return bytes;
    }

    /**
     * Letters are mapped by their case, and any character below 'A' is treated as a digit. The
     * mask keeps every result within 0 to 15.
     */
    private static int charToNibble(char c) {
        if (c >= 'a') {
            return (c - 'a' + 0xa) & 0xf;
        } else if (c >= 'A') {
            return (c - 'A' + 0xA) & 0xf;
        } else {
            return (c - '0') & 0xf;
        }
    }

    public static byte[] encryptAES2(String data, String pass, String init) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            int len = cipher.getBlockSize();
            // Padding is counted in chars but the cipher works on bytes, so the byte length is
            // rounded up again here. For example, 20 bytes with a 16-byte block becomes 32, and
            // the extra bytes stay zero.
            byte[] bytes = padToBlockSize(data).getBytes();
            int bytesLen = bytes.length;
            if (bytesLen % len != 0) {
                bytesLen = bytesLen + (len - (bytesLen % len));
            }
            byte[] dataBytes = new byte[bytesLen];
            System.arraycopy(bytes, 0, dataBytes, 0, bytes.length);
            SecretKeySpec keyspec = new SecretKeySpec(hexToBytes(pass), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            byte[] encrypted = cipher.doFinal(dataBytes);

            return encrypted;
        } catch (Exception e) {
            EncryptLog.error("encryptAES() error! data: " + data + ", init" + init);
            e.printStackTrace();
        }

        return new byte[0];
    }

    private static String padToBlockSize(String data) {
        // Always adds 1 to 16 spaces: a 5-char string gets 11, and a 16-char string gets a full 16
        // more.
        int len = 16 - (data.length() % 16);
        for (int i = 0; i < len; i++) {
            data += " ";
        }
        return data;
    }
}
