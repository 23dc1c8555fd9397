/*
 * Lists favourite entries from maps with title, cover, objectId and down keys, reusing rows
 * through a ViewHolder. Tapping the cover opens NewVideoDetailActivity with the entry's id, title
 * and down value. The delete button shows a confirm dialog whose yes button sends delFavourite on
 * a new thread. On success the row is removed through the handler, and a message carrying the
 * boolean "reload" goes to the handler after every request that ends without IOException.
 */
package com.valsarex.kanku.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.CustomDialog;
import com.valsarex.common.utils.ImageCache;
import com.valsarex.kanku.NewVideoDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.internet.InterfaceUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 收藏历史适配器
 * 
 */
public class CollectListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private Context context;

	private List<Map> listItem;

	/**
	 * Static, so it is shared by every instance and holds the last dialog shown by any of them;
	 * the worker thread dismisses it after the request.
	 */
	private static Dialog dialog;

	/**
	 * Receives both the posted removal and the reload message; only the four-argument constructor
	 * sets it and the url.
	 */
	Handler handler;

	private String url;

	public CollectListAdapter(Context context) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		imageCache = ImageCache.getInstance(context);
	}

	public CollectListAdapter(Context context, List<Map> mdata, String url, Handler handler) {

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.listItem = mdata;
		this.url = url;
		this.handler = handler;
		imageCache = ImageCache.getInstance(context);
	}

	@Override
	public int getCount() {
		return listItem != null ? listItem.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Removes by index, so the index must still match the intended entry when the posted Runnable
	 * runs.
	 */
	public void removeItem(int position) {
		listItem.remove(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.list_item_collect, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.collect_name);
			holder.img = (ImageView) convertView.findViewById(R.id.collect_img);
			holder.delete = convertView.findViewById(R.id.collect_del_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Listeners are set again on each bind, so a recycled row's clicks use the position it was
		// last bound to.
		holder.title.setText(listItem.get(position).get("title").toString());
		holder.title.setTypeface(Typeface.createFromAsset(context.getAssets(), "Fonts/UKIJTuT.ttf"));
		imageCache.displayImage(holder.img, listItem.get(position).get("cover").toString(), R.drawable.default_img);
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewVideoDetailActivity.class);
				intent.putExtra("id", listItem.get(position).get("objectId").toString());
				intent.putExtra("title", listItem.get(position).get("title").toString());
				// String.valueOf turns a missing down value into the text "null" instead of
				// throwing.
				String down = String.valueOf(listItem.get(position).get("down"));
				intent.putExtra("down", down);
				context.startActivity(intent);
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
				customBuilder.setTitle(context.getResources().getString(R.string.collect_delete_tip)).setMessage(context.getResources().getString(R.string.collect_delete_tipdesc))
						.setNegativeButton(context.getResources().getString(R.string.collect_delete_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
								// The delete request runs on a new thread. The list is only
								// changed in memory, on the handler's thread, and the owner is
								// asked through the handler to reload.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											// Runs off the UI thread, and the entry is read by
											// position before the removal is posted.
											JSONObject obj = InterfaceUtils.delFavourite(url, handler, listItem.get(position).get("objectId").toString(), 1);
											if (obj != null && InterfaceUtils.isSuccess(obj)) {
												handler.post(new Runnable() {
													@Override
													public void run() {
														removeItem(position);
													}
												});
											}
											// Sent whether or not the delete succeeded, as long as
											// no IOException was thrown.
											sendMessage(handler, true);
											dialog.dismiss();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						}).setPositiveButton(context.getResources().getString(R.string.collect_delete_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
							}
						});
				// Assigned to the static field so the worker thread can dismiss it.
				dialog = customBuilder.create();
				dialog.show();
			}
		});

		return convertView;
	}

	protected void sendMessage(Handler handler, boolean isupdate) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("reload", isupdate);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	class ViewHolder {
		TextView title;

		ImageView img;

		View delete;
	}
}
