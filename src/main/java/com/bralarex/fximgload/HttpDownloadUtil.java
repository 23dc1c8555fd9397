/*
 * Opens an HTTP connection to the given address with a 5-second connect timeout and a 6-second
 * read timeout, then returns the response body stream. Each call writes the request's start time,
 * end time, elapsed milliseconds and reported length to LogToTXT. The method returns null when any
 * step throws, and the caller owns the returned stream and must close it.
 */
package com.bralarex.fximgload;

import com.bralarex.common.LogToTXT;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件获取工具类
 * 使用系统中的HttpUrlConnection组件进行文件下载,
 * 为各种图片加载类提供支持
 */
public class HttpDownloadUtil {
	/**
	 * 请求连接超时时间
	 */
	public static final int CONNECTION_TIMEOUT = 5000;
	/**
	 * 请求数据超时时间
	 */
	private static final int SO_TIMEOUT = 6000;

	/**
	 * 下载文件
	 * 
	 * @param url
	 *            需要下载的文件地址
	 * @return InputStream
	 */
	public static InputStream DOWNLOAD(String url) {
		Date start = new Date();
		InputStream in = null;
		int length = 0;
		try {
			URL conn_url = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) conn_url
					.openConnection();
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(SO_TIMEOUT);
			// Requesting identity encoding keeps the body uncompressed, so the reported content
			// length matches the bytes the stream delivers.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			// This is -1 when the server sends no length, and the log then shows a failure even if
			// the stream opened.
			length = connection.getContentLength(); // 返回文件的长度(如果已知)
			in = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure before getInputStream leaves in as null, so callers must handle a null
			// result.
			length = 0;
		}
		Date end = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		LogToTXT.writeToLog("下载图片地址：" + url, "请求开始时间：" + sdf.format(start),
				"请求结束时间：" + sdf.format(end), "所耗时间："
						+ (end.getTime() - start.getTime()) + "毫秒",
				"接口获得内容："
						+ (length > 0 ? "下载成功：" + length + "b"
								: "下载失败：0b"),
				"---------------------------------------------");
		return in;
	}
}
