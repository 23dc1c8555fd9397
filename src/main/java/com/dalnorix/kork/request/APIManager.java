/*
 * Single shared entry point that turns a request parameter object into an HTTP request and hands
 * it to an OkHttpAgent. The base address comes from the params' own base URL first, and otherwise
 * from the prefix pool under the name APIEntityMap gives the class. If neither yields a prefix,
 * the request goes to the parent-queue helper instead of the network. convert builds the full
 * query URL and a separate cache URL, then optionally encrypts the full URL before creating the
 * Request. handleResponse feeds key-exchange, main and EPG responses into the encryptor and into
 * the same prefix pool that execute reads.
 */
package com.dalnorix.kork.request;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N1AMain;
import com.dalnorix.kork.entity.N3A2EPG;
import com.dalnorix.kork.entity.N41GetEncryptKeys;
import com.dalnorix.kork.utils.ConstantUtils;
import com.dalnorix.kork.utils.LogUtils;
import com.dalnorix.library.encrypt.DefaultEncryptConfig;
import com.dalnorix.library.encrypt.DefaultRSAKeyGroups;
import com.dalnorix.library.encrypt.EncryptApiInfo;
import com.dalnorix.library.encrypt.EncryptConfig;
import com.dalnorix.library.encrypt.EncryptManager;
import com.dalnorix.library.encrypt.EncryptTools;
import com.dalnorix.library.encrypt.RSAKeyGroups;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.net.OkHttpAgent;
import org.pinwheel.agility.net.Request;
import org.pinwheel.agility.util.BaseUtils;

/**
 * 功能说明：业务请求拦截类
 * 监听请求API，进行加密或者其他业务操作
 */
public final class APIManager {

    private static final String TAG = APIManager.class.getSimpleName();
    /**
     * Created lazily in getInstance and cleared by release. Both methods are synchronized on the
     * class, so they cannot interleave.
     */
    private static APIManager instance;
    // 网络请求代理
    private HttpClientAgent httpAgent = new OkHttpAgent(10);
    // 接口 - 实体类映射表
    private APIEntityMap apiEntityMap = new APIEntityMap();
    // 接口前缀池
    private APIPrefixPool apiPrefixPool = APIPrefixPool.getInstance();

    private APIManager() {}

    public static synchronized APIManager getInstance() {
        if(null == instance) {
            instance = new APIManager();
        }
        return instance;
    }

    /**
     * Releases the agent, nulls every field and drops the singleton, so the next getInstance
     * builds a fresh manager. A reference kept from before release points at an object whose
     * fields are null, so callers must fetch the instance again.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.httpAgent.release();
            instance.httpAgent = null;
            instance.apiEntityMap = null;
            instance.apiPrefixPool = null;
        }
        instance = null;
    }

    /**
     * 拦截并执行请求，没有可用域名时先执行父接口
     */
    public void execute(APIParams api) {
        // The name is looked up even when a base URL is set, but it is only used when the params
        // carry no base URL of their own.
        String apiName = apiEntityMap.getAPIName(api.getClass());
        String prefix = "";
        if (!TextUtils.isEmpty(api.getBaseUrl())) {
            prefix = api.getBaseUrl();
        } else {
            prefix = apiPrefixPool.getAPIPrefix(apiName);
        }

        // A null or empty prefix means no address is known for this request. The params are then
        // handed to the parent-queue helper rather than enqueued.
        if (!TextUtils.isEmpty(prefix)) {
            httpAgent.enqueue(convert(api));
        } else {
            executeParentApi(api);
        }
    }

    /**
     * 将API对象转换成请求对象
     */
    private Request convert(APIParams api) {
        // Both URLs are built before encryption, so the cache URL stays in plain form even when
        // the URL actually sent is encoded.
        String url = getUrl(api);
        String noEncyptUrl = getCacheUrl(api);
        // 日志中隐藏用户令牌
        LogUtils.d(TAG, "[" + api.getApiName() + "] " + url.replaceAll("nns_webtoken=[^&]*", "nns_webtoken=***"));
        // 进行加密
        try {
            if (api.isEncrypt()) {
                // The encoder takes the interface name and the full plain URL and returns the URL
                // that is sent. The codec derived from that result is stored on the params object.
                url = EncryptManager.getEncryptor().encode(api.getApiName(), url);
                api.setCodec(EncryptTools.getNNSCodecByUrl(url));
            }
        } catch (Exception e) {
            // not probably
        }

        // Timeout and retry count come straight from the params, whose timeout setTimeOut has
        // already clamped to zero or more.
        Request request = new Request
                .Builder()
                .url(url)
                .noEncyptUrl(noEncyptUrl)
                .tag(api.getTag())
                .timeOut(api.getTimeOut(), 0)
                .retryTime(api.getRetryTime())
                .create();
        // Attaches the parser and adapter stored on the params. Any params whose adapter was set
        // through setOnRequestAdapter carries an EncryptGsonParser here, unless a parser was set
        // afterwards.
        request.setResponseParser(api.getDataParser(), api.getOnRequestAdapter());

        return request;
    }

    /**
     * Uses the same prefix choice as execute, but a null or empty result becomes an empty string,
     * so callers always get a non-null value.
     */
    public String getBaseUrl(APIParams api) {
        String apiName = apiEntityMap.getAPIName(api.getClass());
        String prefix = "";
        if (!TextUtils.isEmpty(api.getBaseUrl())) {
            prefix = api.getBaseUrl();
        } else {
            prefix = apiPrefixPool.getAPIPrefix(apiName);
        }
        if(TextUtils.isEmpty(prefix)) {
            prefix = "";
        }
        return prefix;
    }

    /**
     * Cancels through the agent by the same tag that convert passed into the Request builder.
     */
    public void cancel(Object tag) {
        httpAgent.cancel(tag);
    }

    /**
     * 获得请求地址 = 接口域名 + 参数
     */
    private String getUrl(APIParams api) {
        // Builds the prefix plus a query. With prefix P and params a=1 and b=2, the builder gives
        // P?&a=1&b=2, and the replace turns it into P?a=1&b=2. If P already holds a query such as
        // P?x=1, the parameters follow as &a=1&b=2. Parameter order follows HashMap iteration.
        String apiName = apiEntityMap.getAPIName(api.getClass());
        String prefix = "";
        if (!TextUtils.isEmpty(api.getBaseUrl())) {
            prefix = api.getBaseUrl();
        } else {
            prefix = apiPrefixPool.getAPIPrefix(apiName);
        }
        Map<String, String> params = api.getParams();
        // With no parameters, the prefix is returned unchanged and gets no question mark.
        if(params != null && !params.isEmpty()) {
            StringBuilder url = new StringBuilder(prefix);

            if (!prefix.contains("?")) {
                url.append("?");
            }

            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                url.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }

            prefix = url.toString().replace("?&", "?");
        }
        return prefix;
    }

    /**
     * 获取缓存用的请求地址
     * 需要剔除无用参数, 避免多余缓存
     */
    private String getCacheUrl(APIParams api) {
        // Only a CacheRequestAdapter gets a reduced URL. Any other adapter, or none, falls back to
        // the full getUrl result.
        String prefix;
        if (api.getOnRequestAdapter() != null && api.getOnRequestAdapter() instanceof CacheRequestAdapter) {
            List<String> paramList = Arrays.asList(((CacheRequestAdapter) api.getOnRequestAdapter()).getExpectParam());

            String apiName = apiEntityMap.getAPIName(api.getClass());
            if (!TextUtils.isEmpty(api.getBaseUrl())) {
                prefix = api.getBaseUrl();
            } else {
                prefix = apiPrefixPool.getAPIPrefix(apiName);
            }
            Map<String, String> params = api.getParams();
            if(params != null && !params.isEmpty()) {
                StringBuilder url = new StringBuilder(prefix);
                if (!prefix.contains("?")) {
                    url.append("?");
                }
                Set<Map.Entry<String, String>> set = params.entrySet();
                for (Map.Entry<String, String> entry : set) {
                    // Keys named by getExpectParam are left out. Two requests that differ only in
                    // those values therefore build the same cache URL.
                    if(!paramList.contains(entry.getKey())) {
                        url.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                    }
                }
                prefix = url.toString().replace("?&", "?");
            }
        } else {
            prefix = getUrl(api);
        }

        return prefix;
    }

    /**
     * 执行父接口
     */
    private void executeParentApi(APIParams api) {
        // Delegates the whole request to APIParentQueueUtil; nothing is sent from this method.
        APIParentQueueUtil.executeParent(api);
    }

    /**
     * 处理请求的结果
     * 过滤并保存请求结果的基础域名
     */
    public boolean handleResponse(Object obj) {
        boolean result = false;
        // For the key-exchange response, one EncryptApiInfo is first collected per item of
        // api_encrypt.il.i. A null at any level of that path leaves the list empty.
        if (obj instanceof N41GetEncryptKeys.Response) {
            N41GetEncryptKeys.Response response = (N41GetEncryptKeys.Response) obj;
            ArrayList<EncryptApiInfo> apiInfoList = new ArrayList<>();

            if (response.api_encrypt != null && response.api_encrypt.il != null &&
                response.api_encrypt.il.i != null) {

                for (N41GetEncryptKeys.Response.I i : response.api_encrypt.il.i) {
                    apiInfoList.add(new EncryptApiInfo(i.sign, i.request_encrypt_mode, i.response_encrypt_mode));
                }
            }

            RSAKeyGroups rsaKeyGroups = new DefaultRSAKeyGroups();
            if (response.secret_keys != null && response.secret_keys.l != null &&
                response.secret_keys.l.size() > 0 &&
                response.secret_keys.l.get(0) != null &&
                response.secret_keys.l.get(0).il != null &&
                response.secret_keys.l.get(0).il.i != null) {

                // Key groups come only from the first entry of secret_keys.l. Each sign is
                // converted by string2Int, with 0 passed as its default.
                for (N41GetEncryptKeys.Response.I i : response.secret_keys.l.get(0).il.i) {
                    rsaKeyGroups.addKeyGroup(
                            BaseUtils.string2Int(i.sign, 0),
                            EncryptTools.filterKey(i.request_encrypt_key),
                            EncryptTools.filterKey(i.response_encrypt_key));
                }
                // The new config is installed only when a second entry exists, because its
                // valid_group is needed. With a single entry, the collected key groups and api
                // info are discarded.
                if (response.secret_keys.l.size() > 1 && response.secret_keys.l.get(1) != null) {
                    EncryptConfig config = new DefaultEncryptConfig(apiInfoList, response.secret_keys.l.get(1).valid_group, rsaKeyGroups);
                    EncryptManager.getEncryptor().setEncryptConfig(config);
                }
            }

            // Whatever happened with the keys, a fixed entry address is then added to the pool
            // under n1_a_1. That is the name APIEntityMap gives N1AMain. The pool's return value
            // becomes the result.
            result = apiPrefixPool.addFrom("n1_a_1", "http://portal.example:57815/mobile_epg/STBindex");
        } else if (obj instanceof N1AMain.Response) {
            N1AMain.Response data = (N1AMain.Response) obj;
            // Global parameters are reset from the main response before its prefixes are added to
            // the pool.
            ConstantUtils.resetGlobalParams(data);

            result = apiPrefixPool.addFrom(data);
        } else if (obj instanceof N3A2EPG.Response) {
            N3A2EPG.Response data = (N3A2EPG.Response) obj;
            result = apiPrefixPool.addFrom(data);
        }

        // An object of any other type, or null, leaves the result false.
        return result;
    }

}
