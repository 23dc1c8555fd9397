/*
 * Checks whether a phone number starts with any line of a downloaded prefix file and keeps that
 * file up to date. downloadPhoneFileWithCheck fetches the URL into the location given by
 * getPhoneFile, unless that URL is already recorded and the file exists. A successful download
 * records the URL, and an error clears it so that the next check tries again. matchPhoneFile
 * normalizes the number with an 86 prefix and then scans the file line by line.
 */
package com.dalnorix.kork.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.pinwheel.agility.net.HttpClientAgent;
import org.pinwheel.agility.net.OkHttpAgent;
import org.pinwheel.agility.net.Request;
import org.pinwheel.agility.net.parser.FileParser;

public class PhoneMatchUtils {

    private static final String TAG = "PhoneMatchUtils";

    private static final String PHONE_FILE_NAME = "phone";

    private static final String PREFERENCES_KEY_PHONE_URL = "PhoneMatchUtils_file_url";

    public static boolean matchPhoneFile(@NonNull Context context, @Nullable String phone) {

        boolean ret = false;
        // A null or empty number returns false without touching the file.
        if (phone == null || phone.equals("")) {
            return ret;
        }


        File phoneFile = getPhoneFile(context);
        if (phoneFile == null || !phoneFile.exists()) {
            return ret;
        }

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(phoneFile);
            // For example, "13800000000" becomes "8613800000000", while a number already starting
            // with 86 is left unchanged.
            if (!phone.startsWith("86")) {
                phone = "86" + phone;
            }
            ret = matchPhoneFile(phone, fileInputStream);
        } catch (IOException e) {
            Log.e(TAG, "matchPhoneFile: ", e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {

                }
            }
        }
        return ret;
    }

    public static void downloadPhoneFileWithCheck(
            @NonNull final Context context,
            @Nullable final String url
    ) {
        if (url == null) {
            return;
        }

        // An unset key reads as an empty string, so a URL that has never been downloaded does not
        // match any non-empty url.
        String savedUrl = PreferencesHelper.getInstance().getString(PREFERENCES_KEY_PHONE_URL);
        File savePhoneFile = getPhoneFile(context);
        if (savePhoneFile == null) {
            Log.e(TAG, "Can not open save file.");
            return;
        }

        // The download is skipped only when both the URL is unchanged and the file is present; a
        // missing file forces a fresh download.
        if (url.equals(savedUrl) && savePhoneFile.exists()) {
            return;
        }
        downloadPhoneFile(savePhoneFile, url);

    }

    private static boolean matchPhoneFile(@Nullable String phone, @NonNull InputStream inputStream) throws IOException {
        if (phone == null || "".equals(phone)) {
            return false;
        }
        boolean ret = false;

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is treated as a prefix. For example, the line "86138" matches
                // "8613800000000". An empty line matches every number, because any string starts
                // with "".
                if (phone.startsWith(line)) {
                    ret = true;
                    break;
                }
            }
        } finally {
            try {
                // Closing the reader also closes the stream it wraps, so the caller's later close
                // has nothing left to do.
                bufferedReader.close();
            } catch (IOException e) {

            }
        }
        return ret;
    }

    @Nullable
    private static File getPhoneFile(@NonNull Context context) {
        File file;
        // The external app files location is preferred while storage is mounted. The internal
        // file-stream path is used otherwise, and also when the external call returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = context.getExternalFilesDir(PHONE_FILE_NAME);
        } else {
            file = context.getFileStreamPath(PHONE_FILE_NAME);
        }

        if (file == null) {
            file = context.getFileStreamPath(PHONE_FILE_NAME);
        }
        return file;
    }

    private static void downloadPhoneFile(@NonNull final File phoneFile, @NonNull final String url) {
        Request request = new Request.Builder()
                .url(url)
                .create();
        // Writing the recorded URL only on success, and clearing it on error, lets
        // downloadPhoneFileWithCheck retry after a failed download.
        request.setResponseParser(new FileParser(phoneFile), new HttpClientAgent.OnRequestAdapter<File>() {
            @Override
            public void onDeliverSuccess(File file) {
                PreferencesHelper.getInstance().setValue(PREFERENCES_KEY_PHONE_URL, url);
            }

            @Override
            public void onDeliverError(Exception e) {
                PreferencesHelper.getInstance().setValue(PREFERENCES_KEY_PHONE_URL, "");
            }
        });
        new OkHttpAgent().enqueue(request);
    }


}
