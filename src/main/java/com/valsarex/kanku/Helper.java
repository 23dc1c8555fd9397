package com.valsarex.kanku;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bralarex.common.Http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the games page: the device id, the installed packages, and the download
 * counter of the games store (R.string.app_store_url).
 */
public class Helper {

	public static String DeviceId;

	/** Installed packages by package name. */
	public static Map<String, PackageInfo> InstallPackages = new HashMap<String, PackageInfo>();

	private static String storeUrl;

	public static void QueryPackages(Context context) {
		storeUrl = context.getString(R.string.app_store_url);
		Map<String, PackageInfo> packages = new HashMap<String, PackageInfo>();
		List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : list) {
			packages.put(info.packageName, info);
		}
		InstallPackages = packages;
	}

	/**
	 * Sizes in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB".
	 */
	public static String getHumanReadableSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		String[] units = { "KB", "MB", "GB" };
		double size = bytes / 1024.0;
		int unit = 0;
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(java.util.Locale.US, "%.1f %s", size, units[unit]);
	}

	/**
	 * Tells the store, in the background, that this device downloaded the app.
	 */
	public static void UpdateDownload(final String appId) {
		if (storeUrl == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = Http.initParams();
				params.put("ac", "download");
				params.put("id", appId);
				params.put("deviceid", DeviceId);
				Http.httpPostToSH(storeUrl, params);
			}
		}).start();
	}
}
