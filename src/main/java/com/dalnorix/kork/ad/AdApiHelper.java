/*
 * Loads ads in two stages: first the ad positions for a video (N7A2) or an event (N7A4), then one
 * N7A6 content request per position, all sent at once. When the last content reply arrives, the
 * results are joined in position order and passed to the listener with a single success or error
 * call. Every request carries this instance's tag, so cancelAll stops only its own requests. After
 * cancelAll no further listener call is made. getAdInfoBeanListForAdType reads the shared
 * AdDataManager list and not this instance's results.
 */
package com.dalnorix.kork.ad;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N7A2GetAdInfoByVideoId;
import com.dalnorix.kork.entity.N7A4GetEventAdInfo;
import com.dalnorix.kork.entity.N7A6GetAllAdInfoByAdPos;
import com.dalnorix.kork.entity.N7A7ReportAdCount;
import com.dalnorix.kork.request.APIManager;

import java.util.ArrayList;
import java.util.List;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.util.BaseUtils;

/**
 * 广告接口：先取广告位（N7A2 按视频、N7A4 按事件），再用 N7A6 取每个广告位的内容，
 * 全部返回后按广告位顺序转换成 AdInfoBean 列表交给监听者。N7A7 上报一次展示。
 * 广告位类型编号从 1 开始，按 AdType 的声明顺序：1 开屏、2 贴片、3 暂停、4 插播、5 浮层、6 片尾。
 */
public class AdApiHelper {

    /**
     * The identity hash makes the tag unique to each helper, so cancelling one helper's requests
     * leaves other helpers' requests running.
     */
    private final String tag = AdApiHelper.class.getSimpleName() + "@" + System.identityHashCode(this);
    private IAdApiListener listener;
    /**
     * Set by cancelAll and never cleared, so a cancelled helper stays silent even if a reply is
     * already on its way.
     */
    private boolean isCanceled;

    public interface IAdApiListener {
        void getAdPosInfoError();

        void getAdInfoSuccess(ArrayList<AdInfoBean> adList);
    }

    public void setListener(IAdApiListener listener) {
        this.listener = listener;
    }

    public void cancelAll() {
        isCanceled = true;
        APIManager.getInstance().cancel(tag);
    }

    /**
     * @param videoType 0 点播，1 其他
     */
    public void requestN7A2(String videoId, String mediaAssetsId, String categoryId, int episodeIndex, int videoType, String episodeId) {
        N7A2GetAdInfoByVideoId request = new N7A2GetAdInfoByVideoId(videoId, mediaAssetsId, categoryId, videoType, episodeId);
        request.setTag(tag);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A2GetAdInfoByVideoId.Response>() {
            @Override
            public void onDeliverSuccess(N7A2GetAdInfoByVideoId.Response response) {
                // A missing position list counts as an error. An entry whose event maps to no
                // AdType, or that has an empty id, is skipped without failing the request.
                if (response == null || response.data == null) {
                    onDeliverError(new Exception("no ad position"));
                    return;
                }
                List<AdPos> posList = new ArrayList<>();
                for (N7A2GetAdInfoByVideoId.AdPosInfo info : response.data) {
                    AdType adType = info == null ? null : toAdType(info.event);
                    if (adType != null && !TextUtils.isEmpty(info.id)) {
                        posList.add(new AdPos(info.id, adType, BaseUtils.string2Int(info.alive_time, 0)));
                    }
                }
                // If every entry is skipped, the empty list leads requestAdContent to report
                // success with no ads.
                requestAdContent(posList);
            }

            @Override
            public void onDeliverError(Exception e) {
                notifyError();
            }
        });
        request.setDataParser(new N7A2GetAdInfoByVideoId.N7A2Parser());
        APIManager.getInstance().execute(request);
    }

    /**
     * @param eventType 事件类型，1 开机
     */
    public void requestN7A4(final int eventType) {
        N7A4GetEventAdInfo request = new N7A4GetEventAdInfo(eventType);
        request.setTag(tag);
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A4GetEventAdInfo.Response>() {
            @Override
            public void onDeliverSuccess(N7A4GetEventAdInfo.Response response) {
                // Every position from this call gets the type given by eventType itself. For
                // example, eventType 1 maps to the first AdType. A value that maps to no type
                // makes the whole reply an error.
                AdType adType = toAdType(String.valueOf(eventType));
                if (response == null || response.event_list == null || adType == null) {
                    onDeliverError(new Exception("no ad position"));
                    return;
                }
                List<AdPos> posList = new ArrayList<>();
                for (N7A4GetEventAdInfo.Response.EventObject event : response.event_list) {
                    if (event != null && !TextUtils.isEmpty(event.nns_ad_position_id)) {
                        posList.add(new AdPos(event.nns_ad_position_id, adType, BaseUtils.string2Int(event.nns_alive_time, 0)));
                    }
                }
                requestAdContent(posList);
            }

            @Override
            public void onDeliverError(Exception e) {
                notifyError();
            }
        });
        request.setDataParser(new N7A4GetEventAdInfo.N7A4Parser());
        APIManager.getInstance().execute(request);
    }

    /**
     * 上报广告内容的一次投放
     */
    public void requestN7A7(String posId, String contentId) {
        N7A7ReportAdCount request = new N7A7ReportAdCount(posId, contentId);
        request.setTag(tag);
        // The report's outcome is ignored in both directions, and the listener is never told about
        // it.
        request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A7ReportAdCount.Response>() {
            @Override
            public void onDeliverSuccess(N7A7ReportAdCount.Response response) {
            }

            @Override
            public void onDeliverError(Exception e) {
            }
        });
        APIManager.getInstance().execute(request);
    }

    /**
     * 从已保存的全部广告中取出某一类广告位的广告
     */
    public List<AdInfoBean> getAdInfoBeanListForAdType(AdType adType) {
        List<AdInfoBean> result = new ArrayList<>();
        for (AdInfoBean adInfoBean : AdDataManager.allAdList) {
            // Enum values are compared by identity, which is exact for enum constants.
            if (adInfoBean.adType == adType) {
                result.add(adInfoBean);
            }
        }
        return result;
    }

    /**
     * 并行请求每个广告位的内容；全部失败算出错，否则把成功的按广告位顺序交出
     */
    private void requestAdContent(final List<AdPos> posList) {
        if (posList.isEmpty()) {
            notifySuccess(new ArrayList<AdInfoBean>());
            return;
        }
        // Pre-filled with nulls so that each reply can set its own index, which keeps the output
        // in position order whatever order the replies arrive in. A slot left null marks a failed
        // request.
        final List<List<AdInfoBean>> results = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            results.add(null);
        }
        // A one-element array, so the anonymous callbacks can decrement a counter shared by all
        // requests.
        final int[] remaining = {posList.size()};
        for (int i = 0; i < posList.size(); i++) {
            final int index = i;
            final AdPos adPos = posList.get(i);
            N7A6GetAllAdInfoByAdPos request = new N7A6GetAllAdInfoByAdPos(adPos.id);
            request.setTag(tag);
            request.setOnRequestAdapter(new HttpClientAgent.OnRequestAdapter<N7A6GetAllAdInfoByAdPos.Response>() {
                @Override
                public void onDeliverSuccess(N7A6GetAllAdInfoByAdPos.Response response) {
                    // convert never returns null, so a reply with no content still counts as a
                    // success that contributes no ads.
                    results.set(index, convert(adPos, response));
                    onFinish();
                }

                @Override
                public void onDeliverError(Exception e) {
                    onFinish();
                }

                private void onFinish() {
                    // Only the callback that brings the count to zero builds the result. For
                    // example, with 3 positions where the second fails, the success list holds the
                    // first and third positions' ads, in that order. Only when all 3 fail is an
                    // error reported.
                    if (--remaining[0] > 0) {
                        return;
                    }
                    ArrayList<AdInfoBean> adList = new ArrayList<>();
                    boolean anySuccess = false;
                    for (List<AdInfoBean> list : results) {
                        if (list != null) {
                            anySuccess = true;
                            adList.addAll(list);
                        }
                    }
                    if (anySuccess) {
                        notifySuccess(adList);
                    } else {
                        notifyError();
                    }
                }
            });
            APIManager.getInstance().execute(request);
        }
    }

    /**
     * 每个图层（id 即内容ID，与 PageAdView 相同）的每条内容转成一个 AdInfoBean
     */
    private static List<AdInfoBean> convert(AdPos adPos, N7A6GetAllAdInfoByAdPos.Response response) {
        List<AdInfoBean> list = new ArrayList<>();
        if (response == null || response.l == null || response.l.il == null) {
            return list;
        }
        for (N7A6GetAllAdInfoByAdPos.IL layer : response.l.il) {
            if (layer == null || layer.content_list == null) {
                continue;
            }
            // The view type and interval apply to every content in this layer.
            AdViewType viewType = toViewType(layer.content_type);
            int interval = BaseUtils.string2Int(layer.interval, 0);
            for (N7A6GetAllAdInfoByAdPos.Content content : layer.content_list) {
                if (content == null) {
                    continue;
                }
                AdInfoBean adInfoBean = new AdInfoBean();
                adInfoBean.posId = adPos.id;
                adInfoBean.adId = layer.id;
                adInfoBean.adType = adPos.adType;
                adInfoBean.viewType = viewType;
                // A positive layer interval wins over the position's alive time. For example,
                // interval "5" with position alive time 15 gives 5 seconds, while interval 0 gives
                // 15.
                adInfoBean.aLiveTime = interval > 0 ? interval : adPos.aliveTime;
                adInfoBean.url = content.data;
                adInfoBean.linkUrl = content.link;
                if (viewType == AdViewType.Video) {
                    adInfoBean.videoId = content.data;
                }
                // A layer with two or more contents marks each of them SLIDE, and a layer with one
                // content marks it SINGLE.
                adInfoBean.type = layer.content_list.size() > 1 ? AdInfoBean.Type.SLIDE : AdInfoBean.Type.SINGLE;
                list.add(adInfoBean);
            }
        }
        // 广告位没有配置展示期时长时，用其中广告时长之和
        int posAliveTime = adPos.aliveTime;
        // For example, with position alive time 0 and one layer of two contents at interval 5,
        // each ad lasts 5 seconds and the position lasts 10. A list of zero ads leaves 0.
        if (posAliveTime <= 0) {
            for (AdInfoBean adInfoBean : list) {
                posAliveTime += adInfoBean.aLiveTime;
            }
        }
        // The index counts across all layers of the position, so positionInPos runs from 0 to
        // posLength-1 for the whole position.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).positionInPos = i;
            list.get(i).posLength = list.size();
            list.get(i).posAliveTime = posAliveTime;
        }
        return list;
    }

    /**
     * "1".."6" 按 AdType 顺序，也接受枚举名（不区分大小写）
     */
    private static AdType toAdType(String event) {
        // A number within 1..AdType.values().length picks the enum by declaration order. Any other
        // number falls through to a case-insensitive name match, and null is returned when neither
        // matches.
        int number = BaseUtils.string2Int(event, 0);
        if (number >= 1 && number <= AdType.values().length) {
            return AdType.values()[number - 1];
        }
        for (AdType adType : AdType.values()) {
            if (adType.name().equalsIgnoreCase(event)) {
                return adType;
            }
        }
        return null;
    }

    /**
     * "image"、"gif"、"video"、"text"，不区分大小写，其他为 NONE
     */
    private static AdViewType toViewType(String contentType) {
        // Matching is by enum constant name, so the accepted strings are exactly the AdViewType
        // names.
        for (AdViewType viewType : AdViewType.values()) {
            if (viewType.name().equalsIgnoreCase(contentType)) {
                return viewType;
            }
        }
        return AdViewType.NONE;
    }

    private void notifySuccess(ArrayList<AdInfoBean> adList) {
        if (!isCanceled && listener != null) {
            listener.getAdInfoSuccess(adList);
        }
    }

    private void notifyError() {
        if (!isCanceled && listener != null) {
            listener.getAdPosInfoError();
        }
    }

    /**
     * A position taken from the first-stage reply: its id, the type every ad under it will carry,
     * and its configured alive time in seconds (0 when absent).
     */
    private static class AdPos {
        final String id;
        final AdType adType;
        final int aliveTime;

        AdPos(String id, AdType adType, int aliveTime) {
            this.id = id;
            this.adType = adType;
            this.aliveTime = aliveTime;
        }
    }
}
