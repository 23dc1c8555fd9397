/*
 * Turns a request URL into a plain part, an RSA-wrapped AES session key and an encrypted argument
 * block, and later turns that request's answer back into plain text. encode() picks the API's
 * modes and a random usable key group from the config under the lock, then builds the URL outside
 * it and stores the session key and the group's response key under the codec. decode() finds that
 * record by the codec read off the sent URL. The object lock guards config and sessions across
 * threads, and each failure path returns the input unchanged.
 */
package com.dalnorix.library.encrypt;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Encrypts API URLs and decrypts the answers by the modes the EncryptConfig gives each API (the wire
 * format is described in EncryptTools). An API the config doesn't name, or a config without a usable
 * key group, goes plain.
 */
final class DefaultEncryptor implements Encryptor {
    /**
     * Null until setEncryptConfig installs one; while it is null, encode passes every URL through.
     */
    private EncryptConfig config;
    /**
     * codec -> (session key, response key) of the requests sent lately, to read their answers.
     */
    private final Map<String, Pair<String, String>> sessions = new LinkedHashMap<String, Pair<String, String>>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Pair<String, String>> eldest) {
            return size() > 64;
        }
    };

    @Override
    public synchronized void setEncryptConfig(EncryptConfig config) {
        // Sessions are kept across a config change, so answers to requests already sent under the
        // old keys still decode.
        this.config = config;
        if (config != null) {
            config.logoutAll();
        }
    }

    /**
     * @param apiName the API's name (APIParams.getApiName())
     * @param url     the whole request URL
     * @return the URL to send
     */
    @Override
    public String encode(String apiName, String url) {
        EncryptApiInfo info = null;
        Integer group = null;
        Pair<String, String> keys = null;
        List<String> exclude;
        List<String> retain;
        synchronized (this) {
            // A URL without '?' has no arguments to move, so it goes as is.
            if (config == null || TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
                return url;
            }
            // There is no break, so if two entries share the name, the last one wins.
            for (EncryptApiInfo i : config.apiInfos) {
                if (i.apiName.equals(apiName)) {
                    info = i;
                }
            }
            // With both modes 0 nothing is wrapped and no codec is added. A response mode alone
            // still gets a codec, so that decode can find the session.
            if (info == null || ("0".equals(info.encryptType) && "0".equals(info.decryptType))) {
                return url;
            }
            // Only ids that also have a key pair count. For example, ids [3,4,5] with pairs for 4
            // and 5 leave two to pick from at random.
            List<Integer> valid = new ArrayList<>();
            for (Integer id : config.validKeyGroupIds) {
                if (config.rsaKeyGroups.containsKey(id)) {
                    valid.add(id);
                }
            }
            if (valid.isEmpty()) {
                EncryptLog.error("No valid key group for '" + apiName + "', sent plain.");
                return url;
            }
            group = valid.get(new Random().nextInt(valid.size()));
            keys = config.rsaKeyGroups.get(group);
            // Copies taken under the lock let the loop below read the lists while another thread
            // installs a new config.
            exclude = new ArrayList<>(config.excludeArgs);
            retain = new ArrayList<>(config.retainArgs);
        }

        try {
            String sessionKey = EncryptTools.makeAesKey();
            // For request mode 1, response mode 2 and group 4, this reads "1.2.4." followed by the
            // wrapped session key; decode reads the response mode from the second field.
            String codec = info.encryptType + "." + info.decryptType + "." + group + "."
                    + EncryptTools.rsaEncrypt(sessionKey, keys.first);

            StringBuilder plain = new StringBuilder(url.substring(0, url.indexOf('?') + 1));
            StringBuilder secret = new StringBuilder();
            // Example with exclude [token], retain [nns_func] and mode 1:
            // "?nns_func=x&a=1&token=t" keeps "nns_func=x&token=t&" in plain and puts
            // "nns_func=x&a=1" into the secret block. In mode 0 every argument stays plain and the
            // secret block stays empty.
            for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
                // Empty pieces come from "&&" or a trailing '&'.
                if (pair.isEmpty()) {
                    continue;
                }
                String name = pair.indexOf('=') < 0 ? pair : pair.substring(0, pair.indexOf('='));
                boolean inPlain = "0".equals(info.encryptType) || exclude.contains(name) || retain.contains(name);
                boolean inSecret = !"0".equals(info.encryptType) && !exclude.contains(name);
                if (inPlain) {
                    plain.append(pair).append('&');
                }
                if (inSecret) {
                    secret.append(secret.length() > 0 ? "&" : "").append(pair);
                }
            }
            // Plain always ends in '?' or '&' here, so the codec is appended without a separator.
            plain.append(EncryptTools.PARAM_CODEC).append('=').append(codec);
            if ("1".equals(info.encryptType)) {
                plain.append('&').append(EncryptTools.PARAM_DATA).append('=').append(EncryptTools.aesEncrypt(secret.toString(), sessionKey));
            } else if ("2".equals(info.encryptType)) {
                plain.append('&').append(EncryptTools.PARAM_DATA).append('=').append(EncryptTools.rsaEncrypt(secret.toString(), keys.first));
            }
            synchronized (this) {
                // The record is stored only after the URL is fully built, so a failed encode
                // leaves none.
                sessions.put(codec, new Pair<>(sessionKey, keys.second));
            }
            EncryptLog.print("encode [" + apiName + "] mode " + info.encryptType + "/" + info.decryptType + ", group " + group);
            return plain.toString();
        } catch (Exception e) {
            EncryptLog.error("encode() error! api: " + apiName + ", " + e);
            return url;
        }
    }

    /**
     * @param codec   the codec of the request (EncryptTools.getNNSCodecByUrl of the sent URL)
     * @param apiName the API's name
     * @param text    the answer as received
     * @return the answer in plain text
     */
    @Override
    public String decode(String codec, String apiName, String text) {
        if (TextUtils.isEmpty(codec) || text == null) {
            return text;
        }
        String[] parts = codec.split("\\.");
        // The second codec field is the response mode; a codec with one field counts as plain.
        String mode = parts.length > 1 ? parts[1] : "0";
        if ("0".equals(mode)) {
            return text;
        }
        Pair<String, String> session;
        synchronized (this) {
            session = sessions.get(codec);
        }
        if (session == null) {
            EncryptLog.error("decode() unknown codec, api: " + apiName);
            return text;
        }
        try {
            if ("1".equals(mode)) {
                return EncryptTools.aesDecrypt(text, session.first);
            }
            // This path covers mode 2 and any other non-zero mode: the answer is
            // "wrappedKey.aesText", and the fresh key is unwrapped with the response key held for
            // this codec. A text with no dot makes substring throw, which ends in the catch below.
            int dot = text.indexOf('.');
            String key = EncryptTools.rsaDecrypt(text.substring(0, dot), session.second);
            return EncryptTools.aesDecrypt(text.substring(dot + 1), key);
        } catch (Exception e) {
            EncryptLog.error("decode() error! api: " + apiName + ", " + e);
            return text;
        }
    }
}
