package com.bralarex.common;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Request log: each call appends its lines to kanku/log.txt on external storage (and to logcat).
 * Nothing is written when the storage is not mounted; write errors are ignored.
 */
public class LogToTXT {

	private static final String TAG = "LogToTXT";

	public static synchronized void writeToLog(String... lines) {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		Log.i(TAG, sb.toString());
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		Writer writer = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "kanku");
			dir.mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "log.txt"), true), "UTF-8");
			writer.write(sb.toString());
		} catch (Exception e) {
			Log.w(TAG, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
