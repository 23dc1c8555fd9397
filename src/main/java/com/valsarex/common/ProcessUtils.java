/*
 * Groups static helpers: running a Runnable on a new thread behind one shared wait dialog,
 * building signed request parameters, MD5 hashing, choosing storage folders and reading phone
 * identifiers. getPamrams adds the id fields and the result of a GetTime task to a map, signs the
 * result of orderMapByKey plus the time and key with md5, and leaves the last signed text in s1
 * and s2. The storage helpers look at the folders next to the external storage directory, and they
 * return null when storage is not mounted.
 */
package com.valsarex.common;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.custom.WaitDialog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class ProcessUtils {

    public final static int DIALOG_WAIT = 1;
    public final static int DIALOG_WAIT_TOAST = 2;

    /**
     * There is one dialog for the whole process. Each showProgressDialog call replaces the
     * previous dialog, and closeProgressDialog dismisses it but keeps the reference.
     */
    private static Dialog progressDialog;

    /**
     * A dialog is shown only for DIALOG_WAIT with a non-null message. Any other type,
     * DIALOG_WAIT_TOAST included, just starts the thread. The dialog is not closed here, so the
     * runnable or its caller has to close it.
     */
    public static void excute(CommonActivity activity, int type, String msg, Runnable runnable) {
        if (type == DIALOG_WAIT) {
            if (msg != null) activity.showProgressDialog(msg);
        }
        new Thread(runnable).start();
    }

    private static AssetManager getAssets() {
        return null;

    }

    /**
     * Same as the CommonActivity overload, but it uses the shared static dialog, so the work
     * should end with closeProgressDialog.
     */
    public static void excute(Context activity, int type, String msg, Runnable runnable) {
        if (type == DIALOG_WAIT) {
            if (msg != null) showProgressDialog(activity, msg);
        }
        new Thread(runnable).start();
    }

    public static void showProgressDialog(Context mContext, String msg) {
        // The old dialog is dismissed first, so two calls never leave two dialogs on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = WaitDialog.show(mContext, msg, true, true);
        } else {
            progressDialog = WaitDialog.show(mContext, msg, true, true);
        }
        progressDialog.setCancelable(true);
    }

    public static void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * These values are static and mutable, and are read by getPamrams on each call. The key is
     * only appended to the signed text and is never put into the map.
     */
    public static String devid = "YOUR_DEV_ID";

    public static String appid = "YOUR_APP_ID";

    public static String key = "YOUR_SIGN_KEY";

    public static String channelId = "000130150101000";

    /**
     * s1 and s2 are overwritten by every successful getPamrams call. s1 is the signed text without
     * the trailing key, and s2 is the time value alone.
     */
    public static String s1 = null;

    public static String s2 = null;

    /**
     * The map passed in is changed in place and also returned. The signed text is the sorted
     * pairs, then "&time=" and the time, then "&" and the key; sign is the md5 of that text. For
     * example, for the sorted pairs P and time 123, the signed text is "P&time=123&K". s1 becomes
     * "P&time=123", and s2, taken 6 characters past the last "&" to skip "&time=", becomes "123".
     */
    public static Map getPamrams(Map map) {
        GetTime getTime = new GetTime();
        map.put("devid", devid);
        map.put("appid", appid);
        map.put("channelid", channelId);
        String string = null;
        try {
            // If fetching the time is interrupted or fails, string stays null and neither sign nor
            // time is added. The pool lets this wait also inside another task's doInBackground,
            // where the serial default executor would queue it behind the waiting task for ever.
            string = orderMapByKey(map) + "&time=" + getTime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get() + "&" + key;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        if (string != null && !string.equals("")) {
            map.put("sign", md5(string));
            s1 = string.substring(0, string.lastIndexOf("&"));
            Log.i("time_s", s1);
            s2 = s1.substring(s1.lastIndexOf("&") + 6, s1.length());
            // Time is added after the signature has been computed, so it is not one of the sorted
            // pairs in the signed text. It appears only through the explicit "&time=" part.
            map.put("time", s2);
            Log.i("time_param", String.valueOf(map.get("time")));
        }


        return map;
    }

    public static Map<String, Object> put(String str, Object o) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(str, o);
        return map;
    }

    /**
     * 将map中的对像按key排序并拼接成特定的字符串
     *
     * @param map
     * @return
     */
    public static String orderMapByKey(Map map) {
        Set set = map.entrySet();
        Iterator iterator = set.iterator();
        List<Map.Entry<String, Object>> maps = new ArrayList<Map.Entry<String, Object>>();
        for (; iterator.hasNext(); ) {
            Map.Entry<String, Object> me = (Map.Entry<String, Object>) iterator.next();
            maps.add(me);
        }
        Collections.sort(maps, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> mp1, Map.Entry<String, Object> mp2) {
                return mp1.getKey().compareTo(mp2.getKey());
            }
        });
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry map1 : maps) {
            // The position check decides which pair has no leading "&". Keys in a map are
            // distinct, so only the first entry is at index 0.
            if (maps.indexOf(map1) == 0) {
                stringBuffer.append(map1.getKey() + "=" + map1.getValue());
            } else {
                stringBuffer.append("&" + map1.getKey() + "=" + map1.getValue());
            }
        }
        return stringBuffer.toString();

    }

    private static final char HEX_DIGITS[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 计算的md5
     *
     * @param s
     * @return
     */
    public static String md5(String s) {
        if (s != null && s != "") {
            MessageDigest msg = null;
            try {
                msg = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            msg.update(s.getBytes());
            byte[] messageDigest = msg.digest();
            StringBuilder hexString = new StringBuilder(
                    messageDigest.length * 2);
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(HEX_DIGITS[(messageDigest[i] & 0xf0) >>> 4]);
                hexString.append(HEX_DIGITS[messageDigest[i] & 0x0f]);
            }
            return hexString.toString();
        }
        return null;

    }

    /**
     * Only prints a divider line; the activity argument is not used.
     */
    public static void init(CommonActivity activity) {
        System.out.println("--------------------------------------");
    }

    /**
     * 获取下载缓存目录
     *
     * @return
     */
    public static File sdcard() {
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
        }

        return file;
    }

    /**
     * 获取最大的SDCARD
     *
     * @return
     */
    public static File maxSdcard() {
        // Looks at the siblings of the external storage directory, skips those that are not both
        // readable and writable, and keeps the one with the most free space. Because of >=, a tie
        // goes to the later entry. If none qualify, the external storage directory itself is
        // returned.
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = Environment.getExternalStorageDirectory();
            File parentFile = file.getParentFile();
            File[] files = parentFile.listFiles();
            if (files == null) files = new File[0];
            long freeL = 0;
            File maxFile = null;
            for (File f : files) {
                long fs = f.getFreeSpace();
                if( !f.canRead() || !f.canWrite()) continue;
                if (maxFile == null) {
                    maxFile = f;
                    freeL = fs;
                } else if (fs >= freeL) {
                    maxFile = f;
                    freeL = fs;
                }
            }
            if(maxFile != null) file = maxFile;
        }
        return file;
    }

    /**
     * 获取目前存储位置或最大的SDCARD,并会检查下载文件夹是否存在
     *
     * @return
     */
    public static File getDownloadFile() {
        // When storage is not mounted, maxSdcard returns null and the external storage directory
        // is used anyway. The folder is created if it is missing, but the result of mkdirs is not
        // checked.
        File file = ProcessUtils.maxSdcard();
        if (file == null) file = Environment.getExternalStorageDirectory();

        File downloadPath = new File(file.getPath() + File.separator + "kanku" + File.separator + "Download" + File.separator);
        if (!downloadPath.exists()) {
            downloadPath.mkdirs();
        }
       return downloadPath;
    }

    /**
     * 获取存在的SDCARD
     *
     * @return
     */
    public static List<File> sdcards() {
        // Returns null when storage is not mounted. Otherwise it returns a list, possibly empty,
        // of the readable and writable siblings of the external storage directory.
        List<File> files = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           File mRecAudioPath = Environment.getExternalStorageDirectory();
            File parentFile = mRecAudioPath.getParentFile();
            File[] fs = parentFile.listFiles();
            if (fs == null) fs = new File[0];
            files = new ArrayList<File>();
            for (File f : fs) {
                if( !f.canRead() || !f.canWrite()) continue;
                files.add(f);
            }
        }
        return files;
    }

    /**
     * 得到IMSI
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        // Reading the IMSI with getSubscriberId needs the phone-state permission, and the value
        // can be null when it is not available.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = mTelephonyMgr.getSubscriberId();
        return imsi;
    }

    /**
     * 得到IMEI
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        // Reading the IMEI with getDeviceId needs the phone-state permission, and the value can be
        // null on devices that have no telephony identifier.
        TelephonyManager mTelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = mTelephonyMgr.getDeviceId();
        return imei;
    }

}
