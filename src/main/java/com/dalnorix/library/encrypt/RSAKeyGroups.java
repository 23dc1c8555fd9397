/*
 * Maps integer ids to pairs of public and private key strings.
 */
package com.dalnorix.library.encrypt;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;

public class RSAKeyGroups {
    protected HashMap<Integer,Pair<String, String>> keyGroups;

    public RSAKeyGroups() {
        this.keyGroups = new HashMap<>();
    }

    /**
     * A non-null map is kept by reference, so the caller and this object see the same entries.
     */
    public RSAKeyGroups(HashMap<Integer, Pair<String, String>> keyGroups) {
        if (keyGroups == null) {
            this.keyGroups = new HashMap<>();
        } else {
            this.keyGroups = keyGroups;
        }
    }

    public void addKeyGroup(int id, String publicKey, String privateKey) {
        // A negative id or an empty key is logged and ignored; an id that already exists is
        // replaced.
        if (id < 0 || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(privateKey)) {
            EncryptLog.error("addKeyGroup() error!");
            return;
        }

        keyGroups.put(id, new Pair<>(publicKey, privateKey));
    }

    public void clearAll() {
        keyGroups.clear();
    }

    public Pair<String, String> getKeyGroupById(int id) {
        // Returns null for an unknown id.
        return keyGroups.get(id);
    }

    public void removeKeyGroupById(int id) {
        keyGroups.remove(id);
    }
}
