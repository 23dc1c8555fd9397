/*
 * Sends a multipart/form-data POST by hand over HttpURLConnection and turns the reply into a
 * JSONObject. Each non-null parameter becomes one part; file parts are copied in 8 KB blocks while
 * the bytes sent are counted for the speed report. Every outcome, failures included, returns an
 * object rather than throwing.
 */
package com.valsarex.common.utils;

import com.valsarex.common.CommonActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multipart POST with upload progress: File values are sent as file parts, other non-null values
 * as text; the listener hears the speed in KB/s about once a second.
 */
public class HttpUpload {

	/**
	 * Ten minutes for both connecting and reading, so large files are not cut off mid-transfer.
	 */
	private static final int TIMEOUT = 10 * 60 * 1000;

	/**
	 * The reply as JSON: an object as it is, an array as {"list":[...]}; anything else, a failed
	 * status or an error gives {"exceptionMessage": ...}.
	 */
	public static JSONObject UPLOAD(String url, Map<String, Object> params, CommonActivity.OnUpLoadListener listener) {
		String msg;
		try {
			// A random boundary is unlikely to occur inside any part's data.
			String boundary = UUID.randomUUID().toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Chunked streaming sends the body as it is written instead of buffering all of it to
			// learn its length, so the byte count follows the network.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			long second = System.currentTimeMillis();
			// Counts file bytes only, and carries over from one file to the next until a report
			// resets it.
			int sent = 0;
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					if (value == null) {
						continue;
					}
					out.write(("--" + boundary + "\r\n").getBytes("UTF-8"));
					if (value instanceof File) {
						File file = (File) value;
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								sent += len;
								long now = System.currentTimeMillis();
								if (now - second >= 1000) {
									if (listener != null) {
										// Bytes over the elapsed window scaled to KB/s: 2,621,440
										// bytes over 1250 ms gives 2048.
										listener.uploadSpeed((int) (sent * 1000L / (now - second) / 1024));
									}
									second = now;
									sent = 0;
								}
							}
						} catch (Exception e) {
							conn.disconnect();
							throw e;
						} finally {
							in.close();
						}
					} else {
						out.write(("Content-Disposition: form-data; name=\"" + entry.getKey()
								+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
						out.write(value.toString().getBytes("UTF-8"));
					}
					// Every part ends with CRLF before the next boundary; the closing boundary
					// adds "--".
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				String text = body.toString("UTF-8").trim();
				if (text.startsWith("{")) {
					return new JSONObject(text);
				} else if (text.startsWith("[")) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("list", new JSONArray(text));
					return new JSONObject(map);
				}
				// A 200 reply that is neither an object nor an array becomes the message, as a
				// non-200 code does.
				msg = text;
			} else {
				msg = String.valueOf(code);
			}
			conn.disconnect();
		} catch (Exception e) {
			// The message is a fixed label followed by the exception's message.
			msg = "异常：" + e.getMessage();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("exceptionMessage", msg);
		return new JSONObject(map);
	}
}
