/*
 * Runs the app self-update flow for one Activity: it asks UpdateManager whether a newer build
 * exists, shows a forced or optional dialog, downloads the APK and opens the installer. The type
 * field marks a forced update. That mark drives a retry prompt when a download fails, and
 * reopening the installer when the user cancels it in onActivityResult. Most exits from the flow
 * post a DialogFinishEvent so waiting screens can continue. onActivityResult and onDestroy act
 * only when the host Activity calls them.
 */
package com.dalnorix.kork.module;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dalnorix.kork.entity.N22A1CheckUpdate;
import com.dalnorix.kork.event.DialogFinishEvent;
import com.dalnorix.kork.request.APIManager;
import com.dalnorix.kork.utils.DialogUtils;
import com.dalnorix.kork.utils.Tools;
import com.dalnorix.kork.view.AlertDialog;
import com.dalnorix.stcupdate.UpdateInfo;
import com.dalnorix.stcupdate.UpdateManager;
import com.valsarex.kanku.R;

import org.greenrobot.eventbus.EventBus;

public class UpdateVersionController {
    public Activity activity;

    /**
     * Request code passed to openApkForResult; onActivityResult does not compare it.
     */
    public static final int RESULT_INSTALL = 0x1001;
    /**
     * Set only in the forced flow and on forced retries; the manual flow shows a toast instead.
     */
    private Dialog downLoadDialog;

    /**
     * Becomes "force" after a forced result and stays so for this instance.
     */
    private String type = "";
    /**
     * Path of the last downloaded APK; non-empty means the installer can be reopened.
     */
    private String appPath = "";

    public UpdateVersionController(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        String url = APIManager.getInstance().getBaseUrl(new N22A1CheckUpdate());
        // An empty base URL skips the check entirely, and no finish event is posted.
        if (!"".equals(url)) {
            UpdateManager.getInstance().checkUpdate(url, "5.1.9.SC-XJDX-IPTV-APHONE-QZ.0.0_Release", null, new UpdateManager.OnUpdateResult() {
                @Override
                public void onUpdateResult(UpdateInfo info) {
                    if (UpdateManager.UpdateType.FORCE == info.type) {//强制更新
                        type = "force";
                        handleForceUpdate(info);
                    } else if (UpdateManager.UpdateType.MANUAL == info.type) {//手动更新
                        handleManualUpdate(info);
                    } else {
                        // No update, or any other type, ends the flow at once.
                        EventBus.getDefault().post(new DialogFinishEvent());
                    }
                }
            });
        }
    }

    private void handleForceUpdate(final UpdateInfo updateInfo) {
        String msg = TextUtils.isEmpty(updateInfo.desc) ? activity.getString(R.string.txt_setting_update_content_force) : updateInfo.desc;

        // No negative button and not cancelable, so updating is the only way out of this dialog.
        new AlertDialog(activity).builder()
                .setTitle(activity.getString(R.string.new_version))
                .setMsg(msg)
                .setPositiveButton(activity.getString(R.string.update_immediately), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The download starts before the progress dialog is assigned; the result
                        // callbacks dismiss it only if it is already set.
                        downloadApp(updateInfo.url, false);
                        downLoadDialog = DialogUtils.showProgress(
                                activity,
                                activity.getString(R.string.txt_setting_update_downloading_new),
                                activity.getString(R.string.txt_setting_update_downloading));
                    }
                })
                .setCancelable(false)
                .show();

    }

    private void handleManualUpdate(final UpdateInfo updateInfo) {
        String msg = TextUtils.isEmpty(updateInfo.desc) ? activity.getString(R.string.txt_setting_update_content) : updateInfo.desc;
        new AlertDialog(activity).builder()
                .setTitle(activity.getString(R.string.new_version))
                .setMsg(msg)
                .setPositiveButton(activity.getString(R.string.update_immediately), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(activity, R.string.txt_setting_update_downloading, Toast.LENGTH_LONG).show();
                        // downLoadDialog stays null in this path, so the download callbacks have
                        // no dialog to dismiss.
                        downloadApp(updateInfo.url, false);
                    }
                })
                .setNegativeButton(activity.getString(R.string.not_upgraded_yet), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new DialogFinishEvent());
                    }
                })
                .setCancelable(false)
                .show();
    }


    private void downloadApp(final String url, boolean wifi) {
        // Returns silently only when wifi is requested and the device is off wifi; every call here
        // passes false.
        if (!Tools.isWifiType(activity) && wifi)
            return;

        UpdateManager.getInstance().downloadApk(url, activity.getPackageName(), "kork_zh", new UpdateManager.OnDownloadResult() {
            @Override
            public void onDownloadSuccess(String path) {
                // Download callbacks can arrive after the Activity has finished, so UI work is
                // skipped then.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (downLoadDialog != null)
                    downLoadDialog.dismiss();

                appPath = path;

                // The installer's result comes back through onActivityResult with RESULT_INSTALL.
                UpdateManager.getInstance().openApkForResult(activity, path, RESULT_INSTALL);
            }

            @Override
            public void onDownloadInfo(int receivedBytes, int total, int rate) {
            }

            @Override
            public void onDownloadError(Exception e) {

                if (activity == null || activity.isFinishing()) {
                    return;
                }

                e.printStackTrace();
                if (downLoadDialog != null)
                    downLoadDialog.dismiss();

                // A forced update offers a retry that restarts the download and shows progress
                // again; a manual update shows a toast and ends the flow.
                if ("force".equals(type)) {
                    DialogUtils.showConfirm(activity, R.string.txt_setting_update_download_error_retry, R.string.txt_setting_update_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadApp(url, false);

                                    downLoadDialog = DialogUtils.showProgress(
                                            activity,
                                            activity.getString(R.string.txt_setting_update_downloading_new),
                                            activity.getString(R.string.txt_setting_update_downloading));
                                }
                            });
                } else {
                    Toast.makeText(activity, R.string.txt_setting_update_download_error, Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post(new DialogFinishEvent());
                }

            }
        });
    }

    public void onDestroy() {
        // Dismisses a still-visible progress dialog with the Activity.
        if (downLoadDialog != null && downLoadDialog.isShowing()) {
            downLoadDialog.dismiss();
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled install of a forced update reopens the installer so it cannot be skipped;
        // any other result, such as a cancelled manual install, posts the finish event.
        if (resultCode == Activity.RESULT_CANCELED && !TextUtils.isEmpty(appPath) && type.equals("force")) {
            UpdateManager.getInstance().openApkForResult(activity, appPath, RESULT_INSTALL);
        } else {
            EventBus.getDefault().post(new DialogFinishEvent());
        }
    }

}
