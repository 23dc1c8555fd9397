/*
 * Holds a singleton map from API name to URL prefix, which queued child requests use to decide
 * whether they have a base address. The map starts with two seeded entries and grows from
 * responses: each non-null UrlInfo field declared on a response object is stored under that
 * field's name, replacing any earlier prefix. Every read and write of the map goes through one
 * lock. Lookups give an empty string rather than null for unknown names.
 */
package com.dalnorix.kork.request;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N1AMain;
import com.dalnorix.kork.entity.N3A2EPG;
import com.dalnorix.kork.entity.UrlInfo;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.LogUtils;
import com.dalnorix.library.encrypt.DefaultEncryptConfig;
import com.dalnorix.library.encrypt.DefaultRSAKeyGroups;
import com.dalnorix.library.encrypt.EncryptApiInfo;
import com.dalnorix.library.encrypt.EncryptManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;

/**
 * api使用的前缀池
 */
final class APIPrefixPool {
    public static final String API_NAME_N1 = "n1_a_1";
    public static final String API_NAME_N41 = "n41_a_1";
    public static final String API_NAME_N39_TEST = "n39_a_42";
    private static final String TAG = APIPrefixPool.class.getSimpleName();
    public static APIPrefixPool instance;
    private final Object lock = new Object();
    private HashMap<String, String> apiPrefixMap;

    static {
        // Runs once when the class loads, before any instance exists, and registers the encryption
        // settings the encryptor applies to the API named n41_a_1.
        EncryptApiInfo encryptApiInfo = new EncryptApiInfo(
                "n41_a_1", "1,2", "1,2"
        );
        EncryptManager.getEncryptor()
                .setEncryptConfig(new DefaultEncryptConfig(
                        Collections.singletonList(encryptApiInfo),
                        "4,5",
                        new DefaultRSAKeyGroups()
                ));
    }

    private APIPrefixPool() {
        apiPrefixMap = new HashMap<>();
        apiPrefixMap.put(API_NAME_N41, "http://mobilepg.tvhost.example:57815/xjdx_mobile/EPGFrontIndex");
        apiPrefixMap.put(API_NAME_N39_TEST, "http://" + ConstantUtils.host("203.0.113.10:57815") + "/xjdx_mobile/EPGV2");
    }

    public static synchronized APIPrefixPool getInstance() {
        if (instance == null) {
            instance = new APIPrefixPool();
        }
        return instance;
    }

    /**
     * Rejects only an empty name; the prefix itself is stored as given, and a repeated name
     * replaces the earlier prefix.
     */
    public boolean addFrom(String apiname, String apiPrefix) {
        if (TextUtils.isEmpty(apiname)) {
            return false;
        }
        synchronized (lock) {
            apiPrefixMap.put(apiname, apiPrefix);
        }
        return true;
    }

    public boolean addFrom(N1AMain.Response n1Response) {
        if (null == n1Response) {
            return false;
        }
        return addAPIPrefixMap(n1Response);
    }

    public boolean addFrom(N3A2EPG.Response response) {
        if (response == null || response.n3_a == null) {
            return false;
        }
        return addAPIPrefixMap(response.n3_a);
    }

    private boolean addAPIPrefixMap(Object response) {
        if (response == null) {
            return false;
        }
        Class<?> _class = response.getClass();
        synchronized (lock) {
            // Only fields declared directly on the response class are read, not inherited ones,
            // and a field's type must be exactly UrlInfo; for example, a non-null UrlInfo field
            // named n39_a_42 overrides the seeded test prefix with its toString value.
            Field[] fields = _class.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                try {
                    Class<?> clazz = field.getType();
                    String filedName = field.getName();
                    Object value = field.get(response);
                    if (UrlInfo.class.getName().equals(clazz.getName()) && (value != null)) {
                        apiPrefixMap.put(filedName, value.toString());
                    }
                } catch (IllegalAccessException e) {
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }
        // True whenever the response was non-null, even if no field matched.
        return true;
    }

    /**
     * Never returns null, so callers can test the result with TextUtils.isEmpty alone.
     */
    public String getAPIPrefix(String apiName) {
        synchronized (lock) {
            if (apiPrefixMap == null) {
                return "";
            }
            String domain = apiPrefixMap.get(apiName);
            if (domain == null) {
                return "";
            }
            return domain;
        }
    }
}
