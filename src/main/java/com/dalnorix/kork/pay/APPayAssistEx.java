/*
 * Launches an external payment app through an action intent, first installing or upgrading that
 * app from an APK bundled in this app's assets. startPay copies the asset into the cache
 * directory. If the copy fails, it launches the intent directly. Otherwise it compares the bundled
 * APK's version with the installed package, then either launches the app or shows an install
 * prompt. The launch uses startActivityForResult with REQUESTCODE, and installApk needs the file
 * that copyApkFromAssets has just written.
 */
package com.dalnorix.kork.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class APPayAssistEx {
    public final static int REQUESTCODE = 1356;

    public static final int START_SUCCESS = 0;
    public static final int START_FAIL = -1;
    public static final int NOT_INSTALL = -2;

    public static final String MODE_DEBUG = "01";
    public static final String MODE_PRODUCT = "00";

    public static final String KEY_PAY_RES = "allinpay_pay_res";

    public static final String RES_SUCCESS = "allinpay_pay_success";

    public static final String RES_FAIL = "allinpay_pay_fail";

    private final static String ApkName = "APPayAssistEx_Uygur";
    private final static String PackageName = "com.allinpay.appayassistex.uygur";
    private final static String PayActionName = "intent.allinpay.appayassistex";


    /**
     * Returns START_FAIL on null activity or payData or a failed direct launch, NOT_INSTALL when
     * an install dialog was shown instead, and START_SUCCESS once the payment activity has been
     * started; success means only that the launch happened, not that payment finished.
     */
    public static int startPay(Activity activity, String payData, String mode) {

        if (activity == null || payData == null) {
            return START_FAIL;
        }

        Intent intent = new Intent(PayActionName);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("payData", payData.toString());
        intent.putExtra("mode", mode);

        String ApkPath = activity.getCacheDir().getAbsolutePath() + "/" + ApkName + ".apk";
        // A false copy means no bundled APK could be written, so the external app is launched with
        // no version check at all.
        if (!copyApkFromAssets(activity, ApkName + ".apk", ApkPath)) {
            try {
                activity.startActivityForResult(intent, REQUESTCODE);
            } catch (Exception e) {
                // The dialog's single button has a null listener, so it only dismisses the dialog.
                new AlertDialog.Builder(activity).setMessage("\u062a\u0648\u06ad\u0644\u0649\u064a\u06d5\u0646\u0646\u0649\u06ad \u0642\u0648\u0634\u06c7\u0645\u0686\u06d5 \u06be\u06c8\u062c\u062c\u0649\u062a\u0649\u0646\u0649 \u0642\u0648\u0632\u063a\u0649\u062a\u0649\u0634 \u0645\u06d5\u063a\u0644\u06c7\u067e \u0628\u0648\u0644\u062f\u0649").setPositiveButton("\u062c\u06d5\u0632\u0645\u0644\u06d5\u0634\u062a\u06c8\u0631\u06c8\u0634", null).show();
                return START_FAIL;
            }
        } else {
            // make the cached APK readable by the package installer
            String command[] = {"chmod", "644", ApkPath};
            ProcessBuilder builder = new ProcessBuilder(command);
            try {
                builder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Version of the bundled APK, read from the file just copied into the cache.
            int versionCode = activity.getPackageManager().getPackageArchiveInfo(ApkPath, PackageManager.GET_ACTIVITIES).versionCode;
            try {
                // Throws NameNotFoundException when the package is absent, which the catch below
                // turns into an install prompt; example: bundled 5, installed 3 gives the upgrade
                // prompt, installed 5 or 6 launches the payment.
                int installedVersionCode = activity.getApplicationContext().getPackageManager().getPackageInfo(PackageName, 0).versionCode;
                if (installedVersionCode < versionCode) {
                    installApk(activity, "\u062a\u0648\u06ad\u0644\u0649\u064a\u06d5\u0646\u0646\u0649\u06ad \u064a\u06d0\u06ad\u0649 \u0642\u0648\u0634\u06c7\u0645\u0686\u06d5 \u06be\u06c8\u062c\u062c\u0649\u062a\u0649 \u0628\u0627\u064a\u0642\u0627\u0644\u062f\u0649\u060c \u0642\u0627\u0686\u0649\u0644\u0627\u0645\u0633\u0649\u0632\u061f", ApkPath);
                    return NOT_INSTALL;
                }
                activity.startActivityForResult(intent, REQUESTCODE);
            } catch (Exception e) {
                // Reached for a missing package or any other failure in the try, including the
                // launch itself.
                installApk(activity, "\u062a\u0648\u06ad\u0644\u0649\u064a\u06d5\u0646\u0646\u0649\u06ad \u0642\u0648\u0634\u06c7\u0645\u0686\u06d5 \u06be\u06c8\u062c\u062c\u0649\u062a\u0649\u0646\u0649 \u0642\u0627\u0686\u0649\u0644\u0649\u0645\u0627\u067e\u0633\u0649\u0632\u060c \u0642\u0627\u0686\u0649\u0644\u0627\u0645\u0633\u0649\u0632\u061f", ApkPath);
                return NOT_INSTALL;
            }
        }
        return START_SUCCESS;
    }

    /**
     * Only shows a confirm dialog and returns at once; the installer runs later, if the user taps
     * the positive button, on a file URI of apkPath, while the negative button just closes the
     * dialog.
     */
    public static void installApk(final Activity activity, String alertStr, final String apkPath) {
        new AlertDialog.Builder(activity).setMessage(alertStr).setPositiveButton("\u062c\u06d5\u0632\u0645\u0644\u06d5\u0634\u062a\u06c8\u0631\u06c8\u0634", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }
        }).setNegativeButton("\u0628\u0649\u0643\u0627\u0631 \u0642\u0649\u0644\u0649\u0634", null).show();
    }

    /**
     * Copies an asset byte for byte to path in 1024-byte chunks, returning true only if every step
     * succeeds; a missing asset or any IO error is logged and gives false.
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            // createNewFile leaves an existing file as it is, and the FileOutputStream then
            // truncates it, so a stale copy is overwritten.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, and the > 0 test stops the loop there.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }


}
