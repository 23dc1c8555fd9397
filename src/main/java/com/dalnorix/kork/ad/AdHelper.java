/*
 * Pure lookups over a list of ads: finding an ad that can play under a given position, and adding
 * up the countdown time per position.
 */
package com.dalnorix.kork.ad;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 播放列表的查找与时长计算
 */
public class AdHelper {

    /**
     * 同一广告位下第一个可播放（已成功准备过）的广告位置，没有返回 -1
     */
    public static int getCanPlayPosition(List<AdInfoBean> adList, String posId) {
        // Scans from index 0, so the earliest playable ad of that position wins.
        for (int i = 0; i < adList.size(); i++) {
            if (isCanPlay(adList.get(i), posId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 从 currentPosition 的下一条开始循环查找同一广告位下可播放的广告，当前这条最后检查，没有返回 -1
     */
    public static int getCanPlayPosition(List<AdInfoBean> adList, String posId, int currentPosition) {
        int size = adList.size();
        // For example, with size 4 and currentPosition 2 the order checked is 3, 0, 1, 2. An empty
        // list runs no steps and returns -1.
        for (int step = 1; step <= size; step++) {
            int i = (currentPosition + step) % size;
            if (isCanPlay(adList.get(i), posId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 总倒计时：每个广告位的展示期时长之和
     */
    public static int getTotalTime(List<AdInfoBean> adList) {
        int total = 0;
        Set<String> counted = new HashSet<>();
        for (AdInfoBean adInfoBean : adList) {
            // Set.add returns false for a position already seen, so each position counts once. For
            // example, two ads of position A (posAliveTime 15) and one of B (10) give 25.
            if (counted.add(adInfoBean.posId)) {
                total += adInfoBean.posAliveTime;
            }
        }
        return total;
    }

    private static boolean isCanPlay(AdInfoBean adInfoBean, String posId) {
        // A null posId never matches, even when the posId asked for is null.
        return adInfoBean.isCanPlay && adInfoBean.posId != null && adInfoBean.posId.equals(posId);
    }
}
