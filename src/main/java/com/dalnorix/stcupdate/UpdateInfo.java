package com.dalnorix.stcupdate;

/**
 * Result of an update check: what kind of update, where the APK is, and what it brings.
 */
public class UpdateInfo {
    public UpdateManager.UpdateType type;
    public String url;
    public String desc;

    UpdateInfo(UpdateManager.UpdateType type) {
        this.type = type;
    }
}
