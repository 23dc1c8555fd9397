/*
 * Lists play-history entries by title, cover and played time. A tap on the cover opens the video
 * detail screen; a tap on the delete button asks for confirmation, then deletes the entry on the
 * server. The delete runs on a new thread through InterfaceUtils.delPlayHistory. The row is
 * removed from the list on the main thread only when the result reports success. The outcome goes
 * to the caller's Handler as a "servlet" boolean in the message bundle. The dialog field links the
 * click handler to that thread, which dismisses the dialog shown last.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.CustomDialog;
import com.valsarex.common.StringUtils;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.NewVideoDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Map> listItem;
	private String url;
	Handler handler;
	/**
	 * The worker thread dismisses whichever dialog this adapter showed last.
	 */
	private Dialog dialog;

	/**
	 * This constructor leaves the list, url and handler null, so setData must be called before the
	 * adapter is asked for its count.
	 */
	public HistoryAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.imageCache = ImageCache.getInstance(context);
	}

	public HistoryAdapter(Context context, List<Map> listItem, String url,
			Handler handler) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listItem = listItem;
		this.url = url;
		this.handler = handler;
		this.imageCache = ImageCache.getInstance(context);		
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listItem.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void removeItem(int index) {
		listItem.remove(index);
	}

	/**
	 * A fresh row is inflated on every call and the recycled view is ignored, so every row gets
	 * its own holder and listeners.
	 */
	public View getView(final int position, View arg1, ViewGroup arg2) {
		View v = mInflater.inflate(R.layout.list_item, null);
		ViewHolderH holder = new ViewHolderH();
		holder.title = (TextView) v.findViewById(R.id.history_name);
		holder.img = (ImageView) v.findViewById(R.id.history_img);
		holder.detail = (TextView) v.findViewById(R.id.history_now);
		holder.delete = v.findViewById(R.id.history_down_btn);
		v.setTag(holder);
		ViewHolderH holder1 = (ViewHolderH) v.getTag();

		holder1.title.setText(listItem.get(position).get("title").toString());
		// The font is loaded from assets again for every row.
		holder1.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf"));
		imageCache.displayImage(holder1.img,listItem.get(position).get("cover").toString(),R.drawable.default_img);
		// A missing "playedtime" shows as zero. A present value must parse as an integer: "125"
		// reaches formatInt2Time as 125, while a non-numeric value throws.
		int playedTime = 0;
		if (listItem.get(position).get("playedtime")!=null)
			playedTime = Integer.parseInt(listItem.get(position).get("playedtime").toString());
		
		holder1.detail.setText(StringUtils.formatInt2Time(playedTime));

		holder1.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(context, NewVideoDetailActivity.class);
				i.putExtra("id", listItem.get(position).get("objectId")
						.toString());
				i.putExtra("title", listItem.get(position).get("title")
						.toString());
				// String.valueOf turns a missing "down" into the text "null" instead of failing.
				String down = String.valueOf(listItem.get(position).get("down"));
				i.putExtra("down", down);
				context.startActivity(i);
			}
		});

		holder1.delete.setBackgroundResource(R.drawable.delete_btn);
		holder1.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The negative button carries the "yes" text and starts the delete; the positive
				// button carries the "no" text and only closes the dialog.
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
						context);
				customBuilder
						.setTitle(
								context.getResources().getString(
										R.string.collect_delete_tip))
						.setMessage(
								context.getResources().getString(
										R.string.leave_is_history))
						.setNegativeButton(
								context.getResources().getString(
										R.string.collect_delete_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The request runs on a worker thread. The "servlet"=true
										// message is sent whether or not the server reported
										// success; an IOException sends "servlet"=false and
										// dismisses the dialog.
										new Thread(new Runnable() {

											@Override
											public void run() {
												JSONObject result;
												try {
													result = InterfaceUtils
															.delPlayHistory(
																	url,
																	handler,
																	listItem.get(
																			position)
																			.get("objectId")
																			.toString(),
																	1);
													if (result != null
															&& InterfaceUtils
																	.isSuccess(result)) {
														// removeItem is posted to the main looper so that
														// the list is changed on the UI thread; removeItem
														// itself does not redraw the list.
														new Handler(Looper.getMainLooper()).post(new Runnable() {
															@Override
															public void run() {
																removeItem(position);
															}
														});
													}
													sendMessage(handler, true);
													HistoryAdapter.this.dialog.dismiss();

												} catch (IOException e) {
													e.printStackTrace();
													sendMessage(handler, false);
													HistoryAdapter.this.dialog.dismiss();
												}

											}
										}).start();
									}
								})
						.setPositiveButton(
								context.getResources().getString(
										R.string.collect_delete_no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
				// The dialog is stored in the field so the worker thread can dismiss it once the
				// request finishes.
				dialog = customBuilder.create();
				dialog.show();
			}
		});

		return v;

	}

	public void setData(List<Map> listItem) {
		this.listItem = listItem;
	}

	/**
	 * 发送消息到主线程
	 * */
	protected void sendMessage(Handler handler, boolean bl) {
		// With a null handler nothing is sent. The flag goes in the bundle under "servlet", and
		// msg.what keeps the value obtainMessage gave it.
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();

			b.putBoolean("servlet", bl);

			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

}
