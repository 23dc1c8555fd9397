/*
 * Collects one app start-up report: the start-up and ad durations plus device details such as
 * factory id, device, soft and launcher versions, serial and ca_number values, CPU, GPU, memory,
 * storage and app channel. All seventeen values are strings set one by one through setters after
 * construction, so any left unset stay null.
 */
package com.dalnorix.data.acquisition.beanInternal;

import com.dalnorix.data.acquisition.data2.DataAcquisitionManager;

/**
 * App start-up time (ms) with the device details from the init data's ext info.
 */
public class StartUpBean_SDKPrivate extends BaseBean_SDKPrivate {
    /**
     * Held as text, so no unit or range check happens here; a value arrives already formatted by
     * its caller.
     */
    private String duration;
    private String ad_duration;
    private String factory_id;
    private String device_version;
    private String soft_version;
    private String serial_number;
    private String ca_number;
    private String ac_code;
    private String cpu_type;
    private String release_date;
    private String launcher_version;
    private String gpu;
    private String cpu;
    private String frequency;
    /**
     * Free-form text: the size and any unit are whatever the setter receives, with no conversion.
     */
    private String memory_size;
    private String storage;
    private String app_channel;

    /**
     * Takes only the store; every field starts null until its setter runs.
     */
    public StartUpBean_SDKPrivate(DataAcquisitionManager dataStore) {
        super(dataStore);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setAd_duration(String ad_duration) {
        this.ad_duration = ad_duration;
    }

    public void setFactory_id(String factory_id) {
        this.factory_id = factory_id;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public void setSoft_version(String soft_version) {
        this.soft_version = soft_version;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public void setCa_number(String ca_number) {
        this.ca_number = ca_number;
    }

    public void setAc_code(String ac_code) {
        this.ac_code = ac_code;
    }

    public void setCpu_type(String cpu_type) {
        this.cpu_type = cpu_type;
    }

    public void setRelease_date(String release_date) {
        this.release_date = release_date;
    }

    public void setLauncher_version(String launcher_version) {
        this.launcher_version = launcher_version;
    }

    public void setGpu(String gpu) {
        this.gpu = gpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setMemory_size(String memory_size) {
        this.memory_size = memory_size;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setApp_channel(String app_channel) {
        this.app_channel = app_channel;
    }
}
