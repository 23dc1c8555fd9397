/*
 * Signs a request's values by hashing a canonical string built from them, so the signature does
 * not depend on the input map's order.
 */
package com.dalnorix.data.acquisition.manager2.sign;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * MD5, in lower-case hex, of the values as key=value pairs sorted by key and joined with '&'.
 */
public class DefaultSigner implements Signer {

    @Override
    public String sign(Map map) {
        StringBuilder sb = new StringBuilder();
        // TreeMap needs non-null, mutually comparable keys; for example {b=2, a=1} becomes
        // a=1&b=2.
        for (Object entry : new TreeMap<Object, Object>(map).entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so the result is always 32 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure gives an empty signature.
            return "";
        }
    }
}
