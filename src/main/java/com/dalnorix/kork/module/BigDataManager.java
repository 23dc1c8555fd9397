/*
 * Static facade over the STCBigData analytics library. init registers the identity callbacks that
 * the library reads. Each report method builds a map with string keys for one event kind and
 * passes it to STCBigData.onEvent. Most report methods first check isOpenReport, which is a
 * constant true. The two recommendation reports skip that check and instead drop calls that have
 * no recommend code. The startup flag is the only state the methods read: uploadStartUpInfo sets
 * it after a send and init clears it. The convenience overloads unpack AdInfoBean and OrderBean
 * into the forms that take string arguments.
 */
package com.dalnorix.kork.module;

import android.content.Context;
import android.text.TextUtils;

import com.dalnorix.data.acquisition.STCBigData;
import com.dalnorix.data.acquisition.STCBigDataConfig;
import com.dalnorix.data.acquisition.bean.PageLoadedBean;
import com.dalnorix.data.acquisition.beanExternal.DefaultInitData;
import com.dalnorix.kork.ad.AdInfoBean;
import com.dalnorix.kork.pay.OrderBean;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.kork.utils.Tools;

import java.util.HashMap;
import java.util.Map;

public class BigDataManager {
    private static final String PLATFORM_ID = "xjdx";
    /**
     * SPID is the platform id with a suffix appended; both are handed to STCBigData through the
     * init callbacks below.
     */
    public static final String SPID = PLATFORM_ID + "_uyg";
    public static final boolean isOpenReport = true;

    private static final String PHONE_DEFAULT_VALUE = "default";

    /**
     * Pay states accepted by reportPay; each maps to one pay_status string in the event payload.
     */
    public static final int PAY_STATUS_CREATE = 1;
    public static final int PAY_STATUS_OK = 2;
    public static final int PAY_STATUS_ERROR = 3;
    public static final int PAY_STATUS_CANCEL = 4;

    private static String phone = PHONE_DEFAULT_VALUE;

    private static final String TAG = "BigDataManager";
    /**
     * Set after the first startup report and cleared by init, so uploadStartUpInfo sends one
     * report between init calls.
     */
    private static boolean isReportStartUp = false;

    /**
     * 初始化大数据
     */
    public static void init(Context context, final String nnsVersion) {
        // The getters below are computed on each call, so the user id reflects the login state at
        // the moment STCBigData asks for it, not the state when init ran.
        STCBigData.init(context, new DefaultInitData() {
            @Override
            public String getSpId() {
                return SPID;
            }

            @Override
            public String getPlatformId() {
                return PLATFORM_ID;
            }

            @Override
            public String getUserId() {
                // Logged-in users are reported by their account id; otherwise the guest id from
                // Tools is used.
                if (AccountManager.getInstance().isUserLogin()) {
                    return AccountManager.getInstance().getCurrentUserInfo().userId;
                } else {
                    return Tools.getGuestUserId();
                }
            }

            @Override
            public String getApkVersion() {
                return nnsVersion;
            }

            @Override
            public String getRegionCode() {
                // Region and both coordinates are always reported as empty strings.
                return "";
            }

            @Override
            public String getLongitude() {
                return "";
            }

            @Override
            public String getLatitude() {
                return "";
            }
        });
        STCBigDataConfig.setDebug(false);
        // Reset so that each new init allows one more startup report.
        isReportStartUp = false;
    }

    public static void setPhone(String phone) {
        BigDataManager.phone = phone;
    }

    /**
     * 上报开机时长
     *
     * @param startTime 开机时长 ms
     */
    public static void uploadStartUpInfo(long startTime) {
        // Sends only once: the flag is set right after a send, and later calls do nothing until
        // init clears it again.
        if (isOpenReport() && !isReportStartUp) {
            STCBigData.sendStartUpData(startTime);
            isReportStartUp = true;
        }
    }

    /**
     * Returns the constant flag, so every isOpenReport check in this class passes.
     */
    public static boolean isOpenReport() {
        return isOpenReport;
    }

    public static void clear() {

    }

    /**
     * 上报广告
     * @param trueShowFalseClick true:展示  false:点击
     * @param adInfoBean
     * @param eventSource
     */
    public static void reportAdInfo(boolean trueShowFalseClick, AdInfoBean adInfoBean, String eventSource) {
        // Unpacks the bean's ad id and position id; adInfoBean must be non-null or this throws
        // before anything is reported.
        reportAdInfo(trueShowFalseClick, adInfoBean.adId, adInfoBean.posId, eventSource);
    }

    /**
     * 上报广告
     * @param trueShowFalseClick true:展示  false:点击
     * @param adContentId 广告ID
     * @param adPositionId 广告位ID
     * @param eventSource 展示广告实际页面
     */
    public static void reportAdInfo(boolean trueShowFalseClick, String adContentId, String adPositionId, String eventSource) {
        if (isOpenReport()) {
            String action;
            // true maps to the show_ad action and false to click_ad.
            if (trueShowFalseClick) {
                action = "show_ad";
            } else {
                action = "click_ad";
            }
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("ad_content_id", adContentId);
            eventValue.put("ad_position_id", adPositionId);
            // The position id is also passed as the third onEvent argument, after eventSource.
            STCBigData.onEvent(action, eventSource, adPositionId, eventValue);
        }
    }

    /**
     * 上报查询
     * @param pageType 页面跳转类型
     * @param searchKey 关键字
     */
    public static void reportDoSearch(String pageType, String searchKey) {
        // A search is sent as the same search event a result click sends, just with an empty
        // result key.
        reportClickSearchResult(pageType, searchKey,"");
    }


    /**
     * 上报点击搜索结果
     * @param pageType 页面跳转类型
     * @param searchKey 关键字
     * @param resultKey
     */
    public static void reportClickSearchResult(String pageType, String searchKey, String resultKey) {
        if (isOpenReport()) {
            Map<String, Object> eventValue = new HashMap<>();
            // The payload's page_type is always an empty string; the pageType argument instead
            // goes to onEvent as both of its source arguments.
            eventValue.put("page_type", "");
            eventValue.put("search_key", searchKey);
            eventValue.put("result_key", resultKey);
            STCBigData.onEvent("search", pageType, pageType, eventValue);
        }
    }

    /**
     * 上报订单
     * @param payState
     * @param pageType
     * @param orderBean
     */
    public static void reportPay(int payState, String pageType, OrderBean orderBean) {
        // Maps product_price to price and order_price to dis_price; orderBean must be non-null.
        reportPay(payState,pageType,orderBean.pay_order_id,orderBean.product_name,orderBean.product_id,orderBean.product_price
                ,orderBean.order_price,orderBean.videoId,orderBean.video_name);
    }

    /**
     * 上报订单
     * @param payState 订单状态
     * @param pageType
     * @param orderId
     * @param pName
     * @param pId
     * @param price
     * @param disPrice
     * @param videoId
     * @param videoName
     */
    public static void reportPay(int payState, String pageType, String orderId, String pName, String pId, String price, String disPrice, String videoId, String videoName) {
        if (isOpenReport()) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("order_id", orderId);
            // Only the four PAY_STATUS constants are accepted, e.g. 2 becomes pay_ok; any other
            // value such as 5 throws IllegalArgumentException before anything is sent.
            switch (payState) {
                case PAY_STATUS_CREATE:
                    eventValue.put("pay_status", "pay_create");
                    break;
                case PAY_STATUS_OK:
                    eventValue.put("pay_status", "pay_ok");
                    break;
                case PAY_STATUS_ERROR:
                    eventValue.put("pay_status", "pay_error");
                    break;
                case PAY_STATUS_CANCEL:
                    eventValue.put("pay_status", "pay_cancel");
                    break;
                default:
                    throw new IllegalArgumentException("result 只能为1 2 3");
            }
            eventValue.put("p_name", pName);
            eventValue.put("p_id", pId);
            eventValue.put("video_id", videoId);
            eventValue.put("video_name", videoName);
            // Activity fields, creation time and source fields are always sent as empty strings.
            eventValue.put("activity_id", "");
            eventValue.put("activity_name", "");
            eventValue.put("price", price);
            eventValue.put("dis_price", disPrice);
            eventValue.put("order_create_time", "");
            eventValue.put("source_type", "");
            eventValue.put("source_type_id", "");
            STCBigData.onEvent("pay", pageType, pageType, eventValue);
        }
    }

    /**
     * 上报推荐 展示
     * @param page_type 页面类型
     * @param recommend_code 推荐内容的编号
     * @param asset_id 媒资ID
     * @param category_id 栏目ID
     * @param video_id 视频Id
     * @param video_name 视频名称
     */
    public static void reportRecommendVideoShow(String page_type, String recommend_code, String asset_id, String category_id, String video_id, String video_name) {
        // Null or empty recommend codes are dropped here; neither recommendation report checks
        // isOpenReport.
        if (TextUtils.isEmpty(recommend_code)) {
            return;
        }
        // A NullPointerException or IndexOutOfBoundsException from building or sending the event
        // is swallowed, so the caller never sees a failure.
        try {
            Map<String, Object> evenValue = new HashMap<>();
            evenValue.put("page_type", page_type);
            evenValue.put("recommend_code", recommend_code);
            evenValue.put("asset_id", asset_id);
            evenValue.put("category_id", category_id);
            evenValue.put("video_id", video_id);
            evenValue.put("video_name", video_name);
            // episode_id is fixed at "0" for every recommendation event, show or click.
            evenValue.put("episode_id", "0");
            STCBigData.onEvent("show_recommend", page_type, page_type, evenValue);
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
        }
    }

    /**
     * 上报推荐 点击
     * @param page_type 页面类型
     * @param recommend_code 推荐内容的编号
     * @param asset_id 媒资ID
     * @param category_id 栏目ID
     * @param video_id 视频Id
     * @param video_name 视频名称
     */
    public static void reportRecommendVideoClick(String page_type, String recommend_code, String asset_id, String category_id, String video_id, String video_name) {
        // Same payload and rules as the show report, sent under the click_recommend action.
        if (TextUtils.isEmpty(recommend_code)) {
            return;
        }
        try {
            Map<String, Object> evenValue = new HashMap<>();
            evenValue.put("page_type", page_type);
            evenValue.put("recommend_code", recommend_code);
            evenValue.put("asset_id", asset_id);
            evenValue.put("category_id", category_id);
            evenValue.put("video_id", video_id);
            evenValue.put("video_name", video_name);
            evenValue.put("episode_id", "0");
            STCBigData.onEvent("click_recommend", page_type, page_type, evenValue);
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
        }
    }

    /**
     * 将媒资信息转换成大数据的媒资信息
     *
     * @param mediaParams
     * @return
     */
    public static PageLoadedBean convertToPageLoadedBean(MediaParams mediaParams) {
        PageLoadedBean pageLoadedBean = new PageLoadedBean();
        // A null mediaParams yields an empty bean rather than null; otherwise getRuntime must be
        // non-null to read the video name.
        if (mediaParams != null) {
            pageLoadedBean.setAsset_id(mediaParams.getMediaAssetsId());
            pageLoadedBean.setCategory_id(mediaParams.getCategoryId());
            pageLoadedBean.setVideo_id(mediaParams.getVideoId());
            pageLoadedBean.setVideo_name(mediaParams.getRuntime().getMediaName());
            // The episode id is derived by Tools from the whole params object, not from a single
            // field.
            pageLoadedBean.setEpisode_id(Tools.getEpisodeId(mediaParams));
        }
        return pageLoadedBean;
    }
}
