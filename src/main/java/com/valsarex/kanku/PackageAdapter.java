/*
 * Backs a list of downloadable apps held in a Gson JsonArray, with one row per element showing its
 * icon, name, download count and size. Each row's button opens the app when Helper.InstallPackages
 * already holds its package name; otherwise it downloads the APK with Ion into a Layaa folder on
 * external storage. Download status goes to MainHandler as messages: what 0 carries the app name
 * at the start, 1 carries a percentage and the name, and 2 marks the end, sent on success and
 * failure alike. A successful download is recorded through Helper.UpdateDownload and then handed
 * to the system installer.
 */
package com.valsarex.kanku;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsarex.common.CommonActivity;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.io.File;
import java.util.concurrent.Future;

public class PackageAdapter extends BaseAdapter {
    /**
     * Context used for inflating rows, reading strings and assets, and starting activities.
     */
    Context Context;
    JsonArray DataArray;
    Handler MainHandler;
    /**
     * Reassigned on every download click, so it holds only the most recent download's future.
     */
    public Future<File> DownFile;
    /**
     * downloadText and app_Name are overwritten by each getView call and point at the last row
     * built.
     */
    TextView downloadText;
    TextView app_Name;

    public PackageAdapter(Context c, JsonArray data, Handler mainHandler) {
        Context = c;
        DataArray = data;
        MainHandler = mainHandler;
    }

    @Override
    public int getCount() {
        return DataArray.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the JSON element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        JsonObject item = null;
        // An index outside the array is only logged here, so item stays null and the following get
        // throws.
        try {
            item = DataArray.get(position).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item.get("id").getAsLong();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(Context).inflate(R.layout.package_listview, null);

        JsonObject item = null;
        try {
            item = DataArray.get(position).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each element must have id, PackageName, AppName, AppUrl, IconUrl, DownloadAmount and
        // AppSize. For a missing key, get returns null and the chained call throws.
        final String appId = item.get("id").getAsString();
        final String packageName = item.get("PackageName").getAsString();
        final String appName = item.get("AppName").getAsString();
        final String packageUrl = item.get("AppUrl").getAsString();
        ImageLoader ImageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        ImageLoader.displayImage(item.get("IconUrl").getAsString(), (ImageView) view.findViewById(R.id.appIcon));

        downloadText = ((TextView) view.findViewById(R.id.downloadText));
        downloadText.setText(new BasicToEnlarge(Context.getResources().getString(R.string.downloadOfApp)).ToEnlarge());
        downloadText.setTypeface(Typeface.createFromAsset(Context.getAssets(), "Fonts/UKIJTuT.ttf"));

        app_Name = ((TextView) view.findViewById(R.id.appName));
        app_Name.setText(new BasicToEnlarge(appName).ToEnlarge());
        app_Name.setTypeface(Typeface.createFromAsset(Context.getAssets(), "Fonts/UKIJTuT.ttf"));

        ((TextView) view.findViewById(R.id.downloadAmount)).setText(item.get("DownloadAmount").getAsString());
        ((TextView) view.findViewById(R.id.appName)).setText(new BasicToEnlarge(appName).ToEnlarge());
        ((TextView) view.findViewById(R.id.sizeAmount)).setText(Helper.getHumanReadableSize(item.get("AppSize").getAsLong()));
        view.setTag(appId);
        ImageView v = (ImageView) view.findViewById(R.id.opButton);
        // Membership by package name decides between the open button and the download button.
        if (Helper.InstallPackages.containsKey(packageName)) {
            v.setImageResource(R.drawable.open);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent LaunchIntent = Context.getPackageManager().getLaunchIntentForPackage(packageName);
                    Context.startActivity(LaunchIntent);
                }
            });
        } else {
            v.setImageResource(R.drawable.download_w);
            // The folder is created while the row is built, before any click; mkdirs returns false
            // if the folder already exists.
            final String directory = Environment.getExternalStorageDirectory() + "/Layaa";
            new File(directory).mkdirs();
            final String fileName = packageName + ".apk";
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A what 0 message with the app name under "N" goes out before the request
                    // starts.
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle b = new Bundle();
                    b.putString("N", appName);
                    msg.setData(b);
                    MainHandler.sendMessage(msg);

                    DownFile = Ion.with(Context).load(packageUrl).progress(
                            new ProgressCallback() {
                                @Override
                                public void onProgress(long downloaded, long total) {
                                    // A non-positive total is skipped, which also avoids dividing
                                    // by zero.
                                    if (total <= 0) {
                                        return;
                                    }
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    // The percentage is truncated to an int. For example,
                                    // 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25.
                                    b.putInt("R", (int) (((double) downloaded / (double) total) * 100.0));
                                    b.putString("N", appName);
                                    msg.setData(b);
                                    MainHandler.sendMessage(msg);
                                }
                            }).write(new File(directory, fileName)).setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                            if (e == null) {
                                Message msg = new Message();
                                msg.what = 2;
                                MainHandler.sendMessage(msg);
                                Helper.UpdateDownload(appId);
                                Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(Uri.parse("file://" + directory + "/" + fileName), "application/vnd.android.package-archive");
                                Context.startActivity(promptInstall);
                                // A launch attempt follows the installer start, and any exception
                                // from it is swallowed.
                                try {
                                    Intent LaunchIntent = Context.getPackageManager().getLaunchIntentForPackage(packageName);
                                    Context.startActivity(LaunchIntent);
                                } catch (Exception e2) {
                                }
                            } else {
                                // Failure sends the same what 2 as success, followed by a toast
                                // with the common_net_fail string.
                                Message msg = new Message();
                                msg.what = 2;
                                MainHandler.sendMessage(msg);
                                CommonActivity.showToast(Context, R.string.common_net_fail);
                            }
                        }
                    });
                }
            });
        }

        return view;
    }

}
