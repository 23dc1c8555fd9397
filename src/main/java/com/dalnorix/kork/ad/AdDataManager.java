/*
 * Holds one shared static list of ads, and isHavePauseAd reports whether any of them is a PAUSE
 * ad.
 */
package com.dalnorix.kork.ad;

import java.util.ArrayList;

/**
 * 保存当前视频请求到的全部广告（贴片、暂停等），由 PreLoadAdFragment 写入
 */
public class AdDataManager {

    public static ArrayList<AdInfoBean> allAdList = new ArrayList<>();

    public static boolean isHavePauseAd() {
        return !new AdApiHelper().getAdInfoBeanListForAdType(AdType.PAUSE).isEmpty();
    }
}
