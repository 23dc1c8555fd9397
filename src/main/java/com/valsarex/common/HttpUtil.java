/*
 * Runs single HTTP requests through Apache HttpClient, building a new DefaultHttpClient for each
 * call with the given or default timeouts. Failures in post and get are reported to an optional
 * Handler as a message whose Bundle holds "servlet" false. getDomain, testConn and getVersionInfo
 * only return "" or false.
 */
package com.valsarex.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

	/**
	 * 10*60*1000 ms is ten minutes, used for both connecting and reading unless a caller passes
	 * its own values.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 10*60*1000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10*60*1000;

	/**
	 * Non-null params are sent twice, URL-encoded as UTF-8: in the body and in the query
	 * string. {a=1, b=x} gives "url?a=1&b=x", in map iteration order. Returns the body on 200. Any
	 * other status notifies the handler and returns null. An IOException returns "" without
	 * notifying.
	 */
	public static String post(Handler servletHandler, String url,
			Map<String, Object> h_params) {
		String result = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			StringBuffer stringBuffer = new StringBuffer();
			int i = 0;
			if (h_params != null) {
				Set set = h_params.keySet();
				for (Iterator iter = set.iterator(); iter.hasNext();) {
					String key = (String) iter.next();
					// Null values are skipped and i counts only the appended pairs, so the first
					// pair gets no leading "&".
					if (h_params.containsKey(key) && h_params.get(key) != null) {
						String value = h_params.get(key).toString();
						params.add(new BasicNameValuePair(key, value));
						// Encoded here only for the query string; the form entity encodes its own
						// copy of the pairs.
						value = URLEncoder.encode(value, HTTP.UTF_8);
						if (i == 0) {
							stringBuffer.append(key + "=" + value);
						} else {
							stringBuffer.append("&" + key + "=" + value);
						}
						++i;
					}
				}
			}
			HttpPost httpPost = new HttpPost(url);
			// With no non-null params the URL is used unchanged.
			if (stringBuffer != null && stringBuffer.length() > 0) {
				httpPost = new HttpPost(url + "?" + stringBuffer.toString());
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			//连接超时常量
			httpclient.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT); 
			//通信超时常量
			httpclient.getParams().setParameter("http.socket.timeout", DEFAULT_SOCKET_TIMEOUT);			
			try {
				HttpResponse httpResponse = httpclient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
				} else {
					sendMessage(servletHandler);
				}
			} finally {
				// The client exists for this call only, so shutting down its connection manager
				// here releases the connection whether or not execute threw.
				httpclient.getConnectionManager().shutdown();
			}

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}
    
     /**
      * Only spaces become %20; other characters are sent as given. The timeout parameters shadow
      * the class constants. A non-200 status and each caught exception notify the handler and
      * return "".
      */
     public String get(Handler servletHandler,String url,int DEFAULT_CONNECTION_TIMEOUT, int DEFAULT_SOCKET_TIMEOUT ) {
    	String result="";
    	 String urls = url.replaceAll(" ", "%20");
 		HttpGet httpGet=new HttpGet(urls);
		 HttpClient httpclient1 = new DefaultHttpClient();
		//连接超时常量
		 httpclient1.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
		 //通信超时常量
		 httpclient1.getParams().setParameter("http.socket.timeout", DEFAULT_SOCKET_TIMEOUT);
		 try {
			HttpResponse httpResponse = httpclient1.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				 result = EntityUtils.toString(httpResponse.getEntity()); 
			}else {
				sendMessage(servletHandler);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			sendMessage(servletHandler);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			sendMessage(servletHandler);
		}catch (IOException e) {
			e.printStackTrace();
			sendMessage(servletHandler);
		} finally {
			httpclient1.getConnectionManager().shutdown();
		}
		return result;
    }
    
	/**
	 * Does nothing for a null handler; the message is obtained from, and sent to, the same
	 * handler.
	 */
	private static void sendMessage(Handler messageHandler) {
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("servlet", false);
			msg.setData(b);
			messageHandler.sendMessage(msg);
		}
	}

	private static void sendMessageOk(Handler messageHandler, String msgstr) {
		if (messageHandler != null) {
			Message msg = messageHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("servlet", true);
			b.putString("response", msgstr);
			msg.setData(b);
			messageHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 根据url连接以后，返回响应内容.
	 * 如果连接失败，返回空字符串.
	 * @param url 请求的url
	 * */
	public  String getDomain(String url){
		String result="";
		HttpGet httpGet=new HttpGet(url);
		 HttpClient httpclient1 = new DefaultHttpClient();;
		//连接超时常量
		 httpclient1.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
		 //通信超时常量
		 httpclient1.getParams().setParameter("http.socket.timeout", DEFAULT_SOCKET_TIMEOUT);
		 try {
				HttpResponse httpResponse = httpclient1.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					 result = EntityUtils.toString(httpResponse.getEntity()); 
				}
			} catch (Exception e) {
			}
			return result;
	}
	
	
	/**
	 * 测试网络是否连通.
	 * @param url 请求的URL
	 * */
	public boolean testConn(String url,int DEFAULT_CONNECTION_TIMEOUT, int DEFAULT_SOCKET_TIMEOUT){
		boolean result=false;
		HttpGet httpGet=new HttpGet(url);
		 HttpClient httpclient1 = new DefaultHttpClient();
		//连接超时常量
		 httpclient1.getParams().setParameter("http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
		 //通信超时常量
		 httpclient1.getParams().setParameter("http.socket.timeout", DEFAULT_SOCKET_TIMEOUT);
		 try {
			HttpResponse httpResponse = httpclient1.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("HttpUtil", "test link error");
		} finally {
			httpclient1.getConnectionManager().shutdown();
		}
		return result;
		
	}
	
     /**
      * Same as the four-argument get, with the ten-minute timeouts.
      */
     public String get(Handler servletHandler,String url ) {
		return get(servletHandler, url, DEFAULT_CONNECTION_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
    }
	
	/**
	 * Static and silent: a non-200 status or any exception returns "", and nothing is logged.
	 */
	public  static String getVersionInfo(String url) {
		String result = "";
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();

		// 连接超时常量
		httpclient.getParams().setParameter(
				"http.connection.timeout", DEFAULT_CONNECTION_TIMEOUT);
		// 通信超时常量
		httpclient.getParams().setParameter("http.socket.timeout",
				DEFAULT_SOCKET_TIMEOUT);
		try {
			HttpResponse httpResponse = httpclient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
			}

		} catch (Exception e) {
		}
		return result;

	}
	
}
