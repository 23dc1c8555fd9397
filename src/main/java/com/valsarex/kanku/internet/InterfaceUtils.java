/*
 * Wraps the app's server interface calls. Most public methods build a parameter map with an
 * "ac"/"f" action pair, a clienttype and usually a token, then pass it to before, which posts it
 * through HttpUtil.post, parses the reply into a JSONObject and writes the request, its timings
 * and the reply to the text log. Tokens come from getToken, which logs in once through mobileLogin
 * and caches that login reply in the shared static infos map; userLogin stores the user's info
 * there too, and clearUerInfo removes it. A blank or unparsable reply becomes an empty JSONObject
 * rather than null, while IOException from the transport reaches the caller. The Context overload
 * of getStaticFile serves home-page data from a local file cache and fetches and stores it when
 * the cache is empty.
 */
package com.valsarex.kanku.internet;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bralarex.common.Http;
import com.bralarex.common.LogToTXT;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.HttpUtil;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.R;
import com.valsarex.kanku.data.FileDataHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口工具类
 */
public class InterfaceUtils {
	/**
	 * Text that mobileLogin and userLogin expect in the reply's msg field on success; they compare
	 * against the literal "OK", which has the same value.
	 */
	public final static String RESPONSE_SUCCES = "OK";
	/**
	 * Success value of the reply's code field, kept as a string because isSuccess reads code
	 * through optString, which turns a numeric 0 into "0", so both 0 and "0" count as success.
	 */
	public final static String RESPONSE_SUCCES_CODE = "0";
	/**
	 * A null object gives false, and so does a reply with no code field, since optString then
	 * returns "" and "" never equals "0".
	 */
	public static boolean isSuccess(JSONObject object) {
		return object == null ? false : object.optString("code").equals(RESPONSE_SUCCES_CODE) ? true : false;
	}
	
	/**
	 * Reads code with optInt and a default of 0, so a missing or non-numeric code yields 0, the
	 * same value as the success code; use isSuccess when success and absence must be told apart.
	 */
	public static int getCode(JSONObject object) {
		int code = 0;
		if (object != null) {
			Object obj = object.optInt("code",0);
			if (obj instanceof Integer){
				code = (Integer) obj;
			} else {
				code = Integer.parseInt((String) obj);
			}
		}
		return code;
	}
	/**
	 * Shared cache for all threads, holding "token" (the whole mobileLogin reply) and "logininfo"
	 * (the user's info object). As a ConcurrentHashMap it refuses null keys and null values, so
	 * only non-null objects can be stored.
	 */
	public static Map<String, Object> infos = new ConcurrentHashMap<String, Object>(); // 安全的MAP
	/**
	 * Sent as clienttype by most requests here; it is public, static and not final, so a change
	 * affects every later request in the process.
	 */
	public static int CLIENT_TYPE = 3;
	
	/**
	 * 日志中需要隐藏值的参数（密码类）
	 */
	private static boolean isSecretParam(String key) {
		// Matching is exact and case-sensitive, covering the keys userLogin, modifyPassword,
		// userRegister and resetPwd send; any other spelling, for example "Password", would appear
		// in the log unmasked.
		return "upass".equals(key) || "password".equals(key) || "newPassword".equals(key);
	}
	
	/**
	 * Shared send-and-log step for almost every call. It returns the parsed reply, or a new empty
	 * JSONObject when the reply is blank or not a JSON object. IOException from HttpUtil.post
	 * passes straight to the caller, and nothing is logged in that case.
	 */
	private static JSONObject before(String url, Handler handler, Map datamap) throws IOException{
		// Taken before parameter preparation and the post, so the logged duration covers both.
		Date begindate = new Date();
		// The map that is sent and logged is the one ProcessUtils.getPamrams returns, not datamap
		// itself.
		Map startmap = ProcessUtils.getPamrams(datamap);
			String resultinfo = HttpUtil.post(handler, url, startmap);
		// A null or blank reply becomes "", which org.json refuses to parse; control then goes to
		// the catch branch, and the caller gets an empty object.
		if(StringUtils.isBlank(resultinfo)){
			resultinfo = "";
		}
		JSONObject object;
		try {
			// Parsed before any logging so that the success log can include object.toString().
			object = new JSONObject(resultinfo);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date enddate = new Date();
			StringBuffer paramstr = new StringBuffer("");
			// Builds a query-style string for the log. For example {ac=login, upass=abc} gives
			// "ac=login&upass=******" after masking; the key order follows the map's iteration
			// order and is not fixed.
			for (Object object2 : startmap.keySet()) {
				String key = object2.toString();
				Object valueobj = startmap.get(key);
				paramstr.append(key);
				paramstr.append("=");
				if (valueobj == null) {
					valueobj = "null";
				}
				if (isSecretParam(key)) {
					valueobj = "******";
				}
				paramstr.append(valueobj);
				paramstr.append("&");
			}
			// Removes the trailing "&" added after the last pair.
			paramstr.deleteCharAt(paramstr.length()-1);
			Log.i("itf_",paramstr.toString());
			// Log line tag "itf_" marks a parsed reply; the catch branch uses "itf1_" so the two
			// outcomes can be told apart in logcat.
			LogToTXT.writeToLog("接口地址："+url, "请求参数："+paramstr.toString(), "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), "所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+object.toString(), "---------------------------------------------");
		} catch (JSONException e) {
			// Same parameter string as the success branch, but the file log records the parser's
			// error message instead of the reply content.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date enddate = new Date();
			StringBuffer paramstr = new StringBuffer("");
			for (Object object2 : startmap.keySet()) {
				String key = object2.toString();
				Object valueobj = startmap.get(key);
				paramstr.append(key);
				paramstr.append("=");
				if (valueobj == null) {
					valueobj = "null";
				}
				if (isSecretParam(key)) {
					valueobj = "******";
				}
				paramstr.append(valueobj);
				paramstr.append("&");
			}
			paramstr.deleteCharAt(paramstr.length()-1);
			Log.i("itf1_",paramstr.toString());
			LogToTXT.writeToLog("接口地址："+url, "请求参数："+paramstr.toString(), "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), "所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "请求出错："+e.getMessage(), "---------------------------------------------");
			// An empty object, not null, so callers can use opt methods or isSuccess without a
			// null check.
			object = new JSONObject();
		}
		return object;
	}
	
	/**
	 * Variant of before used by game_add. It posts datamap as given, without
	 * ProcessUtils.getPamrams, and logs every value, including password-type keys, without
	 * masking. A blank or unparsable reply again yields an empty JSONObject.
	 */
	private static JSONObject before1(String url, Handler handler,
			Map datamap) throws IOException {
		Date begindate = new Date();
		String resultinfo = HttpUtil.post(handler, url, datamap);
		if(StringUtils.isBlank(resultinfo)){
			resultinfo = "";
		}
		JSONObject object;
		try {
			object = new JSONObject(resultinfo);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date enddate = new Date();
			StringBuffer paramstr = new StringBuffer("");
			// Iterates the caller's own map, so the logged pairs are exactly what was posted.
			for (Object object2 : datamap.keySet()) {
				String key = object2.toString();
				Object valueobj = datamap.get(key);
				paramstr.append(key);
				paramstr.append("=");
				if (valueobj == null) {
					valueobj = "null";
				}
				paramstr.append(valueobj);
				paramstr.append("&");
			}
			paramstr.deleteCharAt(paramstr.length()-1);
			Log.i("param_y",paramstr.toString());
			LogToTXT.writeToLog("接口地址："+url, "请求参数："+paramstr.toString(), "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), "所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+object.toString(), "---------------------------------------------");
		} catch (JSONException e) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			Date enddate = new Date();
			StringBuffer paramstr = new StringBuffer("");
			for (Object object2 : datamap.keySet()) {
				String key = object2.toString();
				Object valueobj = datamap.get(key);
				paramstr.append(key);
				paramstr.append("=");
				if (valueobj == null) {
					valueobj = "null";
				}
				paramstr.append(valueobj);
				paramstr.append("&");
			}
			paramstr.deleteCharAt(paramstr.length()-1);
			// Uses the same "param_y" tag as the success branch, so only the file log's error
			// entry separates a failed parse from a good one.
			Log.i("param_y",paramstr.toString());
			LogToTXT.writeToLog("接口地址："+url, "请求参数："+paramstr.toString(), "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), "所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "请求出错："+e.getMessage(), "---------------------------------------------");
			object = new JSONObject();
		}
		return object;
	}

	/**
	 * 登录云平台取到token
	 * @param url 接口地址
	 * @param handler
	 * @return 空的JSON对象
	 * @throws IOException
	 */
	public static JSONObject mobileLogin(String url, Handler handler,int clienttype) throws IOException
	{
		// Anonymous device login that obtains the token; accesstype 2 is sent only by this
		// request.
		Map startmap = new HashMap();
		startmap.put("clienttype", clienttype);
		startmap.put("accesstype", 2);
		startmap.put("ac", "login");
		startmap.put("f", "mobilelogin");
		JSONObject infoObj = before(url, handler, startmap);
		// Success is judged by msg "OK", not by code. On any other reply infos keeps whatever
		// token entry it already had.
		if(infoObj != null && infoObj.optString("msg").equals("OK")){
			// Stores the whole reply; getToken later reads its "token" field.
			infos.put("token", infoObj);
		}
		// The caller always gets a new empty object, as the javadoc states; the login reply is
		// reachable only through infos.
		infoObj = new JSONObject();
		return infoObj;
	}
	
	/**
	 * 获取token
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String getToken(String url) throws IOException{
		// Lazily logs in and returns the cached token, or null when no login reply has ever
		// succeeded.
		String token = null;
		JSONObject tokenObj = (JSONObject) infos.get("token");
		// Logs in only when nothing is cached, so url matters only on that first call. Callers
		// that pass null (modifyPassword, getNikeName, modifyNickName) forward null to mobileLogin
		// when the cache is empty.
		if (tokenObj == null) 
		{
			mobileLogin(url, null, CLIENT_TYPE);
		}
		// Read again because mobileLogin returns an empty object and puts its result only in
		// infos.
		tokenObj = (JSONObject) infos.get("token");
		// Null when login failed; when the cached reply lacks a "token" field, optString yields
		// "".
		token = tokenObj != null ? tokenObj.optString("token") : null;
		return token;
	}
	
	/**
	 * 
	 * 方法名称:userLogin
	 * 方法作用: 用户登录
	 * 参数:@param url
	 * 参数:@param handler
	 * 参数:@param uname
	 * 参数:@param upass
	 * 参数:@return
	 * 参数:@throws IOException
	 */
	public static JSONObject userLogin(String url, Handler handler,String uname,String upass)
			throws IOException {
		// Fetched first because it may itself make the mobileLogin network call before the
		// userlogin request is built.
		String token = getToken(url);
		Map startmap = new HashMap();
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("ac", "login");
		startmap.put("f", "userlogin");
		startmap.put("token", token);
		startmap.put("uname", uname);
		startmap.put("upass", upass);
		JSONObject infoObj = before(url, handler, startmap);
		// Success is again judged by msg "OK"; the stored user info is replaced only on success.
		if (infoObj != null && infoObj.optString("msg").equals("OK")) {
			// userName is added to the info object so that getUserInfo can later give the account
			// name as well as the server's fields.
			JSONObject userInfo = infoObj.optJSONObject("info");
			try {
				userInfo.put("userName", uname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			infos.put("logininfo", userInfo);
		}else {
			// On failure the caller receives an empty object instead of the server's reply.
			infoObj = new JSONObject();
		}
		return infoObj;
	}
	
	/**
	 * 
	 * 方法名称:loginOut
	 * 方法作用: 用户退出
	 * 参数:@param url
	 * 参数:@param handler
	 * 参数:@return
	 * 参数:@throws IOException
	 */
	public static boolean loginOut(String url, Handler handler) throws IOException{
		// Only informs the server; the "logininfo" entry stays in infos until clearUerInfo is
		// called.
		JSONObject infoObj ;
		Map startmap = new HashMap();
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("ac", "login");
		startmap.put("f", "userloginout");
		startmap.put("token", getToken(url));
		infoObj = before(url, handler, startmap);
		return isSuccess(infoObj) ;
	}

	/**
	 * 
	 * 方法名称:modifyPassword
	 * 方法作用: 修改密码
	 * 参数:@param url
	 * 参数:@param handler
	 * 参数:@param password
	 * 参数:@param newPassword
	 * 参数:@return
	 * 参数:@throws IOException
	 */
	public static boolean modifyPassword(String url, Handler handler,String password,String newPassword) throws IOException
	{
		// Both password and newPassword are masked in the log by isSecretParam.
		JSONObject infoObj ;
		Map startmap = new HashMap();
		startmap.put("ac", "user");
		startmap.put("f", "modifyUserPwd");
		startmap.put("password", password);
		startmap.put("clienttype", CLIENT_TYPE);
		// Passes null as the url, which is used only when no token is cached yet.
		startmap.put("token", getToken(null));
		startmap.put("newPassword", newPassword);
		infoObj = before(url, handler, startmap);
		return isSuccess(infoObj) ;
	}
	
	/**
	 * 
	 * 方法名称:getUserInfo
	 * 方法作用: 获取用户信息手机接口封装
	 * 参数:@return
	 */
	public static JSONObject getUserInfo(){
		// Null until a successful userLogin, and null again after clearUerInfo.
		JSONObject jsonObject = (JSONObject) infos.get("logininfo");
		return jsonObject;
	}
	
	/**
	 * 
	 * 方法名称:clearUerInfo
	 * 方法作用:清除用户信息
	 */
	public static void clearUerInfo(){
		// Removes only the user info; the cached device token under "token" stays and keeps being
		// reused.
		infos.remove("logininfo");
	}
	
	/**
	 *  直接用户注册或普通用户转为游客账号
	 * @param url           接口地址
	 * @param handler       上下文
	 * @param accountNo     登录帐号
	 * @param password      登录密码
	 * @param checkNo       验证码
	 */
	public static boolean userRegister(String url, Handler handler, String accountNo, String password, String checkNo) throws IOException{
		// Returns true only when the reply's isRegister field is 0.
		Map startmap = new HashMap();
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("ac", "user");
		startmap.put("f", "userRegister");
		startmap.put("accountNo", accountNo);
		startmap.put("password", password);
		// checkNo is left out of the request entirely when blank, rather than sent empty.
		if (StringUtils.isNotBlank(checkNo)) {
			startmap.put("checkNo", checkNo);
		}
		JSONObject infoObj = before(url, handler, startmap);
		// A missing isRegister defaults to -1 and gives false. For example {"isRegister":0} gives
		// true, {"isRegister":1} gives false, and an empty object from a failed parse also gives
		// false.
		return infoObj.optInt("isRegister", -1) == 0 ? true : false;
	}
	
	/**
	 * 
	 * 方法名称:sendMsg
	 * 方法作用: 发取验证码
	 * 参数:@param url
	 * 参数:@param handler
	 * 参数:@param phone
	 * 参数:@param type
	 * 参数:@return
	 * 参数:@throws IOException
	 */
	public static boolean sendMsg(String url, Handler handler, String phone,String type) throws IOException {
		// type and phone are forwarded to the server unchecked; success is judged by the code
		// field through isSuccess.
		JSONObject infoObj ;
		Map startmap = new HashMap();
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("ac", "sendMessage");
		startmap.put("f", "sendMsg");
		startmap.put("token", getToken(url));
		startmap.put("type", type);
		startmap.put("phone", phone);
		infoObj = before(url, handler, startmap);
		return isSuccess(infoObj) ;
	}
	
	/**
	 * 获取用户昵称
	 * @param handler       上下文
	 */
	public static JSONObject getNikeName(String url, Handler handler) throws IOException {
		// Returns the raw reply of the queryUserInfo action, or an empty object if the reply
		// cannot be parsed.
		Map startmap = new HashMap();
		startmap.put("ac", "user");
		startmap.put("f", "queryUserInfo");
		startmap.put("token", getToken(null));
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject infoObj = before(url, handler, startmap);
		return infoObj;
	}
	
	/**
	 * 修改用户昵称
	 * @param url           接口地址
	 * @param handler       上下文
	 * @param nickName      调用要修改的昵称
	 */
	public static boolean modifyNickName(String url, Handler handler, String nickName) throws IOException {
		// Success is judged by the code field through isSuccess.
		JSONObject infoObj ;
		Map startmap = new HashMap();
		startmap.put("ac", "user");
		startmap.put("f", "modifyNickName");
		startmap.put("token", getToken(null));
		startmap.put("nickName", nickName);
		startmap.put("clienttype", CLIENT_TYPE);
		infoObj = before(url, handler, startmap);
		return isSuccess(infoObj) ;
	}
	
	/**
	 * 获取手机号码
	 * @param url           接口地址
	 * @param handler       上下文
	 */
	public static JSONObject getPhoneNumber(CommonActivity activity, String url, Handler handler) throws IOException {
		// Sends the device IMSI for the server to look up; the reply is returned unchanged.
		Map startmap = new HashMap();
		startmap.put("ac", "checkIMSID");
		startmap.put("f", "checkIMSI");
		// The token is obtained with the interface_url resource rather than the url argument,
		// which is used only for the request itself.
		startmap.put("token", getToken(activity.getUrl(R.string.interface_url)));
		String imsi = ProcessUtils.getIMSI(activity);
		// A null IMSI is sent as "", so the imsi key is always present in the request.
		if (imsi == null) {
			imsi = "";
		}
		startmap.put("imsi", imsi);
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject infoObj = before(url, handler, startmap);
		return infoObj;
	}
	
	/**
	 * 重置用户密码
	 * @param activity      上下文
	 * @param url           接口地址
	 * @param account       用户登录帐号
	 * @param newPassword   新密码
	 * @param checkNo       手机登录必须传入的验证码
	 * @param handler       上下文
	 */
	public static JSONObject resetPwd(CommonActivity activity, String url, String account,String newPassword, 
									String checkNo, Handler handler) throws IOException{
		// newPassword and checkNo are each left out when blank, so the server receives only the
		// fields that were given.
		Map startmap = new HashMap();
		startmap.put("ac", "user");
		startmap.put("f", "resetUserPwd");
		startmap.put("token", getToken(activity.getUrl(R.string.interface_url)));
		startmap.put("accountNo", account);
		if (StringUtils.isNotBlank(newPassword)) {
			startmap.put("newPassword", newPassword);
		}
		if (StringUtils.isNotBlank(checkNo)) {
			startmap.put("checkNo", checkNo);
		}
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject infoObj = before(url, handler, startmap);
		return infoObj;
	}
	
	/**
	 * 查询收藏列表
	 * 
	 * @param ptype 收藏的类型，1-节目；2-专辑；3-直播
	 * @param psize 查询的个数
	 * @param pno   页码
	 * @return 返回 JSON对象
	 * @throws IOException
	 */
	public static JSONObject collectList(String url,Handler handler,String ptype,int psize,int pno) throws IOException{
		// Fetches one page of favourites; pno 0 is sent as page 1.
		Map startmap = new HashMap();
		// 封装参数
		startmap.put("ac", "action");
		startmap.put("f", "favouritelist_v2");
		startmap.put("token", getToken(url));
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("contentType", ptype);
		startmap.put("plat", 32);
		startmap.put("psize", psize);
		startmap.put("otherAttrs", "cover,seriescount");
		// For example pno 0 is sent as 1 and pno 3 as 3; negative values pass through unchanged.
		if (pno!=0) {
			startmap.put("pno", pno);
		}else {
			startmap.put("pno", 1);
		}
		
		JSONObject histroyList = before(url, handler, startmap);
		
		return histroyList;
	}
	
	/***
	 * 播放历史列表查询
	 * @param url 接口IP
	 * @param handler
	 * @param ptype  历史类型
	 * @param psize  每页个数
	 * @param pno 页号
	 * @return
	 * @throws IOException
	 */
	public static JSONObject historyList(String url,Handler handler,String ptype,int psize,int pno)throws IOException{
		// Fetches one page of play history. Unlike collectList, pno 0 leaves the pno key out
		// instead of sending 1.
		Map startmap = new HashMap();
		startmap.put("ac", "action");
		startmap.put("f", "playedlist_v2");
		startmap.put("token", getToken(url));
		startmap.put("contentType", ptype);
		startmap.put("plat", 32);
		startmap.put("pcode", 4);
		startmap.put("psize", psize);
		startmap.put("otherAttrs", "cover,seriescount");
		if (pno != 0) {
			startmap.put("pno", pno);
		}
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject histroyList = before(url, handler, startmap);
		return histroyList;
	}
	
	/***
	 * 添加播放历史
	 * @param url 接口IP
	 * @param handler
	 * @param ptype        历史类型
	 * @param playtime     播放时间
	 * @param contentid    节目ID
	 * @return
	 * @throws IOException
	 */
	public static JSONObject addHistory(String url, Handler handler,
			String ptype,long playtime,String contentid) throws IOException{
		// Records a play position through the addplayed action; playtime is sent as a long under
		// the key playedtime.
		Map startmap = new HashMap();
		startmap.put("ac", "action");
		startmap.put("f", "addplayed");
		startmap.put("token", getToken(url));
		startmap.put("ptype", ptype);
		startmap.put("pcode", 4);
		startmap.put("playedtime", playtime);
		startmap.put("contentid", contentid);
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject jsonobject =  before(url, handler, startmap);
		return jsonobject;
	}
	
	/***
	 * 删除播放历史
	 * @param url 接口IP
	 * @param handler
	 * @param ptype       历史类型
	 * @param contentIds  节目ID，多个用逗号分割
	 * @return
	 * @throws IOException
	 */
	public static JSONObject removeHistory(String url, Handler handler,String ptype,boolean deltype,String contentIds) throws IOException{
		// deltype true deletes all history of the given type, and deltype false deletes only the
		// listed ids.
		Map startmap = new HashMap();
		startmap.put("ac", "action");
		startmap.put("f", "delplayed");
		startmap.put("token", getToken(url));
		startmap.put("ptype", ptype);
		startmap.put("pcode", 4);//渠道号
		// For example deltype true sends dtype 1, and contentid is then not needed by the server;
		// deltype false sends dtype 2 with the ids.
		startmap.put("dtype", deltype ? 1 : 2);  //如果dtype==1   contentids字段不用填   删除全部
												//如果dtype==2  contentids字段用填      删除指定的
		startmap.put("contentid", contentIds);
		startmap.put("clienttype", CLIENT_TYPE);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/***
	 * 获取CMS轮播图、列表信息地址接口
	 * @param url 接口IP
	 * @param handler
	 * @param path        类型
	 * @return
	 * @throws IOException
	 */
	public static JSONArray getStaticFile(String url,String path,Handler handler) throws IOException, JSONException{
		// Posts the getIndex request, but the reply only reaches the log; the returned array is
		// always new and empty.
		String token =getToken(url);
		Map startmap = new HashMap();
		// 封装参数
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("f", "getIndex");
		startmap.put("ac", "index");
		startmap.put("token", token);
		startmap.put("lan", 1);
		startmap.put("type", "omspath");
		startmap.put("pcode", 4);
		startmap.put("path", path);
		before(url, handler, startmap);
		return new JSONArray();
	}
	/**
	 * 用途：首页分类菜单的接口本地读取方法。
	 * 详细描述：从本地文件里读取内容，本地没有时从path地址获取并保存到本地
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static Object getStaticFile(Context context,String path,int type) throws IOException, JSONException{
		// Returns home-page data from the local file cache, or fetches it from path and saves it.
		// type 1 yields a JSONObject, type 2 a JSONArray, and any other value the raw string.
		// JSONException from parsing propagates to the caller.
		Date begindate = new Date();
		Date date1 = new Date();
		Date date2  = new Date();
		// The cache key is path with type appended, for example path "p" and type 2 give "p2", so
		// the same path is cached separately for each type.
		String temp = FileDataHelper.get(context, path+type);
		Object object = temp ;
		// date1 still holds the start time, so date1 to date2 measures the local read.
		date2 = new Date();
		if (StringUtils.isNotBlank(temp)) {
			if (type ==1) {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date enddate = new Date();
				LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
						"本地读取："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
						"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+temp.toString(), "---------------------------------------------");
				// A cached string that is not a JSON object makes this constructor throw
				// JSONException to the caller.
				object = new JSONObject(temp);
				}else if(type==2){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date enddate = new Date();
					LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
							"本地读取："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
							"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+temp.toString(), "---------------------------------------------");
					object = new JSONArray(temp);
				}else{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date enddate = new Date();
					LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
							"本地读取："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
							"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+temp.toString(), "---------------------------------------------");
					// Other type values return the cached text unparsed.
					object = temp;
				}
		}else{
			// Posts with a null handler and null parameters; only path decides what is fetched.
			String s = HttpUtil.post(null, path, null);
			// Only a non-blank reply is saved, so after a blank reply the next call tries the
			// network again.
			if (StringUtils.isNotBlank(s)) {
				// date1 and date2 are reset around the save so the log reports the write time; for
				// a blank reply both keep their start values.
				date1 = new Date();
				FileDataHelper.save(context, path+type, s);
				date2 = new Date();
			}
			if (type ==1) {
				if(StringUtils.isBlank(s)){
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date enddate = new Date();
					LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
							"本地写入："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
							"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+s, "---------------------------------------------");
					// A blank fetch for type 1 yields an empty JSONObject rather than an error.
					object = new JSONObject();
				}else{
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				Date enddate = new Date();
				LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
						"本地写入："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
						"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+s.toString(), "---------------------------------------------");
				object = new JSONObject(s);
				}
				}else if(type==2){
					if(StringUtils.isBlank(s)){
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
						Date enddate = new Date();
						LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
								"本地写入："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
								"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+s, "---------------------------------------------");
						// A blank fetch for type 2 yields an empty JSONArray.
						object = new JSONArray();
					}else{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date enddate = new Date();
					LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
							"本地写入："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
							"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+s.toString(), "---------------------------------------------");
					object = new JSONArray(s);
					}
				}else{
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date enddate = new Date();
					LogToTXT.writeToLog("首页数据路径："+path, "请求开始时间："+formatter.format(begindate), "请求结束时间："+formatter.format(enddate), 
							"本地写入："+formatter.format(date1)+"--"+formatter.format(date2)+"=="+(date2.getTime()-date1.getTime())+"毫秒", 
							"所耗时间："+(enddate.getTime()-begindate.getTime())+"毫秒", "接口获得内容："+s, "---------------------------------------------");
					// For other types the raw reply is returned even when it is null or blank.
					object = s;
				}
		}
		return object;
	}
	
	/**
	 * 获取订阅列表
	 * @param url 接口IP
	 * @param data
	 * @param handler
	 * @return
	 * @throws IOException
	 */
	public static JSONObject getSubscription(String url, String data,	Handler handler) throws IOException {
		// Sends only f, ac and uid, with no token or clienttype; data is used as the uid.
		Map  startmap = new HashMap();
		startmap.put("f", "getList");
		startmap.put("ac", "subScribe");
		startmap.put("uid", data);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}

	
	/**
	 * Same request shape as getSubscription, with the getInfoByUID action.
	 */
	public static JSONObject getSubscrinfo(String url, String data,Handler handler) throws IOException{
		Map  startmap = new HashMap();
		startmap.put("f", "getInfoByUID");
		startmap.put("ac", "subScribe");
		startmap.put("uid", data);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/**
	 * data is sent as uid and data1 as projectid.
	 */
	public static JSONObject toSubscription(String url, String data,String data1,String data2,Handler handler) throws IOException{
		Map  startmap = new HashMap();
		startmap.put("f", "toSubscribe");
		startmap.put("ac", "subScribe");
		startmap.put("uid", data);
		startmap.put("projectid", data1);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/**
	 * The five-argument overload uses the subScribe action; the six-argument overload below uses
	 * instantSubscribe.
	 */
	public static JSONObject unSubscription(String url, String data,String data1,String data2,Handler handler) throws IOException{
		Map startmap = new HashMap();
		startmap.put("f", "unSubscribe");
		startmap.put("ac", "subScribe");
		startmap.put("uid", data);
		startmap.put("projectid", data1);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/**
	 * data is sent as uid, together with the token, language 1 and pcode 4.
	 */
	public static JSONObject getUserSubscription(String url, String data,
			Handler handler) throws IOException {
		Map startmap = new HashMap();
		startmap.put("f", "getUserSubscription");
		startmap.put("ac", "user");
		startmap.put("uid", data);
		startmap.put("lan", 1);
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("token", getToken(url));
		startmap.put("pcode", 4);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/**
	 * Cancels a subscription through the instantSubscribe action, identified by productId,
	 * contentId and subId.
	 */
	public static JSONObject unSubscription(String url, String uid,
			String productId, String contentId, String subId, Handler handler) throws IOException {
		Map startmap = new HashMap();
		startmap.put("f", "unSubscribe");
		startmap.put("ac", "instantSubscribe");
		startmap.put("uid", uid);
		startmap.put("clienttype", CLIENT_TYPE);
		startmap.put("token", getToken(url));
		startmap.put("pcode", 4);
		startmap.put("productId", productId);
		startmap.put("contentId", contentId);
		startmap.put("subId", subId);
		JSONObject jsonobject = before(url, handler, startmap);
		return jsonobject;
	}
	
	/**
	  * 用途：获取节目详情，通过节目id
	  * @param contentId 节目id
	  * @param handler 
	  * @return
	  * @throws IOException 
	  */
public static JSONObject showInformation(String url, Handler handler, String contentId) throws IOException{
	// Requests a programme's details; otherAttrs lists the extra fields asked of the server.
	Map startmap = new HashMap();
	startmap.put("ac", "program");
	startmap.put("f", "pinfo");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("contentid", contentId);
	
	// A comma-separated list sent as one string; cpColumnId appears twice in it.
	startmap.put("otherAttrs", "parentId,vipId,productId,bproductId,ppvId,firstpingyin,"
                 +"categoryId,categoryName,cpCategoryId,cpColumnId,regionId,description,aspect,"
			     +"length,playcount,seriescount,cpfolder,cpfileid,nowseriescount,"
			     +"cgId,gpname,cpColumnId,subcategoryName,averageScoreValue");
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

	/**
	  * 用途：//多个视频信息
	  * @param contentIds 节目id，多个时节目id用逗号分隔
	  * @param handler 
	  * @return
	  * @throws IOException 
	  */
public static JSONObject 	getManyInformation(String url, Handler handler, String contentIds) throws IOException {
	// contentIds may hold several ids separated by commas, and only cover is requested as an extra
	// field.
	Map startmap = new HashMap();
	startmap.put("ac", "program");
	startmap.put("f", "getInfos");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("contentids", contentIds);
	startmap.put("otherAttrs", "cover");
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * Sends no ac or f keys; the request is chosen by flag "play" and pid.
 */
public static JSONObject addPlayCount(String url, Handler handler, String contentid) throws IOException{
	Map startmap = new HashMap();
	startmap.put("flag", "play");
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("plat", 32);
	startmap.put("pid", contentid);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * Builds the same parameter set as addPlayCount, so the url is what separates the two calls.
 */
public static JSONObject getPlayCount(String url, Handler handler, String contentid) throws IOException{
	Map startmap = new HashMap();
	startmap.put("flag", "play");
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("plat", 32);
	startmap.put("pid", contentid);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:mobileLivePlayInfo
 方法作用: 获取直播节目地址信息
 参数:@param url
 参数:@param handler
 参数:@param liveId
 参数:@return
 参数:@throws IOException
 */
public static JSONObject mobileLivePlayInfo(String url, Handler handler, String liveId) throws IOException {
	// Uses pcode 1 and ptype 3, unlike the pcode 4 of most other calls.
	Map startmap = new HashMap();
	startmap.put("ac", "play");
	startmap.put("f", "mobiLelivePlayInfo");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("ptype", 3);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 1);
	startmap.put("liveid", liveId);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:mobileLiveAuth
 方法作用: 设置直播权限
 参数:@param url
 参数:@param handler
 参数:@param liveId
 参数:@return
 参数:@throws IOException
 */
public static JSONObject mobileLiveAuth(String url, Handler handler,String liveId) throws IOException {
	// isLive 1 marks a live item, and liveId is sent as contentId.
	Map startmap = new HashMap();
	startmap.put("ac", "user");
	startmap.put("f", "auth");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("isLive", 1);//直播详情传值1
	startmap.put("pcode", 1);
	startmap.put("contentId", liveId);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:mobilePlayInfo
 方法作用: 获取节目地址信息
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@return
 参数:@throws IOException
 */
public static JSONObject mobilePlayInfo(String url, Handler handler, String contentid) throws IOException {
	// freeflag is sent as the string "1".
	Map startmap = new HashMap();
	startmap.put("ac", "play");
	startmap.put("f", "mobilePlayInfo");
	startmap.put("freeflag", "1");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("contentid", contentid);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:downloadInfo
 方法作用: 请求下载根据节目ID
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@return
 参数:@throws IOException
 */
public static JSONObject downloadInfo(String url, Handler handler, String contentid) throws IOException {
	// Asks for the download information of one programme through the actionForMobileMM action.
	Map startmap = new HashMap();
	startmap.put("ac", "actionForMobileMM");
	startmap.put("f", "DownLoadInfo");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("contentid", contentid);
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}
 /**
  * 
  * 方法名称:showLiveInformation
  * 方法作用:获取直播节目详情
  * 参数:@param url
  * 参数:@param handler
  * 参数:@param liveid
  * 参数:@return
  * 参数:@throws IOException
  */
public static JSONObject showLiveInformation(String url, Handler handler, String liveid) throws IOException {

	// Live counterpart of showInformation, keyed by liveid with its own otherAttrs list.
	Map  startmap = new HashMap();
	startmap.put("ac", "program");
	startmap.put("f", "liveinfo");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("liveid", liveid);
	startmap.put("otherAttrs", "categoryName,cpCategoryId,cpColumnId,regionId," 
			+"description,aspect,length,playcount,seriescount,cpfolder,cpfileid,nowseriescount," 
		          +"cgId,gpname,cpColumnId,subcategoryName");
	JSONObject jsonobject = before(url, handler, startmap);
	return jsonobject;
}
/**
 * 向推送服务上报设备唯一标识
 * @param url 
 * @return
 * @throws IOException
 */
public static JSONObject clientPush(String url, String userid,
		String imeiid, Handler handler) throws IOException {
	// Sends userid only when not blank; imeiid and the app id from ProcessUtils are always
	// included.
	Map<String, Object> startMap = new HashMap<String, Object>();
	if (StringUtils.isNotBlank(userid)) {
		startMap.put("userid", userid);
	}
	startMap.put("imeiid", imeiid);
	startMap.put("appid", ProcessUtils.appid);
			
	// Goes through Http.httpRequest instead of before, so this class writes nothing to the text
	// log for it.
	JSONObject jsonobject = Http.httpRequest(url, startMap,false, true);
	return jsonobject;
}

/**
 * 
 方法名称:checkUpdate
 方法作用: 检测版本
 参数:@param url
 参数:@param appName
 参数:@param handler
 参数:@return
 参数:@throws IOException
 */
public static JSONObject checkUpdate(String url, String appName,Handler handler) throws IOException {
	// appName is sent as appname together with the token.
	JSONObject jsonobject;
	Map startmap = new HashMap();
	startmap.put("ac", "update");
	startmap.put("f", "checkUpdate");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("appname", appName);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:addFavourite
 方法作用: 添加收藏
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@param ptype
 参数:@return
 参数:@throws IOException
 */
public static JSONObject addFavourite(String url, Handler handler,
		String contentid, int ptype) throws IOException{
	// Adds a favourite, with ptype sent as contentType.
	JSONObject jsonobject;
	Map startmap = new HashMap();
	startmap.put("ac", "action");
	startmap.put("f", "addfavourite_v2");
	startmap.put("token", getToken(url));
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("pcode", "4");
	startmap.put("contentid", contentid);
	startmap.put("contentType", ptype);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:delFavourite
 方法作用: 取消收藏
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@param ptype
 参数:@return
 参数:@throws IOException
 */
public static JSONObject delFavourite(String url, Handler handler,
		String contentid, int ptype) throws IOException {

	// Mirror of addFavourite, using the delfavourite_v2 action.
	JSONObject jsonobject;
	Map startmap = new HashMap();
	startmap.put("ac", "action");
	startmap.put("f", "delfavourite_v2");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("pcode", 4);
	startmap.put("contentType", ptype);
	startmap.put("contentid", contentid);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:checkFavourite
 方法作用: 检查收藏
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@return
 参数:@throws IOException
 */
public static JSONObject checkFavourite(String url, Handler handler,String contentid) throws IOException {
	// Asks whether contentid is in the user's collection; the reply is returned raw for the caller
	// to read.
	Map startmap = new HashMap();
	JSONObject jsonobject;
	startmap.put("ac", "action");
	startmap.put("f", "checkProgramInCollect");
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("contentid", contentid);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * 
 方法名称:addPlayHistory
 方法作用: 观看历史记录
 参数:@param url
 参数:@param handler
 参数:@param contentid
 参数:@param ptype
 参数:@param playedtime
 参数:@return
 参数:@throws IOException
 */
public static JSONObject addPlayHistory(String url, Handler handler,
		String contentid, int ptype,int playedtime) throws IOException {
	// Stores a play position through addplayed_v2, sending contentId (capital I) where addHistory
	// sends contentid.
	Map startmap = new HashMap();
	JSONObject jsonobject;
	startmap.put("ac", "action");
	startmap.put("f", "addplayed_v2");
	startmap.put("plat", 32);
	startmap.put("contentType", ptype);
	startmap.put("pcode", 4);
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("contentId", contentid);
	startmap.put("playedtime", playedtime);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * contentid is sent under the plural key contentids.
 */
public static JSONObject getPlayHistory(String url, Handler handler,
		String contentid) throws IOException{
	Map startmap = new HashMap();
	JSONObject jsonobject;
	startmap.put("ac", "action");
	startmap.put("f", "playedTime");
	startmap.put("pcode", 4);
	startmap.put("clienttype", CLIENT_TYPE);
	startmap.put("token", getToken(url));
	startmap.put("contentids", contentid);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * Sends no clienttype or pcode; contentid goes under the key contentIds.
 */
public static JSONObject delPlayHistory(String url, Handler handler,
		String contentid, int ptype) throws IOException {
	Map startmap = new HashMap();
	JSONObject jsonobject;
	startmap.put("ac", "action");
	startmap.put("f", "delplayed_v2");
	startmap.put("contentType", ptype);
	startmap.put("token", getToken(url));
	startmap.put("contentIds", contentid);
	jsonobject = before(url, handler, startmap);
	return jsonobject;
}

/**
 * Uses before1, so parameters are posted unchanged and logged under the "param_y" tag.
 */
public static JSONObject game_add(String url, Handler handler, int game_id,String uuin) throws IOException {
	Map startmap = new HashMap();
	JSONObject jsonobject;
	startmap.put("game_id", game_id);
	startmap.put("uuin", uuin);
	jsonobject = before1(url, handler, startmap);
	return jsonobject;
}

}
