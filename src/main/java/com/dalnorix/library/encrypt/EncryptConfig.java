/*
 * Holds an encryption setup: argument-name lists from subclass hooks, the API infos, the allowed
 * key-group ids and a copy of the RSA key-group map. The constructor fills each collection once
 * and skips null or empty inputs. clearAll empties them all again. logoutAll prints their contents
 * only while EncryptManager.debug is true.
 */
package com.dalnorix.library.encrypt;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EncryptConfig {
    final List<String> excludeArgs = new ArrayList<>();
    final List<String> retainArgs = new ArrayList<>();

    final HashMap<Integer, Pair<String, String>> rsaKeyGroups = new HashMap<>();

    final List<EncryptApiInfo> apiInfos = new ArrayList<>();

    final List<Integer> validKeyGroupIds = new ArrayList<>();

    public EncryptConfig(List<EncryptApiInfo> infos, String ids, RSAKeyGroups rsaKeyGroups) {
        // The hooks run inside this constructor, before any subclass field initialisers, so they
        // must return values that do not depend on subclass state.
        List<String> excludeArgs = initExcludeArgs();
        if (excludeArgs != null && excludeArgs.size() > 0) {
            this.excludeArgs.addAll(excludeArgs);
        }

        List<String> retainArgs = initRetainArgs();
        if (retainArgs != null && retainArgs.size() > 0) {
            this.retainArgs.addAll(retainArgs);
        }

        if (infos != null && infos.size() > 0) {
            this.apiInfos.addAll(infos);
        }

        if (!TextUtils.isEmpty(ids)) {
            // Ids that do not parse are logged and skipped, so "1, 2,x" gives [1, 2]. Duplicates
            // such as "1,1" are kept.
            String[] split = ids.trim().split(",");
            for (String id : split) {
                try {
                    this.validKeyGroupIds.add(Integer.parseInt(id.trim()));
                } catch (Exception e) {
                    EncryptLog.error("Cannot parse string id to int: " + id);
                }
            }
        }

        if (rsaKeyGroups != null && rsaKeyGroups.keyGroups.size() > 0) {
            // Entries are copied into this object's own map, so later changes to the source map do
            // not reach it, though the key pairs themselves are shared.
            for (Map.Entry<Integer, Pair<String, String>> entry: rsaKeyGroups.keyGroups.entrySet()) {
                this.rsaKeyGroups.put(entry.getKey(), entry.getValue());
            }
        }
    }

    protected void clearAll() {
        this.excludeArgs.clear();
        this.retainArgs.clear();
        this.rsaKeyGroups.clear();
        this.apiInfos.clear();
        this.validKeyGroupIds.clear();
    }

    protected abstract List<String>  initExcludeArgs();

    protected abstract List<String> initRetainArgs();

    void logoutAll() {
        if (!EncryptManager.debug) {
            return;
        }

        EncryptLog.print("\n--------------------------- EncryptConfig -----------------------------\n");
        EncryptLog.print("excludeArgs: " + this.excludeArgs.toString());
        EncryptLog.print("retainArgs: " + this.retainArgs.toString());
        EncryptLog.print("apiInfos: " + this.apiInfos.toString());
        EncryptLog.print("validKeyGroupIds: " + this.validKeyGroupIds.toString());
        // Only the group ids are printed, never the keys.
        EncryptLog.print("rsaKeyGroups: " + this.rsaKeyGroups.keySet().toString());
        EncryptLog.print("\n--------------------------- EncryptConfig -----------------------------\n");
    }
}
