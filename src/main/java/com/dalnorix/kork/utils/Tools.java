/*
 * Static helpers shared across the app: time-zone and date text, network and process checks,
 * device identity, file copying and sizing, episode navigation over MediaParams, channel lookup in
 * the installed package, and number, size and version formatting. getUniqueId keeps the device id
 * in a static field and a preference. It builds a new id in internalDeviceId, which falls back
 * from the telephony id to the MAC address (getMacAddress, then getMacAddress2), then ANDROID_ID,
 * then Build.SERIAL. Several methods read App.instance, so they need the application object to
 * exist before they run. Most failures are caught and turned into a default such as null, "", 0,
 * -1 or a fallback string, not thrown to the caller.
 */
package com.dalnorix.kork.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalnorix.kork.App;
import com.dalnorix.kork.player.mvp.bean.EpisodeList;
import com.dalnorix.kork.player.mvp.bean.MediaParams;
import com.dalnorix.library.dlna.DeviceInfo;
import com.valsarex.kanku.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.pinwheel.agility.util.BaseUtils;
import org.pinwheel.agility.util.ex.StringUtils;

public class Tools {

    /**
     * In-memory cache for getUniqueId, shared by the whole process and not locked; an empty value
     * means the preference has not been read yet.
     */
    private static String device_id = "";
    /**
     * Cache for getMacAddress; once it holds a non-empty value, later calls return it without
     * reading the system again.
     */
    private static String macId = "";

    /**
     * Preference key under which getUniqueId stores the id, so the same id is returned after a
     * restart.
     */
    private static final String TAG_DEVICE_ID = "phone_device_id";

    /**
     * 获取当前时区相对GMT的小时数
     */
    public static String getTimeZone() {
        // daylight=false with SHORT style in Locale.US asks for the standard-time offset name, and
        // the minutes part is dropped: an offset of +05:30 gives "5", and -03:00 gives "-3".
        TimeZone zone = TimeZone.getDefault();
        String str = zone.getDisplayName(false, TimeZone.SHORT, Locale.US);
        try {
            // Expects a short name such as "GMT+08:00": skipping "GMT" and the sign leaves "08",
            // and leading zeros are then stripped to give "8". Any name that does not fit this
            // pattern throws and falls back to "8". A negative sign is kept in front.
            String sign = str.charAt(str.indexOf("GMT") + 3) == '-' ? "-" : "";
            str = str.substring(str.indexOf("GMT") + 4, str.indexOf(":"));
            while (str.charAt(0) == '0') {
                str = str.substring(1);
            }
            str = sign + str;
        } catch (Exception e) {
            str = "8";
        }
        return str;
    }

    /**
     * 转换时间为：几时几分
     */
    public static String convertHourOfDay(String timeStr) {
        String result = "";
        Date date;
        try {
            // Only hour and minute reach the output, so a six-digit input such as "143005" gives
            // "14:30"; input that fails to parse gives "".
            date = new SimpleDateFormat("HHmmSS", Locale.CHINA).parse(timeStr);
        } catch (Exception e) {
            return result;
        }
        result = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        return result;
    }

    /**
     * 转换时间为：几月几号，当天则返回"今天"
     */
    public static String convertWeekOfDay(String timeStr) {
        // The same formatter parses the input and formats the current day, so both sides of the
        // "today" test below use the same pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.PRC);
        Date date;
        String result = "";
        try {
            date = format.parse(timeStr);
        } catch (Exception e) {
            return result;
        }
        // The raw input string is compared with today's formatted date, so only an exact
        // eight-digit yyyyMMdd string can match. Any other parseable input gets month and day
        // separated by a dot.
        if ((format.format(new Date()).equals(timeStr))) {
            result = App.instance.getResources().getString(R.string.txt_today);
        } else {
            result = new SimpleDateFormat("MM.dd", Locale.PRC).format(date);
        }
        return result;
    }

    /**
     * 获取语言
     */
    public static String getLanguage() {
        // Fixed language code, returned whatever the device locale is.
        return "uyg";
    }

    /**
     * Returns false for a null context, for no active network, or when any exception is thrown;
     * otherwise it returns the availability flag of the active network.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                // Any exception is reported as not connected.
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (null != networkInfo)
                    return networkInfo.isAvailable();
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * 把输入法隐藏
     *
     * @param context
     * @param anchor 输入法当前获取焦点的view
     */
    public static void hideSoftInput(Context context, View anchor) {
        // Both arguments must be non-null. The anchor only supplies the window token, and the flag
        // 0 hides the keyboard without extra conditions.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(anchor.getWindowToken(), 0);
    }

    /**
     * Looks only at the type of the active network, not whether it is available. Unlike
     * isNetworkConnected, exceptions from the system service are not caught here.
     */
    public static boolean isWifiType(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (null != networkInfo) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 通过路径获取byte数组
     *
     * @param filePath
     * @return
     */
    public static byte[] getBytes(String filePath) {
        // Reads the whole file into memory in 1 KB chunks and returns null if the file can't be
        // opened or read.
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * 过滤字符串
     * @param str
     */
    public static String filterName(String str){
        // Removes the entities before the separators, so "&nbsp;" reduces to ";" and then to "".
        // The words alone are left untouched inside ordinary text.
        String newStr = str.replace("&nbsp","");
        newStr = newStr.replace("&amp","");
        // After the entity names are gone, every remaining '&' and ';' is removed as well,
        // including those in plain text: "a&b;c" becomes "abc".
        newStr = newStr.replace("&","");
        newStr = newStr.replace(";","");
        return newStr;
    }

    public static boolean isIntentAvailable(Context ctx, Intent intent) {
        if (ctx != null) {
            final PackageManager packageManager = ctx.getPackageManager();
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
            // ones startActivity can resolve for an implicit intent.
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean show3AToast(int state) {
        // Returns true only when get3AToast maps the code to a non-empty message, after showing
        // that message; unknown codes return false and show nothing.
        String errorMsg = get3AToast(state);
        if (TextUtils.isEmpty(errorMsg))
            return false;
        if (!errorMsg.equals(""))
            CustomToast.show(App.instance, errorMsg);
        return true;
    }

    public static String get3AToast(int code) {
        String str = null;
        // Maps result codes to localized strings, with some codes sharing one message; a code not
        // listed returns null.
        switch (code) {
            case 300202:
                str = App.instance.getString(R.string.txt_error_300202);
                break;
            case 300204:
                str = App.instance.getString(R.string.txt_error_300204);
                break;
            case 309004:
                str = App.instance.getString(R.string.txt_error_309004);
                break;
            case 309005:
            case 309008:
                str = App.instance.getString(R.string.txt_error_300201_300203);
                break;
            case 309010:
                str = App.instance.getString(R.string.txt_error_309010);
                break;
            case 309009:
                str = App.instance.getString(R.string.txt_error_309009);
                break;
            case 300201:
            case 300208:
            case 309006:
                str = App.instance.getString(R.string.txt_user_not_exists);
                break;
            case 300203://Password incorrect
            case 309007:
                str = App.instance.getString(R.string.txt_password_not_correct);
                break;
            case 309033:
            case 309034:
                str = App.instance.getString(R.string.txt_set_recommend_code_fail);
                break;
            default:
                break;
        }

        return str;
    }

    public static List<DeviceInfo> filterDevices(List<DeviceInfo> devices) {
        // Returns a new list, never null, holding the entries whose device type equals "stb"
        // ignoring case, in input order; null entries are skipped.
        List<DeviceInfo> filterDevices = new ArrayList<>(0);
        if (devices == null || devices.size() == 0) {
            return filterDevices;
        }

        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo != null && "stb".equalsIgnoreCase(deviceInfo.getDeviceType())) {
                filterDevices.add(deviceInfo);
            }
        }
        return filterDevices;
    }

    public static String convertDeviceName(DeviceInfo deviceInfo) {
        String macAddress = deviceInfo == null ? null : deviceInfo.getMac();

        // Keeps the characters from index 12 on: "AA:BB:CC:DD:EE:FF" (17 chars) gives "EE:FF", so
        // the name is "Kork-TV-EE:FF". A null or short MAC gives "Kork-TV-UNKNOWN".
        if (macAddress != null && macAddress.length() > 12) {
            macAddress = macAddress.substring(12);
        } else {
            macAddress = "unknown";
        }
        macAddress = "Kork-TV-" + macAddress.toUpperCase();
        return macAddress;
    }

    /**
     * 获取此设备唯一标识符udid，如果为空，则生成一个
     */
    public static String getUniqueId() {
        // Order of lookup: static field, then preference, then a new id from internalDeviceId. The
        // new id is written to the preference only when the helper exists; otherwise it lives only
        // in memory for this process.
        PreferencesHelper hlper = PreferencesHelper.getInstance();
        if (TextUtils.isEmpty(device_id) && null != hlper) {
            device_id = hlper.getString(TAG_DEVICE_ID);
        }
        if (!TextUtils.isEmpty(device_id)) {
            return device_id;
        } else {
            device_id = internalDeviceId();
            if (null != hlper) {
                hlper.setValue(TAG_DEVICE_ID, device_id);
            }
            return device_id;
        }
    }

    /**
     * Each source is tried only when the one before gave an empty value or the fifteen-zero
     * string, so the first usable one wins.
     */
    private static String internalDeviceId() {
        String uniqueId = "";
        if (TextUtils.isEmpty(uniqueId)) {
            try {
                TelephonyManager tm = (TelephonyManager) App.instance.getSystemService(
                        Context.TELEPHONY_SERVICE);
                // getDeviceId throws SecurityException without the phone-state permission. The
                // catch turns that into an empty value, so the MAC address is tried next.
                uniqueId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, "000000000000000")) {
            uniqueId = getMacAddress();
        }
        if (TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, "000000000000000")) {
            uniqueId = Settings.Secure.getString(App.instance.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(uniqueId) || TextUtils.equals(uniqueId, "000000000000000")) {
            uniqueId = Build.SERIAL;
        }
        return uniqueId;
    }

    public static String getGuestUserId() {
        // Prefixes the device id, so the guest id stays the same for as long as getUniqueId does.
        return "gt_" + getUniqueId();
    }

    public static String getMacAddress() {
        if (!TextUtils.isEmpty(macId)) {
            return macId;
        }
        String macSerial = "";
        LineNumberReader lnr = null;
        try {
            // Reads the wlan0 address from sysfs through a shell command and joins all output
            // lines after trimming each one; an IOException leaves the result empty.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            lnr = new LineNumberReader(ir);
            String str = "";
            while ((str = lnr.readLine()) != null) {
                macSerial += str.trim();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(macSerial)) {
            macSerial = getMacAddress2();
        }
        // An empty result is stored too, but because the cache test checks for emptiness, the next
        // call tries both lookups again.
        macId = macSerial;
        return macId;
    }

    /**
     * Looks only at the interface named wlan0. Each byte is written in hex without zero padding,
     * so bytes 0x00 and 0x1A give "0:1a", which differs from the two-digit sysfs form.
     */
    private static String getMacAddress2() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // If there is no wlan0 or the enumeration throws, the loop ends and BaseUtils
                // supplies the address; a wlan0 with no hardware address returns "" at once
                // instead.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
        }
        return BaseUtils.getMacAddress(App.instance);
    }

    /**
     * 是否是第一次启动
     */
    public static boolean isFirstBoot() {
        // Returns the flag stored under "is_first_start" exactly as PreferencesHelper gives it.
        return PreferencesHelper.getInstance().getBoolean("is_first_start");
    }

    /**
     * 根据传入的参数随机返回一个数字
     */
    public static int getRandomNumber(int count, int tempNumber) {
        // Returns a value in [0, count) that differs from tempNumber by retrying on a match. count
        // must be positive. If count is 1 the only value, 0, is returned without retrying.
        int targetNumber=new Random().nextInt(count);
        if(targetNumber == tempNumber && count > 1){
            // Each retry is a fresh draw, so with count 2 a retry repeats with probability 1/2;
            // the number of retries is random but usually small.
            targetNumber=getRandomNumber(count,tempNumber);
        }
        return targetNumber;
    }

    public static String generateTime(long duration) {
        // Milliseconds become hh:mm:ss, and hours are not wrapped at 24: 3725000 ms is 3725 s,
        // which gives hours 1, minutes 62 % 60 = 2, seconds 5, so "01:02:05".
        int totalSeconds = (int) (duration / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static void copyFile(File srcPath, File dstPath) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // The destination is overwritten. Errors are only printed, so the caller can't tell a
            // partial copy from a full one. Each stream is closed in its own try, so a failed
            // close on one still lets the other close.
            input = new FileInputStream(srcPath);
            output = new FileOutputStream(dstPath);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (output != null)
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Clones through Java serialization, so src and everything it references must be Serializable.
     * Otherwise the write throws, the exception is printed and null is returned; a null src also
     * returns null.
     */
    public static <T> T deepClone(T src) {
        T dest = null;
        ByteArrayOutputStream bos = null;
        ObjectInputStream oi = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(src);

            oi = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            dest = (T) oi.readObject();
        } catch (ClassNotFoundException | IOException e) {
            e.printStackTrace();
        } finally {
            if (null != bos) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != oi) {
                try {
                    oi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return dest;
    }

    public static void doSendSMSTo(Context context, String phoneNumber, String message) {

        // The smsto: URI names the recipient, and the "sms_body" extra prefills the text. If no
        // activity can handle the intent, nothing happens and no error is raised.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        intent.putExtra("sms_body", message);
        if (Tools.isIntentAvailable(context, intent)){
            context.startActivity(intent);
        }
    }

    /**
     * Stops at the first process whose name equals the package name and returns true only if its
     * importance is IMPORTANCE_FOREGROUND. Processes with other names, such as ones with a
     * ":suffix", are never matched.
     */
    public static boolean isForceGround(Context context){
        boolean isForce=false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null || list.size() == 0) {
            return isForce;
        }
       for(ActivityManager.RunningAppProcessInfo process : list){
           if (process.processName.equals(context.getPackageName())) {
               if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                   isForce=true;
               }
               break;
           }
       }
        return isForce;
    }

    /**
     * 把使用kork平台String类型的颜色值转换为Java中使用的int类型的颜色值
     * Java int类型的颜色值使用32位整型
     *
     * @param colorValue       kork平台下发的颜色字符串类型的表示
     * @param defaultrColorInt 错误情况下的默认颜色值
     * @return 适用于java代码中的颜色值
     */
    public static int colorStringToInt(String colorValue, int defaultrColorInt) {
        // "0xFF336699" loses "0x", then the alpha byte, leaving "336699", which parses to 3368601;
        // "0xF369" loses its first char and parses "369" as 873. The returned int has a zero top
        // byte. A null or non-hex value returns the default.
        int retValue = defaultrColorInt;
        try {
            String value = colorValue;
            if (value.startsWith("0x")) {
                value = value.substring(2);
            }
            if (value.length() == 8) {//有alpha字段
                value = value.substring(2);
            }
            if (value.length() == 4) {
                value = value.substring(1);
            }
            retValue = Integer.parseInt(value, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
    }

    public static String getEpisodeId(MediaParams mediaParams) {
        // Returns an id only for VOD content whose episode list exists and whose selected index is
        // below the list size; every other case gives "".
        if (mediaParams.getRuntime().getVideoType() == MediaParams.VideoType.VOD
                && null != mediaParams.getRuntime().getEpisode()
                && mediaParams.getRuntime().getEpisode().size() > mediaParams.getRuntime().getSelectedEpisodeIndex()) {
            EpisodeList.Episode episode = mediaParams.getRuntime().getEpisode().getEpisode(mediaParams.getRuntime().getSelectedEpisodeIndex());
            if (null != episode) {
                return episode.getEpisodeId();
            }

        }
        return "";
    }

    public static int getEpisodePositionByVideoIndex(MediaParams mediaParams) {
        // Linear search for the list position whose episode index equals the selected index, or -1
        // if none does. It needs a non-null episode list with non-null entries.
        for (int i = 0; i < mediaParams.getRuntime().getEpisode().getEpisodeList().size(); i++) {
            EpisodeList.Episode episode = mediaParams.getRuntime().getEpisode().getEpisodeList()
                    .get(i);
            if (episode.getIndex() == mediaParams.getRuntime().getSelectedEpisodeIndex()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 得到最大的集数索引
     */
    public static int getEpisodeMaxVideoIndex(MediaParams mediaParams) {
        // Returns the largest episode index. A missing list, an empty list or one whose indices
        // are all at most 0 gives 0.
        EpisodeList episodeList = mediaParams.getRuntime().getEpisode();
        int videoIndex = 0;
        if (null == episodeList || null == episodeList.getEpisodeList()) {
            return videoIndex;
        }
        for (int i = 0; i < episodeList.getEpisodeList().size(); i++) {
            EpisodeList.Episode episode = episodeList.getEpisodeList().get(i);
            if (null != episode && episode.getIndex() > videoIndex) {
                videoIndex = episode.getIndex();
            }
        }
        return videoIndex;
    }

    /*
    * 判断下一集是否存在，返回下一集的index，没有则返回最大集数索引*/
    public static int getNextVideoIndex(MediaParams mediaParams) {
        // Finds the smallest index greater than the selected one, starting from the maximum: with
        // indices {1,3,4,7} and selection 3 it starts at 7 and drops to 4. If the last episode is
        // selected, the maximum itself comes back.
        int videoIndex = getEpisodeMaxVideoIndex(mediaParams);
        EpisodeList episodeList = mediaParams.getRuntime().getEpisode();
        if (null == episodeList || null == episodeList.getEpisodeList()) {
            return videoIndex;
        }
        for (int i = 0; i < episodeList.getEpisodeList().size(); i++) {
            EpisodeList.Episode episode = episodeList.getEpisodeList().get(i);
            if (null != episode && episode.getIndex() > mediaParams.getRuntime().getSelectedEpisodeIndex()) {
                if (episode.getIndex() < videoIndex) {
                    videoIndex = episode.getIndex();
                }
            }
        }
        return videoIndex;
    }

    /**
     * Opens the installed package file as a zip and takes the name of the first entry that starts
     * with "META-INF/channel"; if none is found or the file can't be read, the result is "".
     */
    public static String getChannel(){
        ApplicationInfo appinfo = App.instance.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        String ret = "";

        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                if (entryName.startsWith("META-INF/channel")) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String[] split;
        if (!StringUtils.isEmpty(ret)) {
            split = ret.split("_");
            if (split != null && split.length >= 2) {
                // Keeps everything after the first underscore: "META-INF/channel_abc_1" gives
                // split[0] of 16 chars, so substring(17) returns "abc_1". A name with no
                // underscore gives "".
                ret = ret.substring(split[0].length() + 1);
            } else {
                ret = "";
            }
        }
        return ret;
    }

    /**
     * A value that can't be parsed is logged and treated as 0. Below 10000 the number is shown as
     * is; below 1e6 it is divided by 1e3, below 1e8 by 1e6, and otherwise by 1e8, each with one
     * decimal and its own suffix, so 25300 gives "25.3" plus the first suffix. The decimal
     * separator follows the default locale.
     */
    public static String formatLongValue(String s) {
        long longValue = 0;
        try {
            longValue = Long.valueOf(s).longValue();
        } catch (Exception e) {
            LogUtils.e("formatLongValue", "the value is not a long value");
        }
        if (longValue < 10000) {
            return String.valueOf(longValue);
        } else if (longValue < 1000000) {
            return String.format("%.1f", longValue / 1e3) + "\u0645\u0649\u06ad";
        } else if (longValue < 100000000) {
            return String.format("%.1f", longValue / 1e6) + "\u0645\u0649\u0644\u064a\u0648\u0646";
        } else {
            return String.format("%.1f", longValue / 1e8) + "\u064a\u06c8\u0632 \u0645\u0649\u0644\u064a\u0648\u0646";
        }
    }

    public static String formatLongValue(long s) {
        return formatLongValue(String.valueOf(s));
    }

    /**
     * Null or non-numeric input gives 0 without logging.
     */
    public static float string2float(String s) {
        float result = 0;
        try {
            result = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Compares the first three dot-separated parts as numbers and returns the difference of the
     * first pair that differs: "1.2.10" against "1.2.9" gives 1. Empty parts count as 0 and parts
     * after the third are ignored. Fewer than three parts (split also drops a trailing empty part,
     * as in "1.2.") or a non-numeric part gives -1.
     */
    public static int compareXJDXVersion(String versionName1, String versionName2) {
        int flag = 0;
        String[] v1 = versionName1.split("\\.");
        String[] v2 = versionName2.split("\\.");

        try {
            int a1 = v1[0].isEmpty() ? 0 : Integer.parseInt(v1[0]);
            int a2 = v1[1].isEmpty() ? 0 : Integer.parseInt(v1[1]);
            int a3 = v1[2].isEmpty() ? 0 : Integer.parseInt(v1[2]);
            int b1 = v2[0].isEmpty() ? 0 : Integer.parseInt(v2[0]);
            int b2 = v2[1].isEmpty() ? 0 : Integer.parseInt(v2[1]);
            int b3 = v2[2].isEmpty() ? 0 : Integer.parseInt(v2[2]);
            if (a1 != b1) {
                flag = a1 - b1;
            } else if (a2 != b2) {
                flag = a2 - b2;
            } else if (a3 != b3) {
                flag = a3 - b3;
            }
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            LogUtils.e("compareXJDXVersion", "invalid version code. " + versionName1 + " or " + versionName2);
            flag = -1;
        }
        return flag;
    }

    public static boolean isMainProcess(Context context) {
        // Finds the name of the process that has this pid and returns true only when it equals the
        // package name. If the process can't be found, the result is false.
        int pid = android.os.Process.myPid();
        String processName = null;
        Context appContext = context.getApplicationContext();
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context
                .ACTIVITY_SERVICE);

        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> pros = manager.getRunningAppProcesses();
            if (pros != null) {
                for (ActivityManager.RunningAppProcessInfo proInfo : pros) {
                    if (pid == proInfo.pid) {
                        processName = proInfo.processName;
                        break;
                    }
                }
            }
        }

        if (processName != null) {
            String phonePackageName = appContext.getPackageName();
            if (phonePackageName.equals(processName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds up file lengths, going into subdirectories recursively. A null or missing path gives 0,
     * and a directory whose listing returns null adds nothing.
     */
    public static long getFileOrDirectorySize(File dir) {

        long size = 0;

        if (dir != null && dir.exists()) {
            if (dir.isFile()) {
                size = dir.length();
            } else {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            size += getFileOrDirectorySize(f);
                        } else {
                            size += f.length();
                        }
                    }
                }
            }
        }

        return size;
    }

    public static long getAvailableExternalMemorySize() {
        long size = 0;
        if (BaseUtils.externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Block size and count are stored as long before they are multiplied, so the product
            // is computed in 64 bits; without mounted external storage the result is 0.
            size = availableBlocks * blockSize;
        }
        return size;
    }

    public static long getTotalExternalMemorySize() {
        long size = 0;
        if (BaseUtils.externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize;
        }
        return size;
    }

    public static String formatSizeForOfflineCache(long b) {
        String formatStr;
        // Bytes become megabytes, and values above 1024 MB switch to gigabytes: 1610612736 bytes
        // is 1536 MB, shown as "1.5G", while exactly 1024 MB stays "1024.0M".
        float mSize = b / 1024F / 1024F;
        if (mSize > 1024) {
            float gSize = mSize / 1024F;
            formatStr = String.format("%.1fG", gSize);
        } else {
            formatStr = String.format("%.1fM", mSize);
        }
        return formatStr;
    }

    public static boolean equals(Object a, Object b) {
        // Null-tolerant equality: two nulls or the same reference are equal, a null a against a
        // non-null b is not, and otherwise a.equals(b) decides.
        return a == b || (a != null && a.equals(b));
    }
}
