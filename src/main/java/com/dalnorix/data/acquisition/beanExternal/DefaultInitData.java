/*
 * Lazily fills the device id, MAC, client type, system version and network type from Tools on
 * first read, and caches each result in a protected field that a subclass may preset. The
 * remaining init-data getters are left to subclasses.
 */
package com.dalnorix.data.acquisition.beanExternal;

import android.text.TextUtils;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;
import com.dalnorix.data.acquisition.utils.ContextHolder;
import com.dalnorix.data.acquisition.utils.Tools;

import java.util.Map;

public abstract class DefaultInitData implements IInitData {
    protected String deviceId = "";
    protected String macId = "";
    protected ClientType clientType = ClientType.PHONE;
    protected String systemVersion = "";
    protected String netWorkType = "";

    @Override
    public String getDeviceId() {
        // An empty cache counts as unset, so if Tools yields an empty string the lookup repeats on
        // every call; the same holds for the other string getters here.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Tools.getUniqueId(ContextHolder.getContext());
        }
        return deviceId;
    }

    @Override
    public String getMacId() {
        if (TextUtils.isEmpty(macId)) {
            macId = Tools.getMacAddress();
        }
        return macId;
    }

    @Override
    public ClientType getClientType() {
        // The field starts as PHONE, so this lookup runs only if a subclass sets it to null. The
        // result is mapped by constant name, and valueOf throws if that name is absent.
        if (clientType == null) {
            clientType = ClientType.valueOf(Tools.getClientType(ContextHolder.getContext()).name());
        }
        return clientType;
    }

    @Override
    public String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = Tools.getSystemVersion();
        }
        return systemVersion;
    }

    @Override
    public String getNetWorkType() {
        if (TextUtils.isEmpty(netWorkType)) {
            netWorkType =  Tools.getNetworkType(ContextHolder.getContext());
        }
        return netWorkType;
    }

    @Override
    public String getSystemName() {
        return "Android";
    }

    @Override
    public Map<String, Object> getExtInfo() {
        return null;
    }
}
