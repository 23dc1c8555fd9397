/*
 * Concrete init data: the app version and sp id are fixed at construction, and the other identity
 * and location fields are strings that default to empty and are changed by setters. The setters
 * for device id, MAC, client type and system version write the inherited cached fields. A
 * non-empty value set before the first read therefore stops DefaultInitData from looking it up
 * through Tools.
 */
package com.dalnorix.data.acquisition.impl;

import com.dalnorix.data.acquisition.bean.type.ClientType;
import com.dalnorix.data.acquisition.beanExternal.DefaultInitData;

public class InitDataImpl extends DefaultInitData {
    private String userId = "";
    private String apkVersion = "";
    private String spId = "";
    private String regionCode = "";
    private String latitude = "";
    private String longitude = "";
    private String platformId = "";

    /**
     * Null arguments are stored as null.
     */
    public InitDataImpl(String apkVersion, String spId) {
        this.apkVersion = apkVersion;
        this.spId = spId;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getApkVersion() {
        return apkVersion;
    }

    @Override
    public String getSpId() {
        return spId;
    }

    @Override
    public String getRegionCode() {
        return regionCode;
    }

    @Override
    public String getLatitude() {
        return latitude;
    }

    @Override
    public String getLongitude() {
        return longitude;
    }

    @Override
    public String getPlatformId() {
        return platformId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPlatformId(String platformId) {
        this.platformId = platformId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

    /**
     * Converts from the bean.type enum to the beanExternal enum by constant name. valueOf throws
     * IllegalArgumentException if that name is missing there, and a null argument throws
     * NullPointerException.
     */
    public void setClientType(ClientType clientType) {
        this.clientType = com.dalnorix.data.acquisition.beanExternal.type.ClientType.valueOf(clientType.name());
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }
}
