/*
 * Plain data for one ad, filled in by AdApiHelper.convert with public fields that later code reads
 * and rewrites.
 */
package com.dalnorix.kork.ad;

import java.io.Serializable;

/**
 * 一条可展示的广告内容（所属广告位、展示方式、时长）
 * equals/hashCode 只比较广告本身（位置、内容、地址），不比较播放中会改写的时长和 isCanPlay，
 * 所以放进 HashSet 后改写时长不影响查找。
 */
public class AdInfoBean implements Serializable {

    /**
     * SLIDE: 广告位的一个图层里有多条内容轮播；SINGLE: 图层只有一条内容
     */
    public enum Type {
        SLIDE,
        SINGLE
    }

    // 广告位ID
    public String posId;
    // 广告内容ID（图层ID），上报 N7A7 和大数据时使用
    public String adId;
    // 广告位类型（开屏、贴片、暂停...）
    public AdType adType;
    public AdViewType viewType;
    // 这条广告的展示时长（秒）
    public int aLiveTime;
    // 所在广告位的展示期时长（秒）
    public int posAliveTime;
    public String linkUrl;
    // 图片或 gif 地址
    public String url;
    // 视频广告的视频ID
    public String videoId;
    // 在广告位内的序号及广告位内的广告总数
    public int positionInPos;
    public int posLength;
    // 视频广告准备成功后置为 true
    public boolean isCanPlay;
    public Type type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AdInfoBean that = (AdInfoBean) o;
        return same(posId, that.posId) && same(adId, that.adId) && adType == that.adType
                && viewType == that.viewType && same(url, that.url) && same(videoId, that.videoId)
                && same(linkUrl, that.linkUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same seven fields as equals, so equal beans always get equal hashes. Null
        // fields add 0 to the running sum.
        Object[] fields = {posId, adId, adType, viewType, url, videoId, linkUrl};
        int result = 0;
        for (Object field : fields) {
            result = 31 * result + (field != null ? field.hashCode() : 0);
        }
        return result;
    }

    private static boolean same(Object a, Object b) {
        // Null-aware equality: two nulls are equal, and null never equals a non-null value.
        return a == null ? b == null : a.equals(b);
    }
}
