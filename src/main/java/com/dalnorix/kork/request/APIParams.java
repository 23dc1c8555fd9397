/*
 * Abstract base for every request parameter object. It holds the per-request settings that
 * APIManager reads when building a Request, and it turns itself into a query-parameter map.
 * getParams merges common account and device fields with the subclass's own fields, read by
 * reflection and URL-encoded. Subclasses supply getApiName and getParentApi. Setting an adapter
 * also installs a fresh EncryptGsonParser bound to this object.
 */
package com.dalnorix.kork.request;

import com.dalnorix.kork.entity.UserInfo;
import com.dalnorix.kork.module.AccountManager;
import com.dalnorix.kork.module.GuestAccoutUtils;
import com.dalnorix.kork.utils.Tools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.pinwheel.agility.field.FieldUtils;
import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.net.parser.IDataParser;

/**
 * 功能说明：用于封装接口实体类的公用类
 * 存放默认的请求执行参数
 */
public abstract class APIParams<T> {

    /** 重发次数*/
    private int retryTime = 0;
    /** 超时设置（单位：秒）*/
    private int timeOut = 20;
    /** 是否加密数据*/
    private boolean isEncrypt = true;
    /** 是否自动添加公共参数*/
    private boolean isAutoAddGeneralParams = true;
    /** 请求标记*/
    private Object tag = "";
    /** 用于标记加密的秘钥信息*/
    private String codec = null;
    /** 动态指定请求基础域名*/
    private String baseUrl;
    /** 结果解析器*/
    private IDataParser<T>                          dataParser = null;
    /** 请求结果适配器*/
    private HttpClientAgent.OnRequestAdapter<T>     onRequestAdapter = null;

    /**
     * 获得默认参数设置
     */
    protected final HashMap<String, String> getParams() {
        // The map is built fresh on each call, so later changes to fields or account state show up
        // in the next URL.
        HashMap<String, String> params = new HashMap<>();
        try {
            // The MAC has its colons removed and is upper-cased before encoding; for example,
            // aa:bb:cc becomes AABBCC.
            String mac = Tools.getMacAddress().replaceAll(":", "").toUpperCase();
            // 设置默认自动添加的参数
            if (isAutoAddGeneralParams) {
                UserInfo userInfo = getUserInfo();

                params.put("nns_user_id", URLEncoder.encode(userInfo.userId, "UTF-8"));
                params.put("nns_webtoken", URLEncoder.encode(userInfo.web_token,"UTF-8"));
                params.put("nns_user_agent", URLEncoder.encode("nn_phone/android_phone/1.0.0","UTF-8"));
                params.put("nns_version", URLEncoder.encode("5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release","UTF-8"));
                params.put("nns_output_type", URLEncoder.encode("json","UTF-8"));
                params.put("nns_language", URLEncoder.encode(Tools.getLanguage(),"UTF-8"));
                params.put("nns_tag", URLEncoder.encode("29","UTF-8"));
                params.put("nns_mac_id", URLEncoder.encode(mac,"UTF-8"));
                params.put("nns_device_id", URLEncoder.encode(Tools.getUniqueId(),"UTF-8"));
            }
            // 通过反射获得实体类参数
            Map<String, String> map = FieldUtils.obj2Map(this);
            // Reflected fields are put after the common ones, so a field whose key equals a common
            // parameter name overrides that parameter.
            if (map != null) {
                for (String key : map.keySet()) {
                    // 额外处理的特殊参数，不做编码
                    if("nns_collect_id".equals(key)||"nns_playlist_id".equals(key)){
                        params.put(key, map.get(key));
                    }else {
                        params.put(URLEncoder.encode(key, "UTF-8"),
                                URLEncoder.encode(map.get(key), "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
        }
        // If any encoding or lookup above throws, the map keeps the entries put before the
        // failure. The key $change is then removed so that it is never sent.
        params.remove("$change");
        return params;
    }

    /**
     * 获得用户信息，兼容游客登录
     */
    public UserInfo getUserInfo() {
        // The guest state decides the source, so a guest's requests carry the guest user id and
        // token rather than those of the current account.
        boolean isGuest = AccountManager.getInstance().isGuest();

        return isGuest ? GuestAccoutUtils.getInstance().getUserInfo() :
                AccountManager.getInstance().getCurrentUserInfo();
    }

    /**
     * 设置解析器
     */
    public final void setDataParser(IDataParser<T> dataParser) {
        // Unbinds the previous EncryptGsonParser from this object before binding the new one, so a
        // replaced parser no longer refers to these params.
        if (this.dataParser != null && this.dataParser instanceof EncryptGsonParser) {
            ((EncryptGsonParser) this.dataParser).setApiParams(null);
        }
        if (dataParser != null && dataParser instanceof EncryptGsonParser) {
            ((EncryptGsonParser) dataParser).setApiParams(this);
        }
        this.dataParser = dataParser;
    }

    /**
     * 设置接口适配器
     */
    public final void setOnRequestAdapter(HttpClientAgent.OnRequestAdapter<T> onRequestAdapter) {
        // Replaces any parser already set with a new EncryptGsonParser. A custom parser must
        // therefore be set after this call to take effect.
        setDataParser(new EncryptGsonParser<T>());
        this.onRequestAdapter = onRequestAdapter;
    }

    /**
     * 外部动态设置的基础域名，如果没有，则按照默认域名设置
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 设置自定义的域名
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * 获得接口的名字
     */
    public abstract String getApiName();

    /**
     * 获得接口的数据解析器
     */
    public final IDataParser<T> getDataParser() {
        return dataParser;
    }

    /**
     * 获得接口的请求结果适配器
     */
    public final HttpClientAgent.OnRequestAdapter<T> getOnRequestAdapter() {
        return onRequestAdapter;
    }

    /**
     * 获得接口请求的重复次数
     */
    public int getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    /**
     * 设置是否开启加密模式
     */
    public final void setEnableEncrypt(boolean enableEncrypt) {
        isEncrypt = enableEncrypt;
    }

    /**
     * 是否开启加密
     */
    public final boolean isEncrypt() {
        return isEncrypt;
    }

    /**
     * 设置请求是否自动组装公共参数
     */
    public final void setAutoAddGeneralParams(boolean autoParams) {
        this.isAutoAddGeneralParams = autoParams;
    }

    public final String getCodec() {
        return codec;
    }

    protected final void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * 设置超时时间，单位：秒s
     */
    public final void setTimeOut(int timeOut) {
        // Negative values are clamped; for example, -5 becomes 0.
        this.timeOut = Math.max(0, timeOut);
    }

    /**
     * 获得超时时间：单位：秒s
     */
    protected final int getTimeOut() {
        return timeOut;
    }

    /**
     * 设置请求的标记
     */
    public final void setTag(Object tag) {
        this.tag = tag;
    }

    public final Object getTag() {
        return tag;
    }

    protected abstract Class<? extends APIParams> getParentApi();
}
