package com.bralarex.fximgload;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of downloaded images, one file per url (named by the url's hash) in the app's cache
 * directory.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Activity activity) {
		cacheDir = new File(activity.getCacheDir(), "fximgload");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * The cached file of url (which may not exist yet).
	 */
	public File getFromFileCache(String url) {
		return new File(cacheDir, String.valueOf(url == null ? 0 : url.hashCode()));
	}

	/**
	 * A stream of the cached file, or null when url is not cached.
	 */
	public InputStream getInputStreamFromFileCache(String url) {
		File file = getFromFileCache(url);
		try {
			return file.exists() && file.length() > 0 ? new FileInputStream(file) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Copies the stream into the cache file of url and closes it; a null stream is ignored.
	 */
	public void addToFileCache(String url, InputStream in) {
		if (in == null) {
			return;
		}
		File file = getFromFileCache(url);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (Exception e) {
			file.delete();
		} finally {
			try {
				in.close();
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public void removeFileCache(String url) {
		getFromFileCache(url).delete();
	}

	public void clearCache() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
