/*
 * Holds the app's fixed configuration: flags, service endpoints, request parameter values,
 * metadata and preference keys, and numeric result codes. It also keeps a process-wide string map
 * of parameters filled from an N1A main response. The endpoint constants built with host() are
 * resolved once, when the class is initialized. The map is read with getGlobalParams, written one
 * entry at a time with setGlobalParams, and merged in bulk by resetGlobalParams.
 */
package com.dalnorix.kork.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalnorix.kork.entity.N1AMain;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Constant Util
 */
public final class ConstantUtils {

    /**
     * Compile-time boolean constants: javac inlines them into the classes that use them, so
     * changing one takes effect only in code that is recompiled.
     */
    public static final boolean LOGOUT_FILE = false;
    public static final boolean LOGOUT_SYS = true;
    public static final boolean isReleaseVersion = true;
    public static final boolean ENCRYPT = true;  //可能是是否加密
    /**
     * Literal string constants are likewise inlined into callers at compile time.
     */
    public static final String URL_ENCRYPT = "http://epg.example:57815/xjdx_mobile/EPGFrontIndex";
    public static final String URL_N1 = "http://epg.example:57815/xjdx_mobile/STBindex";
    public static final String TAG_URL_BIGDATA = "ternimal_bigData_url";
    public static final String SPACE = "/.Kork";
    public static final String SPACE_SHOW = "/Kork";
    public static final String NNS_VERSION = "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release";
    public static final String NNS_OUTPUT_TYPE = "json";
    public static final String NNS_AGENT = "nn_phone/android_phone/1.0.0";
    public static final String NNS_TAG = "29";
    public static final String NNS_SPID = "xjdx_uyg_mobile";
    public static final String USER_INFO_PARTNER_RELATION_FLAG = "kork";
    public static final String USER_INFO_PARTNER_RELATION_FLAG_EMPTY = "empty";


    public static final String DYNAMIC_BG_TOP_BG = "top_bg";
    public static final String DYNAMIC_BG_BOTTOM_BG = "bottom_bg";

    public static final String DYNAMIC_ICON_NAME_HOME = "home";
    public static final String DYNAMIC_ICON_NAME_COLUMN = "column";
    public static final String DYNAMIC_ICON_NAME_TAO_BAO = "taobao";
    public static final String DYNAMIC_ICON_NAME_LIVE = "live";
    public static final String DYNAMIC_ICON_NAME_USER = "user";

    /**
     * These ids are opaque strings; the leading digits are part of the id text and nothing here
     * parses them.
     */
    public static final String METADATE_ID_DYNAMIC_INDEX_ICON = "dynamic_index_icon5.0";
    public static final String METADATE_ID_HOME_USER_OPTION = "4.10home_user_option";
    public static final String METADATE_ID_ICON_ACTION = "4.9_icon_action";
    public static final String METADATE_ID_SORT = "5.0menu_uya";
    public static final String METADATE_ID_GROUP = "4.2modulemanage_uya";
    public static final String METADATE_ID_COLUMN = "4.6column";
    public static final String METADATE_ID_RECOM = "4.2recom_uya";
    public static final String METADATE_ID_SEAECH = "4.0search_uya";
    public static final String METADATE_ID_GAME = "4.2recom_game";
    public static final String METADATE_ID_BIG_DATA_ASSET = "uyg_mobile_data";
    /**
     * These call host(), so they are not compile-time constants. Each is computed once at class
     * initialization, and a later change to the system property does not affect them.
     */
    public static final String KAPI_UPLOAD_BASE_INFO = "http://" + host("203.0.113.10") + "/korkApi/Api-uploadBaseInfo";
    public static final String KAPI_GET_VIDEO_LIST = "http://" + host("203.0.113.10") + "/korkApi/Api-videoTypeList";
    public static final String KAPI_UPLOAD_URL = "http://" + host("203.0.113.10") + "/korkApi/ApiExt-fileUpload";
    public static final String KAPI_DELETE_VIDEO_URI = "http://" + host("203.0.113.10") + "/korkApi/ApiExt-videoDelete";
    public static final String KAPI_LAST_UPLOAD_RESULT = "http://" + host("203.0.113.10") + "/korkApi/ApiExt-CheckToUpload";
    public static final String KAPI_GET_UPLOAD_LIST = "http://" + host("203.0.113.10") + "/korkApi/VoteUpload-uploadList?";

    /**
     * A fixed server address of the code, or the host[:port] that the system property
     * "kork.host." + address names in its place.
     */
    public static String host(String address) {
        // Looks up "kork.host." followed by the given address; when no such property is set, the
        // address comes back unchanged.
        return System.getProperty("kork.host." + address, address);
    }

    /**
     * mobile_msg_system_addr
     */
    public static final String N1_PARAM_MSG_SYSTEM_ADDR = "mobile_msg_system_addr";
    /**
     * 积分系统上报地址
     * 在个人中心界面应该进行接口调用
     */
    public static final String N1_PARAM_POINTS_SYSTEM_REPORT_ADDRESS = "mobile_points_system_report_address";
    /**
     * 获取任务列表、已完成任务列表接口地址
     * 服务端返回地址+参数信息拼接后，交给积分系统上报饿接口调用
     */
    public static final String N1_PARAM_MOBILE_GET_POINT_PROMOTION_ADDR = "mobile_get_point_promotion_addr";
    public static final String N1_PARAM_PHONES_FILE_URL_CAN_BUY_DATA = "phones_file_url_can_buy_data";
    public static final String N1_PARAM_SEARCH_BOX_CATEGORY_ID = "sc_mobile_search_box_category_id";
    public static final String N1_PARAM_SEARCH_BOX_ASSET_ID = "sc_mobile_search_box_asset_id";

    public static final String HOMEINDEX_EXTENSION_SHOW_LATEST_CORNER = "show_latest_corner";

    /**
     * key is viewid, value is metadateid
     */
    public static final String PREFERENCE_KEY_DEFAULT_DYNAMIC_ICON = "default_dynamic_icon_";

    public static final String PACKAGE_ID_LIVE = "TimeShift_uya";

    public static final int VIEWTYPE_VARIETY = 2;

    public static final String CONSTANT_IS_SHOW_VIP = "display_member_interface";

    /**
     * 是否显示商城
     */
    public static final String CONSTANT_MALL = "is_show_mall";

    /**
     * AAA 操作 result 返回状态码
     */
    //成功
    public static final int AAA_RESULT_STATE_OK = 300000;
    public static final int AAA_RESULT_STATE_USER_CENTER_OK = 300009;
    public static final int AAA_RESULT_STATE_CODE_ERROR = 309009;  //验证码错误
    public static final int AAA_RESULT_STATE_CODE_TIMEOUT = 309010;  //验证码超时
    public static final int AAA_RESULT_STATE_PARTNER_CODE_NOEXISTS = 309033;  //合作方验证码不存在
    public static final int AAA_RESULT_STATE_PARTNER_NOEXISTS = 309034;  //合作方不存在
    //用户已存在
    public static final int AAA_RESULT_STATE_USER_EXIST = 309004;  //用户已经存在
    //用户未激活
    public static final int AAA_RESULT_STATE_USER_NOT_ACTIVATION = 309005;

    //用户不存在
    public static final int AAA_RESULT_STATE_USER_NOT_EXIST = 309006;

    //用户密码错误
    public static final int AAA_RESULT_STATE_USER_PASSWORD_ERROR = 309007;

    //用户没有权限
    public static final int AAA_RESULT_STATE_USER_NOT_RIGHT = 309008;
    //账号被封禁
    public static final int AAA_RESULT_STATE_ACCOUNT_FORBID = 300202;

    //账号已锁定
    public static final int AAA_RESULT_STATE_ACCOUNT_LOCK = 300204;

    //账号不存在
    public static final int AAA_RESULT_STATE_USER_NOTEXISTS = 300201;

    //账号密码错误
    public static final int AAA_RESULT_STATE_PASSWORD_ERROR = 300203;

    //注销失败
    //再次输入密码
    public static final int AAA_RESULT_STATE_ACCOUNT_DELETE = 300208;

    //操作失败
    //auth失败
    public static final int AAA_RESULT_TOKEN_ERROR = 300100;

    //  N217返回状态
    public static final int N217_SUB_STATE_TOKEN_EXPIRE_BY_CHANGE_PWD = 300101;
    public static final int N217_SUB_STATE_TOKEN_EXPIRE = 300102;
    public static final int N217_SUB_STATE_TOKEN_EXPIRE_BY_OTHER_DEVICE_LOGIN = 300103;

    /**
     * 签到重复
     */
    public static final int AAA_RESULT_SUB_STATE_HAS_SIGN_IN = 300218;

    public static final String SHARE_URL = "http://epg.example:57815/webapp/kukan_web/wap_index.html";

    /**
     * Process-wide store shared by the three accessors below, which read and write this HashMap
     * directly with no locking.
     */
    private static final HashMap<String, String> globalParams = new HashMap<String, String>();

    /**
     * Unlike its neighbours this is not final, so it can be reassigned at run time, and callers
     * read its current value instead of an inlined copy.
     */
    public static String N215_A10_KEY = "YOUR_A10_KEY";

    public static final String WX_H5_PAY_HOST = "http://pay.example"; // wechatpay host

    /**
     * 获取节目筛选参数
     *
     * @param key
     * @return if not exist, return empty string
     */
    public static String getGlobalParams(String key) {
        // Trace: a null or "" key gives "", an unknown key gives "", and a key stored with a null
        // value also gives "", so callers never receive null.
        String value;
        if (TextUtils.isEmpty(key)) {
            value = "";
        } else {
            value = globalParams.get(key);
            if (value == null) {
                value = "";
            }
        }

        return value;
    }

    /**
     * 设置节目筛选参数
     *
     * @param key
     * @param value
     */
    public static void setGlobalParams(String key, String value) {
        // Null or empty keys are dropped. A null value is stored and later reads as "" through
        // getGlobalParams.
        if (TextUtils.isEmpty(key))
            return;

        globalParams.put(key, value);
    }

    /**
     * Merges rather than clears: keys missing from the response keep their old values, and when
     * several maps carry the same key, the later map in parameter_list wins. A null response or a
     * null list leaves the map unchanged.
     */
    public static void resetGlobalParams(@Nullable final N1AMain.Response obj) {
        if (obj != null) {
            if (obj.parameter_list != null) {
                for (Map<String, String> map : obj.parameter_list) {
                    Set<Map.Entry<String, String>> entrySet = map.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        // Entries with an empty key are skipped, matching the rule in
                        // setGlobalParams.
                        if (!TextUtils.isEmpty(entry.getKey())) {
                            globalParams.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
    }

}
