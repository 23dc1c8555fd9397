/*
 * Shows the app's stored settings, lets the user change them, picks a download folder, clears the
 * cache folder and checks for updates. onCreate sets up the labels and caches the indicator
 * images, then initView paints each indicator from values read through SystemSetDBHelper, and
 * initClickListener wires taps that write new values back at once. The static dialog field is
 * shared state: every dialog built in this class is stored there, and several handlers close
 * dialogs through it. Two static helpers split an update check into a network step,
 * checkUpdateNet, which fills a Message bundle, and a Handler from checkUpdate, which turns that
 * bundle into a dialog.
 */
package com.valsarex.kanku;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.custom.CallbackBundle;
import com.custom.CustomDialog;
import com.custom.OpenFileDialog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.DownloadUtils;
import com.valsarex.common.StringUtils;
import com.valsarex.kanku.database.SystemSetDBHelper;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parameterised with itself; getRes and pushActivity, used throughout, are inherited from
 * CommonActivity and not defined here.
 */
public class SetActivity extends CommonActivity<SetActivity> {

    /**
     * ivOne, ivNo and ivStart act as one radio group for net_tip values "1", "2" and "3"; a tap
     * fills one with circle_in and empties the other two.
     */
    private ImageView ivOne;
    private ImageView ivNo;
    private ImageView ivStart;
    /**
     * ivMsg, ivTip and iv7NoTip are switches for receive_msg, flow and 7_tip, showing set_open or
     * set_close to match the stored text.
     */
    private ImageView ivMsg;
    private ImageView ivTip;
    private ImageView iv7NoTip;
    /**
     * Set in onCreate; every read and write of a setting in this class goes through it, so
     * initView and the listeners depend on onCreate having run first.
     */
    private SystemSetDBHelper systemSetDBHelper = null;
    /**
     * Passed to showDialog by the download-folder row and matched in onCreateDialog, which builds
     * a dialog for this id alone.
     */
    private static int openfileDialogId = 0;

    /**
     * Order matters: the layout must be set before any findViewById, and the helper and image
     * fields must be filled before initView and initClickListener read them.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.set);
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
        // Build.VERSION.SDK is the API level as text, so it is parsed before comparing;
        // over-scroll mode is only set from level 9 on, e.g. "8" skips the call.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        }
        // Taken before initView, which reads every stored setting through it.
        systemSetDBHelper = SystemSetDBHelper.getHelper(SetActivity.this);
        TextView headTitle = (TextView) findViewById(R.id.head_title);
        // Each label follows the same pattern: its string resource is passed through
        // BasicToEnlarge.ToEnlarge and drawn with the UKIJTuT asset font, which is loaded anew for
        // each label.
        headTitle.setText(new BasicToEnlarge(getRes(R.string.set_title)).ToEnlarge());
        headTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView = (TextView) findViewById(R.id.textView);
        textView.setText(new BasicToEnlarge(getRes(R.string.set_fuzhu))
                .ToEnlarge());
        textView.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView3 = (TextView) findViewById(R.id.textView3);
        textView3.setText(new BasicToEnlarge(getRes(R.string.set_sub_set))
                .ToEnlarge());
        textView3.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView4 = (TextView) findViewById(R.id.textView4);
        textView4.setText(new BasicToEnlarge(getRes(R.string.set_my_msg))
                .ToEnlarge());
        textView4.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView7 = (TextView) findViewById(R.id.textView7);
        textView7.setText(new BasicToEnlarge(
                getRes(R.string.set_download_dir)).ToEnlarge());
        textView7.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView9 = (TextView) findViewById(R.id.textView9);
        textView9.setText(new BasicToEnlarge(getRes(R.string.set_download_set))
                .ToEnlarge());
        textView9.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView13 = (TextView) findViewById(R.id.textView13);
        textView13.setText(new BasicToEnlarge(
                getRes(R.string.set_download_cache)).ToEnlarge());
        textView13.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView15 = (TextView) findViewById(R.id.textView15);
        textView15.setText(new BasicToEnlarge(
                getRes(R.string.set_download_clear_cache)).ToEnlarge());
        textView15.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView16 = (TextView) findViewById(R.id.textView16);
        textView16.setText(new BasicToEnlarge(getRes(R.string.set_net_tip))
                .ToEnlarge());
        textView16
                .setTypeface(Typeface.createFromAsset(getAssets(), "Fonts/UKIJTuT.ttf"));

        TextView textView18 = (TextView) findViewById(R.id.textView18);
        textView18.setText(new BasicToEnlarge(getRes(R.string.set_tip_first))
                .ToEnlarge());
        textView18.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView20 = (TextView) findViewById(R.id.textView20);
        textView20.setText(new BasicToEnlarge(getRes(R.string.set_tip_no))
                .ToEnlarge());
        textView20.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView21 = (TextView) findViewById(R.id.textView21);
        textView21.setText(new BasicToEnlarge(getRes(R.string.set_tip_start))
                .ToEnlarge());
        textView21.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView23 = (TextView) findViewById(R.id.textView23);
        textView23.setText(new BasicToEnlarge(getRes(R.string.set_tip_sys_open))
                .ToEnlarge());
        textView23.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView25 = (TextView) findViewById(R.id.textView25);
        textView25.setText(new BasicToEnlarge(getRes(R.string.set_receive))
                .ToEnlarge());
        textView25.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView28 = (TextView) findViewById(R.id.textView28);
        textView28.setText(new BasicToEnlarge(getRes(R.string.set_tip_liuliang))
                .ToEnlarge());
        textView28.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView30 = (TextView) findViewById(R.id.textView30);
        textView30.setText(new BasicToEnlarge(getRes(R.string.set_tip_7_day))
                .ToEnlarge());
        textView30.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView32 = (TextView) findViewById(R.id.textView32);
        textView32.setText(new BasicToEnlarge(getRes(R.string.set_other))
                .ToEnlarge());
        textView32.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView34 = (TextView) findViewById(R.id.textView34);
        textView34.setText(new BasicToEnlarge(getRes(R.string.set_other_help))
                .ToEnlarge());
        textView34.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView36 = (TextView) findViewById(R.id.textView36);
        textView36.setText(new BasicToEnlarge(
                getRes(R.string.set_other_update)).ToEnlarge());
        textView36.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));

        TextView textView38 = (TextView) findViewById(R.id.textView38);
        textView38.setText(new BasicToEnlarge(getRes(R.string.set_other_about))
                .ToEnlarge());
        textView38.setTypeface(Typeface.createFromAsset(getAssets(),
                "Fonts/UKIJTuT.ttf"));
        // Cached as fields because initView and the click listeners both repaint these images.
        ivOne = (ImageView) findViewById(R.id.net_tip_one_img);
        ivNo = (ImageView) findViewById(R.id.net_tip_no_img);
        ivStart = (ImageView) findViewById(R.id.net_tip_start_img);
        ivMsg = (ImageView) findViewById(R.id.sys_open_msg_img);
        ivTip = (ImageView) findViewById(R.id.sys_ll_tip_img);
        iv7NoTip = (ImageView) findViewById(R.id.sys_7_notip_img);
        // The clear-cache listener builds its dialog with this field, so it must be set before
        // that listener can be tapped.
        activity = this;
        // initView also fills the path field that the clear-cache handler reads later, so it runs
        // before the listeners are attached.
        initView();
        initClickListener();

    }

    /**
     * Reads each stored setting and sets its indicator, expires the seven-day option when its time
     * is up, shows the stored download folder and measures the cache folder.
     */
    public void initView() {
        // equals is called directly on the result, so the helper must return a non-null string for
        // net_tip, receive_msg, flow and 7_tip.
        String netTip = systemSetDBHelper.get("net_tip");
        // All three are reset first so at most one is filled: net_tip "2" fills only ivNo, and any
        // value other than "1", "2" or "3" leaves all three empty.
        ivOne.setBackgroundResource(R.drawable.circle_out);
        ivNo.setBackgroundResource(R.drawable.circle_out);
        ivStart.setBackgroundResource(R.drawable.circle_out);
        if (netTip.equals("1")) {
            ivOne.setBackgroundResource(R.drawable.circle_in);
        } else if (netTip.equals("2")) {
            ivNo.setBackgroundResource(R.drawable.circle_in);
        } else if (netTip.equals("3")) {
            ivStart.setBackgroundResource(R.drawable.circle_in);
        }
        // A value that is neither "true" nor "false" leaves ivMsg with the background the layout
        // gave it; flow and 7_tip below follow the same rule.
        String receiveMsg = systemSetDBHelper.get("receive_msg");
        if (receiveMsg.equals("true")) {
            ivMsg.setBackgroundResource(R.drawable.set_open);
        } else if (receiveMsg.equals("false")) {
            ivMsg.setBackgroundResource(R.drawable.set_close);
        }

        String flow = systemSetDBHelper.get("flow");
        if (flow.equals("true")) {
            ivTip.setBackgroundResource(R.drawable.set_open);
        } else if (flow.equals("false")) {
            ivTip.setBackgroundResource(R.drawable.set_close);
        }

        // 7_tip_time holds the millis at which the seven-day option was turned on, written by the
        // sys_7_notip handler; a blank value skips the expiry check.
        String timeTip = systemSetDBHelper.get("7_tip_time");
        if (StringUtils.isNotBlank(timeTip)) {
            // Long.parseLong throws NumberFormatException if the stored text is not a whole
            // number.
            long tipTimeLong = Long.parseLong(timeTip);
            long nowTime = System.currentTimeMillis();
            // Seven days is 60*60*24*7*1000 = 604,800,000 ms, which fits in an int; e.g. a time
            // stored as 1,000,000,000 expires once now reaches 1,604,800,000.
            if ((tipTimeLong + (60 * 60 * 24 * 7 * 1000)) <= nowTime) {// 当前时间毫秒>=设置提示的时间毫秒+7天，则认为过了七天
                // Only 7_tip is cleared and 7_tip_time stays stored, so each later initView writes
                // false again until the option is turned on and a new time is saved.
                systemSetDBHelper.put("7_tip", "false");
            }
        }

        // Read after the expiry check so the indicator shows a value cleared in this same pass.
        String t7_tip = systemSetDBHelper.get("7_tip");
        if (t7_tip.equals("true")) {
            iv7NoTip.setBackgroundResource(R.drawable.set_open);
        } else if (t7_tip.equals("false")) {
            iv7NoTip.setBackgroundResource(R.drawable.set_close);
        }

        // A blank path keeps whatever text the layout gives where_dl_txt.
        String filePath = systemSetDBHelper.get("file_path");
        if (StringUtils.isNotBlank(filePath)) {
            TextView textView = (TextView) findViewById(R.id.where_dl_txt);
            textView.setText(filePath);
        }

        TextView cacheText = (TextView) findViewById(R.id.text_view_have_cache);
        // Kept in the path field because the clear-cache handler lists and measures the same
        // folder.
        path = DownloadUtils.getCacheDir(this);
        File file = new File(path);
        long sizeFileLong = DownloadUtils.getDirSize(file);
        // Bytes to megabytes by two divisions by 1024, e.g. 5,242,880 bytes gives 5.0 and the
        // label reads "(5.00M)".
        double s = (sizeFileLong / 1024.0f) / 1024;
        // The "0.00" pattern always prints two decimals and at least one integer digit, so 512
        // bytes shows "(0.00M)".
        DecimalFormat df = new DecimalFormat("0.00");
        cacheText.setText("(" + df.format(s) + "M)");
    }

    /**
     * Attaches every tap handler on the screen; settings are written to the helper the moment they
     * change, so there is no separate save step.
     */
    public void initClickListener() {
        // Same effect as the hardware back key.
        findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {

                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        findViewById(R.id.subscription_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        pushActivity(SubscriptionActivity.class);
                    }
                });
        findViewById(R.id.mymessage_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        pushActivity(MyMessageActivity.class);
                    }
                });
        findViewById(R.id.where_download_layout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showDialog(openfileDialogId);
                    }
                });
        // Asks before clearing; the negative button, labelled with collect_delete_yes, does the
        // clearing and the positive one only closes.
        findViewById(R.id.set_clear_cache).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                activity);
                        customBuilder
                                .setTitle(
                                        activity.getResources().getString(
                                                R.string.clear_cache_tip))
                                .setMessage(
                                        activity.getResources().getString(
                                                R.string.clear_cache_clear_th))
                                .setNegativeButton(
                                        activity.getResources().getString(
                                                R.string.collect_delete_yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                // Any exception while listing, deleting or measuring
                                                // is caught and dropped, and the dismiss after it is
                                                // then skipped.
                                                try {
                                                    TextView cacheText = (TextView) findViewById(R.id.text_view_have_cache);
                                                    File file = new File(path);
                                                    File[] files = file
                                                            .listFiles();
                                                    // Only direct children are deleted; File.delete
                                                    // removes files and empty folders, so a folder that
                                                    // still holds files is not removed.
                                                    for (File childFile : files) {
                                                        if (childFile.exists()) {
                                                            childFile.delete();
                                                        }
                                                    }

                                                    // The size is measured again rather than set to
                                                    // zero, so anything that could not be deleted still
                                                    // shows in the label.
                                                    long sizeFileLong = DownloadUtils
                                                            .getDirSize(file);
                                                    double s = (sizeFileLong / 1024.0f) / 1024;
                                                    DecimalFormat df = new DecimalFormat("0.00");
                                                    cacheText.setText("("
                                                            + df.format(s)
                                                            + "M)");

                                                    // Closes through the shared static field, which
                                                    // holds the confirm dialog that the tap handler
                                                    // stored just before showing it.
                                                    SetActivity.dialog.dismiss();
                                                } catch (Exception ex) {

                                                }
                                            }
                                        })
                                .setPositiveButton(
                                        activity.getResources().getString(
                                                R.string.collect_delete_no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        // Stored in the shared field so the clear button's handler can close it.
                        dialog = customBuilder.create();
                        dialog.show();
                    }
                });

        // Picks option 1; if a non-blank earlier choice was not "1", net_tip_first is set to true,
        // e.g. going from "3" to "1" writes it, while tapping 1 again writes nothing extra.
        findViewById(R.id.net_tip_one).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ivOne.setBackgroundResource(R.drawable.circle_in);
                        ivNo.setBackgroundResource(R.drawable.circle_out);
                        ivStart.setBackgroundResource(R.drawable.circle_out);
                        String nt = systemSetDBHelper.get("net_tip");
                        if (StringUtils.isNotBlank(nt)) {
                            if (!nt.equals("1")) {
                                systemSetDBHelper.put("net_tip_first", "true");
                            }
                        }
                        // Written after the comparison above, which needs the old value.
                        systemSetDBHelper.put("net_tip", "1");
                    }
                });
        // Options 2 and 3 only repaint and store the choice; unlike option 1 they leave
        // net_tip_first alone.
        findViewById(R.id.net_tip_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ivOne.setBackgroundResource(R.drawable.circle_out);
                ivNo.setBackgroundResource(R.drawable.circle_in);
                ivStart.setBackgroundResource(R.drawable.circle_out);
                systemSetDBHelper.put("net_tip", "2");
            }
        });
        findViewById(R.id.net_tip_start).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ivOne.setBackgroundResource(R.drawable.circle_out);
                        ivNo.setBackgroundResource(R.drawable.circle_out);
                        ivStart.setBackgroundResource(R.drawable.circle_in);
                        systemSetDBHelper.put("net_tip", "3");
                    }
                });

        // Flips receive_msg: a stored "true" becomes "false" with set_close, and a stored "false"
        // becomes "true" with set_open; image and stored value change together.
        findViewById(R.id.sys_open_msg).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (systemSetDBHelper.get("receive_msg") != ""
                                && !systemSetDBHelper.get("receive_msg").equals(
                                "false")) {
                            ivMsg.setBackgroundResource(R.drawable.set_close);
                            systemSetDBHelper.put("receive_msg", "false");
                        } else {
                            ivMsg.setBackgroundResource(R.drawable.set_open);
                            systemSetDBHelper.put("receive_msg", "true");
                        }
                    }
                });
        // Same flip for flow, the traffic warning switch.
        findViewById(R.id.sys_ll_tip).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (systemSetDBHelper.get("flow") != ""
                        && !systemSetDBHelper.get("flow").equals("false")) {
                    ivTip.setBackgroundResource(R.drawable.set_close);
                    systemSetDBHelper.put("flow", "false");
                } else {
                    ivTip.setBackgroundResource(R.drawable.set_open);
                    systemSetDBHelper.put("flow", "true");
                }
            }
        });
        // Turning off deletes 7_tip_time so initView has nothing to expire; turning on stores the
        // current time, starting the seven-day window after which initView resets 7_tip to false.
        findViewById(R.id.sys_7_notip).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (systemSetDBHelper.get("7_tip") != ""
                                && !systemSetDBHelper.get("7_tip").equals(
                                "false")) {
                            iv7NoTip.setBackgroundResource(R.drawable.set_close);
                            systemSetDBHelper.put("7_tip", "false");
                            systemSetDBHelper.del("7_tip_time");
                        } else {
                            iv7NoTip.setBackgroundResource(R.drawable.set_open);
                            systemSetDBHelper.put("7_tip", "true");
                            // Appending "" turns the long into the decimal text that initView
                            // later parses with Long.parseLong.
                            systemSetDBHelper.put("7_tip_time", System.currentTimeMillis()
                                    + "");
                        }
                    }
                });

        findViewById(R.id.set_help).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pushActivity(HelpActivity.class);

            }
        });

        checkUpdate(this, true);
        // Manual update check: auto popup is turned off so the listener below builds its own
        // dialogs, and the listener is registered before update is called so the result reaches
        // it.
        findViewById(R.id.set_check_update).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也检查更新
                        UmengUpdateAgent.setUpdateAutoPopup(false);
                        UmengUpdateAgent
                                .setUpdateListener(new UmengUpdateListener() {
                                    @Override
                                    public void onUpdateReturned(
                                            int updateStatus,
                                            UpdateResponse updateInfo) {
                                        switch (updateStatus) {
                                            // Status 0 means an update exists; downloadedFile
                                            // decides the offer, with a null file leading to a
                                            // download dialog and a non-null one to an install
                                            // dialog.
                                            case 0: // has update
                                                // A final copy is needed because the anonymous
                                                // button listener below captures it.
                                                final UpdateResponse tempUpdateResponse = updateInfo;
                                                File file = UmengUpdateAgent.downloadedFile(SetActivity.this, tempUpdateResponse);
                                                if (file == null) {
                                                    // The confirm button starts the download; the break
                                                    // at the end of this branch stops the install dialog
                                                    // below from also being built.
                                                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                                            SetActivity.this);
                                                    customBuilder
                                                            .setTitle(
                                                                    getResources().getString(
                                                                            R.string.set_check_dialog_title))
                                                            .setMessage(
                                                                    updateInfo.updateLog)
                                                            .setNegativeButton(
                                                                    getResources().getString(
                                                                            R.string.collect_delete_yes),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            UmengUpdateAgent.startDownload(
                                                                                    SetActivity.this, tempUpdateResponse);
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                            .setPositiveButton(
                                                                    getResources().getString(
                                                                            R.string.collect_delete_no),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int which) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    });
                                                    dialog = customBuilder
                                                            .create();
                                                    dialog.show();
                                                    break;
                                                }

                                                // Reached only with a downloaded file, whose confirm
                                                // button hands that file to startInstall.
                                                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                                        SetActivity.this);
                                                customBuilder
                                                        .setTitle(
                                                                getResources().getString(
                                                                        R.string.set_check_dialog_title))
                                                        .setMessage(
                                                                updateInfo.updateLog)
                                                        .setNegativeButton(
                                                                getResources().getString(
                                                                        R.string.collect_delete_yes),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        UmengUpdateAgent.startInstall(
                                                                                SetActivity.this, file);
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                        .setPositiveButton(
                                                                getResources().getString(
                                                                        R.string.collect_delete_no),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                dialog = customBuilder.create();
                                                dialog.show();
                                                break;
                                            // Status 1 means no update; a single button is shown,
                                            // and it only closes the notice.
                                            case 1: // has no update
                                                CustomDialog.Builder customBuilder1 = new CustomDialog.Builder(
                                                        SetActivity.this);
                                                customBuilder1
                                                        .setTitle(
                                                                getResources().getString(
                                                                        R.string.set_check_dialog_title))
                                                        .setMessage(
                                                                getResources().getString(
                                                                        R.string.set_check_dialog_no))
                                                        .setPositiveButton(
                                                                getResources().getString(
                                                                        R.string.collect_delete_no),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                dialog = customBuilder1
                                                        .create();
                                                dialog.show();
                                                break;
                                            // Any other status shows nothing to the user.
                                            default:
                                                break;
                                        }
                                    }
                                });
                        // Starts the check; the result arrives later in onUpdateReturned.
                        UmengUpdateAgent.update(SetActivity.this);
                    }
                });

        findViewById(R.id.set_about).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                pushActivity(AboutActivity.class);

            }
        });
    }

    /**
     * Called by the framework on showDialog; returns the folder picker for openfileDialogId and
     * null for any other id. The framework keeps the dialog it gets and shows it again on later
     * calls with the same id, so this builds it once per activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog1 = null;
        if (id == openfileDialogId) {
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面图片需要自己提供
            images.put("/mnt/", R.drawable.filedialog_root); // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
            images.put(".", R.drawable.filedialog_folder); // 文件夹图标
            images.put("", R.drawable.filedialog_root); // 其他图标
            // Stored in the static field too, because the callback below closes the picker through
            // it.
            dialog = OpenFileDialog.createDialog(id, this, getRes(R.string.set_select),
                    new CallbackBundle() {
                        @Override
                        public void callback(Bundle bundle) {
                            // The chosen folder is shown at once and saved under file_path, which
                            // initView reads on the next start.
                            String filepath = bundle.getString("path");
                            TextView textView = (TextView) findViewById(R.id.where_dl_txt);
                            textView.setText(filepath);
                            systemSetDBHelper.put("file_path", filepath);
                            dialog.dismiss();
                        }
                    }, ";", images);
            // dialog1 stays null for any other id.
            dialog1 = dialog;
        }

        return dialog1;
    }

    /**
     * Shared by every dialog this class creates, including those from the static checkUpdate
     * handler, so it holds the most recently created one and handlers that close through it close
     * that one.
     */
    private static Dialog dialog;
    /**
     * Cache folder path, set by initView and read by the clear-cache handler.
     */
    private String path;
    /**
     * Set to this activity in onCreate; used as the context for the clear-cache dialog.
     */
    private CommonActivity activity;

    /**
     * Returns a Handler that turns a Message's bundle into a dialog: isupdate true offers to open
     * the path address, otherwise a no-update notice appears only when isTipNo is true. The
     * no-argument Handler binds to the calling thread's Looper, so this must be called on a thread
     * that has one, normally the main thread; checkUpdateNet builds the matching Message.
     */
    public static Handler checkUpdate(final Activity activity,
                                      final boolean isTipNo) {

        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bundle bundle = msg.getData();
                // getBoolean gives false when the key is absent, so a Message from checkUpdateNet
                // that found no update lands in the else branch.
                boolean isupdate = bundle.getBoolean("isupdate");
                // Final so the confirm button's listener can capture it.
                final String path = bundle.getString("path");

                if (isupdate) {
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                            activity);
                    customBuilder
                            .setTitle(
                                    activity.getResources().getString(
                                            R.string.set_check_dialog_title))
                            .setMessage(
                                    activity.getResources().getString(
                                            R.string.set_check_dialog_yes))
                            .setNegativeButton(
                                    activity.getResources().getString(
                                            R.string.collect_delete_yes),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // A VIEW intent with the download path as its data
                                            // hands the address to whatever app handles that URI.
                                            Intent intent = new Intent();
                                            intent.setAction("android.intent.action.VIEW");
                                            Uri content_url = Uri.parse(path);
                                            intent.setData(content_url);
                                            activity.startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    activity.getResources().getString(
                                            R.string.collect_delete_no),
                                    new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    dialog = customBuilder.create();
                    dialog.show();
                } else {
                    // With isTipNo false a check that finds nothing stays silent; with true the
                    // user gets a single-button notice.
                    if (isTipNo) {
                        CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                                activity);
                        customBuilder
                                .setTitle(
                                        activity.getResources().getString(
                                                R.string.set_check_dialog_title))
                                .setMessage(
                                        activity.getResources().getString(
                                                R.string.set_check_dialog_no))
                                .setPositiveButton(
                                        activity.getResources().getString(
                                                R.string.collect_delete_no),
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        dialog = customBuilder.create();
                        dialog.show();
                    }
                }
            }
        };
        return handler;
    }

    /**
     * Returns only after InterfaceUtils.checkUpdate returns its JSON reply, and the Message it
     * builds is meant for a Handler from checkUpdate. Its bundle gets isupdate=true and path only
     * when the first listed version is non-blank and differs from currentVersion; an IOException,
     * a JSONException, an unsuccessful reply, an empty list or equal versions leave it empty.
     */
    public static Message checkUpdateNet(final Activity urlAc, String currentVersion) {

        Message message = new Message();
        try {
            // The request address is the fixed host joined with the interface_url string resource.
            JSONObject jObject = InterfaceUtils.checkUpdate("http://api.video.example"
                    + urlAc.getString(R.string.interface_url), "kanku", null);
            if (InterfaceUtils.isSuccess(jObject)) {
                // optJSONArray gives null when "list" is missing or not an array, and only the
                // first entry of the list is used.
                JSONArray jInfos = jObject.optJSONArray("list");
                if (jInfos != null && jInfos.length() > 0) {
                    try {
                        JSONObject jInfo = jInfos.getJSONObject(0);
                        if (jInfo != null) {
                            // optString gives "" for a missing key, so a missing version counts as
                            // no update below.
                            String downloadPath = jInfo.optString("path");// downloadPath
                            String version = jInfo.optString("version");// 版本号

                            if (StringUtils.isNotBlank(currentVersion)) {
                                String[] strings = currentVersion.split("\\.");

                                if (strings.length == 1) {
                                    currentVersion = currentVersion + ".0.0.0";
                                } else if (strings.length == 2) {
                                    currentVersion = currentVersion + ".0.0";
                                } else if (strings.length == 3) {
                                    currentVersion = currentVersion + ".0";
                                }
                            }
                            if (StringUtils.isNotBlank(version) && !version.equals(currentVersion)) {
                                // getData creates the bundle on first use and returns the same one
                                // afterwards, so both puts land in the bundle the Handler reads.
                                message.getData().putBoolean("isupdate", true);
                                message.getData().putString("path", downloadPath);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return message;
    }
}
