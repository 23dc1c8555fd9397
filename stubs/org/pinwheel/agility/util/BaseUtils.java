// Replacement for org.pinwheel.agility (unavailable): assorted helpers.
package org.pinwheel.agility.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.SparseArray;
import android.view.View;

import java.util.Locale;

public final class BaseUtils {

    private BaseUtils() {
    }

    /**
     * @return the integer in text (surrounding blanks allowed), or def when there is none
     */
    public static int string2Int(String text, int def) {
        if (text == null) {
            return def;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Finds a child of an adapter's item view once and keeps it in the item view's tag, so a
     * recycled item view needs no second lookup.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getViewByHolder(View convertView, int id) {
        SparseArray<View> holder;
        Object tag = convertView.getTag();
        if (tag instanceof SparseArray) {
            holder = (SparseArray<View>) tag;
        } else {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View view = holder.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            if (view != null) {
                holder.put(id, view);
            }
        }
        return (T) view;
    }

    /**
     * @return the size with its unit, for example "512B", "12KB", "1.5MB", "2.0GB"
     */
    public static String longSizeToStr(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return size / 1024 + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024f * 1024f * 1024f));
    }

    /**
     * @return the Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff", or "" when it cannot be read
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac.toLowerCase(Locale.US);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return this app's versionCode, or 0 when unknown
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
