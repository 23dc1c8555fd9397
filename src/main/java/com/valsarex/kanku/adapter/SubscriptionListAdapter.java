/*
 * Lists subscription products from maps with productId, productName, imgPath and subTotal keys.
 * Each row has one button that, after a confirm dialog, subscribes or unsubscribes the product on
 * the server depending on issub. setOther pairs an instance with a counterpart list and two
 * handlers, so a successful call can move the row's map into the other list. The request runs
 * inside ProcessUtils.excute with a progress dialog, and the list move is posted to the main
 * looper, where notifyData then messages both handlers.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarex.common.LogToTXT;
import com.custom.CustomDialog;
import com.valsarex.common.CommonActivity;
import com.valsarex.common.ProcessUtils;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.R;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subscribed (issub) or available products. Confirming on a row moves that product to the other
 * adapter's list, on the UI thread, and messages both handlers.
 */
public class SubscriptionListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The rows for this instance; null until setData or the three-argument constructor supplies
     * them, in which case getCount reports 0.
     */
    private List<Map> listItem;
    private Context context;
    /**
     * true when the list shows current subscriptions, so the button unsubscribes; false when the
     * button subscribes.
     */
    private boolean issub;
    /**
     * Holds the last dialog shown by this instance.
     */
    private Dialog dialog;
    /**
     * Views of the row most recently built by getView; every call overwrites them, and they are
     * used only while that call runs.
     */
    private TextView title;
    private TextView text;
    private ImageView img;
    private View delete;
    /**
     * other receives the update message for the counterpart list and myHandler the one for this
     * list; either may be null, and sendMessage then skips it.
     */
    Handler other;
    Handler myHandler;
    /**
     * The counterpart list that receives a map after a successful call; setOther must set it
     * before any confirm can succeed.
     */
    List<Map> otherList;


    public SubscriptionListAdapter(Context context, boolean issub) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.issub = issub;
        imageCache = ImageCache.getInstance(context);
    }


    /**
     * Both constructors set imageCache, which getView uses to load every row image.
     */
    public SubscriptionListAdapter(Context context, boolean issub, List<Map> list) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.issub = issub;
        this.listItem = list;
        imageCache = ImageCache.getInstance(context);
    }

    /**
     * Sets the counterpart list and the two handlers that notifyData messages; call it before rows
     * can be confirmed.
     */
    public void setOther(Handler other, Handler myHandler, List<Map> otherList) {
        this.other = other;
        this.otherList = otherList;
        this.myHandler = myHandler;
    }

    public int getCount() {
        return getDate() != null ? getDate().size() : 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Sends the same update message to the counterpart handler first, then to this instance's
     * handler.
     */
    public void notifyData() {
        sendMessage(other, true);
        sendMessage(myHandler, true);

    }

    /**
     * The message carries a Bundle whose boolean servlet holds update; a null handler is ignored.
     */
    protected void sendMessage(Handler handler, boolean update) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putBoolean("servlet", update);
            msg.setData(b);
            handler.sendMessage(msg);
        }
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        View finalConvertView = convertView;
        // Each call inflates a new row and ignores convertView, so every row gets fresh listeners.
        finalConvertView = mInflater.inflate(R.layout.list_item_sub, null);
        title = (TextView) finalConvertView
                .findViewById(R.id.sub_name);
        text = (TextView) finalConvertView
                .findViewById(R.id.sub_now);
        img = (ImageView) finalConvertView
                .findViewById(R.id.sub_img);
        delete = finalConvertView.findViewById(R.id.sub_delete_btn);
        // Only the subscribed list swaps the button background; the other list keeps the layout's
        // drawable.
        if (issub) {
            delete.setBackgroundResource(R.drawable.sub_out);
        }


        // Every row map must hold productName, imgPath and subTotal, because toString is called on
        // each value and a missing one throws.
        title.setText(getDate().get(position).get("productName").toString());

        imageCache.displayImage(img, getDate().get(position).get("imgPath").toString(), R.drawable.default_img);


        String unit = context.getResources().getString(R.string.unit);
        String txt = context.getResources().getString(R.string.update_sub_have);

        // Example: with update_sub_have text T, subTotal 12 and unit text U, the label reads T12U.
        text.setText(txt + getDate().get(position).get("subTotal").toString() + unit);
        delete.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The list can shrink between binding and the click, so a position past the end
                // shows the failure toast instead of reading a row.
                if (getDate().size() <= position) {
                    CommonActivity.showToast(context, context.getString(R.string.leave_getresoure_fail));
                    return;
                }
                // The product id is read when the button is tapped, not when the row was bound.
                final String id = getDate().get(position).get("productId").toString();

                String tipTitle = context.getResources().getString(R.string.sub_get_tip);
                String tipDetail = context.getResources().getString(R.string.sub_get_tip_desc);

                // The dialog texts default to the subscribe prompt and switch to the remove prompt
                // for the subscribed list.
                if (issub) {
                    tipTitle = context.getResources().getString(R.string.sub_remove_tip);
                    tipDetail = context.getResources().getString(R.string.sub_remove_tip_desc);
                }

                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                        context);


                // The negative button carries the collect_delete_yes label and runs the request;
                // the positive button, labelled collect_delete_no, only dismisses.
                customBuilder
                        .setTitle(tipTitle)
                        .setMessage(tipDetail)
                        .setNegativeButton(
                                context.getResources().getString(
                                        R.string.collect_delete_yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // The Runnable below calls
                                        // ProcessUtils.closeProgressDialog on each of its paths:
                                        // after the request, after an exception, and when
                                        // getUserInfo returns null.
                                        ProcessUtils.excute(
                                                (Context) context,
                                                1,
                                                "...بىر ئاز ساقلاڭ", new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        String domain = context
                                                                .getResources()
                                                                .getString(
                                                                        R.string.domain_url);
                                                        String interfaceUrl = context
                                                                .getResources()
                                                                .getString(
                                                                        R.string.interface_url);
                                                        // The endpoint is the domain_url string followed by
                                                        // interface_url.
                                                        final String url = domain
                                                                + interfaceUrl;
                                                        final JSONObject userInfo = InterfaceUtils.getUserInfo();
                                                        // Without user info, no request is made and only the
                                                        // progress dialog is closed.
                                                        if (userInfo != null) {
                                                            final String uid = userInfo.optString("uid");
                                                            try {

                                                                if (issub) {
                                                                    // The subscribed list calls unSubscription; success
                                                                    // needs a non-null result that isSuccess accepts.
                                                                    JSONObject result = InterfaceUtils.unSubscription(url, uid, id, null, null);
                                                                    if (result != null && InterfaceUtils.isSuccess(result)) {
                                                                        // The map is captured by position here, and the
                                                                        // posted task removes that map by equality rather
                                                                        // than by index.
                                                                        final Map temp = listItem.get(position);
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // Removing before adding keeps the map out of both
                                                                                // lists at once, and notifyData then tells both
                                                                                // handlers.
                                                                                listItem.remove(temp);
                                                                                otherList.add(temp);
                                                                                notifyData();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        // On failure, the toast is shown with the extra flag
                                                                        // true and both lists are left unchanged.
                                                                        CommonActivity
                                                                                .showToast(
                                                                                        context,
                                                                                        context.getString(R.string.leave_getresoure_fail),
                                                                                        true);
                                                                    }
                                                                } else {

                                                                    // The available list calls toSubscription with the
                                                                    // same arguments and handles success the same way.
                                                                    JSONObject result = InterfaceUtils.toSubscription(url, uid, id, null, null);
                                                                    if (result != null && InterfaceUtils.isSuccess(result)) {
                                                                        final Map temp = listItem.get(position);
                                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                listItem.remove(temp);
                                                                                otherList.add(temp);
                                                                                notifyData();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        CommonActivity
                                                                                .showToast(
                                                                                        context,
                                                                                        context.getString(R.string.leave_getresoure_fail),
                                                                                        true);
                                                                    }
                                                                }
                                                                ProcessUtils
                                                                        .closeProgressDialog();
                                                            } catch (Exception e) {
                                                                // Any exception from the request is printed and
                                                                // appended to the text log with a fixed label, and
                                                                // the progress dialog is still closed.
                                                                e.printStackTrace();
                                                                LogToTXT.writeToLog(
                                                                        "订阅报错",
                                                                        "错误信息:",
                                                                        e.toString(),
                                                                        "----------------------------");
                                                                ProcessUtils
                                                                        .closeProgressDialog();

                                                            }
                                                        } else {
                                                            ProcessUtils
                                                                    .closeProgressDialog();
                                                        }
                                                    }
                                                });
                                    }
                                })
                        .setPositiveButton(context.getResources().getString(R.string.collect_delete_no),
                                new DialogInterface.OnClickListener() {
                                    // Cancelling only dismisses the dialog; no request is made.
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                // The new dialog is stored in the field, replacing any earlier one.
                dialog = customBuilder.create();
                dialog.show();

            }
        });

        return finalConvertView;
    }

    /**
     * Returns the field as it is, which may be null; getCount guards against that but getView does
     * not.
     */
    private List<Map> getDate() {
        return this.listItem;
    }

    /**
     * Replaces the list reference without messaging either handler.
     */
    public void setData(List<Map> data) {
        this.listItem = data;
    }

}
