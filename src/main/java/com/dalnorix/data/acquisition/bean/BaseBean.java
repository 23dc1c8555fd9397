/*
 * Holds the common report fields, copied once from the AcquisitionContext singleton's state when
 * an instance is built, so each bean is a snapshot that later state changes do not alter.
 * Subclasses call this constructor first, so these fields are filled before their own. Only
 * user_id can be changed afterwards, through its setter, and system_name is fixed to Android.
 */
package com.dalnorix.data.acquisition.bean;

import com.dalnorix.data.acquisition.state.AcquisitionContext;

public class BaseBean implements java.io.Serializable {
    protected String system_name = "Android";
    protected String user_id = "";
    protected String device_id = "";
    protected String mac = "";
    protected String client_type = "";
    protected String network_type = "";
    protected String apk_version = "";
    protected String system_version = "";
    protected String sp_id = "";
    protected String region_code = "";
    protected String platform_id = "";

    /**
     * Protected, so instances come only from subclasses. Every value is read through
     * getInstance().getState() at that moment, and a null from getClientType() throws
     * NullPointerException here.
     */
    protected BaseBean() {
        user_id = AcquisitionContext.getInstance().getState().getUserId2();
        device_id = AcquisitionContext.getInstance().getState().getDeviceId();
        mac = AcquisitionContext.getInstance().getState().getMacId();
        // Stored lowercased, so a client type whose toString is PHONE becomes phone.
        client_type = AcquisitionContext.getInstance().getState().getClientType().toString().toLowerCase();
        network_type = AcquisitionContext.getInstance().getState().getNetWorkType();
        apk_version = AcquisitionContext.getInstance().getState().getMainApkVersion();
        system_version = AcquisitionContext.getInstance().getState().getSystemVersion();
        sp_id = AcquisitionContext.getInstance().getState().getSpId();
        region_code = AcquisitionContext.getInstance().getState().getRegionCode();
        platform_id = AcquisitionContext.getInstance().getState().getPlatformId();
    }

    public String getUser_id() {
        return user_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getMac() {
        return mac;
    }

    public String getClient_type() {
        return client_type;
    }

    public String getNetwork_type() {
        return network_type;
    }

    public String getApk_version() {
        return apk_version;
    }

    public String getSystem_name() {
        return system_name;
    }

    public String getSystem_version() {
        return system_version;
    }

    public String getRegion_code() {
        return region_code;
    }

    public String getSp_id() {
        return sp_id;
    }


    public String getPlatform_id() {
        return platform_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
