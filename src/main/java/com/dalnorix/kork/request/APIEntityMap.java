/*
 * Builds a fixed two-way lookup between request parameter classes and the short interface names
 * under which the prefix pool stores base addresses. The constructor fills one HashMap keyed by
 * class. Each class therefore has exactly one name, while a name such as n39_a is shared by many
 * classes. getAPIName is a direct key lookup, used by APIManager whenever it resolves a prefix.
 * getAPIEntity walks every entry to go from a name back to a class. Both log an error through
 * LogUtils when nothing matches.
 */
package com.dalnorix.kork.request;

import android.text.TextUtils;

import com.dalnorix.kork.entity.N1AMain;
import com.dalnorix.kork.entity.N215A10UserQuickRegistAndLogin;
import com.dalnorix.kork.entity.N215A5RefreshToken;
import com.dalnorix.kork.entity.N215ALoginInInfo;
import com.dalnorix.kork.entity.N215ALoginOutInfo;
import com.dalnorix.kork.entity.N217A1GetUserInfo;
import com.dalnorix.kork.entity.N217A42AAAUserSign;
import com.dalnorix.kork.entity.N217A43AAAGetUserSignList;
import com.dalnorix.kork.entity.N217A6ModifyUserInfo;
import com.dalnorix.kork.entity.N217DestroyUser;
import com.dalnorix.kork.entity.N217ResetPassword;
import com.dalnorix.kork.entity.N217UserExist;
import com.dalnorix.kork.entity.N217UserRegist;
import com.dalnorix.kork.entity.N217VerifyCode;
import com.dalnorix.kork.entity.N219A12AAAGetProductDiscountList;
import com.dalnorix.kork.entity.N219A1GetOrderedProductList;
import com.dalnorix.kork.entity.N219A5AAAGetBuyProductList;
import com.dalnorix.kork.entity.N219A7GetMobileFlow;
import com.dalnorix.kork.entity.N219A8OnorderFlow;
import com.dalnorix.kork.entity.N219A9UnorderFlow;
import com.dalnorix.kork.entity.N21A1GetHotWord;
import com.dalnorix.kork.entity.N22A1CheckUpdate;
import com.dalnorix.kork.entity.N24A2GetSpecialItemList;
import com.dalnorix.kork.entity.N24A5GetSpecialInfoByIds;
import com.dalnorix.kork.entity.N31A3GetDeviceList;
import com.dalnorix.kork.entity.N36A4GetPublicImage;
import com.dalnorix.kork.entity.N36MetaData;
import com.dalnorix.kork.entity.N39A12GetPlayBill;
import com.dalnorix.kork.entity.N39A15GetVideoInfo;
import com.dalnorix.kork.entity.N39A1GetChannelListByMediaAssetsID;
import com.dalnorix.kork.entity.N39A20GetVideoInfoList;
import com.dalnorix.kork.entity.N39A23GetMediaAssetsBindLabels;
import com.dalnorix.kork.entity.N39A24GetVideoInfo;
import com.dalnorix.kork.entity.N39A25GetMediaAssetsId;
import com.dalnorix.kork.entity.N39A26GetDynamicCategoryItemList;
import com.dalnorix.kork.entity.N39A30GetMediaByOriginalId;
import com.dalnorix.kork.entity.N39A30GetVideoIndexList;
import com.dalnorix.kork.entity.N39A31SearchEntity;
import com.dalnorix.kork.entity.N39A32GetVideoRecomVideo;
import com.dalnorix.kork.entity.N39A42GetMediaAssetsItemByLabelsV2;
import com.dalnorix.kork.entity.N39A6GetDataByVideoId;
import com.dalnorix.kork.entity.N3A2EPG;
import com.dalnorix.kork.entity.N3ADGetMediaListByLabel;
import com.dalnorix.kork.entity.N40AAddVideo;
import com.dalnorix.kork.entity.N40AGetVideoList;
import com.dalnorix.kork.entity.N40ARemoveVideo;
import com.dalnorix.kork.entity.N40CSetVideoVote;
import com.dalnorix.kork.entity.N41GetEncryptKeys;
import com.dalnorix.kork.entity.N51A7CheckAuthByMedia;
import com.dalnorix.kork.entity.N51A8ApplyPlay;
import com.dalnorix.kork.entity.N51A9ApplyPreView;
import com.dalnorix.kork.entity.N60A13BusinessStatusQuery;
import com.dalnorix.kork.entity.N60A1CreatePayOrder;
import com.dalnorix.kork.entity.N60A26TLPay;
import com.dalnorix.kork.entity.N60A34FlowBagPay;
import com.dalnorix.kork.entity.N60A3GetPayChannelList;
import com.dalnorix.kork.entity.N60A4GetUserPayList;
import com.dalnorix.kork.entity.N60A8WeiXinPayAppPay;
import com.dalnorix.kork.entity.N7A2GetAdInfoByVideoId;
import com.dalnorix.kork.entity.N7A3GetAdInfoByAdPos;
import com.dalnorix.kork.entity.N7A4GetEventAdInfo;
import com.dalnorix.kork.entity.N7A6GetAllAdInfoByAdPos;
import com.dalnorix.kork.entity.N7A7ReportAdCount;
import com.dalnorix.kork.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class APIEntityMap {
    private static final String TAG = APIEntityMap.class.getSimpleName();

    /**
     * Keyed by parameter class, with the interface name as value. It is filled only in the
     * constructor, so after construction it holds exactly the pairs listed there.
     */
    private HashMap<Class<? extends APIParams>, String> apiMap;

    public APIEntityMap() {
        // Each put replaces any earlier value for the same class, so a class can have only one
        // name. Names, by contrast, repeat freely across the classes of one service group.
        apiMap = new HashMap<>();
        // n41 - 获取秘钥
        apiMap.put(N41GetEncryptKeys.class, "n41_a_1");
        // n1 - 公共接口
        apiMap.put(N1AMain.class, "n1_a_1");
        // n3 - 页面盒子
        apiMap.put(N3A2EPG.class, "n3_a_2");
        // Unlike the other n3 entry, this class has its own name n3_a_d. A prefix lookup by name
        // can therefore give it a different address than n3_a_2.
        apiMap.put(N3ADGetMediaListByLabel.class, "n3_a_d");
        // n7 - 广告接口
        apiMap.put(N7A2GetAdInfoByVideoId.class, "n7_a");
        // All five ad classes map to the same name n7_a, so they share one prefix. A reverse
        // lookup of n7_a cannot tell which of them is meant.
        apiMap.put(N7A3GetAdInfoByAdPos.class, "n7_a");
        apiMap.put(N7A4GetEventAdInfo.class, "n7_a");
        apiMap.put(N7A6GetAllAdInfoByAdPos.class, "n7_a");
        apiMap.put(N7A7ReportAdCount.class, "n7_a");
        // n21 - 热词接口
        apiMap.put(N21A1GetHotWord.class, "n21_a");
        // n22 - 版本更新
        apiMap.put(N22A1CheckUpdate.class, "n22_a");
        // n24 - 专题接口
        apiMap.put(N24A2GetSpecialItemList.class, "n24_a");
        apiMap.put(N24A5GetSpecialInfoByIds.class, "n24_a");
        // n31 - 设备接口
        apiMap.put(N31A3GetDeviceList.class, "n31_a");
        // n36 - 公共服务接口
        apiMap.put(N36MetaData.class, "n36_a");
        apiMap.put(N36A4GetPublicImage.class, "n36_a");
        // n39 - CMS接口
        apiMap.put(N39A1GetChannelListByMediaAssetsID.class, "n39_a");
        // Fourteen n39 classes share n39_a. The order of these puts has no effect, because the map
        // is keyed by class and none of these classes repeats.
        apiMap.put(N39A6GetDataByVideoId.class, "n39_a");
        apiMap.put(N39A12GetPlayBill.class, "n39_a");
        apiMap.put(N39A15GetVideoInfo.class, "n39_a");
        apiMap.put(N39A20GetVideoInfoList.class, "n39_a");
        apiMap.put(N39A23GetMediaAssetsBindLabels.class, "n39_a");
        apiMap.put(N39A24GetVideoInfo.class, "n39_a");
        apiMap.put(N39A25GetMediaAssetsId.class, "n39_a");
        apiMap.put(N39A30GetMediaByOriginalId.class, "n39_a");
        apiMap.put(N39A30GetVideoIndexList.class, "n39_a");
        apiMap.put(N39A31SearchEntity.class, "n39_a");
        apiMap.put(N39A32GetVideoRecomVideo.class, "n39_a");
        apiMap.put(N39A26GetDynamicCategoryItemList.class, "n39_a");
        apiMap.put(N39A42GetMediaAssetsItemByLabelsV2.class, "n39_a");
        // n40 - 收藏接口
        apiMap.put(N40AAddVideo.class, "n40_a");
        apiMap.put(N40AGetVideoList.class, "n40_a");
        apiMap.put(N40ARemoveVideo.class, "n40_a");
        // The vote class is the only n40 entry named n40_c rather than n40_a, so its prefix is
        // looked up separately from the other three n40 classes.
        apiMap.put(N40CSetVideoVote.class, "n40_c");
        // n51 - 播控接口
        apiMap.put(N51A7CheckAuthByMedia.class, "n51_a");
        apiMap.put(N51A8ApplyPlay.class, "n51_a");
        apiMap.put(N51A9ApplyPreView.class, "n51_a");
        // n60 - 支付服务接口
        apiMap.put(N60A1CreatePayOrder.class, "n60_a");
        // Seven n60 classes share the single name n60_a, and so share one prefix.
        apiMap.put(N60A3GetPayChannelList.class, "n60_a");
        apiMap.put(N60A4GetUserPayList.class, "n60_a");
        apiMap.put(N60A8WeiXinPayAppPay.class, "n60_a");
        apiMap.put(N60A13BusinessStatusQuery.class, "n60_a");
        apiMap.put(N60A26TLPay.class, "n60_a");
        apiMap.put(N60A34FlowBagPay.class, "n60_a");
        // n215 - 核心鉴权接口
        apiMap.put(N215A5RefreshToken.class, "n215_a");
        // The four n215 classes, including the one put after the next comment, all resolve through
        // n215_a.
        apiMap.put(N215ALoginInInfo.class, "n215_a");
        apiMap.put(N215ALoginOutInfo.class, "n215_a");
        //n215 - 游客登录
        apiMap.put(N215A10UserQuickRegistAndLogin.class, "n215_a");

        // n217 - 标准用户系统接口
        apiMap.put(N217ResetPassword.class, "n217_a");
        apiMap.put(N217A1GetUserInfo.class, "n217_a");
        apiMap.put(N217A6ModifyUserInfo.class, "n217_a");
        apiMap.put(N217UserExist.class, "n217_a");
        apiMap.put(N217UserRegist.class, "n217_a");
        apiMap.put(N217VerifyCode.class, "n217_a");
        // n217 - 注销用户
        apiMap.put(N217DestroyUser.class, "n217_a");
        // Together with the seven n217 classes above, these two make nine classes under n217_a.
        apiMap.put(N217A42AAAUserSign.class, "n217_a");
        apiMap.put(N217A43AAAGetUserSignList.class, "n217_a");
        // n219 - 订购接口
        apiMap.put(N219A1GetOrderedProductList.class, "n219_a");
        // Six n219 classes share n219_a.
        apiMap.put(N219A7GetMobileFlow.class, "n219_a");
        apiMap.put(N219A5AAAGetBuyProductList.class, "n219_a");
        apiMap.put(N219A8OnorderFlow.class, "n219_a");
        apiMap.put(N219A9UnorderFlow.class, "n219_a");
        apiMap.put(N219A12AAAGetProductDiscountList.class, "n219_a");
    }

    /**
     * 获得接口对应的实体类
     */
    public Class<? extends APIParams> getAPIEntity(String apiName) {
        // Scans every entry and returns the key of the first one whose value equals apiName. For a
        // shared name such as n39_a several classes match, and which one comes back depends on
        // HashMap iteration order, which the map does not fix. A null apiName never matches,
        // because equals is called on the stored value.
        if (null != apiMap) {
            Set<Map.Entry<Class<? extends APIParams>, String>> apis = apiMap.entrySet();
            for (Map.Entry<Class<? extends APIParams>, String> api : apis) {
                if (api.getValue().equals(apiName)) {
                    return api.getKey();
                }
            }
            // Reached only when no entry matched. The method then falls through to return null, so
            // callers must handle a null class.
            LogUtils.e(TAG,"getAPIEntity(): can not find entity by '" + apiName + "', please check again.");
        }
        return null;
    }

    /**
     * 获得接口实体类对应的接口名
     */
    public String getAPIName(Class<? extends APIParams> api) {
        // Uses a direct hash lookup by class. If the class was never put, get returns null,
        // TextUtils.isEmpty treats that as empty and logs, and the null is returned. Only a null
        // map yields the empty string.
        String apiName = "";
        if (null == apiMap) {
            apiName = "";
        } else {
            apiName = apiMap.get(api);
            if(TextUtils.isEmpty(apiName)) {
                LogUtils.e(TAG,"getAPIName(): can not find name by '" + api.getSimpleName() + "', please check again.");
            }
        }
        return apiName;
    }

}
