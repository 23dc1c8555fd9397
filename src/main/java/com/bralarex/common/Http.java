/*
 * Wraps Apache HttpClient for JSON APIs. httpRequest builds a GET query or a multipart POST from a
 * parameter map and executes it. resultJSON then turns the reply into a JSONObject, with errors
 * and non-JSON bodies reported under "exceptionMessage". Each call uses either one lazily created
 * shared client (keySession true) or a fresh client that is shut down after the reply is read. The
 * ...ToSH variants first call sign, which adds device, app, time and an MD5 signature to the map.
 * DOWNLOAD returns a raw response stream, and while debug is true each httpRequest logs its timing
 * and result via LogToTXT.
 */
package com.bralarex.common;

import com.valsarex.common.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class Http {
	
	public static final boolean debug = true;// 调试状态
	/**
	 * 500000 ms is 500 seconds; SO_TIMEOUT below is 600 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 500000;// 连接超时（毫秒）
	private static HttpClient httpClient;
	private static final int SO_TIMEOUT = 600000;// 读取超时（毫秒）

	/**
	 * Builds an HTTP/1.1 client with a thread-safe connection manager, so one instance can serve
	 * concurrent requests, for plain http on port 80 and https on 443; timeouts are added later by
	 * init.
	 */
	private static HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

		return new DefaultHttpClient(conMgr, params);
	}

	// 多参
	public static Map<String, Object> initParams() {
		return new HashMap<String, Object>();
	}

	/** 创建并保存共享的HttpClient */
	private static HttpClient initOnly() {
		// Created on first use and then kept, so requests with keySession true reuse its
		// connections and cookie store.
		if (httpClient == null) {
			httpClient = init();
		}
		return httpClient;
	}

	/**
	 * 初始化HttpClient请求设置
	 * 
	 * @return
	 */
	private static HttpClient init() {
		// Every call builds a new client; the caller owns it and must shut its connection manager
		// down.
		HttpClient httpClient = createHttpClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		return httpClient;
	}

	/**
	 * 基本请求方法
	 * 
	 * @param url
	 * @param params
	 * @param keySession
	 * @param isPost
	 * @return
	 */
	public static JSONObject httpRequest(String url, Map<String, Object> params, Boolean keySession, Boolean isPost) {
		HttpClient httpClient;
		// keySession is unboxed here, so it and isPost must not be null.
		if (keySession) {
			httpClient = initOnly();
		} else {
			httpClient = init();
		}

		String msg = null;
		HttpResponse httpResponse = null;
		Date begin = new Date();
		StringBuffer getUrlString = new StringBuffer(url);

		StringBuffer paramString = new StringBuffer("");
		// Null and blank values are skipped and the rest URL-encoded, e.g. {a:"x y", b:" "} yields
		// "a=x+y". HashMap gives no fixed key order.
		if (params != null && params.size() > 0) {
			for (String key : params.keySet()) {

				Object value = params.get(key);
				if (value != null && !value.toString().trim().equals("")) {
					paramString.append(key);
					paramString.append("=");
					paramString.append(encode(value));
					paramString.append("&");
				}
			}

			// Every appended pair ends with '&', so dropping the last char removes exactly that
			// separator.
			if (paramString.length() > 1) {// 去掉字符串末尾的&
				paramString.deleteCharAt(paramString.length() - 1);
			}
		}

		if (paramString.length() > 0) {
			getUrlString.append("?").append(paramString);
		}

		try {
			if (isPost) {

				// POST sends params as multipart parts to the bare url; paramString only feeds GET
				// and the log. Unlike the query, blank strings are still sent here, and a File
				// that does not exist is dropped.
				HttpPost httpPost = new HttpPost(url);
				MultipartEntity mpEntity = new MultipartEntity();
				if (params != null && params.size() > 0) {
					for (Map.Entry<String, Object> entry : params.entrySet()) {
						if (entry.getValue() != null && entry.getValue() instanceof File) {
							File file = (File) entry.getValue();
							if (file != null && file.exists()) {
								FileBody fileBody = new FileBody(file);
								mpEntity.addPart(entry.getKey(), fileBody);
							}
						} else {
							if (entry.getValue() != null) {
								StringBody stringBody = new StringBody(entry.getValue().toString(), Charset.forName(HTTP.UTF_8));
								mpEntity.addPart(entry.getKey(), stringBody);
							}

						}
					}
				}

				httpPost.setEntity(mpEntity);
				httpResponse = httpClient.execute(httpPost);
			} else {
				HttpGet httpGet = new HttpGet(getUrlString.toString());
				httpResponse = httpClient.execute(httpGet);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The error text is passed on so resultJSON skips the response and returns it as
			// exceptionMessage.
			msg = "异常：" + e.getMessage();
		}
		JSONObject outTemp = resultJSON(msg, httpResponse);
		// Shutdown waits until resultJSON has read the body, since closing the fresh client first
		// would cut the stream.
		if (!keySession) {
			httpClient.getConnectionManager().shutdown();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date end = new Date();
		if (debug) {
			LogToTXT.writeToLog("接口地址：" + url, "请求参数：" + paramString.toString(), "请求开始时间：" + format.format(begin), "请求结束时间：" + format.format(end),
					"所耗时间：" + (end.getTime() - begin.getTime()) + "毫秒", "接口获得内容：" + (outTemp == null ? "null" : outTemp.toString()),
					"---------------------------------------------");
		}

		return outTemp;
	}

	private static String encode(Object value) {
		try {
			return URLEncoder.encode(value.toString(), HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			return value.toString();
		}
	}

	public static JSONObject POST(String url, Map<String, Object> params) {
		return httpRequest(url, params, false, true);
	}

	public static JSONObject GET(String url, Map<String, Object> params) {
		return httpRequest(url, params, false, false);
	}

	public static InputStream DOWNLOAD(String url) {
		// The client is left open on success because the returned stream reads through its
		// connection; the caller must close that stream.
		HttpClient client = init();
		HttpGet get = new HttpGet(url);
		InputStream inputStream = null;
		try {
			HttpResponse response = client.execute(get);
			int code = response.getStatusLine().getStatusCode();
			// Any status other than 200 gives null, as do a missing entity and any exception.
			if (code != HttpStatus.SC_OK || code == HttpStatus.SC_NOT_FOUND) {
				inputStream = null;
				client.getConnectionManager().shutdown();
			} else {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					inputStream = entity.getContent();
				}
			}
		} catch (Exception e) {
			get.abort();
			client.getConnectionManager().shutdown();
		}

		return inputStream;
	}

	private static JSONObject resultJSON(String msg, HttpResponse httpResponse) {

		// msg is non-null only when the request failed, so the response is parsed only on success.
		if (msg == null) {
			try {
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Newlines and the spaces after them are stripped, so a pretty-printed body
					// becomes one line and the whole-body patterns below can match with '.'.
					msg = EntityUtils.toString(httpResponse.getEntity()).replaceAll("\\n *", "");

					// A body that is one {...} object is parsed as is; a top-level [...] array is
					// wrapped as {"list": [...]}. Any other 200 body falls through and is returned
					// as the exceptionMessage text.
					if ("".equals(msg.replaceAll("^ *\\{.*\\} *$", ""))) {
						return new JSONObject(msg);
					} else if ("".equals(msg.replaceAll("^ *\\[.*\\] *$", ""))) {
						Map<String, Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("list", new JSONArray(msg));
						return new JSONObject(jsonMap);
					}

				} else {
					// Non-200 statuses become their code, e.g. "404", and the unread body is
					// consumed to release the connection.
					msg = String.valueOf(httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getEntity() != null) {
						httpResponse.getEntity().consumeContent();
					}
				}
			} catch (ConnectTimeoutException cte) {
				// ConnectTimeoutException extends IOException, so it must be caught before the
				// IOException clause; both produce the same prefixed message.
				msg = "异常：" + cte.getMessage();
			} catch (IOException ioe) {
				msg = "异常：" + ioe.getMessage();
			} catch (JSONException je) {
				msg = "异常：" + je.getMessage();
			}

		}

		// Failures, non-200 codes and non-JSON bodies all end here as {"exceptionMessage": msg}.
		Map<String, Object> jsonMap = new HashMap<String, Object>();
		jsonMap.put("exceptionMessage", msg);
		return new JSONObject(jsonMap);
	}

	/**
	 * 基本请求方法
	 * 
	 * @param url
	 * @param params
	 * @param keySession
	 * @param isPost
	 * @return
	 */
	public static JSONObject httpRequestToSH(String url, Map<String, Object> params, Boolean keySession, Boolean isPost) {
		// sign adds entries to params, so the map must be non-null and mutable.
		sign(params);
		return httpRequest(url, params, keySession, isPost);
	}

	public static JSONObject httpPostToSH(String url, Map<String, Object> params) {
		sign(params);
		return httpRequest(url, params, false, true);
	}

	public static JSONObject httpGetToSH(String url, Map<String, Object> params) {
		sign(params);
		return httpRequest(url, params, false, false);
	}

	/**
	 * Adds devid and appid, then signs every entry by ascending key. For example, {b:2, a:1} gives
	 * "a=1&appid=…&b=2&devid=…&time=<yyyyMMddHHmmss>&" followed by ProcessUtils.key. Its MD5 hex
	 * is stored as "sign" along with that same time.
	 */
	public static void sign(Map params) {
		params.put("devid", ProcessUtils.devid);
		params.put("appid", ProcessUtils.appid);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(new Date());
		// 将map变成存放Map.Entry的集合
		Set set = params.entrySet();
		Iterator iter = set.iterator();
		List<Map.Entry<String, Object>> maps = new ArrayList<Map.Entry<String, Object>>();
		while (iter.hasNext()) {
			Map.Entry mp = (Map.Entry) iter.next();
			maps.add(mp);
		}

		// 生成一个比较器
		Comparator<Map.Entry<String, Object>> valueComparator = new Comparator<Map.Entry<String, Object>>() {
			// 升序排序
			public int compare(Map.Entry<String, Object> mp1, Map.Entry<String, Object> mp2) {
				// String.compareTo sorts by UTF-16 code, so uppercase keys come before lowercase
				// ones.
				return mp1.getKey().compareTo(mp2.getKey());
			}
		};

		// 排序
		Collections.sort(maps, valueComparator);

		StringBuffer stringBuffer = new StringBuffer();
		for (Map.Entry entry : maps) {
			// Values are raw toString output, not URL-encoded; a null value appears as "null". A
			// time or sign left from an earlier call on the same map is included too.
			stringBuffer.append(entry.getKey() + "=" + entry.getValue() + "&");
		}
		stringBuffer.append("time=" + dateString + "&");
		stringBuffer.append(ProcessUtils.key);

		// The same dateString is stored so the receiver sees the time that was signed.
		params.put("time", dateString);
		params.put("sign", md5(stringBuffer.toString()));
	}

	/**
	 * 将字符串转成MD5值
	 * 
	 * @param string
	 * @return
	 */
	public static String md5(String string) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String s = null;
		// Null or empty input returns null rather than a digest.
		if ("".equals(string) || string == null) {
			return s;
		}
		// getBytes uses the platform default charset, so non-ASCII text hashes by that encoding.
		byte[] btInput = string.getBytes();
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 使用MD5完成摘要计算
		md5.update(btInput);
		// 获得摘要
		byte[] m = md5.digest();

		// 把摘要转换成十六进制的字符串形式
		StringBuilder sb = new StringBuilder(m.length * 2);
		for (int i = 0; i < m.length; i++) {
			// Each byte becomes two lowercase hex digits, high nibble first: byte 0x3C gives "3c",
			// and -1 masked to 0xF0 >>> 4 = 15 gives "ff"; 16 bytes make 32 chars.
			sb.append(hexDigits[(m[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[m[i] & 0xf]);
		}
		s = sb.toString();
		return s;

	}

}
