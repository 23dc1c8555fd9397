/*
 * Shows recommended channel categories, one row per category, each with a title and a grid of its
 * videos filled by a new GridViewAdapter. Tapping the title area opens ChannelDetailActivity with
 * the category's path and title. Tapping a grid cell opens that same channel screen when the
 * video's type is below 1, and VideoDetailActivity otherwise. Outside the list, http_post_Y calls
 * InterfaceUtils.game_add on a background thread and logs the outcome through handler_youxi.
 * getImei reads the device id from TelephonyManager.
 */
package com.valsarex.kanku.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsarex.common.StringUtils;
import com.valsarex.kanku.ChannelDetailActivity;
import com.valsarex.kanku.R;
import com.valsarex.kanku.VideoDetailActivity;
import com.valsarex.kanku.entity.RecommendChannelCategory;
import com.valsarex.kanku.entity.RecommendVideo;
import com.valsarex.kanku.internet.InterfaceUtils;
import com.valsarex.kanku.uygur.BasicToEnlarge;

import java.util.List;

import org.json.JSONObject;

public class ListViewAdapter extends BaseAdapter {

	private List<RecommendChannelCategory> mylocationList;
	float density;
	Activity activity;

	public ListViewAdapter(Activity context,
			List<RecommendChannelCategory> locationList, float density) {

		this.context = context;
		this.activity = context;
		this.mylocationList = locationList;
		this.density = density;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {

		return mylocationList.size();

	}

	@Override
	public Object getItem(int position) {

		return mylocationList.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Row views are reused through ViewHolder, but the title, typeface, listeners and grid adapter
	 * are set again on every bind, because a recycled row may hold another category.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.index_commend_channel_listitem, null);

			holder = new ViewHolder();
			holder.siteTile = (TextView) convertView.findViewById(R.id.siteTitle);
			holder.siteGridView = (GridView) convertView.findViewById(R.id.grid_view);
			holder.channelLayout = convertView.findViewById(R.id.channel_layout);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		RecommendChannelCategory loactionMap;

		loactionMap = mylocationList.get(position);

		@SuppressWarnings("unused")
		int imgNumber = loactionMap.getVideos()
				.size();
		final RecommendChannelCategory channelCategory = mylocationList
				.get(position);
		// The channel title goes through BasicToEnlarge before it is shown.
		holder.siteTile.setText(new BasicToEnlarge(loactionMap.getChannelTitle()).ToEnlarge());
		holder.siteTile.setTypeface(Typeface.createFromAsset(context
				.getAssets(),"Fonts/UKIJTuT.ttf"));
		
		holder.channelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size check skips the tap if the list has been emptied since the row was
				// bound; a blank path also does nothing.
				if (mylocationList.size() > 0) {
					if (!StringUtils.isBlank(channelCategory.getPath())) {
						Intent intent = new Intent();
						intent.setClass(context, ChannelDetailActivity.class);
						intent.putExtra("path", channelCategory.getPath());
						intent.putExtra("title", channelCategory.getChannelTitle());
						context.startActivity(intent);
					}
				}
			}
		});

		// A new grid adapter is built on every bind, replacing the one a recycled row still held.
		GridViewAdapter ia = new GridViewAdapter(activity,
				loactionMap.getVideos(),
				holder.siteGridView);

		int allWidth = (int) (315 * density);
		int smallWidth = (int) (95 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				allWidth, LinearLayout.LayoutParams.MATCH_PARENT);

		holder.siteGridView.setAdapter(ia);
		holder.siteGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int idx, long arg3) {
						// The category is looked up again by position at tap time, and idx, the
						// tapped grid cell, indexes that category's videos.
						if (mylocationList.size() > 0) {
							List<RecommendVideo> recommendVideos = mylocationList
									.get(position).getVideos();
							if (recommendVideos != null
									&& recommendVideos.size() > 0) {
								RecommendVideo video = recommendVideos
										.get(idx);
								if (!StringUtils.isBlank(video.getId())) {
									// Videos with a blank id are ignored. A type below 1 (for
									// example 0) opens the channel list of the row's category; a
									// type of 1 or more opens video detail with the video's
									// fields.
									if (video.getType() < 1) {
										Intent intent = new Intent();
										intent.setClass(context,
												ChannelDetailActivity.class);
										intent.putExtra("path", channelCategory.getPath());
										intent.putExtra("title", channelCategory.getChannelTitle());
										context.startActivity(intent);
									} else {
										Intent i = new Intent();
										// Only this path adds FLAG_ACTIVITY_NEW_TASK; the channel
										// path starts the activity without it.
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.setClass(context,
												VideoDetailActivity.class);
										i.putExtra("id", video.getId());
										i.putExtra("title",
												video.getShortTitle());
										i.putExtra("type", video.getType());
										i.putExtra("subIds", video.getSubIds());
										i.putExtra("down",video.getDown());
										i.putExtra("disc",video.getDisc());
										context.startActivity(i);
									}
								}
							}
						}
					}
				});

		return convertView;

	}

	static class ViewHolder {
		TextView siteTile;
		View channelLayout;
		GridView siteGridView;
	}
	
	/**
	 * Created on the thread that builds the adapter. what == 1 means the add succeeded; any other
	 * message carries the server text under "error_msg".
	 */
	Handler handler_youxi = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				Log.i("info_y", "--->>>>>增加成功");
			}else{
				Bundle b=msg.getData();
				String er_msg=b.getString("error_msg");
				Log.i("info_y",er_msg);
			}
		}; 	
	};
	/**
	 * The add counts as a success only when "msg" equals "OK" in any case, so "ok" passes. Any
	 * other msg text is sent on as error_msg. An exception, including a null result, ends the
	 * thread without sending a message.
	 */
	public void http_post_Y(final String url,final String imei) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject temp = InterfaceUtils.game_add(url,
							handler_youxi, 1,imei);
					if (temp.has("msg") && "OK".equalsIgnoreCase(temp.optString("msg"))) {
						handler_youxi.sendEmptyMessage(1);
					} else {
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("error_msg", temp.optString("msg"));
						msg.setData(b);
						handler_youxi.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}).start();

	}

	/**
	 * Returns the device id, or the imei argument unchanged when the lookup throws, so the
	 * argument serves as the fallback.
	 */
	public static String  getImei(Context context, String imei) {
		 try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					 .getSystemService(Context.TELEPHONY_SERVICE);
			 imei = telephonyManager.getDeviceId();
		} catch(Exception e){
			Log.e("info", e.getMessage());
		}
		return imei;
	}
}
