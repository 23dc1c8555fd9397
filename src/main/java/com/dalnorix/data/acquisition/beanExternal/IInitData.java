package com.dalnorix.data.acquisition.beanExternal;

import com.dalnorix.data.acquisition.beanExternal.type.ClientType;

import java.util.Map;

/**
 * Identity and device values that every reported bean carries.
 */
public interface IInitData {
    String getUserId();

    String getApkVersion();

    String getSpId();

    String getRegionCode();

    String getLatitude();

    String getLongitude();

    String getPlatformId();

    String getDeviceId();

    String getMacId();

    String getSystemVersion();

    String getNetWorkType();

    String getSystemName();

    ClientType getClientType();

    /**
     * Device details for the start-up report (factory_id, cpu, memory_size, ...), or null.
     */
    Map<String, Object> getExtInfo();
}
